/*
 * Serves an array of HomeButton views to a grid, returning each button itself as its cell. drop
 * swaps two positions in place and redraws, so the caller's array changes too.
 */
package com.belvefen.beta.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvefen.beta.home.baseview.HomeButton;

public class HomeGridAdapter extends BaseAdapter {

	
	private HomeButton[]homeButtonsPage;
	
	public HomeGridAdapter(HomeButton[]homeButtonsPage) {
		this.homeButtonsPage = homeButtonsPage;
	}
	
	@Override
	public int getCount() {
		// A null array shows an empty grid, but getItem and getView still index it directly.
		return homeButtonsPage == null ? 0 : homeButtonsPage.length;
	}

	@Override
	public Object getItem(int position) {
		return homeButtonsPage[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored; the stored button is the cell.
		return homeButtonsPage[position];
	}

	/**
	 * Swaps rather than moves: drop(0, 3) exchanges the first and fourth buttons.
	 */
	public void drop(int from , int to) {
		HomeButton temp = homeButtonsPage[from];
		homeButtonsPage[from] = homeButtonsPage[to];
		homeButtonsPage[to] = temp;
		notifyDataSetChanged();
	}

}
