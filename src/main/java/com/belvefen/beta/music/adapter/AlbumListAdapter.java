/*
 * Backs a list of albums. Each row shows an album name and a square cover image that
 * AlbumCoverLoaderTask loads from the album ID, and the row at currentPos gets the selected
 * background. Callers move the selection with nextCurrentPos or preCurrentPos, which wrap at the
 * list ends and refresh the list, and then read the choice through getCurrentAlbum or
 * getAlbumName. A currentPos of -1 means nothing is selected, and stepping leaves it at -1.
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
import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.tools.AlbumCoverLoaderTask;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {
	
	/**
	 * getItemId returns this value for every position, so row IDs do not tell rows apart.
	 */
	public static final int ID = 104;
	
	private Context activity;
	private ArrayList<AlbumBean> albumBeans;
	private int currentPos = -1;
	
	private LinearLayout.LayoutParams params;
	private int height;
	
	public AlbumListAdapter(Context activity, ArrayList<AlbumBean> albumBeans, int currentPos){
		this.activity = activity;
		this.albumBeans = albumBeans;
		this.currentPos = currentPos;
		// Image side comes from BelvefenApp.getScreenHeight(6). This one LayoutParams object is
		// shared by the image in every row.
		height = BelvefenApp.getScreenHeight(6);
		params= new LinearLayout.LayoutParams(height , height);
		params.setMargins( 5, 10, 5, 10);
	}
	@Override
	public int getCount() {
		return albumBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return albumBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ID;
	}
	
	/**
	 * A -1 argument is ignored, so this setter cannot clear a selection once one is set.
	 */
	public void setCurrentPos(int pos){
		if(pos != -1)
			this.currentPos = pos;
	}
	
	public int nextCurrentPos(){
		if(currentPos != -1){
			int bound = albumBeans.size()-1;
			// Increments first, then wraps. With 4 albums the bound is 3, so 3 becomes 0 and 1
			// becomes 2.
			currentPos = ++currentPos > bound ? 0 : currentPos;
		}
		// Runs even when nothing is selected, so the row backgrounds are redrawn either way.
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int preCurrentPos(){
		if(currentPos != -1){
			int bound = albumBeans.size()-1;
			// With 4 albums, 0 steps back to 3 and 2 steps back to 1.
			currentPos = --currentPos >= 0 ? currentPos : bound;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	
	public AlbumBean getCurrentAlbum() {
		// Needs a selection: with currentPos at -1, ArrayList.get throws
		// IndexOutOfBoundsException.
		return albumBeans.get(currentPos);
	}
	
	public String getAlbumName() {
		return albumBeans.get(currentPos).getAlbumName();
	}
	
	/**
	 * Counts getView calls, and only the debug printout below reads it.
	 */
	int count = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		count++;
		System.out.println("music main albumList adapter count:" + count);
		System.out.println("music main albumList adapter position:" + position);
		// Reuses a recycled row when the list passes one. The name, image and background are set
		// again on every call, so values left from an earlier row are overwritten.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.music_album_list_adapter_item, null);
		}
		MyTextView artist = (MyTextView) convertView.findViewById(R.id.music_name);
		artist.setText(albumBeans.get(position).getAlbumName());
		ImageView listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
		// Every call starts a new loader task and hands it the target image view and this row's
		// position.
		AlbumCoverLoaderTask imageLoaderTask = new AlbumCoverLoaderTask(activity, listItemImage, position);
		
		imageLoaderTask.execute(albumBeans.get(position).getAlbumID());
		listItemImage.setLayoutParams(params);
		listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Both branches set a background because a recycled view keeps the highlight of the row it
		// last showed.
		if (currentPos == position) {
			convertView.setBackgroundResource(R.drawable.list_selected_state);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
}
