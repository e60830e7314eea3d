/*
 * Opens the USB/SD player and its browsers against a fake car unit reached over a connected link.
 * It checks the frames the app sends and the texts it shows from the unit's replies. setUp clears
 * the static handlers of the three screens and the shared settings map, then posts the connect
 * message. Players are built with a type extra, 1 in most tests and 0 in the SD-card test. Track
 * texts need a two second idle for their slide animations.
 */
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
		// Each screen keeps a static handler; nulling them keeps a screen from an earlier test
		// from taking replies meant for this one.
		TestHost.setUp();
		CarHeadUnit.reset();
		PhilipsCarDeviceInteraction.setToGetMap.clear();
		USBMainActivity.subHandler = null;
		USBSearchFolderActivity.folderHandler = null;
		USBSearchFileActivity.fileHandler = null;
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
	}

	private static USBMainActivity openPlayer(int type) {
		// The "type" extra travels on to the notice screen, as the last test checks.
		Intent intent = new Intent().putExtra("type", type);
		USBMainActivity player = Robolectric.buildActivity(USBMainActivity.class, intent).setup().get();
		// The new track's texts slide in when the slide-out ends.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return player;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Compares whole frames with Arrays.equals, so a match needs the exact length as well as each
	 * byte. Each int is cut to its low 8 bits.
	 */
	private static boolean carGot(int... command) {
		byte[] bytes = new byte[command.length];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) command[i];
		}
		for (byte[] got : CarHeadUnit.received) {
			if (Arrays.equals(got, bytes)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void openingShowsTheCarsFirstTrack() {
		USBMainActivity player = openPlayer(1);
		// Opening must send this two-byte request. The first track's title, album, artist, folder,
		// number and time come from the unit's answer.
		assertTrue(carGot(0x12, 0x28));
		assertEquals("Highway", text(player, R.id.songName));
		assertEquals("Road Songs", text(player, R.id.albumName));
		assertEquals("The Drivers", text(player, R.id.artistsName));
		// Folder numbers show three digits and track numbers four.
		assertEquals("001", text(player, R.id.folder));
		assertEquals("0001", text(player, R.id.song_time));
		assertEquals("03:05", text(player, R.id.startTime2));
	}

	@Test
	public void nextShowsTheSecondTrack() {
		USBMainActivity player = openPlayer(1);
		player.findViewById(R.id.music_next).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Next asks the unit for track 2 and shows its texts after the animation delay.
		assertTrue(carGot(0x14, 0x22, 0x00, 2));
		assertEquals("Night Ride", text(player, R.id.songName));
		assertEquals("0002", text(player, R.id.song_time));
	}

	@Test
	public void repeatToggleSendsItsNextStateToTheCar() {
		USBMainActivity player = openPlayer(1);
		player.findViewById(R.id.repeat).performClick();
		TestHost.idle();
		// The repeat click sends the next state, 1, to the unit, records it under "Repeat_Shuffle"
		// in setToGetMap and shows it in a toast.
		assertTrue(carGot(0x14, 0x23, 0x00, 1));
		assertEquals(Integer.valueOf(1), PhilipsCarDeviceInteraction.setToGetMap.get("Repeat_Shuffle"));
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Repeat one", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void folderBrowserShowsTheCarsFoldersAndSteps() {
		USBMainActivity player = openPlayer(1);
		player.findViewById(R.id.browser).performClick();
		// The browser button only starts the folder screen; Robolectric records the intent without
		// building the screen, so the test builds it from that intent.
		Intent opened = shadowOf(player).getNextStartedActivity();
		USBSearchFolderActivity folders = Robolectric.buildActivity(USBSearchFolderActivity.class, opened).setup().get();
		TestHost.idle();
		// The folder screen asks the unit for folder 1 and shows its index against a total of two,
		// and next moves to the second folder.
		assertTrue(carGot(0x14, 0x27, 0x00, 1));
		assertEquals("001", text(folders, R.id.fileNumber));
		assertEquals(" / 002", text(folders, R.id.fileTotal));
		assertEquals("Rock", text(folders, R.id.search_name));
		folders.findViewById(R.id.music_next).performClick();
		TestHost.idle();
		assertEquals("002", text(folders, R.id.fileNumber));
		assertEquals("Jazz", text(folders, R.id.search_name));
	}

	@Test
	public void noticeOpensWhenTheCarHasNoSdCard() {
		// With no SD card on the unit, type 0 makes the player start the notice screen and finish
		// itself.
		CarHeadUnit.sdInserted = false;
		USBMainActivity player = openPlayer(0);
		Intent opened = shadowOf(player).getNextStartedActivity();
		assertEquals(USBNotInsertActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(player.isFinishing());
		USBNotInsertActivity notice = Robolectric.buildActivity(USBNotInsertActivity.class, opened).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(notice.getString(R.string.have_no_sdcard_info), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Cancel in the notice dialog finishes the notice screen.
		dialog.findViewById(R.id.cancel).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void auxWithoutCarShowsPhoneNotConnected() {
		// The disconnect broadcast clears the connection flag that the AUX screen reads when it
		// starts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
		assertFalse(HomeMainActivity2.btConnectState);
		AUXMainActivity aux = TestHost.start(AUXMainActivity.class);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(aux.getString(R.string.phone_not_connected),
				((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void playToPauseFollowsTheCar() {
		USBMainActivity player = openPlayer(1);
		ImageView play = (ImageView) player.findViewById(R.id.playToPause);
		// While the unit plays, the button shows the pause icon. A click sends the pause request
		// and swaps to the play icon.
		assertEquals(R.drawable.music_pause_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		TestHost.idle();
		assertTrue(carGot(0x14, 0x22, 0x00, 0));
		assertEquals(R.drawable.music_play_icon, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fileChosenInTheBrowserPlaysAndClosesIt() {
		USBMainActivity player = openPlayer(1);
		player.findViewById(R.id.browser).performClick();
		USBSearchFolderActivity folders = Robolectric.buildActivity(USBSearchFolderActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		// Opening the file browser finishes the folder browser, leaving the file browser over the
		// player.
		folders.findViewById(R.id.browser).performClick();
		USBSearchFileActivity file = Robolectric.buildActivity(USBSearchFileActivity.class,
				shadowOf(folders).getNextStartedActivity()).setup().get();
		TestHost.idle();
		assertTrue(folders.isFinishing());
		assertEquals("0001", text(file, R.id.fileNumber));
		// File numbers and totals show four digits, where folders show three.
		assertEquals(" / 0002", text(file, R.id.fileTotal));
		file.findViewById(R.id.music_next).performClick();
		TestHost.idle();
		assertEquals("Night Ride", text(file, R.id.search_name));
		// Playing the shown file finishes the file browser, and after the animation delay the
		// player shows that track.
		file.findViewById(R.id.playToPause).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(file.isFinishing());
		assertEquals("Night Ride", text(player, R.id.songName));
	}

	@Test
	public void withoutCarThePlayerGivesWayToTheNotice() {
		// Without the link the player still opens but hands over to the notice, which keeps the
		// type extra and shows phone_not_connected.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
		USBMainActivity player = openPlayer(1);
		Intent opened = shadowOf(player).getNextStartedActivity();
		assertEquals(1, opened.getIntExtra("type", 0));
		Robolectric.buildActivity(USBNotInsertActivity.class, opened).setup();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(player.getString(R.string.phone_not_connected), message.getText().toString());
	}
}
