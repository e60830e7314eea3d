/*
 * Robolectric tests of the radio screen, with the car played by CarHeadUnit. Its fields set what
 * the car reports (band, per-band frequency, RDS, presets), and its received list holds each byte
 * frame sent to it. setUp resets the head unit, the stored radio settings and the static preset
 * lists, then posts a connect message so every test starts connected. open starts the screen and
 * advances 1300 ms of looper time so the startup exchange finishes, then clears received so later
 * checks see only frames the test caused. Seek, auto-store and PTY results arrive after
 * CarHeadUnit.RADIO_BUSY_MS, so tests check the interim text first, then advance that long and
 * check the outcome.
 */
package com.belvefen.beta.radio;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.db.MusicSharePre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import carunit.CarHeadUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio screen driven as a user drives it, with the car stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class RadioMainActivityTest {
	/**
	 * Set by open, or directly by tests that start the screen themselves.
	 */
	private RadioMainActivity radio;

	@Before
	public void setUp() {
		TestHost.setUp();
		CarHeadUnit.reset();
		PhilipsCarDeviceInteraction.setToGetMap.clear();
		PhilipsCarDeviceInteraction.setToGetMapRadioList.clear();
		// Fresh static lists of 18 FM and 12 AM entries, so presets from an earlier test do not
		// show up in this one.
		RadioMainActivity.mRadioFmList = new String[18];
		RadioMainActivity.mRadioAmList = new String[12];
		RadioMainActivity.getCurrent = true;
		// Band 0 is FM1 (the band test moves it to 1, FM2), and "87.50" is the stored station the
		// screen shows before the car answers.
		MusicSharePre.saveRadioBand(0);
		MusicSharePre.saveRadioRadioCurrent("87.50");
		MusicSharePre.saveRadioRDS(false);
		MusicSharePre.saveRadioAF(false);
		MusicSharePre.saveRadioArea(0);
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		// Sets the address and posts the connect message, so the screen talks to the head unit
		// from its first frame onward.
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
	}

	/** Opens the screen and lets the resend loop get the car's band (200 ms) and station (1 s later). */
	private void open() {
		radio = TestHost.start(RadioMainActivity.class);
		// 1300 ms covers the 200 ms band request plus the station request one second later, with
		// margin.
		waitFor(1300);
		CarHeadUnit.received.clear();
	}

	private static void waitFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		TestHost.idle();
	}

	private String frequency() {
		return ((TextView) radio.findViewById(R.id.mRadioNumberText)).getText().toString();
	}

	/** The label of preset tile i (0..5). */
	private String preset(int i) {
		int[] ids = { R.id.preset_one, R.id.preset_two, R.id.preset_three, R.id.preset_four, R.id.preset_five, R.id.preset_six };
		// The tile's label lives in its private field "text", so it is read by reflection.
		return ReflectionHelpers.getField(radio.findViewById(ids[i]), "text");
	}

	/** Shows the setting pad (range, band, auto-store, AF, TA, PTY). */
	private void settings() {
		click(R.id.radio_setting_mode);
	}

	/** The on/off icon a setting tile draws. */
	private int stateIcon(int id) {
		// Reads the tile's "state" bitmap and returns the drawable resource it was decoded from.
		return shadowOf((Bitmap) ReflectionHelpers.getField(radio.findViewById(id), "state")).getCreatedFromResId();
	}

	private boolean sent(int id) {
		for (byte[] c : CarHeadUnit.received) {
			// Byte 1 of a frame is compared as unsigned against the command id, so ids such as
			// 0x1E match whatever the byte's sign.
			if ((c[1] & 0xff) == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void openingShowsStoredStationThenAsksTheCar() {
		// The car reports band 1 at 9480. The screen first shows the stored "87.50", and after the
		// exchange it shows 9480 hundredths as "94.80", with the band stored as 1 and the FM2
		// image.
		CarHeadUnit.radioBand = 1;
		CarHeadUnit.radioFreq[1] = 9480;
		radio = TestHost.start(RadioMainActivity.class);
		assertEquals("87.50", frequency());

		waitFor(1300);
		assertEquals(1, MusicSharePre.getRadioBand());
		assertEquals("94.80", frequency());
		assertEquals(R.drawable.radio_fm2_bg, shadowOf(((ImageView) radio.findViewById(R.id.radio_mode)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void areaChosenInSettingsStandsAgainstTheCarsBandReport() {
		// The stored area 7 is not overwritten by the car's band report during open, and
		// progress2's max of 17 is checked under that area.
		MusicSharePre.saveRadioArea(7);
		open();
		assertEquals(7, MusicSharePre.getRadioArea());
		assertEquals(17, ((android.widget.SeekBar) radio.findViewById(R.id.progress2)).getMax());
	}

	@Test
	public void bandButtonMovesFm1ToFm2() {
		open();
		click(R.id.radio_mode);

		assertEquals(1, CarHeadUnit.radioBand);
		assertEquals(1, MusicSharePre.getRadioBand());
		assertEquals(R.drawable.radio_fm2_bg, shadowOf(((ImageView) radio.findViewById(R.id.radio_mode)).getDrawable()).getCreatedFromResId());
		assertEquals("MHz", ((TextView) radio.findViewById(R.id.radioMhz)).getText().toString());
	}

	@Test
	public void seekUpShowsAHigherFrequency() {
		open();
		// Until the car answers, the frequency field shows the seek text. One seek up from 87.50
		// lands on 87.60.
		click(R.id.radio_next);
		assertEquals(radio.getString(R.string.auto_seek_add), frequency());

		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		assertEquals("87.60", frequency());
		assertEquals(View.GONE, radio.findViewById(R.id.seekProgressBar).getVisibility());
	}

	@Test
	public void storedPresetRecallsItsFrequency() {
		open();
		click(R.id.radio_next);
		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		// The long press stores the current 87.60 in tile two. The next seek goes on to 89.30, and
		// tapping tile two tunes back to 87.60 and saves preset number 2.
		radio.findViewById(R.id.preset_two).performLongClick();
		waitFor(300);
		assertEquals("87.60", preset(1));
		click(R.id.radio_next);
		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		assertEquals("89.30", frequency());

		click(R.id.preset_two);
		assertEquals("87.60", frequency());
		assertEquals(2, MusicSharePre.getRadioRadioP());
	}

	@Test
	public void rdsNameRelabelsTheStoredPreset() {
		MusicSharePre.saveRadioRDS(true);
		CarHeadUnit.radioRds = true;
		open();
		click(R.id.radio_next);
		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		radio.findViewById(R.id.preset_one).performLongClick();
		waitFor(300);
		// With RDS on at both ends, the station name replaces the frequency as the stored preset's
		// label.
		assertEquals("NEWS 1", ((TextView) radio.findViewById(R.id.mRadioRDSText)).getText().toString());
		assertEquals("NEWS 1", preset(0));
	}

	@Test
	public void resendLoopWithoutTheScreenSendsTheRawForm() {
		// Running the resend loop with no screen instance stores the car's band 3 and the AM
		// frequency as a whole-number string, "531".
		ReflectionHelpers.setStaticField(RadioMainActivity.class, "mActivity", null);
		CarHeadUnit.radioBand = 3;
		RadioMainActivity.mRadioHandlerFmToAm.post(RadioMainActivity.mRunnable);
		waitFor(1100);
		assertEquals(3, MusicSharePre.getRadioBand());
		assertEquals("531", MusicSharePre.getRadioRadioCurrent());
	}

	@Test
	public void autoStoreFillsThePresetLabels() {
		open();
		// Before auto-store, every tile shows the radio_preset placeholder. Afterwards the tiles
		// run from 87.60 to 106.50, and the full FM list of 18 entries is stored.
		assertEquals(radio.getString(R.string.radio_preset), preset(0));
		settings();
		click(R.id.setting_three);
		assertEquals(radio.getString(R.string.radio_auto_store), frequency());

		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		assertEquals("87.60", preset(0));
		assertEquals("106.50", preset(5));
		assertEquals(18, PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList").length);
		assertEquals(View.GONE, radio.findViewById(R.id.seekProgressBar).getVisibility());
	}

	@Test
	public void backCancelsAutoStore() {
		open();
		settings();
		click(R.id.setting_three);
		// Back goes through onKeyDown directly. Once the busy time has passed, the car's first
		// preset is still 8750 and no FM list has been stored.
		radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestHost.idle();
		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		assertEquals(8750, CarHeadUnit.radioPresets[0][0]);
		assertEquals(null, PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList"));
	}

	@Test
	public void afTogglesOnAndOff() {
		open();
		settings();
		// Turning AF on also turns RDS on in the stored settings, and the car's AF flag follows
		// both ways.
		click(R.id.setting_four);
		waitFor(50);
		assertTrue(MusicSharePre.getRadioRDS());
		assertTrue(MusicSharePre.getRadioAF());
		assertTrue(CarHeadUnit.radioAf);
		assertEquals(R.drawable.belvefen_on, stateIcon(R.id.setting_four));

		click(R.id.setting_four);
		assertFalse(MusicSharePre.getRadioAF());
		assertFalse(CarHeadUnit.radioAf);
		assertEquals(R.drawable.belvefen_off, stateIcon(R.id.setting_four));
	}

	@Test
	public void rangeTogglesOnAndOff() {
		open();
		settings();
		click(R.id.setting_one);
		assertTrue(MusicSharePre.getRadioRange());
		assertEquals(R.drawable.belvefen_on, stateIcon(R.id.setting_one));

		// A second tap turns range off again.
		click(R.id.setting_one);
		assertFalse(MusicSharePre.getRadioRange());
	}

	@Test
	public void ptySearchWithNoStationShowsNotFound() {
		open();
		settings();
		click(R.id.setting_six);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		list.performItemClick(null, 2, 2); // Information, PTY 3: no station on air has it
		dialog.findViewById(R.id.ok).performClick();
		TestHost.idle();
		// The PTY search first shows pty_search, and once the busy time has passed it shows
		// pty_no_found.
		assertEquals(radio.getString(R.string.pty_search), frequency());

		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		assertEquals(radio.getString(R.string.pty_no_found), frequency());
	}

	@Test
	public void ptyDialogPreselectsAndSendsTheStoredLastPty() {
		open();
		settings();
		// A stored value of 29 checks list position 28. OK then sends a frame with 0x1C in byte 1
		// and 29 in byte 3.
		PhilipsCarDeviceInteraction.setToGetMap.put("ptyListItem", 29);
		click(R.id.setting_six);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(28, ((ListView) dialog.findViewById(R.id.list)).getCheckedItemPosition());

		dialog.findViewById(R.id.ok).performClick();
		TestHost.idle();
		byte[] last = CarHeadUnit.received.get(CarHeadUnit.received.size() - 1);
		assertEquals(0x1C, last[1]);
		assertEquals(29, last[3]);
	}

	@Test
	public void afIsInertWhenTheCarReportsRdsUnusable() {
		// When the car reports RDS as unusable, tapping AF sends neither 0x18 nor 0x19 frames and
		// leaves AF off in the stored settings.
		CarHeadUnit.radioRdsUsable = false;
		open();
		settings();
		click(R.id.setting_four);
		waitFor(50);
		assertFalse(sent(0x18) || sent(0x19));
		assertFalse(MusicSharePre.getRadioAF());
	}

	@Test
	public void backCancelsASeek() {
		open();
		click(R.id.radio_next);
		// Back during a seek leaves the car at 8750 and the stored station at "87.50".
		radio.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestHost.idle();
		waitFor(CarHeadUnit.RADIO_BUSY_MS);
		assertEquals(8750, CarHeadUnit.radioFreq[0]);
		assertEquals("87.50", MusicSharePre.getRadioRadioCurrent());
	}

	@Test
	public void longPressStepsAndTheFrequencyFollows() {
		open();
		radio.findViewById(R.id.radio_next).performLongClick();
		// The wait allows a one-second lead plus two 80 ms steps. Within that time 0x1E frames go
		// out, and the shown frequency equals the stored one above 87.50.
		waitFor(1000 + 2 * 80);
		assertTrue(sent(0x1E));
		assertEquals(MusicSharePre.getRadioRadioCurrent(), frequency());
		assertTrue(Float.parseFloat(frequency()) > 87.5f);
	}

	@Test
	public void longPressStopsWhenTheTouchIsCancelledOrTheScreenCloses() {
		open();
		View next = radio.findViewById(R.id.radio_next);
		next.performLongClick();
		waitFor(1000 + 2 * 80);
		long t = SystemClock.uptimeMillis();
		// A cancelled touch stops the stepping: no 0x1E frame follows within 500 ms. The second
		// half shows that pausing, stopping and destroying a separate screen also stops it.
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		CarHeadUnit.received.clear();
		waitFor(500);
		assertFalse(sent(0x1E));

		ActivityController<RadioMainActivity> closing = Robolectric.buildActivity(RadioMainActivity.class).setup();
		waitFor(1300);
		closing.get().findViewById(R.id.radio_next).performLongClick();
		waitFor(1000 + 2 * 80);
		closing.pause().stop().destroy();
		CarHeadUnit.received.clear();
		waitFor(500);
		assertFalse(sent(0x1E));
	}

	@Test
	public void combinedListShowsThePresetsOfTheCurrentAmBank() {
		// On AM band 3, an FM list broadcast leaves the tiles on the placeholder. The AM list
		// broadcast fills them from am[0] "531" to am[5] "576", that is 531 + 9 × 5.
		CarHeadUnit.radioBand = 3;
		open();
		String[] fm = new String[18];
		for (int i = 0; i < fm.length; i++) {
			fm[i] = (88 + i) + ".00";
		}
		PhilipsCarDeviceInteraction.setToGetMapRadioList.put("RadioFmList", fm);
		radio.sendBroadcast(new Intent("com.philips.sound.RADIO_LIST_FM").putExtra("radioListFm", fm));
		TestHost.idle();
		assertEquals(radio.getString(R.string.radio_preset), preset(0));

		String[] am = new String[12];
		for (int i = 0; i < am.length; i++) {
			am[i] = String.valueOf(531 + 9 * i);
		}
		PhilipsCarDeviceInteraction.setToGetMapRadioList.put("RadioAmList", am);
		radio.sendBroadcast(new Intent("com.philips.sound.RADIO_LIST"));
		TestHost.idle();
		assertEquals("531", preset(0));
		assertEquals("576", preset(5));
	}

	@Test
	public void tapOnTheFrequencyMutes() {
		open();
		// After the tap on the frequency view, the head unit holds 0 under key 0x03.
		click(R.id.radioInfoView);
		assertEquals(0, (int) CarHeadUnit.values.get(0x03));
	}
}
