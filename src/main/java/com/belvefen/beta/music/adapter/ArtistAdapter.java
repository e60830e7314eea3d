/*
 * Backs a list of artist names with one text row each, and highlights the row at currentPos.
 * nextCurrentPos and preCurrentPos move the selection with wrap-around and refresh the list, and
 * getArtistName reads the selected name. A value of -1 means no selection, and stepping keeps it
 * at -1.
 */
package com.belvefen.beta.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;

public class ArtistAdapter extends BaseAdapter{
	
	public static final int ID = 101; 
	
	private Context mContext;
	
	private ArrayList<String> artists;
	private int currentPos = -1;
	
	public ArtistAdapter(Context con, ArrayList<String> artistNames, int currentPos){
		mContext = con;
		artists = artistNames;
		this.currentPos = currentPos;
	}
	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public Object getItem(int position) {
		return artists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return ID;
	}

	
	public int nextCurrentPos(){
		if(currentPos != -1){
			int bound = artists.size()-1;
			// With 5 artists, index 4 wraps to 0.
			currentPos = ++currentPos > bound ? 0 : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int preCurrentPos(){
		if(currentPos != -1){
			int bound = artists.size()-1;
			// With 5 artists, 0 steps back to 4.
			currentPos = --currentPos >= 0 ? currentPos : bound;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	
	public String getArtistName() {
		// At -1 this throws IndexOutOfBoundsException.
		return artists.get(currentPos);
	}
	
	public void setCurrentPos(int pos){
		// A -1 argument is ignored and the current selection stays.
		if(pos != -1)
			this.currentPos = pos;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_show_item_artist, null);
		}
		MyTextView artist = (MyTextView) convertView.findViewById(R.id.artist);
		// Set on every bind, so recycled rows stay at size 40.
		artist.setTextSize(40);
		// The highlight goes on the text view here, not on the whole row.
		if (currentPos == position) {
			artist.setBackgroundResource(R.drawable.list_selected_state);
		} else {
			artist.setBackgroundColor(Color.TRANSPARENT);
		}
		artist.setText(artists.get(position));
		return convertView;
	}
}
