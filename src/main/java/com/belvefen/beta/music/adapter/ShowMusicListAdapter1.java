/*
 * Backs a list of albums through the ShowMusicListAdapter methods. Each row shows the trimmed
 * album name and a cover loaded by AlbumCoverLoaderTask, and the row at currentPos is highlighted.
 * Views are recycled with a ViewHolder stored in the row's tag. nextCurrentPos and preCurrentPos
 * wrap at the list ends and redraw, and getCurrentFileName and getArtistName both return the
 * selected album's name.
 */
package com.belvefen.beta.music.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.tools.AlbumCoverLoaderTask;

import java.util.ArrayList;

public class ShowMusicListAdapter1 extends ShowMusicListAdapter {

	/**
	 * Has the same tag text and ID 100 as AllMusicListAdapter, so getItemId cannot tell the two
	 * apart.
	 */
	private static final String TAG = "[AllMusicListAdapter]";
	public static final int ID = 100;
	
	private Activity activity;
	private ArrayList<AlbumBean> mediaCollector;
	private int currentPos = -1;
	
    private int height;
    
    private int showItemNumber = 20;//刚开始显示的歌曲数目
	
	public ShowMusicListAdapter1(Activity activity, ArrayList<AlbumBean> mediaCollector, int currentPos){
		this.activity = activity;
		this.mediaCollector = mediaCollector;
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
	
	public int nextCurrentPos(){
		int bound = mediaCollector.size()-1;
		// Has no -1 guard, so -1 steps to 0. With 6 albums, index 5 wraps to 0. On an empty list
		// the bound is -1 and the result is 0, which is not a valid index.
		currentPos = ++currentPos > bound ? 0 : currentPos;
		notifyDataSetChanged();
		return currentPos;
	}
	
	public String getCurrentFileName() {
		// Needs a valid currentPos, otherwise get throws IndexOutOfBoundsException.
		return mediaCollector.get(currentPos).getAlbumName();
	}
	
	public int preCurrentPos(){
		int bound = mediaCollector.size()-1;
		// With 6 albums, both -1 and 0 step back to 5. An empty list gives -1.
		currentPos = --currentPos >= 0 ? currentPos : bound;
		notifyDataSetChanged();
		return currentPos;
	}
	
	public int getCurrentPos(){
		return currentPos;
	}
	
	public String getArtistName() {
		return mediaCollector.get(currentPos).getAlbumName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only the name and image views are looked up. This adapter never touches the singer view
		// in this layout.
		if(convertView == null){		
			convertView = LayoutInflater.from(activity).inflate(R.layout.music_all_list_adapter_item, null);
			holder = new ViewHolder();
			holder.musicName = (MyTextView) convertView.findViewById(R.id.music_name);
			holder.listItemImage = (ImageView) convertView.findViewById(R.id.list_item_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumBean mediaBean = mediaCollector.get(position);
		//高亮
		if (currentPos == position) {
			// The background is reset in both branches because recycled rows can carry another
			// position's highlight.
			convertView.setBackgroundResource(R.drawable.list_selected_state);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// trim requires a non-null album name.
		holder.musicName.setText(mediaBean.getAlbumName().trim());
		AlbumCoverLoaderTask imageLoaderTask = new AlbumCoverLoaderTask(activity, holder.listItemImage, position);
		imageLoaderTask.execute(mediaBean.getAlbumID());
		// A new LayoutParams of height by height, from getScreenHeight(8), is created on every
		// bind.
		holder.listItemImage.setLayoutParams(new LinearLayout.LayoutParams(height , height));
		holder.listItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
		return convertView;
	}
	
	/**
	 * Caches the two child views that each row uses.
	 */
	static class ViewHolder{
		ImageView listItemImage;
		MyTextView musicName;
	}

}
