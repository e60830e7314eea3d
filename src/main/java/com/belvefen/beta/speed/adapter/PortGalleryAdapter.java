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
 * Same button rendering as LandspaceGalleryAdapter, but built on the PortGalleryViewAdapter
 * contract.
 */
public class PortGalleryAdapter extends AbstractPortGalleryAdapter {
	private String[] texts;
	private Activity mContext;
	private Integer selectedID;

	public PortGalleryAdapter(Activity context,String[] texts,Integer selectedID) {
		this.texts = texts;
		mContext = context;
		this.selectedID = selectedID!=null? selectedID: 0;
	}

	public void setSelectedID(int temp){
		this.selectedID = temp;
		// Listeners are told to rebuild the items after the selection changes.
		this.notifyDataChangedEvent();
	}
	
	public void setStrs(String[] texts){
		this.texts = texts;
		this.notifyDataChangedEvent();
	}
	

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		
		Button btn_1;
		// cachedView may be a button returned earlier. Every attribute is reset below because of
		// that.
		if (cachedView == null) {
			btn_1 = new Button(mContext);
		}else{
			btn_1 = (Button)cachedView;
		}
		btn_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(17));
		btn_1.setTypeface(BelvefenApp.getTypeface(mContext));
		btn_1.setTextColor(Color.GRAY);
		// Unboxed comparison, so equal values match even when they are distinct Integer objects.
		if(selectedID == index){
			btn_1.setBackgroundResource(R.drawable.i_speed_btn_on);
			if(MusicSharePre.getSpeedLimitType()==0){
				btn_1.setText(texts[index]+"\n"+"mph");
			}else{
				btn_1.setText(texts[index]+"\n"+"km/h");
			}
			btn_1.setTextColor(Color.RED);
			btn_1.getBackground().setAlpha(220);
		}else{
			btn_1.setBackgroundResource(R.drawable.i_speed_btn_off);
			btn_1.setText(texts[index]);
			btn_1.getBackground().setAlpha(150);
		}
		btn_1.setFocusable(false);
		btn_1.setClickable(false);
		return btn_1;
	}

	@Override
	public int getItemsCount() {
		return texts.length;
	}
	
	/**
	 * 根据屏幕密度进行像素调整
	 * @param value
	 * @return
	 */
	public float getSize(float value){
		float size=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, mContext.getResources().getDisplayMetrics());
		return size;
	}
}
