/*
 * Collects artist names from the external media store on a background thread and posts them to the
 * Handler as message 312 when the task finishes uncancelled. doInBackground queries, converts with
 * dealArtistMusic and closes the cursor. Null is delivered when no rows come back.
 */
package com.belvefen.beta.music.tools;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.util.ArrayList;

public class ArtistLoaderTask extends AsyncTask<Void, ArrayList<String>, ArrayList<String>>{

	private Handler handler;
	private Context context;
	
	public ArtistLoaderTask(Context mContext, Handler handler) {
		this.handler = handler;
		this.context = mContext;
	}
	
	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		// The GROUP BY inside the selection string collapses rows to one per artist, sorted by the
		// artist key column.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				new String[]{
						AudioColumns.ARTIST
						}, "is_music" +
				"=10==0)" +
				" GROUP BY " +
				"(" +
				AudioColumns.ARTIST, null, 
				AudioColumns.ARTIST_KEY);
		ArrayList<String> result = null;
		if(cursor!=null&&cursor.getCount()!=0)
		result = dealArtistMusic(cursor, context);
		if(cursor!=null)
			cursor.close();
		return result;
	}
	@Override
	protected void onProgressUpdate(ArrayList<String>... values) {
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);
		if(!isCancelled())
			handler.obtainMessage(312,result).sendToTarget();
	}

	public ArrayList<String> dealArtistMusic(Cursor cursor, Context context){
		int counts = 0;
		ArrayList<String> artistNames = null;
		while(cursor.moveToNext()){
			if(artistNames==null){
				// Sized up front from the cursor's row count. Only column 0, the artist, is read,
				// so it must stay first in the projection.
				artistNames = new ArrayList<String>(cursor.getCount());
			}
			artistNames.add(cursor.getString(0));
			counts++;
		}
		return artistNames;
	}
	
}
