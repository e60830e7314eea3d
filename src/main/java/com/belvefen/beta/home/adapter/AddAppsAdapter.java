/*
 * Feeds a list of resolved apps to an AdapterView, one row per ResolveInfo. Each getView loads the
 * icon and label from the PackageManager again. Icons are forced into a square whose side is
 * computed once in the constructor.
 */
package com.belvefen.beta.home.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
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

import java.util.List;

public class AddAppsAdapter extends BaseAdapter {
	private Context context;
	private List<ResolveInfo> pkgs;
	private  int height ;
	public AddAppsAdapter(List<ResolveInfo> pkgs, Context context) {
		this.pkgs = pkgs;
		this.context = context;
		// Icon side length, from BelvefenApp.getScreenWidth(5.5f).
		height =  BelvefenApp.getScreenWidth(5.5f);
	}
	/**
	 * Converts sp to pixels with this context's display metrics.
	 */
	public float getSize(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				context.getResources().getDisplayMetrics());
	}
	@Override
	public int getCount() {
		return pkgs.size();
	}

	@Override
	public Object getItem(int position) {
		return pkgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its icon, size and label are replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_app_to_home_item, null);
		}
		MyTextView content = ((MyTextView) convertView
				.findViewById(R.id.content));
		ImageView image = ((ImageView) convertView.findViewById(R.id.image));
		image.setImageDrawable((pkgs.get(position).loadIcon(context
				.getPackageManager())));
		image.setLayoutParams(new LinearLayout.LayoutParams(height,height));
		content.setText(pkgs.get(position).loadLabel(context.getPackageManager())
				.toString());
		return convertView;
	}

}
