package com.belvefen.beta.speed;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.CarDataNumber;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.db.MusicSharePre;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import carunit.CarHeadUnit;

import static org.robolectric.Shadows.shadowOf;

/** The host's GPS for the speed and camera tests: a fresh GPSInfo on this test's location manager. */
public final class GpsHost {
	private GpsHost() {
	}

	/** Also fresh preferences and no screens left from earlier tests (both are static). */
	public static LocationManager setUp() {
		TestHost.setUp();
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(MusicSharePre.class, "sharePre", null);
		MusicSharePre.initSharePre(app);
		app.getSharedPreferences(MusicSharePre.SHARE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		ReflectionHelpers.setStaticField(BelvefenActivity.class, "mActivitys", null);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSInfo.stop();
		GPSInfo.start(app);
		return lm;
	}

	/** A second later the GPS reports a fix at lat/lon moving at speed m/s. */
	public static void fix(LocationManager lm, double lat, double lon, float speed) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
		TestHost.idle();
	}

	/** Brings the car link up as the app does. */
	public static void linkUp() {
		CarHeadUnit.reset();
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
	}

	/** True when the car got this text as camera info (CarBluetoothConnUtils.setCameraSendInfo). */
	public static boolean carWasTold(String text) {
		for (byte[] frame : CarHeadUnit.received) {
			if (frame[1] == CarDataNumber.CMD_CAMERA_INFO && new String(frame, 5, frame.length - 5).equals(text)) {
				return true;
			}
		}
		return false;
	}
}
