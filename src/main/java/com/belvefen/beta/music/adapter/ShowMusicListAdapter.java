/*
 * An abstract BaseAdapter that adds selection and paging methods with default bodies: positions
 * return 0, names return null, and loadMoreItems does nothing.
 */
package com.belvefen.beta.music.adapter;

import android.widget.BaseAdapter;

public abstract class ShowMusicListAdapter extends BaseAdapter{

	public void loadMoreItems(int addItems){
	}
	
	public int nextCurrentPos(){
		return 0;
	}
	public int preCurrentPos(){
		return 0;
	}
	
	public int getCurrentPos(){
		return 0;
	}
	
	public String getCurrentFileName(){
		return null;
	}
	
	public String getArtistName(){
		return null;
	}
	
}
