/*
 * Holds shared constants and small static helpers for the music player. The constants are action
 * and key strings whose prefixes name a sender and a receiver, plus loop-mode and command codes.
 * The helpers format times, pick a random index, and round or rotate bitmaps. None of the helpers
 * keep state between calls.
 */
package com.belvefen.beta.music.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MusicTools {

	public static final int TO_HOME_FLAG = 200;
	public static final int TO_MUSIC_MAIN_FLAG = 201;
	
	/**
	 * Action strings are matched by exact text, so changing a value here breaks matching with any
	 * place that still uses the old literal.
	 */
	public static final String SERVICE_TO_ACTIVITY_START = "com.belvefen.beta.service.to.activity.START";
	public static final String SERVICE_TO_ACTIVITY_PAUSE = "com.belvefen.beta.service.to.activity.PAUSE";
	
	public static final String MUSIC_TO_ACTIVITY_START = "com.belvefen.beta.music.to.activity.START";
	public static final String MUSIC_TO_ACTIVITY_PAUSE = "com.belvefen.beta.music.to.activity.PAUSE";
	public static final String MUSIC_TO_ACTIVITY_STOP = "com.belvefen.beta.music.to.activity.STOP";
	public static final String MUSIC_TO_ACTIVITY_NEXT = "com.belvefen.beta.music.to.activity.NEXT";
	public static final String MUSIC_TO_ACTIVITY_UP = "com.belvefen.beta.music.to.activity.UP";
	public static final String MUSIC_TO_ACTIVITY_INFO = "com.belvefen.beta.music.to.activity.INFO";
	public static final String MUSIC_TO_ACTIVITY_CHANGE_LOOP_MODE = "com.belvefen.beta.music.to.activity.CHANGE_LOOP_MODE";
	public static final String MUSIC_TO_ACTIVITY_CURRENT_PROGRESS = "com.belvefen.beta.music.to.activity.CURRENT_PROGRESS";
	public static final String MUSIC_TO_ACTIVITY_DURATION = "com.belvefen.beta.music.to.activity.DURATION";
	public static final String MUSIC_TO_ACTIVITY_ALL_MEDIA = "com.belvefen.beta.music.to.activity.ALL_MEDIA";
	public static final String MUSIC_TO_ACTIVITY_TOTAL_TIME = "com.belvefen.beta.music.to.activity.TOTAL_TIME";
	public static final String MUSIC_TO_ACTIVITY_UPDATE_PROGRESS = "com.belvefen.beta.music.to.activity.UPDATE_PROGRESS";
	/**
	 * This value lacks the music.to.activity prefix its neighbours share; only the exact string
	 * matters when it is matched.
	 */
	public static final String MUSIC_TO_VOLUME_INIT_FLAG = "com.belvefen.beta.VOLUMN_INIT_FLAG";
	public static final String MUSIC_TO_ACTIVITY_UPDATE_SONG_NUMBER = "com.belvefen.beta.music.to.activity.UPDATE_SONG_NUMBER";
	public static final String MUSIC_TO_ACTIVITY_NO_PLAY_MUSIC = "com.belvefen.beta.music.to.activity.NO_PLAY_MUSIC";
	
	public static final String ACTIVITY_TO_SERVICE_STOP = "com.belvefen.beta.activity.to.service.STOP";
	public static final String ACTIVITY_TO_SERVICE_START = "com.belvefen.beta.activity.to.service.START";
	public static final String ACTIVITY_TO_SERVICE_START_AND_PAUSE = "com.belvefen.beta.activity.to.service.START_AND_PAUSE";
	public static final String ACTIVITY_TO_SERVICE_PAUSE = "com.belvefen.beta.activity.to.service.PAUSE";
	public static final String ACTIVITY_TO_SERVICE_NEXT = "com.belvefen.beta.activity.to.service.NEXT";
	public static final String ACTIVITY_TO_SERVICE_UP = "com.belvefen.beta.activity.to.service.UP";
	public static final String ACTIVITY_TO_SERVICE_CHANGE_LOOP_MODE = "com.belvefen.beta.activity.to.service.CHANGE_LOOP_MODE";
	public static final String ACTIVITY_TO_SERVICE_TO_LIST = "com.belvefen.beta.activity.to.service.to.LIST";
	public static final String ACTIVITY_TO_SERVICE_UPDATE_PROGRESS = "com.belvefen.beta.activity.to.service.UPDATE_PROGRESS";
	public static final String ACTIVITY_TO_SERVICE_MUSIC_DATA_TO_HEADUNIT = "com.belvefen.beta.activity.to.service.MUSIC_DATA_TO_HEADUNIT";
	public static final String ACTIVITY_TO_SERVICE_RESEND_ID3_TO_HEADUNIT = "com.belvefen.beta.activity.to.service.RESEND_ID3_TO_HEADUNIT";
	
	public static final String CAR_TO_SERVICE_CHANGE_LOOP_MODE = "com.belvefen.beta.car.to.service.CHANGE_LOOP_MODE";
	
	
	public static final String LIST_TO_SERVICE_VOICE_SONG = "com.belvefen.beta.list.to.service.VOICE_SONG";
	public static final String LIST_TO_SERVICE_SELECTED_ID = "com.belvefen.beta.list.to.service.SELECTED_ID";
	public static final String LIST_TO_SERVICE_SELECTED_ARTIST = "com.belvefen.beta.list.to.service.SELECTED_ARTIST";
	public static final String LIST_TO_SERVICE_SELECTED_ALBUM = "com.belvefen.beta.list.to.service.SELECTED_ALBUM";
	public static final String LIST_TO_SERVICE_SELECTED_RECENT = "com.belvefen.beta.list.to.service.SELECTED_RECENT";
	public static final String MUSIC_SERVICE_START_INTENT = "com.belvefen.beta.music.START_MUSIC_SERVICE";
	public static final String MUSIC_SERVICE_STOP_INTENT = "com.belvefen.beta.music.STOP_MUSIC_SERVICE";

	/**
	 * Plain key strings: as with the actions, only the text is compared, not the constant name.
	 */
	public static final String ALBUM_POSITION_NAME = "ablum_position_name";
	public static final String SERVICE_MEDIA_INFO = "service_media_info";
	/**
	 * Loop mode codes run from 0 to 2 and must stay distinct, since a mode is compared by value.
	 */
	public static final int REPEAT_ALL = 0;
	/** 单曲循环 **/
	public static final int REPEAT_ONE = 1;
	/** 随机播放 **/
	public static final int SHUFFLE = 2;
	public static final String TAG = "[MusicTools]";
	public static final String KILL_QUANEVIO_PROCESS = "com.belvefen.beta.KILL_QUANEVIO_PROCESS";
	public static final String QUANEVIO_INIT_DATA_FINISH_FLAG = "com.belvefen.beta.init.data.finish.flag";
 		
	/**
	 * Command codes 0 to 3 overlap the loop-mode values, so an int alone does not show which set
	 * it belongs to.
	 */
	public static final int START = 0;
	public static final int PAUSE = 1;
	public static final int NEXT = 2;
	public static final int UP = 3;
	
	/**
	 * Whole hours are dropped. For example, millis 3725000 gives 3725 s, seconds 5 and minutes 62
	 * % 60 = 2, so the result is "02:05".
	 */
	public static String toTime(long millis){
		long time = millis/1000;
		long sec = time%60;
		long min = (time/60)%60;
		return String.format("%02d:%02d", min, sec);
	}
	
	/**
	 * Uses the same format from whole seconds. For example, 3725 gives minute 62, then 2 after %
	 * 60, and second 5, so the result is "02:05"; the hours are lost here too.
	 */
	public static String second2Time(int time){
		long minute = time/60;
		long second = time%60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	
	/**
	 * Returns a value from 0 up to counts - 1, because Math.random() is below 1; counts of 0 or 1
	 * both give 0.
	 */
	public static int getRandomPosition(int counts){
		return (int)(Math.random()*counts);
	}
	
	/**
	 * Null in gives null out. Otherwise the result is a new ARGB_8888 bitmap of the same size, the
	 * input is left untouched, and pixels sets the corner radius.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if(bitmap==null)
			return null;
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears to fully transparent, then paints an opaque rounded rectangle whose colour never
        // shows; it only marks where the source may appear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rectangle was drawn, so the corners outside it
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerBitmap;
    }
	
	/**
	 * Rotates about the bitmap centre with filtering. When a new bitmap is made, the input is
	 * recycled, so callers must use only the returned one. Degrees 0, null input or an
	 * OutOfMemoryError all return the input unrotated.
	 */
	public static Bitmap rotate(Bitmap img, int degrees) {
		if(degrees == 0||img==null)
			return img;
		final Matrix matrix = new Matrix();
		matrix.setRotate(degrees, img.getWidth() / 2.0f, img.getHeight() / 2.0f);
		try{
			Bitmap bm = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
			// createBitmap can return the same instance, and recycling it then would destroy the
			// result as well.
			if(img != bm){
				img.recycle();
				img = bm;
			}
		}catch(OutOfMemoryError e){
			Log.v(MusicTools.TAG, e.toString());
		}
		return img;
	}
	
	/**
	 * Formats the current time with the given SimpleDateFormat pattern in the default locale and
	 * time zone; a malformed pattern throws IllegalArgumentException. A new formatter is built for
	 * each call, so threads never share one.
	 */
	public static String getCurrentDate(String pattern){
        SimpleDateFormat sdf =new SimpleDateFormat(pattern);       
        Date date=new Date(System.currentTimeMillis());          
        return sdf.format(date);
	}
}
