package com.belvefen.beta.speed.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvefen.beta.db.MusicSharePre;

/**
 * Warning band of the speed dial: a red arc from the stored speed limit to the end of the scale.
 * The dial runs from -130 to 130 degrees with 0 straight up; MPH 0..130 at 2 degrees per unit,
 * km/h 0..260 at 1 degree per unit, as the pointer of SpeedMainActivity.
 */
public class SpeedMonitorView extends View {

	private int size = 0;// 边长
	private int warningAngle = 130;// 警告起始角度
	private Paint arcPaint;
	private RectF arcRect = new RectF();

	public SpeedMonitorView(Context context) {
		super(context);
		init();
	}

	public SpeedMonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setColor(Color.RED);
		arcPaint.setAlpha(160);
		arcPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Makes the view a square of the given side and reads the stored limit.
	 */
	public void setActivity(Context context, int size) {
		this.size = size;
		requestLayout();
		setWarningSpeed();
	}

	/**
	 * Reads the stored unit and limit again and redraws the band from there.
	 */
	public void setWarningSpeed() {
		int angle;
		if (MusicSharePre.getSpeedLimitType() == 0) {
			angle = (MusicSharePre.getMPHSpeedLimit() - 65) * 2;
		} else {
			angle = MusicSharePre.getKMSpeedLimit() - 130;
		}
		if (angle < -130) {
			angle = -130;
		} else if (angle > 130) {
			angle = 130;
		}
		warningAngle = angle;
		invalidate();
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
		int side = Math.min(getWidth(), getHeight());
		if (side <= 0 || warningAngle >= 130) {
			return;
		}
		float stroke = side / 20f;
		arcPaint.setStrokeWidth(stroke);
		float left = (getWidth() - side) / 2f + stroke;
		float top = (getHeight() - side) / 2f + stroke;
		arcRect.set(left, top, left + side - 2 * stroke, top + side - 2 * stroke);
		// Canvas angles start at 3 o'clock, dial angles at 12 o'clock; both run clockwise.
		canvas.drawArc(arcRect, warningAngle - 90, 130 - warningAngle, false, arcPaint);
	}
}
