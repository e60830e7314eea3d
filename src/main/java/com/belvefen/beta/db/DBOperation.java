/*
 * Static data-access helpers over a local SQLite database reached through DBHelper, and over the
 * system MediaStore and Contacts providers. They keep shortcut, custom phone, recently played
 * music, background image, camera location and pointer location records. Methods that touch the
 * local database each build a DBHelper, open it, run their statements and close it, and every
 * query or write runs inside the one static lock; several methods call others while holding it,
 * which works because Java monitors are reentrant. The shortcut, phone, recent and media getters
 * return null when nothing matches, while the camera and pointer list getters return an empty
 * list. Camera saves and deletes also keep the shared GPSInfo.recordList in step with the table.
 */
package com.belvefen.beta.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;

import com.belvefen.beta.camera.CameraComparator;
import com.belvefen.beta.camera.bean.PointerInfo;
import com.belvefen.beta.camera.bean.RecordInfo;
import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.bean.MediaBean;
import com.belvefen.beta.speed.GPSInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DBOperation {
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String CAMERA_ICON_PATH = "cameraIconPath";
    public static final String DATE = "date";
    public static final String ADDRESS = "address";
    public static final String CAMERA_ID = "_id";
    public static final String CAMERARECORD_TABLE_NAME = "CMAERARECORDS";
    /**
     * Every column except the autoincrement _id is text, so queryCameraInfos matches coordinates
     * by exact string equality and getCameraRecords orders DATE as text, not as a time value.
     */
    public static final String CREATE_CAMERARECORD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CAMERARECORD_TABLE_NAME
            + " ( "
            + CAMERA_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT "
            + ","
            + LONGITUDE
            + " text, "
            + LATITUDE
            + " text, "
            + ADDRESS
            + " text, " + DATE + " text)";

    public static final String POINTER_LATITUDE = "latitude";
    public static final String POINTER_LONGITUDE = "longitude";
    public static final String POINTER_ID = "_id";
    public static final String POINTERRECORD_TABLE_NAME = "POINTERRECORDS";
    /**
     * Column order is _id, longitude, latitude. getPointerRecords and queryMaxId read this table
     * by position with a null projection, so they depend on this order. savePointer names the
     * columns with LONGITUDE and LATITUDE, which hold the same strings as the POINTER_ names.
     */
    public static final String CREATE_POINTERRECORD_TABLE = "CREATE TABLE IF NOT EXISTS "
            + POINTERRECORD_TABLE_NAME
            + " ( "
            + POINTER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT "
            + ","
            + POINTER_LONGITUDE
            + " text, " + POINTER_LATITUDE + " text) ";

    public static final String BG_TABLE_NAME = "bg_table";
    public static final String BG_ID = "bg_id";
    public static final String LAND_BG = "land_bg";
    public static final String PORT_BG = "port_bg";
    /**
     * The table has no key, and the readers and writers in this class address only the row whose
     * bg_id is 1.
     */
    public static final String CREATE_BG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + BG_TABLE_NAME
            + " ( "
            + BG_ID
            + " integer, "
            + LAND_BG
            + " BLOB, "
            + PORT_BG + " BLOB)";

    /**
     * These are map keys in the ContentValues that getContactsByLike builds, not columns of a
     * local table.
     */
    public static final String CONTACT_NUMBER = "number";
    public static final String CONTACT_NAME = "name";

    public static final String SHORTCUTS_TABLE_NAME = "shortcuts_table";
    public static final String SHORTCUTS_ID = "id";
    public static final String RES_ID = "res_id";
    public static final String SHORTCUTS_TYPE = "shortcuts_type";
    public static final String PACKAGE_NAME = "package_name";
    public static final String APP_LABLE = "app_lable";
    public static final String APP_MAIN_ACTIVITY = "app_main_activity";
    public static final String INTENT_URI = "intent_uri";
    public static final String ICON_BITMAP = "icon_bitmap";
    /**
     * Codes stored in the SHORTCUTS_TYPE column; they are declared here and never read in this
     * class.
     */
    public static final int TYPE_CARSTUDIO_APP = 2;
    public static final int TYPE_EXIT = 3;
    public static final int TYPE_APPLICATION = 100;
    public static final int TYPE_FAVORITE = 101;
    /**
     * The id is INTEGER PRIMARY KEY without AUTOINCREMENT, so the caller supplies it in the
     * ContentValues, and insertShortcutsRecord uses that id to choose between an insert and an
     * update.
     */
    public static final String CREATE_SHORTCUTS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + SHORTCUTS_TABLE_NAME
            + " ( "
            + SHORTCUTS_ID
            + " INTEGER PRIMARY KEY , "
            + RES_ID
            + " INTEGER, "
            + SHORTCUTS_TYPE
            + " INTEGER, "
            + PACKAGE_NAME
            + " text, "
            + APP_LABLE
            + " text, "
            + APP_MAIN_ACTIVITY
            + " text, "
            + INTENT_URI
            + " text, "
            + ICON_BITMAP
            + " BLOB)";

    public static final String PHONE_ID = "id";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String PHONE_CONTACT_NAME = "phone_contact_name";
    public static final String CUSTOM_PHONE_TABLE_NAME = "custom_phone_table";
    /**
     * As with shortcuts, the caller supplies the id, and insertCustomPhone updates instead of
     * inserting when that id is already present.
     */
    public static final String CREATE_CUSTOM_PHONE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + CUSTOM_PHONE_TABLE_NAME
            + " ( "
            + PHONE_ID
            + " INTEGER PRIMARY KEY , "
            + PHONE_NUMBER
            + " text, "
            + PHONE_CONTACT_NAME
            + " text)";

    public static final String RECENT_TABLE_NAME = "recent_table";
    public static final String MUSIC_ID = "music_id";
    public static final String MUSIC_NAME = "music_name";
    public static final String PLAY_TIMES = "play_times";
    public static final String REVERSE = "reverse";
    /**
     * The table has no key; updateRecentMedia keeps it to one row per music_id. play_times holds
     * the last-played time in milliseconds rather than a count, and music_name and reverse are
     * never written in this class.
     */
    public static final String CREATE_RECENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + RECENT_TABLE_NAME
            + " ( "
            + MUSIC_ID
            + " long, "
            + MUSIC_NAME
            + " text, "
            + PLAY_TIMES
            + " long, "
            + REVERSE
            + " text) ";
    
    /**
     * The single monitor that serializes every provider query and database statement in this class
     * across threads. updateRecentMedia, getAllRecentMediaIDs, getMediaByID and delete call other
     * locked methods while holding it. Most methods open their database handle before taking it.
     */
    private static Object lock = new Object();
    /**
     * The pattern wraps songName in % on both sides, so any title containing it matches, and % or
     * _ inside songName act as LIKE wildcards too. The method returns the DATA column of each
     * match, or null when nothing matches or the cursor is null.
     */
    public static String[] getMediasLikeSongName(Context context, String songName) {
        synchronized (lock) {
            String[] result = null;
            int index = 0;

            Cursor cursor = context.getContentResolver().query(
                    Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            Media.DATA, Media.MIME_TYPE
                    }, Media.TITLE + " like ?", new String[] {
                            "%" + songName + "%"
                    }, null);

            while (cursor != null && cursor.moveToNext()) {
                if (null == result) {
                    // The array is sized once, on the first row, to the full cursor count, so
                    // index never runs past its end while filling it.
                    result = new String[cursor.getCount()];
                }
                result[index++] = cursor.getString(cursor
                        .getColumnIndex(Media.DATA));
            }
            if (null != cursor) {
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Returns one ContentValues per matching phone row, keyed by CONTACT_NAME and CONTACT_NUMBER.
     * The provider keeps one row per number, so a contact with two numbers yields two entries. It
     * returns null for a null name and also when nothing matches, never an empty list.
     */
    public static ArrayList<ContentValues> getContactsByLike(Context con,
            String contactName) {
        ArrayList<ContentValues> result = null;
        if (contactName == null) {
            return null;
        }
        synchronized (lock) {
            Cursor cursor = con.getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[] {
                            Phone.NUMBER, Phone.DISPLAY_NAME
                    }, Phone.DISPLAY_NAME + " like ?",
                    new String[] {
                            "%" + contactName + "%"
                    }, null);
            ContentValues cv = null;
            while (cursor != null && cursor.moveToNext()) {
                if (null == result) {
                    result = new ArrayList<ContentValues>(cursor.getCount());
                }

                cv = new ContentValues();

                cv.put(CONTACT_NAME, cursor.getString(cursor
                        .getColumnIndex(Phone.DISPLAY_NAME)));
                cv.put(CONTACT_NUMBER, cursor.getString(cursor
                        .getColumnIndex(Phone.NUMBER)));
                result.add(cv);
            }

            if (null != cursor) {
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Upsert keyed on SHORTCUTS_ID. When a row with that id already exists, it returns the number
     * of rows the update changed (1 for a single match). Otherwise it returns the new row id, or
     * -1 if SQLiteDatabase.insert fails. The existence check, the update and the insert each open
     * their own handle and take the lock on their own.
     */
    public static long insertShortcutsRecord(Context mContext,
            ContentValues contentValues) {
        long id = -1;
        Integer shortcutID = contentValues.getAsInteger(SHORTCUTS_ID);
        if (isShortCutExist(mContext, shortcutID)) {
            id = updateShortcutsRecord(mContext, contentValues);
            return id;
        }
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            id = db.insert(SHORTCUTS_TABLE_NAME, null, contentValues);
            db.close();
        }

        return id;
    }

    /**
     * The id is formatted straight into the selection, which the int type limits to digits. It
     * returns true when the query yields at least one row.
     */
    private static boolean isShortCutExist(Context mContext, int id) {
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean result = false;
        synchronized (lock) {
            Cursor cursor = db.query(SHORTCUTS_TABLE_NAME, null, SHORTCUTS_ID
                    + " = " + id, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Rewrites every column present in contentValues for the row whose id equals the SHORTCUTS_ID
     * inside that same map, and returns how many rows changed.
     */
    private static int updateShortcutsRecord(Context mContext,
            ContentValues contentValues) {
        int result = -1;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.update(SHORTCUTS_TABLE_NAME, contentValues,
                    SHORTCUTS_ID + " = " + contentValues.getAsInteger(SHORTCUTS_ID),
                    null);
            db.close();
        }
        return result;
    }

    /**
     * Returns the number of rows removed: 0 when no row has that id, -1 only if the lock is never
     * reached.
     */
    public static int deleteShortCutByID(Context mContext, int id) {
        int result = -1;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.delete(SHORTCUTS_TABLE_NAME, SHORTCUTS_ID + " = ?",
                    new String[] {
                            String.valueOf(id)
                    });
            db.close();
        }
        return result;
    }

    /**
     * Removes every shortcut row whose package name equals pkgName and returns how many went.
     */
    public static int deleteShortCutByPkgName(Context mContext, String pkgName) {
        int result = -1;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.delete(SHORTCUTS_TABLE_NAME, PACKAGE_NAME + " = ?",
                    new String[] {
                            pkgName
                    });
            db.close();
        }
        return result;
    }

    /**
     * Returns every shortcut row as ContentValues in the order SQLite yields, or null when the
     * table is empty. Each map has the same keys as the columns, so it can be passed back to
     * insertShortcutsRecord.
     */
    public static ArrayList<ContentValues> getAllShortcutsRecords(
            Context mContext) {
        ArrayList<ContentValues> result = null;
        synchronized (lock) {
            DBHelper dbHelper = new DBHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(SHORTCUTS_TABLE_NAME, null, null, null,
                    null, null, null);
            // An empty table takes this early return, so callers get null rather than an empty
            // list.
            if (cursor == null || cursor.getCount() == 0) {
                db.close();
                if (cursor != null) {
                    cursor.close();
                }
                return result;
            }
            ContentValues contentValues;
            while (cursor.moveToNext()) {
                if (result == null) {
                    result = new ArrayList<ContentValues>();
                }

                contentValues = initShortcutsRecord(cursor);
                result.add(contentValues);
            }
            db.close();
            cursor.close();
            return result;
        }
    }

    /**
     * Same upsert as insertShortcutsRecord, keyed on PHONE_ID: the update count when the id is
     * present, otherwise the new row id or -1.
     */
    public static long insertCustomPhone(Context mContext,
            ContentValues contentValues) {
        long result = -1;
        Integer id = contentValues.getAsInteger(PHONE_ID);
        if (isCustomPhoneExist(mContext, id)) {
            result = updateCustomPhone(mContext, contentValues);
            return result;
        }
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.insert(CUSTOM_PHONE_TABLE_NAME, null, contentValues);
            db.close();
        }
        return result;
    }

    private static boolean isCustomPhoneExist(Context mContext, int id) {
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean result = false;

        synchronized (lock) {
            Cursor cursor = db.query(CUSTOM_PHONE_TABLE_NAME, null, PHONE_ID
                    + " = " + id, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns -1 without touching the database when the map carries no PHONE_ID; otherwise it
     * returns the number of rows updated.
     */
    private static int updateCustomPhone(Context mContext,
            ContentValues contentValues) {
        int result = -1;
        Integer phoneID = contentValues.getAsInteger(PHONE_ID);
        if (phoneID == null) {
            return result;
        }
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.update(CUSTOM_PHONE_TABLE_NAME, contentValues,
                    PHONE_ID + " = " + phoneID, null);
            db.close();
        }

        return result;
    }

    /**
     * Returns the number of rows removed for that id.
     */
    public static int deleteCustomPhone(Context mContext, int id) {
        int result = -1;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.delete(CUSTOM_PHONE_TABLE_NAME, PHONE_ID + " = ?",
                    new String[] {
                            String.valueOf(id)
                    });
            db.close();
        }
        return result;
    }

    /**
     * Returns each custom phone row as ContentValues with id, number and contact name. An empty
     * table leaves the loop body unrun, so the result is null.
     */
    public static ArrayList<ContentValues> getAllCustomPhone(
            Context mContext) {
        ArrayList<ContentValues> result = null;
        synchronized (lock) {
            DBHelper dbHelper = new DBHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(CUSTOM_PHONE_TABLE_NAME, null, null, null,
                    null, null, null);
            if (cursor == null) {
                return result;
            }

            ContentValues contentValues;
            while (cursor.moveToNext()) {
                if (result == null) {
                    result = new ArrayList<ContentValues>();
                }

                contentValues = initCustomPhone(cursor);
                result.add(contentValues);
            }
            db.close();
            cursor.close();
            return result;
        }
    }

    /**
     * Writes only music_id and the current time in milliseconds into play_times, which
     * getAllRecentMediaIDs sorts on to order songs newest first.
     */
    private static long insertRecentMedia(long musicID, Context mContext) {
        long id = -1;

        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(MUSIC_ID, musicID);
        values.put(PLAY_TIMES, System.currentTimeMillis());
        synchronized (lock) {
            id = db.insert(RECENT_TABLE_NAME, null, values);
            db.close();
        }
        return id;
    }

    /**
     * Keeps one row per musicID: it inserts when none exists, otherwise it refreshes PLAY_TIMES to
     * now. It returns the new row id after an insert, or the number of rows updated.
     * insertRecentMedia runs while lock is held; the monitor is reentrant.
     */
    public static long updateRecentMedia(long musicID, Context mContext) {
        long result = -1;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            Cursor cursor = db
                    .query(RECENT_TABLE_NAME, null, MUSIC_ID + " = ?",
                            new String[] {
                                String.valueOf(musicID)
                            }, null, null, null);
            // A null cursor counts as no existing row, so the song is inserted rather than
            // updated.
            if (cursor == null || cursor.getCount() == 0) {
                result = insertRecentMedia(musicID, mContext);
            } else {
                cursor.moveToFirst();
                ContentValues values = new ContentValues();
                values.put(PLAY_TIMES, System.currentTimeMillis());
                result = db.update(RECENT_TABLE_NAME, values, MUSIC_ID
                        + " = ?", new String[] {
                    String.valueOf(musicID)
                });
            }
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Gets the recent IDs newest first, then resolves each against MediaStore; IDs whose media is
     * gone are dropped from the table on the way. It returns null when nothing is left.
     */
    public static ArrayList<MediaBean> queryAllRecentMedias(Context mContext) {
        ArrayList<Long> recentIDs = getAllRecentMediaIDs(mContext);
        return getMediaByID(mContext, recentIDs);
    }

    /**
     * Returns music IDs newest first, because PLAY_TIMES holds the last-played time in
     * milliseconds. Returns null when the table is empty. It may delete one row as a side effect.
     * deleteRecentByMusicID takes lock again inside this block; Java monitors are reentrant, so the
     * nested lock does not block.
     */
    public static ArrayList<Long> getAllRecentMediaIDs(Context mContext) {

        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Long> recentIDs = null;
        synchronized (lock) {
            Cursor cursor = db.query(RECENT_TABLE_NAME, null, null, null, null,
                    null, PLAY_TIMES + " desc");
            // The cursor is sorted by play_times descending, so the list is built newest first;
            // index 20 is therefore the 21st most recent song.
            while (cursor.moveToNext()) {
                if (recentIDs == null) {
                    int count = cursor.getCount();
                    recentIDs = new ArrayList<Long>(count);
                }
                recentIDs.add(cursor.getLong(cursor.getColumnIndex(MUSIC_ID)));
            }
            int maxLimit = 20;
            if (recentIDs != null && recentIDs.size() > maxLimit) {
                // Keep the record at no more than 20 songs

                long musicID = recentIDs.get(maxLimit);
                // maxLimit is an int, so this is ArrayList.remove(int index), not
                // remove(Object). It drops the same element read into musicID above. Only that one
                // entry goes per call: with 23 stored rows, the list returned holds 22 and one row
                // is deleted.
                recentIDs.remove(maxLimit);
                deleteRecentByMusicID(mContext, musicID);
            }

            cursor.close();
            db.close();
            return recentIDs;
        }

    }

    /**
     * Looks up each ID with its own MediaStore query, so the result keeps the order of recentIDs.
     * When the media store has no row for an ID, that ID is deleted from the recent table instead
     * of being added. It returns null when recentIDs is null or no ID resolves.
     */
    private static ArrayList<MediaBean> getMediaByID(Context context,
            ArrayList<Long> recentIDs) {
        ArrayList<MediaBean> result = null;
        if (recentIDs != null) {
            Cursor cursor = null;
            synchronized (lock) {
                for (Long id : recentIDs) {
                    cursor = context.getContentResolver().query(
                            Media.EXTERNAL_CONTENT_URI,
                            new String[] {
                                    Media._ID, Media.TITLE, Media.ALBUM_ID,
                                    Media.ARTIST
                            }, Media._ID + " = " + id, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        if (result == null) {
                            result = new ArrayList<MediaBean>();
                        }
                        result.add(initRecentMedia(cursor));
                    }else{
                        // This runs while lock is held, and deleteRecentByMusicID takes lock
                        // again; the reentrant monitor lets it through.
                        deleteRecentByMusicID(context, id);
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes every recent row for this music ID and returns how many went.
     */
    public static int deleteRecentByMusicID(Context mContext, long musicID) {
        int result = -1;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            result = db.delete(RECENT_TABLE_NAME, MUSIC_ID + " = ?",
                    new String[] {
                            String.valueOf(musicID)
                    });
            db.close();
        }
        return result;
    }

    /**
     * Returns tracks whose ALBUM equals albumName exactly, sorted by title, or null when the
     * cursor is null or empty. Values are read by position, which follows the projection: 0 _ID, 1
     * ALBUM_ID, 2 TITLE, 3 ARTIST.
     */
    public static ArrayList<AlbumBean> getMediasByAlbum(String albumName,
            Context context) {
        synchronized (lock) {
            ArrayList<AlbumBean> mediaBeans = null;
            Cursor cursor = context.getContentResolver().query(
                    Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            Media._ID, Media.ALBUM_ID, Media.TITLE,
                            Media.ARTIST
                    }, Media.ALBUM + "=?", new String[] {
                        albumName
                    }, Media.TITLE);
            if (null == cursor) {
                return null;
            }
            while (cursor.moveToNext()) {
                if (mediaBeans == null) {
                    mediaBeans = new ArrayList<AlbumBean>(cursor.getCount());
                    mediaBeans.clear();
                }
                AlbumBean mediaBean = new AlbumBean();
                mediaBean.setMusicID(cursor.getLong(0));
                mediaBean.setAlbumID(cursor.getLong(1));
                mediaBean.setAlbumName(cursor.getString(2));
                mediaBean.setArtistName(cursor.getString(3));
                mediaBeans.add(mediaBean);
            }
            cursor.close();
            return mediaBeans;
        }
    }

    /**
     * Like getMediasByAlbum, but it matches on ARTIST. The projection has only three columns, so
     * positions 0 to 2 are _ID, ALBUM_ID and TITLE, and no artist is set on the beans.
     */
    public static ArrayList<AlbumBean> getMediasByArtist(String name,
            Context mContext) {
        synchronized (lock) {
            ArrayList<AlbumBean> mediaBeans = null;
            Cursor cursor = mContext.getContentResolver().query(
                    Media.EXTERNAL_CONTENT_URI,
                    new String[] {
                            Media._ID, Media.ALBUM_ID, Media.TITLE
                    },
                    Media.ARTIST + "=?", new String[] {
                        name
                    }, Media.TITLE);
            while (cursor.moveToNext()) {

                if (mediaBeans == null) {
                    mediaBeans = new ArrayList<AlbumBean>();
                    mediaBeans.clear();
                }
                AlbumBean mediaBean = new AlbumBean();
                mediaBean.setMusicID(cursor.getLong(0));
                mediaBean.setAlbumID(cursor.getLong(1));
                mediaBean.setAlbumName(cursor.getString(2));
                mediaBeans.add(mediaBean);
            }
            cursor.close();
            return mediaBeans;
        }
    }

    /**
     * Appends albumID to the album content URI, which addresses a single album row, and returns
     * its ALBUM_ART path. It returns null when the album has no row.
     */
    public static String getAlbumWrapperUri(Context mContext, Long albumID) {
        Uri uri = Uri.withAppendedPath(Albums.EXTERNAL_CONTENT_URI, albumID
                + "");
        synchronized (lock) {
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[] {
                Albums.ALBUM_ART
            }, null, null, null);
            try {
                if (null != cursor && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor
                            .getColumnIndex(Albums.ALBUM_ART));
                    cursor.close();

                    return path;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    /**
     * Get user define background
     * 
     * @param mContext
     * @return PortBG ,landBG
     */
    public static ContentValues getDefineBG(Context mContext) {
        byte[] landBG = null;
        byte[] portBG = null;
        ContentValues result = null;
        DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            Cursor cursor = db.query(BG_TABLE_NAME, null, BG_ID + " = 1",
                    null, null, null, null);

            // Only the row with bg_id 1 is read; when it is absent both arrays stay null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                landBG = cursor.getBlob(cursor.getColumnIndex(LAND_BG));
                portBG = cursor.getBlob(cursor.getColumnIndex(PORT_BG));
            }
            db.close();
            if (cursor != null) {
                cursor.close();
            }
            // A result is built only when the landscape blob holds more than 2 bytes. With a
            // 2-byte or missing blob, getDefineBG returns null even if a portrait blob exists, and
            // a returned map may still carry a null PORT_BG.
            if (landBG != null && landBG.length > 2) {
                result = new ContentValues();
                result.put(LAND_BG, landBG);
                result.put(PORT_BG, portBG);
            }
        }
        return result;
    }

    /**
     * Returns at once; the write happens later on the AsyncTask background thread, so a
     * getDefineBG call right after may still see the old images.
     */
    public static void updateDefineBG(Context mContext, ContentValues bgValues) {
        DBAsyncTools dbAsyncTools = new DBAsyncTools(mContext);
        dbAsyncTools.execute(bgValues);
    }

    private static class DBAsyncTools extends
            AsyncTask<ContentValues, Void, Void> {
        private Context mContext;

        public DBAsyncTools(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(ContentValues... params) {
            DBHelper dbHelper = new DBHelper(mContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            synchronized (lock) {
                db.update(BG_TABLE_NAME, params[0], BG_ID + " = 1", null);
                db.close();
            }
            return null;
        }

    }


    /**
     * Reads columns by name, so it works with the null projection that getAllShortcutsRecords
     * uses. The keys mirror the column names, so the map can go straight back into
     * insertShortcutsRecord.
     */
    private static ContentValues initShortcutsRecord(Cursor cursor) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(SHORTCUTS_ID,
                cursor.getInt(cursor.getColumnIndex(SHORTCUTS_ID)));
        contentValues.put(RES_ID,
                cursor.getInt(cursor.getColumnIndex(RES_ID)));
        contentValues.put(SHORTCUTS_TYPE,
                cursor.getInt(cursor.getColumnIndex(SHORTCUTS_TYPE)));
        contentValues.put(PACKAGE_NAME, cursor.getString(cursor
                .getColumnIndex(PACKAGE_NAME)));
        contentValues.put(APP_LABLE,
                cursor.getString(cursor.getColumnIndex(APP_LABLE)));
        contentValues.put(APP_MAIN_ACTIVITY, cursor.getString(cursor
                .getColumnIndex(APP_MAIN_ACTIVITY)));
        contentValues.put(INTENT_URI,
                cursor.getString(cursor.getColumnIndex(INTENT_URI)));
        contentValues.put(ICON_BITMAP,
                cursor.getBlob(cursor.getColumnIndex(ICON_BITMAP)));

        return contentValues;
    }

    /**
     * Reads the three columns by name and keys them with the same constants, matching what
     * insertCustomPhone expects.
     */
    private static ContentValues initCustomPhone(Cursor cursor) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PHONE_ID,
                cursor.getInt(cursor.getColumnIndex(PHONE_ID)));
        contentValues.put(PHONE_NUMBER,
                cursor.getString(cursor.getColumnIndex(PHONE_NUMBER)));
        contentValues.put(PHONE_CONTACT_NAME,
                (cursor.getString(cursor.getColumnIndex(PHONE_CONTACT_NAME))));
        return contentValues;
    }

    /**
     * Needs a cursor that carries _ID, TITLE, ARTIST and ALBUM_ID, which is the projection
     * getMediaByID requests.
     */
    private static MediaBean initRecentMedia(Cursor cursor) {
        MediaBean mediaBean = new MediaBean();
        mediaBean.setMusicID(cursor.getLong(cursor.getColumnIndex(Media._ID)));
        mediaBean.setMusicTitle(cursor.getString(cursor
                .getColumnIndex(Media.TITLE)));
        mediaBean.setMusicArtist(cursor.getString(cursor
                .getColumnIndex(Media.ARTIST)));
        mediaBean.setAlbumID(cursor.getLong(cursor
                .getColumnIndex(Media.ALBUM_ID)));

        return mediaBean;
    }

    /**
     * Same as initRecentMedia but fills only ID, title and artist; it never reads the album ID or
     * the context.
     */
    private static MediaBean initMediaBean(Cursor cursor, Context mContext) {
        MediaBean mediaBean = new MediaBean();
        mediaBean.setMusicID(cursor.getLong(cursor.getColumnIndex(Media._ID)));
        mediaBean.setMusicTitle(cursor.getString(cursor
                .getColumnIndex(Media.TITLE)));
        mediaBean.setMusicArtist(cursor.getString(cursor
                .getColumnIndex(Media.ARTIST)));

        return mediaBean;
    }
    
    /**
     * Formats the current moment as two-digit day/month, a four-digit year, then 24-hour
     * hours:minutes:seconds, using the device default time zone and locale.
     */
    public static String getCurTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");  
        
        Date curDate = new Date(System.currentTimeMillis());
        
        return sdf.format(curDate); 
      }    
    
    
    /**
     * Returns every camera record as a map with keys id, longitude, latitude, address and date,
     * ordered by the date text descending. An empty table gives an empty list, not null.
     */
    public static ArrayList<Map<String, Object>> getCameraRecords(Context mContext){
    	DBHelper dbHelper = new DBHelper(mContext);
    	
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (lock) {
            Cursor cursor = db.query(CAMERARECORD_TABLE_NAME, new String[] { CAMERA_ID, LONGITUDE,
                    LATITUDE, ADDRESS, DATE },
                    null, null, null, null,
                    DATE + " desc");
        	 while (cursor.moveToNext()) {
                Map<String, Object> record = new HashMap<String, Object>();
                record.put("id", cursor.getInt(0));
                record.put("longitude",  cursor.getString(1));
                record.put("latitude" ,  cursor.getString(2));
                record.put("address" ,  cursor.getString(3));
                record.put("date" ,  cursor.getString(4));
                list.add(record);
            }
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return list;
    }
    
    
    /*For store the longitude and latitude for all the camera*/
    public static ArrayList<HashMap<String, String>> getAllCameraRecords(Context mContext){
    	DBHelper dbHelper = new DBHelper(mContext);
    	
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        synchronized (lock) {
            Cursor cursor = db.query(CAMERARECORD_TABLE_NAME, new String[] {  LONGITUDE,LATITUDE }, null, null, null, null,
            		LONGITUDE);
             while (cursor.moveToNext()) {
                HashMap<String, String> record = new HashMap<String, String>();
                record.put("longitude", cursor.getString(0));
                record.put("latitude", cursor.getString(1));
                list.add(record);
            }
            cursor.close();
            db.close();
            dbHelper.close();
        }
        
        return list;
    }
    
    
    /**
     * Stores a camera location only when both coordinates are non-empty. It first adds the pair to
     * the shared GPSInfo.recordList, re-sorts that list with CameraComparator and clears
     * GPSInfo.cameraPlay, then inserts the row with bound arguments. Exceptions from any of these
     * steps are printed and swallowed, so a failed insert can leave the pair in the list without a
     * row.
     */
    public static void saveCamera(Context mContext, RecordInfo recordInfo){    
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();  
    	// The length checks run before the try, so a null coordinate throws out of the method
    	// instead of being caught.
    	if (recordInfo.getLatitude().length()>0&&recordInfo.getLongitude().length()>0) {
    		try {
    			
    			synchronized (lock) {
    				HashMap<String, String> record = new HashMap<String, String>();
                    record.put("longitude", recordInfo.getLongitude());
                    record.put("latitude",recordInfo.getLatitude());
                    GPSInfo.recordList.add(record);
                    Collections.sort(GPSInfo.recordList, new CameraComparator());
                    GPSInfo.cameraPlay = false;
    				String sql = "insert into " + CAMERARECORD_TABLE_NAME
    						+ "(" + LONGITUDE + "," + LATITUDE + "," + ADDRESS + "," + DATE +")"
    						+ " values (?,?,?,?)";

    				Object[] bindArgs = new Object[] { recordInfo.getLongitude(), recordInfo.getLatitude(), recordInfo.getAddress(),recordInfo.getDate()};
    				db.execSQL(sql, bindArgs);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}
    	db.close();
        dbHelper.close();
    }
    
    
    
    /**
     * The id is an int, so concatenating it yields a numeric literal. _id is the primary key, so
     * at most one row matches; the result is null when none does.
     */
    public static PointerInfo getCameraInfos(Context mContext, int _id) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select longitude, latitude from "+CAMERARECORD_TABLE_NAME+" where _id =" + _id;
        PointerInfo pointerInfo = null;
        synchronized (lock) {
            Cursor cursor  = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
            	pointerInfo = new PointerInfo(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return pointerInfo;
    }
    
    /**
     * Counts rows whose longitude and latitude text both equal the given pair. It returns true
     * when there are none, meaning the location is not yet stored.
     */
    public static boolean queryCameraInfos(Context mContext, PointerInfo pointerInfo) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*)  from "+CAMERARECORD_TABLE_NAME+" where longitude=? and latitude =?";
        
        synchronized (lock) {
            Cursor cursor  = db.rawQuery(sql, new String[] {pointerInfo.getLongitude(),pointerInfo.getLatitude() });
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            db.close();
            dbHelper.close();
            return  count == 0 ? true : false;
        }
        
    }
    
    /**
     * Returns the total number of camera rows; count(*) always yields one row, so moveToFirst
     * finds it.
     */
    public static int queryCameraCount(Context mContext) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*)  from "+CAMERARECORD_TABLE_NAME;
        synchronized (lock) {
            Cursor cursor  = db.rawQuery(sql, null );
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            db.close();
            dbHelper.close();
            return  count;
        }
    }
    
    /**
     * The GPSInfo.recordList entry is removed before the table row, and it must be looked up first
     * because the coordinates come from that row. getCameraInfos takes lock again inside this
     * block, which the reentrant monitor allows.
     */
    public static void delete(Context mContext, int _id) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
        	PointerInfo info = getCameraInfos(mContext, _id);
        	HashMap<String, String> record = new HashMap<String, String>();
            record.put("longitude", info.getLongitude());
            record.put("latitude", info.getLatitude());
            // HashMap equality compares entries, so this removes the first list entry with the
            // same longitude and latitude strings, not necessarily the object saveCamera added.
            GPSInfo.recordList.remove(record);
            db.delete(CAMERARECORD_TABLE_NAME, "_id=" + _id, null);
            db.close();
            dbHelper.close();
        }
    }
    
    /**
     * Returns every pointer row as a map with id, longitude and latitude, read by position in the
     * table's column order; an empty table gives an empty list.
     */
    public static ArrayList<Map<String, Object>> getPointerRecords(Context mContext){
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            Cursor cursor = db.query(POINTERRECORD_TABLE_NAME, null, null, null, null, null, null);
            ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            while (cursor.moveToNext()) {
                Map<String, Object> record = new HashMap<String, Object>();
                record.put("id", cursor.getInt(0));
                record.put("longitude",  cursor.getString(1));
                record.put("latitude" ,  cursor.getString(2));
                list.add(record);
            }
            cursor.close();
            db.close();
            dbHelper.close();
            return list;
        }
    }
    
    /**
     * Inserts a pointer location only when both coordinates are non-null and non-empty; otherwise
     * it just closes the handle. Insert errors are printed and swallowed.
     */
    public static void savePointer(Context mContext, PointerInfo pointerInfo){
    	
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        synchronized (lock) {
        	
        	if (pointerInfo.getLatitude()!=null&&pointerInfo.getLongitude()!=null&&pointerInfo.getLatitude().length()>0&&pointerInfo.getLongitude().length()>0) {
				try {
					String sql = "insert into " + POINTERRECORD_TABLE_NAME
							+ "(" + LONGITUDE + "," + LATITUDE + ")"
							+ " values (?,?)";
					Object[] bindArgs = new Object[] { pointerInfo.getLongitude(), pointerInfo.getLatitude()};
					db.execSQL(sql, bindArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			db.close();
			dbHelper.close();
		}
    }
    
    /**
     * Same lookup as getCameraInfos, against the pointer table: at most one row, null when the id
     * is absent.
     */
    public static PointerInfo getPointerInfos(Context mContext, int _id) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select longitude, latitude from "+POINTERRECORD_TABLE_NAME+" where _id =" + _id;
        PointerInfo pointerInfo = null;
        synchronized (lock) {
            Cursor cursor  = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
            	pointerInfo = new PointerInfo(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
            db.close();
            dbHelper.close();
        }
        return pointerInfo;
    }
    
    /**
     * Removes the pointer row with this id; unlike delete, no shared in-memory list is touched.
     */
    public static void deletePointer(Context mContext, int _id) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        synchronized (lock) {
            db.delete(POINTERRECORD_TABLE_NAME, "_id=" + _id, null);
            db.close();
            dbHelper.close();
        }
    }
    
    
    /**
     * Walks every pointer row and keeps column 0, which is _id, from each, so the result is the
     * _id of the last row the cursor yields. An empty table, or an exception that is caught and
     * printed, leaves it at 0.
     */
    public static int queryMaxId(Context mContext) {
    	DBHelper dbHelper = new DBHelper(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int maxId = 0;
        try {
        	 synchronized (lock) {
                 Cursor cursor = db.query(POINTERRECORD_TABLE_NAME, null, null, null, null, null, null);
                  while (cursor.moveToNext()) {
                	  maxId = cursor.getInt(0);
                 }
                 cursor.close();
                 db.close();
                 dbHelper.close();
        	 }
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		return  maxId;
    }
}
