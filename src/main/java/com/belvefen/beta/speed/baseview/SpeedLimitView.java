package com.belvefen.beta.speed.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.MusicSharePre;

/**
 * Speed-limit text inside the speed dial: the stored limit and its unit, drawn in the lower half
 * of a square the size of the dial. Before each frame it redraws itself when the stored limit or
 * unit has changed since it was drawn.
 */
public class SpeedLimitView extends View {

	private int size = 0;// 边长
	private Paint textPaint;
	private String drawnText = null;
	private ViewTreeObserver.OnPreDrawListener limitWatcher = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			if (!getLimitText().equals(drawnText)) {
				invalidate();
			}
			return true;
		}
	};

	public SpeedLimitView(Context context) {
		super(context);
		init();
	}

	public SpeedLimitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.RED);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Makes the view a square of the given side, with text scaled to it, and redraws.
	 */
	public void setActivity(Context context, int size) {
		this.size = size;
		textPaint.setTypeface(BelvefenApp.getTypeface(context));
		requestLayout();
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(limitWatcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(limitWatcher);
		super.onDetachedFromWindow();
	}

	private String getLimitText() {
		if (MusicSharePre.getSpeedLimitType() == 0) {
			return MusicSharePre.getMPHSpeedLimit() + " mph";
		}
		return MusicSharePre.getKMSpeedLimit() + " km/h";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (size > 0) {
			setMeasuredDimension(size, size);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawnText = getLimitText();
		int side = Math.min(getWidth(), getHeight());
		if (side <= 0) {
			return;
		}
		textPaint.setTextSize(side / 12f);
		canvas.drawText(drawnText, getWidth() / 2f, getHeight() / 2f + side * 0.3f, textPaint);
	}
}
