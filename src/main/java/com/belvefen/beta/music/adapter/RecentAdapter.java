/*
 * Backs the recently played list. Each row shows the title, artist and album cover of a MediaBean,
 * and the row at currentPos is highlighted. The step methods move currentPos with wrap-around and
 * ask for a redraw only when the result is not -1. getCurrentRecentMedia and getCurrentFileName
 * return null while nothing is selected.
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
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.bean.MediaBean;
import com.belvefen.beta.music.tools.AlbumCoverLoaderTask;

import java.util.ArrayList;

public class RecentAdapter extends BaseAdapter{
	
	public static final int ID = 102;
	
	private Context mContext;
	
	private ArrayList<MediaBean> recentMedias;
	
	private int currentPos = -1;
	
	private int height;
	
	public RecentAdapter(Context con, ArrayList<MediaBean> recentMedias, int currentPos){
		mContext = con;
		this.recentMedias = recentMedias;
		this.currentPos = currentPos;
		this.height = BelvefenApp.getScreenHeight(8);
	}


	@Override
	public int getCount() {
		return recentMedias.size();
	}

	@Override
	public Object getItem(int position) {
		return recentMedias.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ID;
	}
	
	/**
	 * No -1 guard, so from -1 next selects the first song. With 3 songs, -1 becomes 0 and 2
	 * becomes 0. On an empty list the bound is -1, so the result is -1.
	 */
	public int nextCurrentPos(){
		int bound = recentMedias.size()-1;
		currentPos = ++currentPos > bound ? Math.min(0, bound) : currentPos;
		if(currentPos != -1){
			notifyDataSetChanged();
		}
		return currentPos;
	}
	
	public int preCurrentPos(){
		int bound = recentMedias.size()-1;
		// With 3 songs, both -1 and 0 step back to 2. On an empty list the bound is -1, so the
		// result is -1.
		currentPos = --currentPos >= 0 ? currentPos : bound;
		// In this method a -1 result comes only from an empty list, and then no redraw is
		// requested.
		if(currentPos != -1){
			notifyDataSetChanged();
		}
		return currentPos;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	
	public MediaBean getCurrentRecentMedia(){
		// Returns null instead of throwing when nothing is selected, so callers must handle null.
		return currentPos == -1 ? null : recentMedias.get(currentPos);
	}
	
	public String getCurrentFileName(){
		return currentPos == -1 ? null : recentMedias.get(currentPos).getMusicTitle();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Uses the same row layout as the full song list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_all_list_adapter_item, null);
		}
		MyTextView musicName = (MyTextView) convertView.findViewById(R.id.music_name);
		MyTextView artist = (MyTextView) convertView.findViewById(R.id.singer);
		musicName.setText(recentMedias.get(position).getMusicTitle());
		artist.setText(recentMedias.get(position).getMusicArtist());
		artist.setVisibility(View.VISIBLE);
		ImageView listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
		listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height , height));
		listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Every bind starts a fresh cover load for this row's album ID.
		AlbumCoverLoaderTask imageLoaderTask = new AlbumCoverLoaderTask(mContext, listItemImage, position);
		imageLoaderTask.execute(recentMedias.get(position).getAlbumID());
		// Both branches set a background so that a recycled row does not keep a stale highlight.
		if (currentPos == position) {
			convertView.setBackgroundResource(R.drawable.list_selected_state);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
