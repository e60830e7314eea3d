/*
 * Loads an album cover bitmap off the UI thread and puts it into an ImageView. The album id
 * arrives as the first execute argument and doInBackground asks BitmapCache for it. If the task
 * was not cancelled and the view still exists, onPostExecute shows that bitmap, or a placeholder
 * picked from the list position when loading gave null.
 */
package com.belvefen.beta.music.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AlbumCoverLoaderTask extends AsyncTask<Long, Void, Bitmap>{
	
	private Context context;
	private long albumID;
	private int position;
	/**
	 * Held weakly, so a pending task does not keep a discarded view alive; a null get() means the
	 * view is gone and the result is dropped.
	 */
	private final WeakReference<ImageView> imageViewReference;
	
	public AlbumCoverLoaderTask(Context context, ImageView imageView, int position) {
		this.context = context;
		this.position = position;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	protected Bitmap doInBackground(Long... params) {
		albumID = params[0];
		return loadImageFile(albumID);
	}
	private Bitmap loadImageFile(long albumID) {	
		InputStream is = null;
		boolean isComeFrom2xx = false;
		try {
			// Any exception from the cache is logged and becomes null, which onPostExecute takes
			// as the cue to show the placeholder.
			return BitmapCache.getInstance().getBitmap(context, albumID);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);	
			return null;
		} finally {
			try {
				if (isComeFrom2xx) {	
					is.close();
					is = null;
				}	
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}
	
	@Override
	protected void onPostExecute(final Bitmap bitmap) {
		if(!isCancelled()&&imageViewReference!=null){
			ImageView imageView = imageViewReference.get();
			if(imageView!=null){
				if(bitmap==null){
					imageView.setImageBitmap(BitmapCache.getInstance().getBitmap(context.getResources(), BelvefenApp.getRandomCDCoverID(position)));
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}	
}
