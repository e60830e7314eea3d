/*
 * Static location helpers for a speed and camera alert feature. They read cached fixes from
 * LocationManager, turn them into GeoPointInfo points, and turn points into address text, either
 * through the platform Geocoder or through an HTTP call to the Google geocoding JSON service. They
 * also measure distances between points. checkCamera combines getGeoByLocation and getDistance to
 * look through the shared GPSInfo.recordList for a camera within 200 m, and checkSpeedLimit
 * compares a speed with the limits held in GPSInfo. The three notify methods share one static
 * MediaPlayer, so each call resets it and cuts off any sound still playing.
 */
package com.belvefen.beta.speed;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.belvefen.beta.R;
import com.belvefen.beta.camera.bean.GeoPointInfo;
import com.belvefen.beta.camera.bean.RecordInfo;
import com.belvefen.beta.db.DBOperation;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GPSTools {
	
	
	/**
	 * Single player shared by every notify method; it is reset before each use, so only the latest
	 * sound plays.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * get street
	 * 
	 * @param context
	 * @param latitude
	 * @param longitude
	 * @return address lines 1 and 2
	 */
	private static String getAddress(Context context, double latitude,
			double longitude) {
		// Stays null if the Geocoder throws or finds no place.
		String strAddress = null;
		Geocoder geocoder = new Geocoder(context);
		List<Address> places = null;
		try {
			// Asks for at most one match.
			places = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (places != null && places.size() > 0) {
			Address place = places.get(0);
			strAddress = place.getAddressLine(1) + place.getAddressLine(2);
		}
		return strAddress;
	}

	/**
	 * get address of the last known location
	 * 
	 * @return address
	 */
	public static String getLocation(Context context) {
		LocationManager locManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String strAddress = null;

		// When the GPS provider is disabled, null is returned at once; the network fix is read
		// only as a fallback when GPS is enabled but has no cached fix.
		if (isGPSAvailable(context)) {
			Location mCurrent = locManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mCurrent != null) {
				double latitude = mCurrent.getLatitude();
				double longitude = mCurrent.getLongitude();
				strAddress = getAddress(context, latitude, longitude);
			}else{
				//get info from network
				mCurrent = locManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mCurrent != null) {
					double latitude = mCurrent.getLatitude();
					double longitude = mCurrent.getLongitude();
					strAddress = getAddress(context, latitude, longitude);
				}
			}
		}
		
		return strAddress;
	}
	
	public static boolean isGPSAvailable(Context context) {
		LocationManager service = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// True only when the GPS provider is switched on, whereas hasGPSDevice reports whether the
		// provider exists at all.
		return service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static boolean hasGPSDevice(Context context) {  
	    final LocationManager mgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);  
	    if ( mgr == null ) 
	    	return false;
	    final List<String> providers = mgr.getAllProviders();  
	    if ( providers == null )   
	    	return false;
	    // A device can list the GPS provider while it is disabled, so this can be true where
	    // isGPSAvailable is false.
	    return providers.contains(LocationManager.GPS_PROVIDER);  
	  }
	
	public static Location getProviderLocation(LocationManager lm)
	  {
	    Location retLocation = null;
	    try
	    {
		    Criteria criteria = new Criteria();
		    criteria.setAccuracy(Criteria.ACCURACY_FINE);
		    criteria.setAltitudeRequired(false);
		    criteria.setBearingRequired(false);
		    criteria.setCostAllowed(true);
		    criteria.setPowerRequirement(Criteria.POWER_LOW);
		    
		    // Only enabled providers qualify; the chosen provider's cached fix is taken, and the
		    // network provider's cache is the fallback.
		    String bestProvider = lm.getBestProvider(criteria, true);
		    retLocation = lm.getLastKnownLocation(bestProvider);
		    if(retLocation == null)
		    {
		    	retLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    }
	    }catch(Exception e)
	    {
	    	// Any exception from the lookups is logged, leaves the result null and skips any
	    	// fallback not yet tried.
	    	e.printStackTrace();
	    }
	    return retLocation;   
	  }

	  public static Location getNetProviderLocation(LocationManager lm)
	  {
		  Location retLocation = null;
		  try
		  {
			  Criteria criteria = new Criteria();
			  criteria.setAccuracy(Criteria.ACCURACY_FINE);
			  criteria.setAltitudeRequired(false);
			  criteria.setBearingRequired(false);
			  criteria.setCostAllowed(true);
			  criteria.setPowerRequirement(Criteria.POWER_LOW);
	    
			  // Reverses the order of getProviderLocation: the network cache first, then GPS.
			  retLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			  if(retLocation == null)
			  {
				  retLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			  }
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		  return retLocation;   
	  }
	  public static GeoPointInfo getGeoByLocation(Location location) {
			GeoPointInfo gp = null;
			// A null location gives a null point rather than an exception.
			if (location != null) {
				try {
					double geoLatitude = location.getLatitude();
					double geoLongitude = location.getLongitude();
					gp = new GeoPointInfo(geoLatitude, geoLongitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return gp;
		}
		/**
		 * 根据经纬度获取所在地点名字
		 * @param gp
		 */
		public static RecordInfo getRecordByGeoPoint(GeoPointInfo gp){
			// Kept when the request fails, when the status is not 200 or when there are no
			// results.
			String address = "<unknow>";
			if(gp == null){
				// Null input gives no record at all, unlike a failed lookup, which still yields a
				// record.
				return null;
			}
			double latitude = gp.getLatitude();
			double longitude = gp.getLongitude();
			
			// Coordinates go in as Java's default double text, so 51.5 and -0.12 become
			// latlng=51.5,-0.12.
			String uriAPI="http://maps.google.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&&language=en&&sensor=true"; 
			HttpGet httpRequest = new HttpGet(uriAPI); 
	        try 
	        {      	
	           // Blocks until the response arrives; any network or JSON exception is caught below
	           // and the default address stays.
	           HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); 
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
                	String strResult = EntityUtils.toString(httpResponse.getEntity());
                	JSONObject jsonObject = new JSONObject(strResult);

		            String results=jsonObject.getString("results");
		            
		            JSONArray resultArray=new JSONArray(results);
		            // Only the formatted_address of the first result is used; later entries are
		            // read but ignored.
		            for(int i=0;i<resultArray.length();i++)
		            { 
		                 JSONObject result=resultArray.optJSONObject(i);
		                 
		                 if(i==0){
		                	 address = result.getString("formatted_address");
		                 }
		            }
                }
	        } 
	        catch(Exception e) 
	        { 
	        	e.printStackTrace();
	        } 
			// Longitude is passed before latitude, both as strings, along with the current time
			// from DBOperation.
			return new RecordInfo(longitude+"", latitude+"", address, DBOperation.getCurTime());
		}
		public static float getDistance(GeoPointInfo startPoint, GeoPointInfo endPoint) {
			
			float distance = 0;
			if (startPoint != null && endPoint != null) {
				float[] results = new float[3];
				Location.distanceBetween(startPoint.getLatitude(), startPoint.getLongitude(), endPoint.getLatitude(), endPoint.getLongitude(), results);
				// distanceBetween writes the distance in metres to results[0]; the other slots
				// hold bearings.
				distance = results[0];
			}else{
				// A missing point gives 10000, well above the 200 m test in checkCamera, so it
				// never counts as nearby.
				distance = 10000;
			}
			return distance;
		}
		/**
		 * check current position 200m whether have camera device
		 * @param location
		 * @return
		 */
		public static boolean checkCamera(Location location){
			boolean found = false;
			try{
				// A null location makes centerGp null, so its next use throws, the exception is
				// caught, and the method returns false.
				GeoPointInfo centerGp = GPSTools.getGeoByLocation(location);
				if(null != GPSInfo.recordList){
					// The binary search requires recordList sorted by ascending longitude; each
					// record's latitude and longitude entries are parsed from their toString form.
					int left=0,right=GPSInfo.recordList.size()-1;
					int mid;
					// Degrees of longitude that 200 m spans at this latitude, rounded up.
					double band = 0.002 / Math.cos(Math.toRadians(centerGp.getLatitude()));
					// Example: at latitude 60 the cosine is 0.5, so the band reaches 0.004 degrees
					// on either side of the centre.
					while(left <= right)
					{
						mid = (left+right)/2;
						GeoPointInfo gp = new GeoPointInfo(Double.parseDouble(GPSInfo.recordList.get(mid).get("latitude").toString()),
														   Double.parseDouble(GPSInfo.recordList.get(mid).get("longitude").toString()));
						
						// A record within 200 m that is met during the search ends the method at
						// once.
						if(GPSTools.getDistance(centerGp, gp) <= 200){
							found = true;
							return found;
						}else{
							// Narrows to the first record at or east of the band's west edge.
							if(centerGp.getLongitude() - band < Double.parseDouble(GPSInfo.recordList.get(mid).get("longitude").toString()))
								right = mid -1;
							else
							left = mid + 1;
						}	
						
					}
					// A camera within 200 m lies in the band, so every record from there to the
					// band's east edge is checked.
					for(int i = left; i < GPSInfo.recordList.size() && Double.parseDouble(GPSInfo.recordList.get(i).get("longitude").toString()) <= centerGp.getLongitude() + band; i++){
						GeoPointInfo gp = new GeoPointInfo(Double.parseDouble(GPSInfo.recordList.get(i).get("latitude").toString()),
														   Double.parseDouble(GPSInfo.recordList.get(i).get("longitude").toString()));
						if(GPSTools.getDistance(centerGp, gp) <= 200){
							found = true;
							return found;
						}
					}
				}
			}catch(Exception e){
					e.printStackTrace();
			}
			// False when no record is near, when recordList is null, or when any parse or lookup
			// throws.
			return found;
		}
		
		/**
		 * speed limit notify
		 * @param context
		 */
		public static void playSpeedNotify(Context context){
			
			// Builds an android.resource URI from the package name and the raw resource id.
			Uri uri = Uri.parse("android.resource://com.belvefen.beta/"+R.raw.speed_warning);
			try 
			{ 
			    // reset puts the shared player back in the idle state that setDataSource needs,
			    // and it stops whatever was playing.
			    mediaPlayer.reset();  
			    
			    mediaPlayer.setDataSource(context,uri);
			    
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				// Forces normal ringer mode and maximum notification volume before playing, and
				// leaves the device settings changed afterwards.
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_VIBRATE);
				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION); 
				// prepare is synchronous, so playback starts only once the sound is loaded; a
				// failure at any step is logged and nothing plays.
				mediaPlayer.prepare();
		  
				mediaPlayer.start(); 
			} 	
			catch (Exception e)
			{ 
			  e.printStackTrace(); 
			} 
		}
		/**
		 * camera device notify
		 * @param context
		 */
		public static void playCameraNotify(Context context){
			// Same sequence as playSpeedNotify, with a different raw resource.
			Uri uri = Uri.parse("android.resource://com.belvefen.beta/"+R.raw.camera_notify);
			try 
			{ 
			    mediaPlayer.reset();  
			    mediaPlayer.setDataSource(context,uri);
			    
			    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_VIBRATE);
			    
			    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION); 
			    mediaPlayer.prepare();
			    mediaPlayer.start(); 
			} 	
			catch (Exception e)
			{ 
				e.printStackTrace(); 
	        } 
		}
		/**
		 * add notify for camera
		 * @param context
		 */
		public static void addCameraNotify(Context context){
			// Plays a system sound file by path rather than an app resource; if that file is
			// absent, setDataSource or prepare throws and the error is only logged.
			Uri uri = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
			try 
			{ 
			    mediaPlayer.reset();  
			    mediaPlayer.setDataSource(context,uri);
			    
			    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_VIBRATE);
			    
			    mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION); 
			    mediaPlayer.prepare();
			    mediaPlayer.start(); 
			} 	
			catch (Exception e)
			{ 
				e.printStackTrace(); 
	        } 
		}
		/** 
		 * check current speed and speed limit
		 * @param context
		 * @param curSpeed
		 * @return
		 */
		public static boolean checkSpeedLimit(Context context,float curSpeed){
			boolean overLimit = false;
			// Type 0 means the limit is in mph; any other value compares in km/h.
			if(GPSInfo.speedLimitType==0)
			{
				/**mph*/
				int speed = (int) (curSpeed*3.6f*0.6214f);
				// curSpeed is scaled by 3.6 and then 0.6214 and truncated: 20 gives 72, then
				// 44.74, so 44 mph; a speed exactly at the limit counts as over it.
				if(speed >= GPSInfo.mphSpeedLimit){
					overLimit = true;
				}
			}else{
				/**km/h*/
				int speed = (int) (curSpeed*3.6f);
				// Also truncated: 13.9 gives 50.04, so 50 km/h, which counts as over a limit of
				// 50.
				if(speed >= GPSInfo.kmSpeedLimit){
					overLimit=true;
				}
			}
			return overLimit;
		}

	
}
