package com.belvefen.beta.common;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * A cached bitmap held softly, with the cache key it was stored under, so that BitmapCache can
 * drop the key once the queue reports the bitmap reclaimed.
 */
public class BitmapRef extends SoftReference<Bitmap> {

	public String key;

	public BitmapRef(Bitmap bmp, ReferenceQueue<? super Bitmap> q, String key) {
		super(bmp, q);
		this.key = key;
	}
}
