/*
 * A home-screen button drawn as an icon above a centred line of text, sized from the screen sides
 * held by BelvefenApp. The icon can come from a resource id, a Drawable or a Bitmap; a shared
 * default bitmap is drawn when none is set. Setting the text always re-fits the text size to the
 * button width. startProcess swaps the icon for one of four frames that the caller steps with
 * plusIndex, and each startGlint call flips the text's alpha. The selected state follows the last
 * background colour or resource set.
 */
package com.belvefen.beta.home.baseview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;

/**
 * widget view for Home button, include text and icon
 */
public class HomeButton extends View {
	/**
	 * Static and reassigned by every constructor; it is the text used whenever no text is given.
	 */
	public static String DEFAULT_TEXT;
	/**
	 * Decoded by the first instance only and shared by all buttons.
	 */
	private static Bitmap default_icon;
	private static final int outLineWidth = 2;
	/**
	 * Text sizes in sp, turned into pixels by getSize.
	 */
	private static final int TEXT_SIZE_PORT = 18;
	private static final int TEXT_SIZE_LAND = 16;
	private int width;
	private int height;
	private Paint iconPaint;
	/**
	 * Four animation frames, decoded on the first startProcess; index picks the one drawn.
	 */
	private Bitmap[] process;
	private Paint paint;
	private Bitmap addIcon;
	private int min;
	private int max;
	private String iconText;
	private boolean isAvailable;
	private boolean processOn = false;
	private int index = 0;
	/**
	 * Alternates on each startGlint call to pick the next text alpha.
	 */
	private boolean glintFlag = false;

	/**
	 * Set by the background setters below and read through getSelectedState.
	 */
	private boolean isSelectedState = false;

	public HomeButton(Context context) {
		super(context);
		setActivity(context);
	}

	/**
	 * paint must exist before refreshView, because scaleTextSize measures text with it.
	 */
	private void setActivity(Context context) {

		DEFAULT_TEXT = "";
		if (default_icon == null) {
			default_icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.add_home);
		}
		iconText = DEFAULT_TEXT;
		// both screen sides
		min = BelvefenApp.screenMin;
		max = BelvefenApp.screenMax;

		// iconPaint's alpha dims the icon, and paint's alpha dims the text, when the button is
		// marked not available.
		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setColor(Color.WHITE);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(BelvefenApp.getTypeface(context));
		refreshView();
		initAvailable();
	}

	/**
	 * Width is 6/13 of the short side in both orientations; height is 7/40 of the long side in
	 * landscape and 9/40 in portrait. For 1080x1920 that gives width 498 and height 336 or 432.
	 */
	public void refreshView() {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = min * 6 / 13;
			height = max * 7 / 40;
			paint.setTextSize(getSize(TEXT_SIZE_LAND));
			// Base size in sp, kept for scaleTextSize.
			currentTextSize = TEXT_SIZE_LAND;
		} else {
			width = min * 6 / 13;
			height = max * 9 / 40;
			paint.setTextSize(getSize(TEXT_SIZE_PORT));
			currentTextSize = TEXT_SIZE_PORT;

		}
		scaleTextSize(iconText);
	}

	/**
	 * Converts sp to pixels with the display's scaled density.
	 */
	public float getSize(float text_size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text_size,
				this.getResources().getDisplayMetrics());
	}

	public void setIconRes(int id) {
		if (id != -1) {
			addIcon = BitmapFactory.decodeResource(getResources(), id);
		} else {
			addIcon = null;
		}
	}

	/**
	 * The drawable has to be a BitmapDrawable, because the cast below throws for any other type.
	 */
	public void setIconRes(Drawable drawable) {

		if (drawable != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			addIcon = bitmapDrawable.getBitmap();
		} else {
			addIcon = null;
		}
	}

	public void setIconRes(Bitmap bitmap) {
		if (bitmap != null) {
			addIcon = bitmap;
		} else {
			addIcon = null;
		}
	}

	public void setIconResAndTextRefresh(Object res, Object text) {
		setIconResAndText(res, text);
	}

	/**
	 * The icon is chosen by runtime type; null or any other type leaves it unchanged. Text is read
	 * as a resource id only when res is an Integer, and as a String otherwise, so text must match
	 * that type; null text falls back to the default.
	 */
	public void setIconResAndText(Object res, Object text) {
		if (res != null && res instanceof Bitmap) {
			setIconRes((Bitmap) res);
		} else if (res != null && res instanceof Drawable) {
			setIconRes((Drawable) res);
		} else if (res != null && res instanceof Integer) {
			setIconRes((Integer) res);
		}

		if (text != null && res instanceof Integer) {
			setIconText((Integer) text);
		} else {
			setIconText((String) text);
		}
	}

	/**
	 * -1 stands for no text and restores the default.
	 */
	public void setIconText(int text) {
		if (text != -1) {
			iconText = getResources().getString(text);
			scaleTextSize(iconText);
		} else {
			iconText = DEFAULT_TEXT;
			scaleTextSize(iconText);
		}
	}

	public void setIconText(String text) {
		if (text != null) {
			iconText = text;
			scaleTextSize(iconText);
		} else {
			iconText = DEFAULT_TEXT;
			scaleTextSize(iconText);
		}
	}

	/**
	 * Both paints drop to alpha 80 of 255; nothing is redrawn until the next invalidate.
	 */
	public void setNotAvailable() {
		setClickable(true);
		isAvailable = false;
		paint.setAlpha(80);
		iconPaint.setAlpha(80);
	}

	public void setAvailable() {
		initAvailable();
	}

	private void initAvailable() {
		setClickable(false);
		paint.setAlpha(255);
		iconPaint.setAlpha(255);
		isAvailable = true;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * With addIcon null, onDraw falls back to the shared default icon.
	 */
	public void clearToDefault() {
		setIconText(null);
		addIcon = null;
	}

	/**
	 * Text made only of characters in the U+4E00 to U+9FA5 range is cut to 5 characters plus an
	 * ellipsis, and other text to 10. The check is made on str and the cut on iconText, so both
	 * have to hold the same string.
	 */
	private void scaleString(String str) {
		if (str != null) {
			if (str.matches("[\\u4E00-\\u9FA5]+")) {
				if (str.length() > 5) {
					iconText = iconText.substring(0, 5) + "…";
				}
			} else {
				if (str.length() > 10) {
					iconText = iconText.substring(0, 10) + "…";
				}
			}
		}
	}

	public String getText() {
		return iconText;
	}

	/**
	 * Base text size in sp for the current orientation, set by refreshView.
	 */
	private int currentTextSize;

	// shrinks the text size when the text is wider than the button
	private void scaleTextSize(String str) {
		// Measured at the paint's current size, which may already be shrunk for an earlier text.
		float length = paint.measureText(str);
		if (length > width) {
			// 11 sp are taken off for every 127 px of overflow: width 498 with text measuring 625
			// px reduces portrait 18 sp to 7 sp.
			int reduceSize = (int) ((length - width) * 11 / 127);
			paint.setTextSize(getSize(currentTextSize - reduceSize));
		} else {
			paint.setTextSize(getSize(currentTextSize));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The fallback is stored, so from then on addIcon holds the shared default bitmap.
		if (addIcon == null) {
			addIcon = default_icon;
		}
		// While processOn, the current frame is drawn in place of addIcon, which stays the
		// button's own icon after stopProcess.
		Bitmap icon = addIcon;
		if (processOn) {
			icon = process[index];
		}

		int centreX = width / 2;
		int centreY = height / 2;

		// Icon side is 3/4 of the height, placed with its top 2/3 of a side above centre. With
		// width 498 and height 432: side 324, top 216 - 216 = 0, left 249 - 162 = 87.
		int circleSide = height * 3 / 4;
		int topOffset = circleSide * 2 / 3;
		int circleLeft = centreX - circleSide / 2;
		int circleTop = centreY - topOffset;
		canvas.translate(circleLeft, circleTop);
		Rect rect = new Rect(0, 0, circleSide, circleSide);
		canvas.drawBitmap(icon, null, rect, iconPaint);
		// The shift is undone so the text is drawn in view coordinates.
		canvas.translate(-circleLeft, -circleTop);

		// The text baseline sits at 27/30 of the height, 388 for height 432.
		int textTop = height * 27 / 30;
		canvas.drawText(iconText, centreX, textTop, paint);

	}

	/**
	 * Frames are decoded only once. The process does not redraw itself; the caller steps it with
	 * plusIndex and invalidate.
	 */
	public void startProcess(int text) {
		if (process == null) {
			process = new Bitmap[4];
			process[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bt_statu0);
			process[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bt_statu1);
			process[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.bt_statu2);
			process[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.connect_indicator);
		}
		setIconText(text);
		processOn = true;
	}

	public void plusIndex() {
		// Cycles 0, 1, 2, 3, 0, so index always stays inside the four frames.
		index = ++index % 4;
	}

	public void stopProcess() {
		processOn = false;
	}

	public boolean isConnecting() {
		return processOn;
	}

	public void updateFont() {
		paint.setTypeface(BelvefenApp.getTypeface(getContext()));
	}

	/**
	 * Each call flips the text between alpha 50 and 255 and redraws, so the blinking comes from
	 * the caller repeating it.
	 */
	public void startGlint() {
		if (glintFlag) {
			paint.setAlpha(50);
			glintFlag = false;
		} else {
			paint.setAlpha(255);
			glintFlag = true;
		}
		invalidate();
	}

	/**
	 * Sets full text alpha, including on a button that setNotAvailable had dimmed.
	 */
	public void stopGlint() {
		paint.setAlpha(255);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Any non-zero colour counts as selected; only 0, which is fully transparent, clears it.
		if (color == 0) {
			isSelectedState = false;
		} else {
			isSelectedState = true;
		}
		super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundResource(int resid) {

		// Only the pressed background marks the button selected; any other resource clears it.
		if (resid == R.drawable.mbutton_bg_press) {
			isSelectedState = true;
		} else {
			isSelectedState = false;
		}
		super.setBackgroundResource(resid);
	}

	public boolean getSelectedState() {
		return this.isSelectedState;

	}

}
