package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;

public class IconButton extends Button {
	/**
	 * Read once, when the button is constructed. The height is a sixth of BelvefenApp.screenMin and
	 * the width is 1.5 times the height, so screenMin 720 gives 180 x 120.
	 */
	private int buttonY = BelvefenApp.screenMin / 6;
	private int buttonX = buttonY * 3/ 2;

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.number_bg);
		setTextSize(30);
		setTextColor(Color.WHITE);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(buttonX, buttonY);
	}
}
