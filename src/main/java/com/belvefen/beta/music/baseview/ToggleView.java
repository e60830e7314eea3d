/*
 * A text view drawn as an on/off switch: a button bitmap plus a label, sized from screenMin.
 * onState and offState change the label, its alignment and the image, and each one acts only when
 * the state actually changes. The off image is drawn at the left edge and the on image at the
 * right edge.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

public class ToggleView extends TextView {
	public boolean state = false;
	private Bitmap offBit;
	private Bitmap onBit;
	private Rect rect;
	private int width;
	private int height;

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// For example, screenMin 720 gives a width of 480 and a height of 480*2/5 = 192.
		width = BelvefenApp.screenMin * 2 / 3;
		height = (width * 2) / 5;
		setText(getContext().getString(R.string.music_off));
		setPadding(45, 0, 45, 0);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The music on/off button images, as tall as the view and in their own proportions.
		offBit = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.subw_btn_off);
		onBit = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.subw_btn_on);
		// Both images are drawn into this rect, which is sized from the off bitmap's proportions;
		// a 100x50 bitmap at height 192 gives 384 wide.
		rect = new Rect(0, 0, height * offBit.getWidth() / offBit.getHeight(), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// When on, the text is drawn first and the image over it; when off, the image is drawn
		// first and the text over it.
		if (state) {
			super.onDraw(canvas);
			// Moves the image to the right edge, for example 480 - 384 = 96 pixels.
			canvas.translate(width - rect.width(), 0);
			canvas.drawBitmap(getBitmap(), null, rect, null);
		} else {
			canvas.drawBitmap(getBitmap(), null, rect, null);
			super.onDraw(canvas);
		}
	}

	private Bitmap getBitmap() {
		return state ? onBit : offBit;
	}

	/**
	 * 
	 * <br>
	 * 功能简述：切换为打开状态，文字靠左
	 */
	public void onState() {
		if (!state) {
			this.setText(getContext().getString(R.string.music_on));
			this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			state = !state;
			invalidate();
		}
	}

	/**
	 * 
	 * <br>
	 * 功能简述：切换为关闭状态，文字靠右
	 */
	public void offState() {
		if (state) {
			this.setText(getContext().getString(R.string.music_off));
			this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			state = !state;
			invalidate();
		}		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure spec is ignored, so the view always takes its fixed size.
		setMeasuredDimension(width, height);
	}
	
	public void destroyView(){
		offBit = null;
		onBit = null;
	}
}
