package com.belvefen.beta.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore.Audio.Media;

import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.bean.ServiceBean;

import java.util.ArrayList;

/**
 * Loaders over the MediaStore, Contacts and CallLog providers. The asynchronous ones query on a
 * worker thread and post the result to the caller's handler: 300 contacts, 301 call log,
 * 304 play-list ids (arg1 the music id passed in), 305 one track.
 */
public class GetMedia {

	/**
	 * Posts 304 with the ids of every music track, in title-key order as the song list shows them.
	 */
	public static void getAllMusicID(final Handler handler, final Context context, final long musicID) {
		new Thread() {
			public void run() {
				Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID }, "is_music=1", null, Media.TITLE_KEY);
				handler.obtainMessage(304, (int) musicID, 0, readIDs(cursor)).sendToTarget();
			}
		}.start();
	}

	/**
	 * Posts 304 with the ids of the artist's tracks, in title order.
	 */
	public static void getMediasByArtist(final Handler handler, final Context context, final String artist,
			final long musicID) {
		new Thread() {
			public void run() {
				Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID }, Media.ARTIST + "=?", new String[] { artist }, Media.TITLE);
				handler.obtainMessage(304, (int) musicID, 0, readIDs(cursor)).sendToTarget();
			}
		}.start();
	}

	/**
	 * Posts 304 with the ids of the album's tracks, in title order.
	 */
	public static void getMediasByAlbum(final Handler handler, final Context context, final String album,
			final long musicID) {
		new Thread() {
			public void run() {
				Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID }, Media.ALBUM + "=?", new String[] { album }, Media.TITLE);
				handler.obtainMessage(304, (int) musicID, 0, readIDs(cursor)).sendToTarget();
			}
		}.start();
	}

	/**
	 * Column 0 of every row; null when there is no cursor.
	 */
	private static long[] readIDs(Cursor cursor) {
		if (cursor == null)
			return null;
		long[] ids = new long[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			ids[i++] = cursor.getLong(0);
		}
		cursor.close();
		return ids;
	}

	/**
	 * Posts 305 with the track as a ServiceBean, its wrapperUri the album art path; obj is null
	 * when the id has no row.
	 */
	public static void getMusicByID(final Handler handler, final Context context, final long musicID) {
		new Thread() {
			public void run() {
				ServiceBean bean = null;
				Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID, Media.TITLE, Media.ARTIST, Media.DISPLAY_NAME, Media.DATA,
								Media.ALBUM_ID, Media.ALBUM, Media.DURATION },
						Media._ID + "=?", new String[] { String.valueOf(musicID) }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						bean = new ServiceBean();
						bean.setMusicID(cursor.getLong(0));
						bean.setMusicTitle(cursor.getString(1));
						bean.setMusicArtist(cursor.getString(2));
						bean.setMusicDisplayName(cursor.getString(3));
						bean.setMusicPath(cursor.getString(4));
						bean.setMusicAlbumID(cursor.getLong(5));
						bean.setMusicAlbum(cursor.getString(6));
						bean.setMusicDuration(cursor.getLong(7));
					}
					cursor.close();
				}
				if (bean != null)
					bean.setWrapperUri(getAlbumWrapperUri(context, bean.getMusicAlbumID()));
				handler.obtainMessage(305, bean).sendToTarget();
			}
		}.start();
	}

	/**
	 * Reads rows of [album id, album name] into AlbumBeans and closes the cursor. Returns null for
	 * a null cursor or no rows.
	 */
	public static ArrayList<AlbumBean> dealAllAlbums(Cursor cursor, Context context) {
		if (cursor == null)
			return null;
		ArrayList<AlbumBean> albums = null;
		while (cursor.moveToNext()) {
			if (albums == null)
				albums = new ArrayList<AlbumBean>(cursor.getCount());
			AlbumBean album = new AlbumBean();
			album.setAlbumID(cursor.getLong(0));
			album.setAlbumName(cursor.getString(1));
			albums.add(album);
		}
		cursor.close();
		return albums;
	}

	/**
	 * The album art path of the album, or null.
	 */
	public static String getAlbumWrapperUri(Context context, long albumID) {
		return DBOperation.getAlbumWrapperUri(context, albumID);
	}

	/**
	 * Posts 300 with every phone number as ContentValues {name, number, sort_key}, sorted by
	 * sort_key; obj is null when there is no provider.
	 */
	public static void getAllContacts(final Handler handler, final Context context) {
		new Thread() {
			public void run() {
				ArrayList<ContentValues> contacts = null;
				Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
						new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY }, null, null,
						Phone.SORT_KEY_PRIMARY);
				if (cursor != null) {
					contacts = new ArrayList<ContentValues>(cursor.getCount());
					while (cursor.moveToNext()) {
						ContentValues cv = new ContentValues();
						cv.put("name", cursor.getString(0));
						cv.put("number", cursor.getString(1));
						cv.put("sort_key", cursor.getString(2));
						contacts.add(cv);
					}
					cursor.close();
				}
				handler.obtainMessage(300, contacts).sendToTarget();
			}
		}.start();
	}

	/**
	 * Posts 301 with the call log, newest first, as ContentValues {number, name, type} where type
	 * is 1 incoming, 2 outgoing, 3 missed; obj is null when there is no provider.
	 */
	public static void getAllCallLogs(final Handler handler, final Context context) {
		new Thread() {
			public void run() {
				ArrayList<ContentValues> logs = null;
				Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI,
						new String[] { Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE }, null, null,
						Calls.DEFAULT_SORT_ORDER);
				if (cursor != null) {
					logs = new ArrayList<ContentValues>(cursor.getCount());
					while (cursor.moveToNext()) {
						ContentValues cv = new ContentValues();
						cv.put("number", cursor.getString(0));
						cv.put("name", cursor.getString(1));
						cv.put("type", cursor.getInt(2));
						logs.add(cv);
					}
					cursor.close();
				}
				handler.obtainMessage(301, logs).sendToTarget();
			}
		}.start();
	}
}
