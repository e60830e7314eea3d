package com.belvefen.beta.speed;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvefen.beta.camera.CameraComparator;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * GPS state shared by the screens. start() loads the stored cameras into recordList and listens
 * for GPS fixes. Each fix is broadcast as SpeedMainActivity.SPEED_INFO with extra "location", and
 * is checked against the speed limit and the stored cameras when those alerts are on.
 * GPS_LOCATION is broadcast whenever isLocation changes and when the GPS provider is switched
 * on or off.
 */
public class GPSInfo implements LocationListener {

	public static final String GPS_LOCATION = "com.gps.location";
	/** Without a new fix for this long the fix counts as lost. */
	private static final long FIX_TIMEOUT = 10000;
	private static final long MIN_TIME = 1000;

	/** True while a GPS fix exists. */
	public static boolean isLocation = false;
	/**
	 * Longitude and latitude text of every stored camera, kept in CameraComparator order so that
	 * GPSTools.checkCamera can search it.
	 */
	public static ArrayList<HashMap<String, String>> recordList = new ArrayList<HashMap<String, String>>();
	/** True once the camera now within 200 m has been announced; cleared on leaving it. */
	public static boolean cameraPlay = false;
	/** Copies of the MusicSharePre values, refreshed on start and on each fix. 0 is mph. */
	public static int speedLimitType = 0;
	public static int mphSpeedLimit = 0;
	public static int kmSpeedLimit = 0;

	private static GPSInfo instance = null;

	private Context mContext;
	private LocationManager mLocationManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable fixLost = new Runnable() {
		@Override
		public void run() {
			setLocation(false);
		}
	};

	private GPSInfo(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Loads the cameras and the limits and starts listening to the GPS provider. Later calls do
	 * nothing until stop().
	 */
	public static void start(Context context) {
		if (instance != null) {
			return;
		}
		instance = new GPSInfo(context.getApplicationContext());
		recordList = DBOperation.getAllCameraRecords(instance.mContext);
		Collections.sort(recordList, new CameraComparator());
		loadLimits();
		try {
			instance.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, instance, Looper.getMainLooper());
		} catch (Exception e) {
			// No permission or no GPS provider: isLocation stays false.
			e.printStackTrace();
		}
	}

	/**
	 * Stops listening; the fix counts as lost.
	 */
	public static void stop() {
		if (instance == null) {
			return;
		}
		instance.mLocationManager.removeUpdates(instance);
		instance.mHandler.removeCallbacks(instance.fixLost);
		instance.setLocation(false);
		instance = null;
	}

	private static void loadLimits() {
		speedLimitType = MusicSharePre.getSpeedLimitType();
		mphSpeedLimit = MusicSharePre.getMPHSpeedLimit();
		kmSpeedLimit = MusicSharePre.getKMSpeedLimit();
	}

	private void setLocation(boolean location) {
		if (isLocation != location) {
			isLocation = location;
			mContext.sendBroadcast(new Intent(GPS_LOCATION));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		setLocation(true);
		mHandler.removeCallbacks(fixLost);
		mHandler.postDelayed(fixLost, FIX_TIMEOUT);
		loadLimits();

		Intent intent = new Intent(SpeedMainActivity.SPEED_INFO);
		intent.putExtra("location", location);
		mContext.sendBroadcast(intent);

		// Plays on every fix while at or over the limit.
		if (MusicSharePre.getSpeedAlert() && GPSTools.checkSpeedLimit(mContext, location.getSpeed())) {
			GPSTools.playSpeedNotify(mContext);
		}
		// Plays once per camera approach.
		if (MusicSharePre.getCameraAlert()) {
			if (GPSTools.checkCamera(location)) {
				if (!cameraPlay) {
					cameraPlay = true;
					GPSTools.playCameraNotify(mContext);
				}
			} else {
				cameraPlay = false;
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		mHandler.removeCallbacks(fixLost);
		isLocation = false;
		mContext.sendBroadcast(new Intent(GPS_LOCATION));
	}

	@Override
	public void onProviderEnabled(String provider) {
		mContext.sendBroadcast(new Intent(GPS_LOCATION));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
