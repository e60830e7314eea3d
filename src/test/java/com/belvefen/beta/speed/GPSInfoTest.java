/*
 * Checks the camera alerts of the GPS code. Marks are saved to the database, fixes are fed in
 * through GpsHost, and each test watches whether GPSTools' shared media player starts. Distances
 * come from latitude steps, where 0.01 degrees is about 1.1 km and 0.001 about 110 m.
 */
package com.belvefen.beta.speed;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.belvefen.beta.R;
import com.belvefen.beta.camera.bean.RecordInfo;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera alerts of the running GPS state. */
@RunWith(RobolectricTestRunner.class)
public class GPSInfoTest {

	private Application app;
	private LocationManager lm;

	/**
	 * Alerts must be on for any sound to play. The shared player is reset so a playing state left
	 * from another test cannot pass a check.
	 */
	@Before
	public void setUp() {
		lm = GpsHost.setUp();
		app = RuntimeEnvironment.getApplication();
		MusicSharePre.saveCameraAlert(true);
		GPSTools.mediaPlayer.reset();
	}

	/**
	 * RecordInfo takes longitude before latitude, so mark keeps the same order.
	 */
	private void mark(String lon, String lat) {
		DBOperation.saveCamera(app, new RecordInfo(lon, lat, "<unknow>", DBOperation.getCurTime()));
	}

	@Test
	public void approachingAMarkAlertsOnce() {
		mark("2.2945", "48.8584");
		GpsHost.fix(lm, 48.8684, 2.2946, 10f); // 1.1 km north
		// At 1.1 km the mark is out of range, so nothing plays.
		assertFalse(GPSTools.mediaPlayer.isPlaying());

		GpsHost.fix(lm, 48.8594, 2.2945, 10f); // 110 m
		assertTrue(GPSTools.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.belvefen.beta/" + R.raw.camera_notify)),
				shadowOf(GPSTools.mediaPlayer).getDataSource());
		// After the alert the player is reset, and a closer fix at 55 m must not play again, so
		// one mark alerts once per approach.
		GPSTools.mediaPlayer.reset();
		GpsHost.fix(lm, 48.8589, 2.2945, 10f); // 55 m
		assertFalse(GPSTools.mediaPlayer.isPlaying());
	}

	@Test
	public void marksLoadedAtStartAreSearchedByNumber() {
		mark("10.0", "48.0");
		mark("9.0", "48.0");
		mark("100.0", "48.0");
		// Stopping, clearing and starting again makes GPSInfo load the three marks from the
		// database. As text "9.0" sorts after "100.0", but as a number it comes first, so a match
		// at longitude 9.0 shows the loaded list is searched by numeric value.
		GPSInfo.stop();
		GPSInfo.recordList.clear();
		GPSInfo.start(app);
		assertEquals(3, GPSInfo.recordList.size());
		GpsHost.fix(lm, 48.0, 9.0, 10f);
		assertTrue(GPSTools.mediaPlayer.isPlaying());
	}

	@Test
	public void markBesideAFarMarkOfNearlyTheSameLongitudeAlerts() {
		// 0.0002 degrees of longitude at 48.86 degrees north is about 0.0002 × 111.3 km × 0.66 ≈
		// 15 m.
		mark("2.2944", "48.8584"); // 15 m west of the fix below
		mark("2.2945", "10.0");
		mark("2.2950", "10.0");
		GpsHost.fix(lm, 48.8584, 2.2946, 10f);
		assertTrue(GPSTools.mediaPlayer.isPlaying());
	}

	@Test
	public void farMarkOnTheSameLongitudeEndsTheSearch() throws InterruptedException {
		mark("2.0", "10.0");
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.0);
		here.setLongitude(2.0);
		// Starts as true so only a false returned by checkCamera can pass. The search runs on a
		// daemon thread, so a search that never ends fails the test after five seconds instead of
		// hanging the run.
		final boolean[] found = { true };
		Thread search = new Thread(() -> found[0] = GPSTools.checkCamera(here));
		search.setDaemon(true);
		search.start();
		search.join(5000);
		assertFalse(search.isAlive());
		assertFalse(found[0]);
	}
}
