/*
 * Backs the full song list. Each row shows the title, artist and album cover of a MediaBean, and
 * the row at currentPos is highlighted. Row views are recycled through a ViewHolder kept in the
 * view's tag, so the child lookups happen only when a row is first inflated. nextCurrentPos and
 * preCurrentPos move the selection and wrap at the list ends, while setNewData swaps the whole
 * backing list and redraws it. A currentPos of -1 means no song is selected.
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

public class AllMusicListAdapter extends BaseAdapter{

	private static final String TAG = "[AllMusicListAdapter]";
	public static final int ID = 100;
	
	private Context activity;
	private ArrayList<MediaBean> mediaCollector;
	private int currentPos = -1;
	
    private int height;
    
    private int showItemNumber = 20;//刚开始显示的歌曲数目
	
	public AllMusicListAdapter(Context activity, ArrayList<MediaBean> mediaCollector, int currentPos){
		this.activity = activity;
		this.mediaCollector = mediaCollector;
		// The side length of each row's square cover, taken from BelvefenApp.getScreenHeight(8).
		this.height= BelvefenApp.getScreenHeight(8);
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
	
	public void setCurrentPos(int pos){
		if(pos != -1)
			this.currentPos = pos;
	}
	/**
	 * Replaces the list but keeps currentPos, so the old index may now point at a different song
	 * or past the end.
	 */
	public void setNewData(ArrayList<MediaBean> mediaCollector){
		this.mediaCollector = mediaCollector;
		notifyDataSetChanged();
	}
	
	public int nextCurrentPos(){
		if(currentPos != -1){
			int bound = mediaCollector.size()-1;
			// With 10 songs, index 9 wraps to 0. At -1 the selection stays at -1.
			currentPos = ++currentPos > bound ? 0 : currentPos;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int preCurrentPos(){
		if(currentPos != -1){
			int bound = mediaCollector.size()-1;
			// From 0 this wraps to the last index, which is 9 for 10 songs.
			currentPos = --currentPos >= 0 ? currentPos : bound;
		}
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	
	public String getCurrentFileName() {
		// Needs a valid selection, because at -1 get throws IndexOutOfBoundsException.
		return mediaCollector.get(currentPos).getMusicTitle();
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built only for a newly inflated row and stored in its tag. Recycled rows
		// read it back, so these views' tags must hold nothing else.
		if(convertView == null){		
			convertView = LayoutInflater.from(activity).inflate(R.layout.music_all_list_adapter_item, null);
			holder = new ViewHolder();
			holder.musicName = (MyTextView) convertView.findViewById(R.id.music_name);
			holder.singer = (MyTextView) convertView.findViewById(R.id.singer);
			holder.singer.setVisibility(View.VISIBLE);
			holder.listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MediaBean mediaBean = mediaCollector.get(position);
		//高亮
		if (currentPos == position) {
			// Both branches set a background so that a recycled row loses a highlight left from
			// another position.
			convertView.setBackgroundResource(R.drawable.list_selected_state);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// trim requires a non-null title.
		holder.musicName.setText(mediaBean.getMusicTitle().trim());
		holder.singer.setText(mediaBean.getMusicArtist());
		AlbumCoverLoaderTask imageLoaderTask = new AlbumCoverLoaderTask(activity, holder.listItemImage, position);
		imageLoaderTask.execute(mediaBean.getAlbumID());
		// A new LayoutParams of height by height is created on every bind.
		holder.listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height , height));
		holder.listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		return convertView;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs once per inflated row.
	 */
	static class ViewHolder{
		ImageView listItemImage;
		MyTextView musicName;
		MyTextView singer;
	}

}
