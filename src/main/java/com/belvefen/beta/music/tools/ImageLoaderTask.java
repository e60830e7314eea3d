package com.belvefen.beta.music.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.belvefen.beta.common.BitmapCache;

import java.lang.ref.WeakReference;

/**
 * Loads a cover image from a file path and sets it on the view. When nothing can be decoded the
 * view keeps whatever cover the caller has already set.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap>{
	
	/**
	 * Held weakly so a pending load does not keep a discarded view alive.
	 */
	private final WeakReference<ImageView> imageViewReference;
	
	public ImageLoaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		// A missing or unreadable file gives null.
		try {
			return BitmapCache.getInstance().getBitmap(params[0]);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(final Bitmap bitmap) {
		// Nothing is set if the task was cancelled, the view is gone or no bitmap was decoded.
		if(!isCancelled()&&bitmap!=null){
			ImageView imageView = imageViewReference.get();
			if(imageView!=null){
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
