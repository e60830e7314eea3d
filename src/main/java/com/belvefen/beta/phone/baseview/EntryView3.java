/*
 * Draws a scaled icon centred on a semi-transparent background and, when exist is true, a second
 * on/off state bitmap offset from it. Like the other entry views, it sizes itself from fractions
 * of the screen's shorter and longer sides. setActivity must run first to decode both bitmaps and
 * compute the size; initImageSize or setRadioSize then derive the rectangles and offsets onDraw
 * uses. refreshState, refreshRadioBand and setRadioRdsAlphaGray swap a bitmap or the gray flag and
 * invalidate, and onDraw reads that flag on each pass.
 */
package com.belvefen.beta.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.belvefen.beta.R;

public class EntryView3 extends View {

	// input properties
	private Bitmap icon;
	private Bitmap state;

	private int iconX;
	private int iconY;
	private int centerX;
	private int centerY;
	private int stateX;
	private int stateY;
	private int stateCenterX;
	private int stateCenterY;
	
	
	
	// common value

	private static final int CAR_ON = 0;
	private static final int CAR_OFF = 1;

	private int width;
	private int height;

	/**
	 * Indexed by CAR_ON and CAR_OFF; setActivity, refreshState and setRadioRdsAlphaGray all pick
	 * the state bitmap from here.
	 */
	private int[] stateIcons = { R.drawable.belvefen_on, R.drawable.belvefen_off };
	/**
	 * @param isOn
	 *            车载是否打开
	 * @param exist
	 *            车载是否存在
	 * */
	private boolean isOn;
	private boolean exist;


	private int min;
	private int max;

	public EntryView3(Activity context, int res, boolean isOn, boolean exist) {
		super(context);
		setActivity(context, res, isOn, exist);
	}

	public EntryView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity, int res, boolean isOn,
			boolean exist) {
		this.exist = exist;
		this.isOn = isOn;
		System.out.println("EntryView init now");
		icon = BitmapFactory.decodeResource(getResources(), res);
		if (isOn) {
			state = BitmapFactory.decodeResource(getResources(),
					stateIcons[CAR_ON]);
		} else {
			state = BitmapFactory.decodeResource(getResources(),
					stateIcons[CAR_OFF]);
		}

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		min = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		initWidthAndHeight();

		setBackgroundResource(R.drawable.number_bg);
		this.getBackground().setAlpha(150);
		initImageSize();
	}

	/**
	 * 初始化image 的(x,y)坐标
	 * */
	private void initImageSize() {
		this.iconY = height / 3;
		this.iconX = iconY * icon.getWidth() / icon.getHeight();

		this.centerX = (width - iconX) / 2;
		this.centerY = ( height - iconY) / 2;

		this.stateY = height / 7;
		// The state bitmap spans half the view width: a 498x240 view gives a 249x34 state image
		// and an offset of (124, 103), measured from the icon's corner because onDraw adds it to
		// the icon's translation.
		this.stateX = width / 2;
		this.stateCenterX = (width - stateX) / 2;
		this.stateCenterY = (height - stateY) / 2;
	}

	/**
	 * 初始化控件的宽和高
	 * */
	public void initWidthAndHeight() {
		boolean isLand = true;
		int orientation = getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			isLand = false;
		}
		if (isLand) {
			System.out.println("land");
			width = max * 2 / 7;
			height = min * 11 / 60;
		} else {
			System.out.println("port");
			width = min * 6 / 13;
			height = max * 1 / 8;
		}

	}

	/**
	 * radio专门的设置控件的大小
	 * */
	public void setRadioSize(int w1, int w2, int h1, int h2) {
		// Both sides are fractions w1/w2 and h1/h2 of the shorter screen side: min 1080 with (3,
		// 10, 1, 4) gives 324x270, an icon 135 high, and a 162x30 state bitmap shifted only (324 -
		// 162) / 50 = 3 pixels right. A zero w2 or h2 throws ArithmeticException.
		width = min * w1 / w2;
		height = min * h1 / h2;
		// 初始化icon的坐标
		this.iconY = height / 2;
		this.iconX = iconY * icon.getWidth() / icon.getHeight();

		this.centerX = (width - iconX) / 2;
		this.centerY = (height - iconY) / 2;

		this.stateY = height / 9;
		this.stateX = width / 2;
		this.stateCenterX = (width - stateX) / 50;
		this.stateCenterY = (height - stateY) / 2;
	}

	/**
	 * 车载信号刷新
	 * 
	 * @param isOpen
	 */
	public void refreshState( boolean isOpen) {
		if (isOpen) {
			state = BitmapFactory.decodeResource(getResources(),
					this.stateIcons[CAR_ON]);
		} else {
			state = BitmapFactory.decodeResource(getResources(),
					this.stateIcons[CAR_OFF]);
		}
		this.invalidate();
	}
	
	private int[] settingRadioBand = { R.drawable.fm1, R.drawable.fm2, R.drawable.fm3,
		 R.drawable.am1 , R.drawable.am2 };
	
	public void refreshRadioBand( int band) {
		// band indexes settingRadioBand, so only 0 to 4 are valid, and any other value throws
		// ArrayIndexOutOfBoundsException.
		icon = BitmapFactory.decodeResource(getResources(),
				this.settingRadioBand[band]);
		this.invalidate();
	}

	private boolean isSetRdsGray = false;

	public void setRadioRdsAlphaGray(boolean isOpenRds) {
		isSetRdsGray = isOpenRds;
		// Passing false does not restore the on icon; refreshState must be called for that.
		if(isOpenRds) {
			state = BitmapFactory.decodeResource(getResources(),
					this.stateIcons[CAR_OFF]);
		} 
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect dst = new Rect(0, 0, iconX, iconY);
		canvas.translate(centerX, centerY);
		Paint paint = new Paint();
		// Paint alpha and background are chosen on every draw from isSetRdsGray, so a change takes
		// effect on the redraw that setRadioRdsAlphaGray requests.
		if(isSetRdsGray) {
			paint.setAlpha(50);
			setBackgroundResource(R.drawable.number_bg_transprarent);
			getBackground().setAlpha(100);
		} else {
			paint.setAlpha(255);
			setBackgroundResource(R.drawable.number_bg);
			getBackground().setAlpha(150);
		}
		// 画图
		canvas.drawBitmap(icon, null, dst, paint);
		if(this.exist) {
			// The state bitmap is drawn with no paint, so the gray alpha of 50 dims only the icon.
			Rect dst2 = new Rect(0, 0, stateX, stateY);
			// This translation adds to the earlier one, so the state bitmap's corner lands at
			// centerX + stateCenterX, centerY + stateCenterY.
			canvas.translate(stateCenterX, stateCenterY);
			canvas.drawBitmap(state, null, dst2, null);

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
