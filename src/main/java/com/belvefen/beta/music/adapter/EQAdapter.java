/*
 * Backs a list of equalizer presets. Each row pairs a drawable from eqPics with the label at the
 * same index in the music_eq string array. The row at selectItem gets the eq_item_bg background,
 * and setPortrait switches every row between vertical and horizontal layout. The item count comes
 * from eqPics, so the string array needs at least that many entries.
 */
package com.belvefen.beta.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

public class EQAdapter extends BaseAdapter {
	
	/**
	 * Index of the highlighted preset. setSelectItem changes it without notifyDataSetChanged, so
	 * the caller has to refresh the list before the change shows.
	 */
	private int selectItem;
	private String[] eqs;
	/**
	 * This order must match the music_eq string array, because getView pairs the two by position.
	 */
	private int[] eqPics = {R.drawable.eq_flato_c, R.drawable.eq_popo_c, R.drawable.eq_usero_c, R.drawable.eq_technoo_c, R.drawable.eq_rocko_c,
			R.drawable.eq_classic0_c, R.drawable.eq_jazz0_c, R.drawable.eq_optinalo_c} ;
	private Context context;
	private boolean portrait = false;
	
	public EQAdapter(Context context, int selectItem){
		this.selectItem = selectItem;
		this.context = context;
		this.eqs = context.getResources().getStringArray(R.array.music_eq);
	}

	@Override
	public int getCount() {
		return eqPics.length;
	}
	

	@Override
	public Object getItem(int position) {
		return eqs[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the ID 0.
		return 0;
	}
	
	public void setSelectItem(int pos){
		this.selectItem = pos;
	}
	
	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
		// A redraw is needed because orientation is applied only inside getView.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.music_eq_adapter_item, null);
		if(selectItem == position){
			convertView.setBackgroundResource(R.drawable.eq_item_bg);
		}else{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		LinearLayout root = (LinearLayout) convertView.findViewById(R.id.root);
		// Set on every bind so that recycled rows pick up the current orientation.
		if (portrait) {
			root.setOrientation(LinearLayout.VERTICAL);
		} else {
			root.setOrientation(LinearLayout.HORIZONTAL);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.content);
		MyTextView text = (MyTextView) convertView.findViewById(R.id.text);
		image.setBackgroundResource(eqPics[position]);
		text.setText(eqs[position]);
		return convertView;
	}

}
