/*
 * Loads the recent media list through DBOperation.queryAllRecentMedias in the background and posts
 * whatever it returns, null included, to the Handler as message 311.
 */
package com.belvefen.beta.music.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.music.bean.MediaBean;

import java.util.ArrayList;

public class AllRecordLoaderTask extends AsyncTask<Context, Void, ArrayList<MediaBean>>{

	private Handler handler;
	
	public AllRecordLoaderTask(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	protected ArrayList<MediaBean> doInBackground(Context... params) {
		return DBOperation.queryAllRecentMedias(params[0]);
	}
	@Override
	protected void onPostExecute(ArrayList<MediaBean> result) {
		super.onPostExecute(result);
		handler.obtainMessage(311, result).sendToTarget();
	}

	
}
