/*
 * Reads every music row from the external media store on a background thread, builds MediaBean
 * objects from it and posts the list to the Handler as message 302. doInBackground runs the query
 * and dealAllMusics, then closes the cursor. onPostExecute delivers the list unless the task was
 * cancelled.
 */
package com.belvefen.beta.music.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import com.belvefen.beta.music.bean.MediaBean;

import java.util.ArrayList;

public class AllMusicLoaderTask extends AsyncTask<Void, ArrayList<MediaBean>, ArrayList<MediaBean>>{

	private Handler handler;
	private Context context;
	
	public AllMusicLoaderTask(Context mContext, Handler handler) {
		this.handler = handler;
		this.context = mContext;
	}
	
	@Override
	protected ArrayList<MediaBean> doInBackground(Void... params) {
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[]{
					MediaStore.Audio.Media._ID, 
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.TITLE_KEY
						}, 
				"is_music=1", 
				null, 
				MediaStore.Audio.Media.TITLE_KEY);
		ArrayList<MediaBean> result = null;
		// An absent or empty cursor leaves result null, so the receiver of message 302 must accept
		// null as well as a list.
		if(cursor!=null&&cursor.getCount()!=0)
		result = dealAllMusics(cursor, context);
		if(cursor!=null)
			cursor.close();
		return result;
		
	}
	@Override
	protected void onProgressUpdate(ArrayList<MediaBean>... values) {
		super.onProgressUpdate(values);
		// Progress uses the same code 302 as the final result, so the receiver cannot tell the two
		// apart by what.
		handler.obtainMessage(302, values[0]).sendToTarget();
	}
	@Override
	protected void onPostExecute(ArrayList<MediaBean> result) {
		super.onPostExecute(result);
		if(!isCancelled())
			handler.obtainMessage(302, result).sendToTarget();
	}

	public ArrayList<MediaBean> dealAllMusics(Cursor mediaCursor, Context mContext){
		int counts = 0;
		MediaBean mediaBean = null;
		ArrayList<MediaBean> mediaBeans = null;
		// Column indexes 0 to 4 follow the projection order in doInBackground, and reordering that
		// array changes the value each setter gets. The list is created on the first row, so a
		// cursor without rows yields null.
		while(mediaCursor.moveToNext()){
			if(mediaBeans==null){
				mediaBeans = new ArrayList<MediaBean>();
			}
			mediaBean = new MediaBean();
			mediaBean.setMusicID(mediaCursor.getLong(0));
			mediaBean.setMusicTitle(mediaCursor.getString(1));
			mediaBean.setMusicArtist(mediaCursor.getString(2));
			mediaBean.setAlbumID(mediaCursor.getLong(3));
			mediaBeans.add(mediaBean);
			System.out.println("title key="+mediaCursor.getString(4));
			counts++;
		}
		return mediaBeans;
	}
	
}
