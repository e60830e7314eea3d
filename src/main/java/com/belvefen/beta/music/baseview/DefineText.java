package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.util.AttributeSet;

import com.belvefen.beta.home.baseview.MyTextView;

/**
 * Remaining-time label of the music screen, drawn with the app typeface.
 */
public class DefineText extends MyTextView {

	public DefineText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
