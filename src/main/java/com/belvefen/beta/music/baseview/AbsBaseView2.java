package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.widget.ImageView;

import com.belvefen.beta.R;

/**
 * Image toggle where isSubw true uses the subw_* drawables and false uses the xbass_* ones.
 * isRunning only records whether startView or stopView ran last.
 */
public class AbsBaseView2 extends ImageView {
	private boolean isSubw = false;
	private boolean clickFlag = false;
	private boolean isRunning = false;
	public AbsBaseView2(Context context,boolean isSubw) {
		super(context);
		this.isSubw = isSubw;
		this.setPadding(30, 0, 30, 0);
	}
	public boolean isRunning() {
		return isRunning;
	}
	public void startView() {
		if (isSubw) {
			setBackgroundResource(R.drawable.subw_on1);
		} else {
			setBackgroundResource(R.drawable.xbass_on1);
		}
		isRunning = true;
	}
	public void stopView() {
		if (isSubw) {
			setBackgroundResource(R.drawable.subw_off);
		} else {
			setBackgroundResource(R.drawable.xbass_off);
		}
		isRunning = false;
	}
	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
	}
	public boolean getClickFlag() {
		return clickFlag;
	}
}
