/*
 * Renders the speed-limit strings as Buttons for a custom gallery view, marks the entry at
 * selectedID and adds the unit to its text. Changing the selection or the strings updates the
 * field first and then calls the inherited notifyDataChangedEvent.
 */
package com.belvefen.beta.speed.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.MusicSharePre;

/**
 * Same button rendering as LandscapeGalleryAdapter, but built on the PortGalleryViewAdapter
 * contract.
 */
public class PortGalleryAdapter extends AbstractPortGalleryAdapter {
	private String[] texts;
	private Activity mContext;
	/**
	 * Index of the highlighted entry, 0 when the constructor is given null.
	 */
	private Integer selectedID;

	public PortGalleryAdapter(Activity context,String[] texts,Integer selectedID) {
		this.texts = texts;
		mContext = context;
		this.selectedID = selectedID!=null? selectedID: 0;
	}

	public void setSelectedID(int selectedID){
		this.selectedID = selectedID;
		this.notifyDataChangedEvent();
	}
	
	public void setStrs(String[] texts){
		this.texts = texts;
		this.notifyDataChangedEvent();
	}
	

	/**
	 * cachedView is reused only as a Button, and every property is set again, since a reused
	 * button may still carry the other state.
	 */
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		
		Button button;
		if (cachedView == null) {
			button = new Button(mContext);
		}else{
			button = (Button)cachedView;
		}
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(17));
		button.setTypeface(BelvefenApp.getTypeface(mContext));
		button.setTextColor(Color.GRAY);
		// The selected entry gets red text, mph when the stored limit type is 0 and km/h
		// otherwise, and a more opaque background.
		if(selectedID == index){
			button.setBackgroundResource(R.drawable.i_speed_btn_on);
			if(MusicSharePre.getSpeedLimitType()==0){
				button.setText(texts[index]+"\n"+"mph");
			}else{
				button.setText(texts[index]+"\n"+"km/h");
			}
			button.setTextColor(Color.RED);
			button.getBackground().setAlpha(220);
		}else{
			button.setBackgroundResource(R.drawable.i_speed_btn_off);
			button.setText(texts[index]);
			button.getBackground().setAlpha(150);
		}
		// Touches are left to the gallery.
		button.setFocusable(false);
		button.setClickable(false);
		return button;
	}

	@Override
	public int getItemsCount() {
		// The count follows the current texts array, so it changes after setStrs.
		return texts.length;
	}
	
	/**
	 * 根据屏幕密度进行像素调整
	 * @param value
	 * @return
	 */
	public float getSize(float value){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, mContext.getResources().getDisplayMetrics());
	}
}
