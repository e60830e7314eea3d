/*
 * Supplies gallery item views, one per drawable resource id in the given array, each decoded to a
 * bitmap when getView asks for it. The constructor reads display metrics once, and both the item
 * and the item id are just the position. getScale gives a size factor that halves with each step
 * away from the centre item. getBitmapFromView renders any view offscreen at a fixed size.
 * setCurrentSelectItem triggers a data-set refresh only when the selection changes.
 */
package com.belvefen.beta.music.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvefen.beta.common.BelvefenApp;

public class ImageGalleryAdapter extends BaseAdapter {

	private static final String TAG = "[DefineGalleryAdapter]";
	private static final float SCALE_PERCENT_PORT = 3.5f;
	private static final float SCALE_PERCENT_PORT_NO_TEXT = 2.5f;
	private static final float SCALE_PERCENT_LAND = 4.5f;
	private static final float TEXT_SIZE = 25;
	private static final int LAYOUT_TO_VIEW_SIZE = 160;
	private Context mContext;
	private Integer[] imageIDs;
	private int currentSelectItem = 0;


	int mGalleryItemBackground;

	/**
	 * Set only in landscape, to the screen width divided by 4.5 (a width of 1280 px gives 284);
	 * otherwise it stays 0.
	 */
	private int height;

	public ImageGalleryAdapter(Activity context, Integer[] imageIDs) {
		this.mContext = context;
		this.imageIDs = imageIDs;
		final DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(BelvefenApp.isLandscape(context)){
			height = (int) (dm.widthPixels / SCALE_PERCENT_LAND);
		}
		Log.v(TAG,"gallery height is:"+height);
	}

	public void setCurrentSelectItem(int position) {
		// Skips the refresh when the same position is selected again, so repeated calls do not
		// redraw the gallery.
		if (this.currentSelectItem != position) {
			this.currentSelectItem = position;
			Log.v(TAG,"gallery notifyDataSetChanged");
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return imageIDs.length;
	}

	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
		} else {
			imageView = (ImageView) convertView;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Decoded at full resolution (sample size 1) on every call, including when a recycled view
		// is reused.
		Bitmap currentBit = BitmapFactory.decodeResource(mContext.getResources(),imageIDs[position], opts);
		imageView.setImageBitmap(currentBit);
		imageView.measure(50,50);
		return imageView;
	}

	public float getScale(boolean focused, int offset) {
		// Halves per step away from the centre: offset 0 gives 1, ±1 gives 0.5, ±2 gives 0.25;
		// focused is not used.
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}

	public Bitmap getBitmapFromView(View view, int width, int height) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);
		// Measuring and laying out with EXACTLY specs first gives the view the requested size, so
		// it can be drawn without being attached to a window.
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
