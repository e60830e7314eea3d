/*
 * Drives the settings screen under Robolectric by tapping its list rows and dialog items. It then
 * checks the saved preferences, window flags, wake lock, stored wallpaper and frames sent to the
 * fake car unit. Each test starts from setUp, which resets static app state and opens a fresh
 * screen. Helpers read rows back through the adapter, so assertions see what the list would draw
 * now. Most helpers end with TestHost.idle, so posted work has run before the next assertion.
 */
package com.belvefen.beta.settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.bluetooth.PhilipsCarStudioBtDevice;
import com.belvefen.beta.camera.CameraMainActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.HomeMainActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import carunit.CarHeadUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

	/**
	 * Kept so tests can drive the lifecycle (pause, stop, restart) of the screen that open()
	 * built.
	 */
	private ActivityController<SettingsMainActivity> controller;
	private SettingsMainActivity activity;
	private ListView list;

	/**
	 * Static fields and preferences outlive a single test in the same JVM, so every setting and
	 * connection flag is reset before the screen opens. Otherwise a switch left on by one test
	 * would flip the meaning of a tap in the next.
	 */
	@Before
	public void setUp() {
		TestHost.setUp();
		// the database write of a wallpaper runs at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MusicSharePre.saveSettingSound(false);
		MusicSharePre.saveSettingFullScreen(false);
		MusicSharePre.saveSettingAlwaysOn(false);
		MusicSharePre.saveRadioRDS(false);
		// Nulling the player and wake lock lets a test tell a newly created one from one left
		// behind.
		BelvefenApp.mp = null;
		BelvefenApp.wakeLock = null;
		ControlBluetoothCarConn.btStatus = false;
		ControlBluetoothCarConn.BtAddress = null;
		HomeMainActivity2.btConnectState = false;
		CarHeadUnit.reset();
		open();
	}

	/**
	 * Rebuilds the activity through create, start and resume, and tests call it again after
	 * changing saved state to see how a new screen reads it. The list field is refreshed along
	 * with the activity because the old list belongs to the previous screen.
	 */
	private void open() {
		controller = Robolectric.buildActivity(SettingsMainActivity.class).setup();
		TestHost.idle();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.settings_list);
	}

	private void tap(int position) {
		// Passes the row view itself, so the click listener sees the same view a real tap would
		// give it. The idle lets any dialog, toast or handler work finish.
		list.performItemClick(row(position), position, 0);
		TestHost.idle();
	}

	/** The row as the list shows it now. */
	private View row(int position) {
		// A null convertView makes the adapter inflate a new row, so checks reflect current data
		// rather than a recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	private boolean switchOn(int position) {
		return ((RadioButton) row(position).findViewById(R.id.settings_item_status_radio)).isChecked();
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/** Taps item of the dialog the last row tap opened. */
	private MAlertDialog choose(int item) {
		// The dialog is returned so a caller can check it closed itself after the pick.
		MAlertDialog dialog = (MAlertDialog) ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.list);
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		TestHost.idle();
		return dialog;
	}

	/**
	 * Connects as the app does: it sets the unit address, then sends MSG_CONNECT through the
	 * connection handler, and the idle delivers that message before the test goes on.
	 */
	private void linkUp() {
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
	}

	@Test
	public void soundRowTurnsClickSoundOffSoTitleBarClicksAreSilent() {
		MusicSharePre.saveSettingSound(true);
		open();
		// With click sound saved as on, a title-bar click creates and starts the click player,
		// which shows the sound is live before row 1 turns it off.
		activity.findViewById(R.id.speed).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(BelvefenApp.mp).getState());

		tap(1);
		assertFalse(MusicSharePre.getSettingSound());
		assertFalse(switchOn(1));

		// Once the player is cleared, any click that plays a sound would create a new one, so a
		// null after the second click shows nothing was played.
		BelvefenApp.mp = null;
		activity.findViewById(R.id.speed).performClick();
		assertNull(BelvefenApp.mp);
	}

	@Test
	public void fullScreenRowSetsWindowFlag() {
		tap(9);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(switchOn(9));
	}

	@Test
	public void brightnessLevelIsSaved() throws Exception {
		tap(8);
		MAlertDialog dialog = choose(3);
		assertFalse(dialog.isShowing());
		// Dialog item 3 gives a system brightness of 202 out of 255. The window gets the same
		// level as a fraction, 202 / 255 ≈ 0.79, hence the tolerance.
		assertEquals(202, Settings.System.getInt(activity.getContentResolver(), "screen_brightness"));
		assertEquals(202f / 255f, activity.getWindow().getAttributes().screenBrightness, 0.01f);

		// Reopening the dialog shows the saved level is read back as the checked item.
		tap(8);
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(3, items.getCheckedItemPosition());
	}

	/** Picks a red picture through the wallpaper row. */
	private void pickRedWallpaper() throws Exception {
		// A 60 by 40 opaque red PNG is written to the cache dir so the picker result can point at
		// a real file.
		File file = new File(activity.getCacheDir(), "picked.png");
		Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Row 7 opens a choice dialog whose item 1 launches a content picker. The test answers
		// that request with the file's URI as if the user had picked it.
		tap(7);
		choose(1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		TestHost.idle();
	}

	/**
	 * The picked picture must come back scaled to the portrait screen size, screenMin wide and
	 * screenMax high, whatever its own 60 by 40 size. The middle pixel is checked against a margin
	 * rather than exact red.
	 */
	private static void assertRedScreenSized(Drawable bg) {
		Bitmap shown = ((BitmapDrawable) bg).getBitmap();
		assertEquals(BelvefenApp.screenMin, shown.getWidth());
		assertEquals(BelvefenApp.screenMax, shown.getHeight());
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(middle) > 240 && Color.green(middle) < 16);
	}

	@Test
	public void pickedWallpaperIsBackgroundAfterRestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		pickRedWallpaper();
		// The picture is stored in the database under the portrait key before any restart.
		assertNotNull(DBOperation.getDefineBG(app).getAsByteArray(DBOperation.PORT_BG));

		// setDefaultBG and onCreate replay app start, so the new screen's background must come
		// from the stored bytes rather than from anything the earlier screen held.
		BelvefenApp.setDefaultBG(app);
		app.onCreate();
		open();
		assertRedScreenSized(activity.findViewById(R.id.root).getBackground());
	}

	@Test
	public void pickedWallpaperShowsOnHomeWhenItIsBackInFront() throws Exception {
		ActivityController<HomeMainActivity2> home = Robolectric.buildActivity(HomeMainActivity2.class).setup();
		// Home is stopped while the wallpaper changes, so the check below shows it reloads the
		// background when brought back to front.
		home.pause().stop();
		pickRedWallpaper();
		home.restart().start().resume();
		assertRedScreenSized(home.get().findViewById(R.id.body).getBackground());
	}

	@Test
	public void cameraRowOpensCameraList() {
		tap(5);
		assertEquals(CameraMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rdsRowIsSavedAndSentToCar() {
		// The link must be up so the setting is also sent to the car unit.
		linkUp();
		tap(4);
		assertTrue(MusicSharePre.getRadioRDS());
		assertTrue(switchOn(4));
		// Only the first four bytes of the newest frame are compared, so anything the frame
		// carries after them does not matter.
		byte[] last = CarHeadUnit.received.get(CarHeadUnit.received.size() - 1);
		assertArrayEquals(new byte[] { 0x14, 0x18, 0x00, 0x01 }, Arrays.copyOf(last, 4));
	}

	@Test
	public void alwaysOnRowHoldsScreenLockUntilTappedAgain() {
		tap(6);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A restart: the lock went with the process, and the saved state takes it again.
		BelvefenApp.wakeLock.release();
		BelvefenApp.wakeLock = null;
		RuntimeEnvironment.getApplication().onCreate();
		open();
		// The new app start takes a fresh lock because the saved always-on state is still true.
		assertTrue(BelvefenApp.wakeLock.isHeld());
		tap(6);
		// The latest lock is the one taken at restart, so this shows the second tap releases that
		// one and saves the state as off.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(MusicSharePre.getSettingAlwaysOn());
	}

	@Test
	public void areaChosenIsSavedWithRadioValues() {
		// Row 3 opens the area dialog, and picking item 7 must save 7 as the radio area.
		tap(3);
		choose(7);
		assertEquals(7, MusicSharePre.getRadioArea());
	}

	@Test
	public void infoRowsShowVersionsAndUnitLink() {
		// Row 13 opens the device picker screen.
		tap(13);
		assertEquals(PhilipsCarStudioBtDevice.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the picker links the unit; back from it, the rows show that link
		controller.pause().stop();
		linkUp();
		controller.restart().start().resume();
		// With the link up the list has 16 rows, and the adapter item at 15 is a Boolean false.
		assertEquals(16, list.getCount());
		assertEquals(false, list.getAdapter().getItem(15));
		// Rows 10 and 12 show 1.0, row 11 the platform release, row 13 the address linkUp set and
		// row 14 an SPP tick under the settings_bt2 title.
		assertEquals("1.0", text(10, R.id.settings_item_text_content));
		assertEquals(android.os.Build.VERSION.RELEASE, text(11, R.id.settings_item_text_content));
		assertEquals("1.0", text(12, R.id.settings_item_text_content));
		assertEquals("10:43:69:00:00:01", text(13, R.id.settings_item_text_content));
		assertTrue(text(14, R.id.settings_item_text_content).contains("SPP √"));
		assertEquals(activity.getString(R.string.settings_bt2), text(14, R.id.settings_item_text));
	}
}
