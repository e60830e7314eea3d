/*
 * Feeds a gallery-style view with images from an array of drawable resource IDs, one ImageView per
 * item. getView builds a view only when no recycled view is given, and otherwise returns the
 * recycled view unchanged, so a recycled view keeps the image it was created with.
 */
package com.belvefen.beta.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class SimpleImageAdapter extends BaseAdapter {

	private Integer[] imagesID;
	private Context mContext;
	int count = 0;
	public SimpleImageAdapter(Context mContext,Integer[] imagesID){
		this.imagesID = imagesID;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return imagesID.length;
	}

	@Override
	public Object getItem(int position) {
		return imagesID[position];
	}

	@Override
	public long getItemId(int position) {
		// Here the item ID is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		count++;
		System.out.println("music main SimpleImageAdapter adapter count:" + count);
		System.out.println("music main SimpleImageAdapter adapter position:" + position);
		// A non-null convertView is returned as it is, without being rebound to this position's
		// resource.
		return null == convertView ? createImages(imagesID[position]) : convertView; 
	}
	
	public ImageView createImages(Integer res){
		// Decodes the full bitmap and then uses its height for both sides. A 120x80 image gets an
		// 80x80 view, and FIT_XY stretches the image to fill it.
		Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), res);
		@SuppressWarnings("unused")
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(originalImage);
		imageView.setLayoutParams(new Gallery.LayoutParams(height, height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

}
