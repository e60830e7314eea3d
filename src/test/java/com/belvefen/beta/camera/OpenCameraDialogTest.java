/*
 * Drives the speed screen's camera menu under Robolectric and checks what marking a location
 * leaves behind: database rows, GPSInfo.recordList, toasts and messages to the car. setUp does
 * three things before each test: it installs a security manager that refuses connections, gets a
 * location manager from GpsHost and starts SpeedMainActivity. Robolectric only queues the started
 * OpenCameraDialog intent, so tapMenuRow builds the dialog from that intent and clicks a row. It
 * then polls until the dialog finishes, which lets the address lookup fail on its thread and post
 * back to the main looper.
 */
package com.belvefen.beta.camera;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.speed.GPSInfo;
import com.belvefen.beta.speed.GpsHost;
import com.belvefen.beta.speed.SpeedMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import carunit.CarHeadUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title bar's camera menu and the camera record list. The host has no network. */
@RunWith(RobolectricTestRunner.class)
public class OpenCameraDialogTest {

	/**
	 * Location manager returned by GpsHost.setUp; tests feed fixes into it and switch its GPS
	 * provider off.
	 */
	private LocationManager lm;
	/**
	 * The started speed screen; its title bar holds the camera button and its started-activity
	 * queue carries the dialog's intent.
	 */
	private SpeedMainActivity screen;

	/** Refuses every connection, so the address lookup fails as with no network. */
	private static class NoNetwork extends SecurityManager {
		/**
		 * An empty checkPermission grants every permission check, so only connections are refused
		 * and tearDown can still replace the manager with null.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkConnect(String host, int port) {
			// Throwing here makes the lookup's connection fail, which the app shows as the address
			// "<unknow>" in the tests below.
			throw new SecurityException("no network: " + host);
		}
	}

	/** Holds the address lookup at its connection until released, then refuses it as NoNetwork does. */
	private static class HeldNetwork extends NoNetwork {
		/**
		 * Counted down by the test once it has read the loading dialog's state after the rotation.
		 */
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Counted down just before the refusal, so the test knows the lookup has reached its
		 * failing connection.
		 */
		final CountDownLatch refused = new CountDownLatch(1);

		@Override
		public void checkConnect(String host, int port) {
			try {
				// The 5 s timeout bounds the hold, so the lookup still fails if never released; an
				// interrupt also falls through to the refusal.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			refused.countDown();
			// Once the latch is at zero, later connections are refused at once.
			super.checkConnect(host, port);
		}
	}

	@Before
	public void setUp() {
		// Installed before the screen starts, so any lookup a save starts meets it.
		System.setSecurityManager(new NoNetwork());
		lm = GpsHost.setUp();
		screen = TestHost.start(SpeedMainActivity.class);
	}

	@After
	public void tearDown() {
		// Removing the manager lets later tests in the same JVM connect.
		System.setSecurityManager(null);
	}

	/** Taps the title bar's camera button and taps row of the menu that opens. */
	private OpenCameraDialog tapMenuRow(int row) {
		// The click only queues an intent for OpenCameraDialog.
		screen.findViewById(R.id.camera).performClick();
		OpenCameraDialog menu = startedDialog();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// getView builds the row's view from the adapter, as the click needs a view, position and
		// id; row 0 marks the location and row 1 toggles the camera alert.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return finished(menu);
	}

	/** Opens the OpenCameraDialog last started. */
	private OpenCameraDialog startedDialog() {
		// setup() runs create, start and resume; idling then runs what those posted, such as
		// showing the menu.
		OpenCameraDialog menu = Robolectric.buildActivity(OpenCameraDialog.class, startedIntent()).setup().get();
		TestHost.idle();
		return menu;
	}

	private Intent startedIntent() {
		Intent started;
		// Skips other activities the screen started; an OpenCameraDialog intent must be queued,
		// since an empty queue yields null and the loop throws NullPointerException.
		do {
			started = shadowOf(screen).getNextStartedActivity();
		} while (!OpenCameraDialog.class.getName().equals(started.getComponent().getClassName()));
		return started;
	}

	/** Waits until the dialog has closed, after the address lookup where there is one. */
	private static OpenCameraDialog finished(OpenCameraDialog menu) {
		// At most 200 rounds of idle plus 20 ms sleep, about 4 s, for the lookup to post back; it
		// returns unfinished dialogs too, and gpsOff asserts on the result.
		for (int i = 0; i < 200 && !menu.isFinishing(); i++) {
			TestHost.idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		// One more idle runs what finishing posted, such as the toast.
		TestHost.idle();
		return menu;
	}

	@Test
	public void markedLocationAppearsInListAndDeleteRemovesIt() {
		// A fix at 48.8584, 2.2945; the record row later shows the longitude unchanged.
		GpsHost.fix(lm, 48.8584, 2.2945, 0f);
		tapMenuRow(0);
		// A save from the menu shows its toast with "!" appended; the mark-key failure below has
		// none.
		assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.saveLocationSuccess) + "!", R.id.message));
		assertEquals(1, GPSInfo.recordList.size());

		CameraMainActivity list = TestHost.start(CameraMainActivity.class);
		ListView records = (ListView) list.findViewById(R.id.cameraRecordListView);
		View row = records.getChildAt(0);
		// With no network the lookup fails and the saved address is "<unknow>".
		assertEquals(list.getString(R.string.address) + "<unknow>", ((TextView) row.findViewById(R.id.cameraAddress)).getText().toString());
		assertEquals(list.getString(R.string.longitude) + "2.2945", ((TextView) row.findViewById(R.id.cameraLongitude)).getText().toString());

		// A long click on the first row shows its delete button; the row is found again after
		// idling because it may be rebound.
		records.getOnItemLongClickListener().onItemLongClick(records, row, 0, 0);
		TestHost.idle();
		View delete = records.getChildAt(0).findViewById(R.id.delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		TestHost.idle();
		// Deleting must clear both the table and the in-memory list, after which the empty view
		// shows.
		assertEquals(0, DBOperation.queryCameraCount(list));
		assertEquals(0, GPSInfo.recordList.size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.noCameraRecord).getVisibility());
	}

	@Test
	public void sameLocationTwiceIsRefusedAndTheCarIsTold() {
		// linkUp connects the car so GpsHost can record what the app tells it.
		GpsHost.linkUp();
		GpsHost.fix(lm, 48.8584, 2.2945, 0f);
		tapMenuRow(0);
		assertTrue(GpsHost.carWasTold(screen.getString(R.string.saveLocationSuccess)));
		// A second save at the same point is refused; the table keeps one record.
		tapMenuRow(0);
		assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.saveLocationExists) + "!", R.id.message));
		assertTrue(GpsHost.carWasTold(screen.getString(R.string.saveLocationExists)));
		assertEquals(1, DBOperation.queryCameraCount(screen));
	}

	@Test
	public void carMarkKeySavesTheFixAndTellsTheCarWhenThereIsNone() {
		GpsHost.linkUp();
		// Without a fix the mark key still opens the dialog, which reports failure to the car and
		// in a toast.
		CarHeadUnit.pressMarkKey();
		TestHost.idle();
		finished(startedDialog());
		assertTrue(GpsHost.carWasTold(screen.getString(R.string.saveLocationFail)));
		assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.saveLocationFail), R.id.message));

		GpsHost.fix(lm, 48.8584, 2.2945, 0f);
		CarHeadUnit.pressMarkKey();
		TestHost.idle();
		finished(startedDialog());
		assertEquals(1, DBOperation.queryCameraCount(screen));
		assertTrue(GpsHost.carWasTold(screen.getString(R.string.saveLocationSuccess)));
	}

	@Test
	public void turningThePhoneDuringTheLookupClosesTheLoadingDialogAndSavesNothingLate() throws Exception {
		// Replaces setUp's manager so the lookup stays held while the phone turns; tearDown still
		// removes it.
		HeldNetwork network = new HeldNetwork();
		System.setSecurityManager(network);
		GpsHost.fix(lm, 48.8584, 2.2945, 0f);
		screen.findViewById(R.id.camera).performClick();
		// The controller is kept so the configuration change can be applied to this dialog.
		ActivityController<OpenCameraDialog> menu = Robolectric.buildActivity(OpenCameraDialog.class, startedIntent()).setup();
		TestHost.idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TestHost.idle();
		// After row 0 the latest dialog is the loading dialog shown during the lookup.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		Configuration turned = new Configuration(menu.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Kept to check that the change destroyed this instance.
		OpenCameraDialog before = menu.get();
		menu.configurationChange(turned);
		// Read before release, so it shows the change itself closed the dialog, not the end of the
		// lookup.
		boolean loadingLeftShowing = loading.isShowing();
		network.release.countDown();
		assertTrue(network.refused.await(5, TimeUnit.SECONDS));
		// 25 rounds of 20 ms give the failed lookup time to post back; a failed lookup still saves
		// with "<unknow>" in the first test, so an empty table shows the late result was dropped.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			TestHost.idle();
		}
		assertTrue(before.isDestroyed());
		assertFalse(loadingLeftShowing);
		assertEquals(0, DBOperation.queryCameraCount(screen));
		assertFalse(ShadowToast.showedCustomToast(screen.getString(R.string.saveLocationSuccess) + "!", R.id.message));
	}

	@Test
	public void alertRowTogglesTheCameraAlert() {
		// The first tap turning the alert on expects it off after setUp.
		tapMenuRow(1);
		assertTrue(MusicSharePre.getCameraAlert());
		tapMenuRow(1);
		assertFalse(MusicSharePre.getCameraAlert());
	}

	@Test
	public void gpsOffOpensTheGpsDialog() {
		// With GPS off, row 0 closes the menu and opens the GPS dialog instead of saving.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		OpenCameraDialog menu = tapMenuRow(0);
		assertTrue(menu.isFinishing());
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals(screen.getString(R.string.home_open_gps_title), title.getText().toString());
		assertEquals(0, DBOperation.queryCameraCount(screen));
	}

	@Test
	public void mapIconOpensTheMapOrSaysNoMap() {
		GpsHost.fix(lm, 48.8584, 2.2945, 0f);
		tapMenuRow(0);
		CameraMainActivity list = TestHost.start(CameraMainActivity.class);
		View icon = ((ListView) list.findViewById(R.id.cameraRecordListView)).getChildAt(0).findViewById(R.id.cameraImage);
		icon.performClick();
		// No map application is installed yet, so the click only toasts.
		assertTrue(ShadowToast.showedCustomToast(list.getString(R.string.phone_no_map), R.id.message));

		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		// Installing a package under that name is enough for the next click to start the map.
		shadowOf(list.getPackageManager()).installPackage(maps);
		icon.performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals("com.google.android.maps.MapsActivity", map.getComponent().getClassName());
		// The URI carries the fix and the address "<unknow>", percent-encoded.
		assertEquals("http://ditu.google.cn/maps?hl=en&mrt=loc&q=48.8584,2.2945(%3Cunknow%3E)", map.getDataString());
	}
}
