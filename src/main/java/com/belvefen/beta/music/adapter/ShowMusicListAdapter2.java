/*
 * Backs a text-only list of album names in the artist row layout and highlights the row at
 * currentPos. Selection follows the ShowMusicListAdapter methods. Steps wrap at the ends and
 * redraw, and getCurrentFileName and getArtistName both return the selected album name.
 */
package com.belvefen.beta.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.bean.AlbumBean;

import java.util.ArrayList;

public class ShowMusicListAdapter2 extends ShowMusicListAdapter {

	private static final String TAG = "[AllMusicListAdapter]";
	public static final int ID = 100;
	
	private Context activity;
	private ArrayList<AlbumBean> mediaCollector;
	private int currentPos = -1;
	
    
    private int showItemNumber = 20;//刚开始显示的歌曲数目
	
	public ShowMusicListAdapter2(Context activity, ArrayList<AlbumBean> mediaCollector, int currentPos){
		this.activity = activity;
		this.mediaCollector = mediaCollector;
		this.currentPos = currentPos;
	}
	@Override
	public int getCount() {
		return mediaCollector.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaCollector.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ID;
	}
	
	public void loadMoreItems(int addItems){
		this.showItemNumber += addItems;
	}
	
	public int nextCurrentPos(){
		int bound = mediaCollector.size()-1;
		// Has no -1 guard, so -1 steps to 0, and the last index also wraps to 0. An empty list
		// gives 0 as well.
		currentPos = ++currentPos > bound ? 0 : currentPos;
		notifyDataSetChanged();
		return currentPos;
	}
	
	public String getCurrentFileName() {
		return mediaCollector.get(currentPos).getAlbumName();
	}
	
	public int preCurrentPos(){
		int bound = mediaCollector.size()-1;
		// Steps back from 0 or -1 to the last index. An empty list gives -1.
		currentPos = --currentPos >= 0 ? currentPos : bound;
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	
	public String getArtistName() {
		// Throws IndexOutOfBoundsException when currentPos is outside the list.
		return mediaCollector.get(currentPos).getAlbumName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.music_show_item_artist, null);
		}
		MyTextView artist = (MyTextView) convertView.findViewById(R.id.artist);
		// Uses size 28 on the same layout where ArtistAdapter uses 40. It is set on every bind so
		// that recycled rows match.
		artist.setTextSize(28);
		if (currentPos == position) {
			// The highlight goes on the text view rather than on the row.
			artist.setBackgroundResource(R.drawable.list_selected_state);
		} else {
			artist.setBackgroundColor(Color.TRANSPARENT);
		}
		AlbumBean mediaBean = mediaCollector.get(position);
		artist.setText(mediaBean.getAlbumName());
		return convertView;
	}

}
