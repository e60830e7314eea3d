/*
 * Process-wide cache of decoded bitmaps, keyed by file path, album image path or resource ID as
 * text. Each entry holds its bitmap through a BitmapRef registered with one reference queue. When
 * the garbage collector clears a bitmap, its reference is queued, and cleanCache, run before every
 * insert, drops those entries from the table. Each getBitmap overload returns the cached bitmap
 * while it is still reachable; otherwise it decodes the bitmap again and caches it, and album IDs
 * are first mapped to a path that is kept without limit.
 */
package com.belvefen.beta.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;

import com.belvefen.beta.db.GetMedia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

public class BitmapCache {
	
	/**
	 * Created lazily on the first getInstance call and reused from then on.
	 */
	private static BitmapCache cache;
	private Hashtable<String, BitmapRef> bitmapRefs = new Hashtable<String,BitmapRef>();
	private ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();
	private BitmapCache(){
		
	}
	private Hashtable<Long, String> wallPapers;
	public static BitmapCache getInstance(){
		if(cache == null)
			cache = new BitmapCache();
		return cache;
	}
	
	
	private void addCacheBitmap(String key,Bitmap bmp){
		cleanCache();
		BitmapRef ref= new BitmapRef(bmp, queue, key);
		bitmapRefs.put(key, ref);
	}
	
	public Bitmap getBitmap(String imagePath){
		Bitmap bitmapImage = null;
		if(bitmapRefs.containsKey(imagePath)){
			BitmapRef ref = bitmapRefs.get(imagePath);
			bitmapImage = ref.get();
		}
		// A collected entry and a failed decode both give null here, so the file is decoded again;
		// a null result is cached too, and the next call retries.
		if(bitmapImage==null){
			bitmapImage = BitmapFactory.decodeFile(imagePath);
			addCacheBitmap(imagePath, bitmapImage);
		}
		return bitmapImage;
	}
	public Bitmap getBitmap(Context context,long albumID){
		if (wallPapers == null)
			wallPapers = new Hashtable<Long, String>();
		String wallPaper = wallPapers.get(albumID);
		// A null path from GetMedia is returned without caching, so the lookup runs again on the
		// next call.
		if(wallPaper == null){
			wallPaper = GetMedia.getAlbumWrapperUri(context, albumID);
			if(wallPaper==null)
				return null;
			wallPapers.put(albumID, wallPaper);
		}
		
		Bitmap bitmapImage = null;
		if(bitmapRefs.containsKey(wallPaper)){
			BitmapRef ref = bitmapRefs.get(wallPaper);
			bitmapImage = ref.get();
		}
		if(bitmapImage==null){
			 Options options = new Options();
			 options.inSampleSize = 2;//宽高压缩为原来的1/2，即像素为原来的1/4
			 bitmapImage = BitmapFactory.decodeFile(wallPaper,options);
			addCacheBitmap(wallPaper, bitmapImage);
		}
				
		return bitmapImage;

	}
	public Bitmap getBitmap(Resources res,int resId){
		Bitmap bitmapImage = null;
		// Resource IDs are stored under their decimal string and share the table with path keys.
		if(bitmapRefs.containsKey(String.valueOf(resId))){
			BitmapRef ref = bitmapRefs.get(String.valueOf(resId));
			bitmapImage = ref.get();
		}
		if(bitmapImage==null){
			 Options options = new Options();
			 options.inSampleSize = 2;//宽高压缩为原来的1/2，即像素为原来的1/4
			 bitmapImage = BitmapFactory.decodeResource(res,resId,options);
			addCacheBitmap(String.valueOf(resId), bitmapImage);
		}
		return bitmapImage;
	}
	@SuppressWarnings("unchecked")
	private void cleanCache(){
		BitmapRef ref = null;
		// Drains every reference the collector has queued and removes its key, so the table keeps
		// no entries for freed bitmaps.
		while((ref = (BitmapRef)(queue.poll()))!=null){
			System.out.println("romove key="+ref.key);
			bitmapRefs.remove(ref.key);
		}
	}
	
	public void clearCache(){
		cleanCache();
		bitmapRefs.clear();
		// These calls only request collection and finalization; the table is already empty at this
		// point.
		System.gc();
		System.runFinalization();
	}
	/**
	 *  将Bitmap压缩为PNG字节数组
	 * @return 返回图片数据
	 */
	public static byte[] bitmap2bytes(Bitmap bitmap) {

		// The initial buffer holds four bytes per pixel, e.g. 40000 for 100x100; the stream grows
		// if the PNG output is larger.
		int bytes = bitmap.getWidth() * bitmap.getHeight() * 4; // Calculate the
																// bytes needed

		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes);
		try {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(CompressFormat.PNG, 100, out);

			out.flush();
			out.close();

			return out.toByteArray();
		} catch (IOException e) {
			Log.w("Favorite", "Could not write icon");
			return null;
		}
	}
	
}
