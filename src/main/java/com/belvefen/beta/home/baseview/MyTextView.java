/*
 * A TextView that applies the app typeface when built and again before each draw, and that formats
 * signed fader and balance values as text.
 */
package com.belvefen.beta.home.baseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvefen.beta.common.BelvefenApp;

/**
 * TextView that always draws with the app typeface
 */
public class MyTextView extends TextView {

	/**
	 * Static and shared by all instances; each construction stores the typeface it looks up.
	 */
	public static Typeface typeface;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		typeface = BelvefenApp.getTypeface(getContext());
		this.setTypeface(typeface);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setTypeface(typeface);
		super.onDraw(canvas);
	}


	/**
	 * 0 shows "F=R", a positive n shows "nF", and a negative value shows its magnitude with R, so
	 * -3 becomes "3R".
	 */
	public void setFaderText(int value){
		if(value==0){
			this.setText("F=R");
		}else if(value>0){
			this.setText(value+"F");
		}else{
			this.setText(-value+"R");
		}
	}
	/**
	 * Positive values read as right and negative ones as left, so -2 becomes "2L".
	 */
	public void setBalanceText(int value){
		if(value==0){
			this.setText("L=R");
		}else if(value>0){
			this.setText(value+"R");
		}else{
			this.setText(-value+"L");
		}
	}

}
