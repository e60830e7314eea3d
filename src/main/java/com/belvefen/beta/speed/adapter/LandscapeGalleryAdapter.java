/*
 * Supplies one Button per speed-limit string for a gallery-style list and highlights the entry at
 * selectedID. The setters replace the selection or the strings and call notifyDataSetChanged so
 * the list redraws. getView reuses any recycled Button and sets every property on it again each
 * time.
 */
package com.belvefen.beta.speed.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.MusicSharePre;

public class LandscapeGalleryAdapter extends BaseAdapter {
	private String[] texts;
	private Activity mContext;
	/**
	 * Position of the highlighted entry; a null constructor argument makes it 0.
	 */
	private Integer selectedID;

	public LandscapeGalleryAdapter(Activity context,String[] texts,Integer selectedID) {
		this.texts = texts;
		this.mContext = context;
		this.selectedID = selectedID!=null? selectedID: 0;
	}
	
	public void setSelectedID(int selectedID){
		this.selectedID = selectedID;
		this.notifyDataSetChanged();
	}
	
	public void setStrs(String[] texts){
		this.texts = texts;
		this.notifyDataSetChanged();
	}
	
	public int getCount() {
		return texts.length;
	}

	public Object getItem(int position) {
		return texts[position];
	}

	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Button button;
		if (convertView == null) {
			button = new Button(mContext);
		}else{
			button = (Button)convertView;
		}

		// 17 sp is converted to pixels by getSize and then set in pixel units, so the text follows
		// the user's font scale.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(17));
		button.setTypeface(BelvefenApp.getTypeface(mContext));
		button.setTextColor(Color.GRAY);
		// selectedID is unboxed for the comparison; only the selected button shows a unit, chosen
		// from the stored limit type, where 0 means mph.
		if(selectedID == position){
			button.setBackgroundResource(R.drawable.i_speed_btn_on);
			if(MusicSharePre.getSpeedLimitType()==0){
				button.setText(texts[position]+"\n"+"mph");
			}else{
				button.setText(texts[position]+"\n"+"km/h");
			}
			button.setTextColor(Color.RED);
			// The selected background is drawn more opaque, at 220 of 255, than the others at 150.
			button.getBackground().setAlpha(220);
		}else{
			button.setBackgroundResource(R.drawable.i_speed_btn_off);
			button.setText(texts[position]);
			button.getBackground().setAlpha(150);
		}
		// Not focusable or clickable, so touches go to the containing list.
		button.setFocusable(false);
		button.setClickable(false);
		return button;
	}

	/**
	 * 根据屏幕密度进行像素调整
	 * @param value
	 * @return
	 */
	public float getSize(float value){
		// Example: with a scale factor of 2 and the default font size, 17 sp becomes 34 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, mContext.getResources().getDisplayMetrics());
	}
}
