/*
 * Shows fixed grid entries built from two parallel arrays of resource ids: drawables in images and
 * strings in texts. Position 5 is always hidden. Every other position sets the cell visible again,
 * because a recycled cell may be one that was hidden.
 */
package com.belvefen.beta.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;

public class AddTypeAdapter extends BaseAdapter {
	private Context context;
	private int[] images;
	private int[] texts;
	private int height;
	/**
	 * texts must be at least as long as images, since getCount uses images.length and getView
	 * indexes both.
	 */
	public AddTypeAdapter(int[] images, int[] texts, Context context) {
		this.images = images;
		this.texts = texts;
		this.context = context;
		height = BelvefenApp.getScreenWidth(4.0f);
	}

	public float getSize(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				context.getResources().getDisplayMetrics());
	}
	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// There is no item object; callers get null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_to_home_item, null);
		}
		// Index 5 is still counted by getCount but becomes a GONE cell with its image and text
		// hidden too.
		if (position == 5) {
			convertView.setVisibility(View.GONE);
			ImageView image = ((ImageView) convertView.findViewById(R.id.image));
			image.setVisibility(View.GONE);
			MyTextView content = ((MyTextView) convertView
					.findViewById(R.id.content));
			content.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			MyTextView content = ((MyTextView) convertView
					.findViewById(R.id.content));
			content.setVisibility(View.VISIBLE);
			ImageView image = ((ImageView) convertView.findViewById(R.id.image));
			image.setVisibility(View.VISIBLE);
			image.setImageResource(images[position]);
			// Square icon whose side comes from getScreenWidth(4.0f) in the constructor.
			image.setLayoutParams(new LinearLayout.LayoutParams(height,height));
			content.setText(context.getString(texts[position]));
		}

		return convertView;
	}

}
