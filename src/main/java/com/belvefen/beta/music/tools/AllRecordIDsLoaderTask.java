/*
 * Fetches the ids of recently played media from DBOperation off the UI thread. On the UI thread it
 * copies them into a long array and sends that to the Handler as message 304.
 */
package com.belvefen.beta.music.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belvefen.beta.db.DBOperation;

import java.util.ArrayList;

public class AllRecordIDsLoaderTask extends AsyncTask<Context, Void, ArrayList<Long>>{

	private Handler handler;
	private int musicID;
	
	public AllRecordIDsLoaderTask(Handler handler, int musicID) {
		this.handler = handler;
		this.musicID = musicID;
	}
	
	@Override
	protected ArrayList<Long> doInBackground(Context... params) {
		return DBOperation.getAllRecentMediaIDs(params[0]);
	}
	@Override
	protected void onPostExecute(ArrayList<Long> result) {
		super.onPostExecute(result);
		// An empty recent table gives null: an empty id list then.
		int musicCounts = result == null ? 0 : result.size();
		long[] ids = new long[musicCounts];
		for(int i=0;i<musicCounts;i++){
			ids[i] = result.get(i).longValue();
		}
		// arg1 carries the music id given to the constructor, arg2 is always 0, and obj is the
		// array, which may have length zero.
		handler.obtainMessage(304, musicID, 0, ids).sendToTarget();
	}

	
}
