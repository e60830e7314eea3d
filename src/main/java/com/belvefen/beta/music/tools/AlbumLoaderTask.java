/*
 * Queries the external media store for album ids and names on a background thread. It converts the
 * cursor with GetMedia.dealAllAlbums and hands the list to the caller's Handler as message 303 on
 * the UI thread.
 */
package com.belvefen.beta.music.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.belvefen.beta.db.GetMedia;
import com.belvefen.beta.music.bean.AlbumBean;

import java.util.ArrayList;

public class AlbumLoaderTask extends AsyncTask<Context, Void, ArrayList<AlbumBean>>{

	private Handler handler;
	
	public AlbumLoaderTask(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	protected ArrayList<AlbumBean> doInBackground(Context... params) {
		ContentResolver cResolver = params[0].getContentResolver();
		// The selection string carries a GROUP BY on the album column, so the provider groups rows
		// by album; they come back ordered by album id.
		Cursor cursor = cResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[]{
						AudioColumns.ALBUM_ID,
						AudioColumns.ALBUM
						}, "is_music" +
				"=10==0)" +
				" GROUP BY " +
				"(" +
				AudioColumns.ALBUM, null, 
				AudioColumns.ALBUM_ID);
		return GetMedia.dealAllAlbums(cursor, params[0]);
	}
	@Override
	protected void onPostExecute(ArrayList<AlbumBean> result) {
		super.onPostExecute(result);
		handler.obtainMessage(303, result).sendToTarget();
	}

	
}
