/*
 * An ImageView that sizes itself as fractions of the screen. By default its width comes from the
 * shorter side and its height from the longer; in alwaysLand mode both come from the shorter side,
 * with another background at alpha 200. The size is computed in init, reached from the
 * seven-argument constructor or initData, and onMeasure reports it directly. The AttributeSet
 * constructor leaves both at 0, so the view measures 0x0 until initData runs.
 */
package com.belvefen.beta.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.belvefen.beta.R;

public class NumberButton extends ImageView {

	// common value
	private int width;
	private int height;

	private int min;
	private int max;

	// 如果是外部设置，则只使用一种强行landscape的模式
	private boolean alwaysLand = false;

	public NumberButton(Activity context, int res, int nuW, int denW, int nuH,
			int denH, boolean alwaysLand) {
		super(context);
		// Assigned before initData because init reads it to choose the sizing mode.
		this.alwaysLand = alwaysLand;
		initData(context, res, nuW, denW, nuH, denH);
	}

	public NumberButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the current alwaysLand value, which is false unless set earlier.
	 */
	public void initData(Activity activity, int res, int nuW, int denW, int nuH,
			int denH) {
		init(activity, nuW,denW,nuH,denH);
		setImageResource(res);
	}

	public void initData(Activity activity, int res, int nuW, int denW, int nuH,
			int denH, boolean alwaysLand) {
		this.alwaysLand = alwaysLand;
		init(activity, nuW,denW,nuH,denH);
		setImageResource(res);
	}

	private void init(Activity activity, int nuW, int denW, int nuH, int denH) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		min = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		max = dm.widthPixels > dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;

		if (alwaysLand) {
			alwaysLand(nuW, denW, nuH, denH);
			this.setButtonBg(R.drawable.while_bg);
		} else {
			// 初始化数据
			initWidthAndHeight(nuW, denW, nuH, denH);
			setHaveOnclickState();
		}
	}

	public float getSize(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics());
	}

	public void initWidthAndHeight(int nuW, int denW, int nuH, int denH) {

		// With min 1080, max 1920 and fractions 1/3 and 1/10 this gives 360x192, while alwaysLand
		// gives 360x108.
		width = min * nuW / denW;
		height = max * nuH / denH;
	}

	public void onConfigChange(int nuW, int denW, int nuH, int denH) {

		// Always uses the shorter/longer mode, even when alwaysLand is set, and reuses min and max
		// from init.
		initWidthAndHeight(nuW, denW, nuH, denH);
		requestLayout();
		invalidate();
	}

	private void alwaysLand(int nuW, int denW, int nuH, int denH) {

		width = min * nuW / denW;
		height = min * nuH / denH;
	}

	public void initWidthAndHeightRefresh(int nuW, int denW, int nuH, int denH) {
		initWidthAndHeight(nuW, denW, nuH, denH);
		requestLayout();
		invalidate();
	}

	public void setHaveOnclickState() {
		this.setBackgroundResource(R.drawable.number_bg);
	}

	public void setNoNormalState() {
		this.setBackgroundResource(R.drawable.number_bg_no_normal);
	}

	public void setButtonBg( int id) {
		this.setBackgroundResource(id);
		// Alpha 200 of 255 is applied to the newly set background.
		this.getBackground().setAlpha(200);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

}
