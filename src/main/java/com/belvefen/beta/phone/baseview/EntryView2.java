/*
 * Draws a text label below a bitmap icon on a semi-transparent background, and sizes itself as
 * fixed fractions of the screen's shorter and longer sides. setActivity must run before the view
 * is measured or drawn, because it decodes the icon, builds the paint and computes the size; the
 * AttributeSet constructor does none of this. Sizes flow from initWidthAndHeight or setRadioSize
 * into the icon geometry. onMeasure then reports width and height directly and ignores the
 * parent's specs.
 */
package com.belvefen.beta.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;

public class EntryView2 extends View {

	// input properties
	private Bitmap icon;
	private String text;

	private int iconX;
	private int iconY;
	private int centerX;
	private int centerY;
	// common value
	private int width;
	private int height;

	private Paint textPaint;

	private static final int TEXT_SIZE = 25;

	private static final String DEFAULT_TEXT = "EMPTY";
	/**
	 * Shorter and longer screen side in pixels, taken once in setActivity and reused by every
	 * later size calculation; orientation only decides which fractions apply to them.
	 */
	private int min;
	private int max;

	/**
	 * Set by setRadioSize, after which onDraw centres the icon horizontally two thirds down
	 * instead of near the top-left corner.
	 */
	private boolean isRadioFlag = false;

	public EntryView2(Activity context, int res) {
		super(context);
		setActivity(context, res);
	}


	public EntryView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity, int res) {
		System.out.println("EntryView init now");
		icon = BitmapFactory.decodeResource(getResources(), res);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		min = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		initWidthAndHeight();
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(getSize(TEXT_SIZE));
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setTypeface(BelvefenApp.getTypeface(activity));
		// 初始化text
		text = DEFAULT_TEXT;
		setBackgroundResource(R.drawable.number_bg);
		this.getBackground().setAlpha(150);
		initImageSize();
	}

	/**
	 * 初始化image 的(x,y)坐标
	 * */
	private void initImageSize() {
		this.iconY = height / 5;
		// Icon width keeps the bitmap's aspect ratio at the chosen height: a 240-pixel-high view
		// gives iconY 48, and a 100x50 bitmap then gives iconX 96.
		this.iconX = iconY * icon.getWidth() / icon.getHeight();

		this.centerX = (width - iconX) / 2;
		this.centerY = (height - iconY) / 2;
	}

	public void initWidthAndHeight() {
		boolean isLand = true;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			isLand = false;
		}
		if (isLand) {
			System.out.println("land");
			// With integer division, a 1920x1080 display in landscape gives 548x198, and 1080x1920
			// in portrait gives 6480/13 = 498 wide and 240 high.
			width = max * 2 / 7;
			height = min * 11 / 60;
		} else {
			System.out.println("port");
			width = min * 6 / 13;
			height = max * 1 / 8;
		}

	}

	/**
	 * Radio layout takes both sides from the shorter screen side and gives the icon a quarter of
	 * the height; it only sets values, so the new size applies on the next measure pass.
	 */
	public void setRadioSize() {
		this.isRadioFlag = true;
		width = min * 3 / 10;
		height = min * 1 / 4;
		// 初始化icon的坐标
		this.iconY = height / 4;
		this.iconX = iconY * icon.getWidth() / icon.getHeight();

		this.centerX = (width - iconX) / 2;
		this.centerY = (height - iconY) / 2;
	}

	public void refreshSize() {
		initWidthAndHeight();
		initImageSize();
		requestLayout();
	}

	private float getSize(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics());
	}

	// 设置电话号码
	public void setNumber(String number) {

		// Labels longer than seven characters become their first seven plus an ellipsis, so
		// 12345678901 shows as 1234567…; null keeps the current label, and unlike
		// setNumberAndRefresh nothing is redrawn here.
		if (number != null) {
			int length = number.length();
			if (length > 7) {
				text = number.substring(0, 7) + "…";
			} else {
				text = number;
			}
		}
	}

	public void setNumberAndRefresh(String number) {

		if (number != null) {
			int length = number.length();
			if (length > 7) {
				text = number.substring(0, 7) + "…";
			} else {
				text = number;
			}
			// 重绘
			this.invalidate();

		}
	}

	public void clearEntryInfo() {
		text = DEFAULT_TEXT;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The icon rectangle starts at the origin and is moved by the later translate, while the
		// text is drawn before that translate, so its centre-aligned x of width/2 and baseline
		// five sixths down are relative to the view.
		Rect dst = new Rect(0, 0, iconX, iconY);

		// 画text
		canvas.drawText(text, width / 2, 5 * height / 6, textPaint);

		// 画图
		if (this.isRadioFlag) {
			canvas.translate(centerX, 2*height / 3);
		} else {
			canvas.translate(height / 10, height / 10);
		}
		canvas.drawBitmap(icon, null, dst, null);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

}
