package com.belvefen.beta.usb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.home.HomeMainActivity2;
import com.quanevio.BtMedia.BtMediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import carunit.CarHeadUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car unit's USB/SD player, its browsers and notices, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class USBTest {

	@Before
	public void setUp() {
		TestHost.setUp();
		CarHeadUnit.reset();
		PhilipsCarDeviceInteraction.setToGetMap.clear();
		USBMainActivity.subHandler = null;
		USBSearchFolderActivity.folderHandler = null;
		USBSearchFileActivity.fileHandler = null;
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		ControlBluetoothCarConn.mHandler.obtainMessage(8).sendToTarget();
		TestHost.idle();
	}

	private static USBMainActivity openPlayer(int type) {
		Intent intent = new Intent().putExtra("type", type);
		USBMainActivity a = Robolectric.buildActivity(USBMainActivity.class, intent).setup().get();
		// The new track's texts slide in when the slide-out ends.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean carGot(int... command) {
		byte[] b = new byte[command.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) command[i];
		}
		for (byte[] got : CarHeadUnit.received) {
			if (Arrays.equals(got, b)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void openingShowsTheCarsFirstTrack() {
		USBMainActivity a = openPlayer(1);
		assertTrue(carGot(0x12, 0x28));
		assertEquals("Highway", text(a, R.id.songName));
		assertEquals("Road Songs", text(a, R.id.albumName));
		assertEquals("The Drivers", text(a, R.id.artistsName));
		assertEquals("001", text(a, R.id.folder));
		assertEquals("0001", text(a, R.id.song_time));
		assertEquals("03:05", text(a, R.id.startTime2));
	}

	@Test
	public void nextShowsTheSecondTrack() {
		USBMainActivity a = openPlayer(1);
		a.findViewById(R.id.music_next).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(carGot(0x14, 0x22, 0x00, 2));
		assertEquals("Night Ride", text(a, R.id.songName));
		assertEquals("0002", text(a, R.id.song_time));
	}

	@Test
	public void repeatToggleSendsItsNextStateToTheCar() {
		USBMainActivity a = openPlayer(1);
		a.findViewById(R.id.repeat).performClick();
		TestHost.idle();
		assertTrue(carGot(0x14, 0x23, 0x00, 1));
		assertEquals(Integer.valueOf(1), PhilipsCarDeviceInteraction.setToGetMap.get("Repeat_Shuffle"));
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Repeat one", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void folderBrowserShowsTheCarsFoldersAndSteps() {
		USBMainActivity a = openPlayer(1);
		a.findViewById(R.id.browser).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		USBSearchFolderActivity f = Robolectric.buildActivity(USBSearchFolderActivity.class, opened).setup().get();
		TestHost.idle();
		assertTrue(carGot(0x14, 0x27, 0x00, 1));
		assertEquals("001", text(f, R.id.fileNumber));
		assertEquals(" / 002", text(f, R.id.fileTotal));
		assertEquals("Rock", text(f, R.id.search_name));
		f.findViewById(R.id.music_next).performClick();
		TestHost.idle();
		assertEquals("002", text(f, R.id.fileNumber));
		assertEquals("Jazz", text(f, R.id.search_name));
	}

	@Test
	public void noticeOpensWhenTheCarHasNoSdCard() {
		CarHeadUnit.sdInserted = false;
		USBMainActivity a = openPlayer(0);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(USBNotInsertActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(a.isFinishing());
		USBNotInsertActivity n = Robolectric.buildActivity(USBNotInsertActivity.class, opened).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(n.getString(R.string.have_no_sdcard_info), ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		assertTrue(n.isFinishing());
	}

	@Test
	public void auxWithoutCarShowsPhoneNotConnected() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
		assertFalse(HomeMainActivity2.btConnectState);
		AUXMainActivity a = TestHost.start(AUXMainActivity.class);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(a.getString(R.string.phone_not_connected),
				((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void playToPauseFollowsTheCar() {
		USBMainActivity a = openPlayer(1);
		ImageView play = (ImageView) a.findViewById(R.id.playToPause);
		assertEquals(R.drawable.music_pause_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		TestHost.idle();
		assertTrue(carGot(0x14, 0x22, 0x00, 0));
		assertEquals(R.drawable.music_play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fileChosenInTheBrowserPlaysAndClosesIt() {
		USBMainActivity a = openPlayer(1);
		a.findViewById(R.id.browser).performClick();
		USBSearchFolderActivity f = Robolectric.buildActivity(USBSearchFolderActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		f.findViewById(R.id.browser).performClick();
		USBSearchFileActivity file = Robolectric.buildActivity(USBSearchFileActivity.class,
				shadowOf(f).getNextStartedActivity()).setup().get();
		TestHost.idle();
		assertTrue(f.isFinishing());
		assertEquals("0001", text(file, R.id.fileNumber));
		assertEquals(" / 0002", text(file, R.id.fileTotal));
		file.findViewById(R.id.music_next).performClick();
		TestHost.idle();
		assertEquals("Night Ride", text(file, R.id.search_name));
		file.findViewById(R.id.playToPause).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(file.isFinishing());
		assertEquals("Night Ride", text(a, R.id.songName));
	}

	@Test
	public void withoutCarThePlayerGivesWayToTheNotice() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
		USBMainActivity a = openPlayer(1);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(1, opened.getIntExtra("type", 0));
		Robolectric.buildActivity(USBNotInsertActivity.class, opened).setup();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(a.getString(R.string.phone_not_connected), message.getText().toString());
	}
}
