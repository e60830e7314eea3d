package com.belvefen.beta.speed.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal speed-limit picker of the portrait speed screen, filled by LandscapeGalleryAdapter.
 * The selected item is reported through the OnItemSelectedListener.
 */
@SuppressWarnings("deprecation")
public class SpeedGallery extends Gallery {

	public SpeedGallery(Context context) {
		super(context);
	}

	public SpeedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
