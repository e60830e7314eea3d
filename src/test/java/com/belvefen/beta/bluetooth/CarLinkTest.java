/*
 * Drives the car link through the app's Bluetooth picker, volume overlay and home screen.
 * CarHeadUnit stands in as the car, and BtMediaService.received feeds raw frames. The state
 * checked here (btConnectState, BluetoothProfileStatus, setToGetMap, VolumeActivity.isMute) is
 * static and outlives any activity. For that reason each test begins and ends with a disconnect
 * broadcast and an idle. Several tests bring the link up with linkUp, then act through views or
 * car reports and drain the main looper before asserting.
 */
package com.belvefen.beta.bluetooth;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.home.VolumeActivity;
import com.belvefen.beta.home.baseview.VolumeView;
import com.quanevio.BtMedia.BtMediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import carunit.CarHeadUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {
	/**
	 * The address the tests treat as the car unit; the other address used below belongs to a
	 * device the app should pass over.
	 */
	private static final String CAR = "10:43:69:00:00:01";
	private Application app;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
		// The car unit and the query map are reset again after TestHost.setUp, so every value
		// asserted below comes from this test's own link.
		CarHeadUnit.reset();
		PhilipsCarDeviceInteraction.setToGetMap.clear();
		app.sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
	}

	@After
	public void tearDown() {
		// Takes the link down after each test so static connection state does not carry into the
		// next one.
		app.sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
	}

	/**
	 * Skips the picker and bonding: sets the address the connection code reads, then posts
	 * MSG_CONNECT to its handler; idling runs the connect on the main looper and lets the first
	 * replies from the car arrive.
	 */
	private static void linkUp() {
		ControlBluetoothCarConn.BtAddress = CAR;
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
	}

	@Test
	public void foundCarUnitTappedInPickerBringsTheLinkUp() {
		// Two devices are found, but only the car has a name and a created bond, and only it is
		// listed in the picker's dialog.
		BelvefenBluetoothDevicesActivity picker = TestHost.start(BelvefenBluetoothDevicesActivity.class);
		BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(car).setName("Car unit");
		shadowOf(car).setCreatedBond(true);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		TestHost.idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());

		// performItemClick with a null view still runs the list's click listener for position 0.
		list.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		// The system reports the bond the picker asked for.
		shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, car)
				.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
		// The link comes up only after this bond-state broadcast, not on the tap itself.
		TestHost.idle();

		assertTrue(HomeMainActivity2.btConnectState);
		assertEquals(BluetoothProfile.STATE_CONNECTED, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state"));
		assertEquals(CAR, ControlBluetoothCarConn.getBluetoothDeviceState().getAddress());
		// The first queries were answered.
		assertEquals(20, (int) PhilipsCarDeviceInteraction.setToGetMap.get("vloume"));
	}

	@Test
	public void volumeKnobAndMuteGoThroughTheCar() {
		linkUp();
		VolumeActivity volume = TestHost.start(VolumeActivity.class);
		VolumeView knob = (VolumeView) volume.findViewById(R.id.volumeView);
		float centre = knob.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The top of the ring is step 28 of 56: half of the car's 46.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre, centre - centre * 0.7f, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, centre, centre - centre * 0.7f, 0));
		TestHost.idle();
		// Step 28 of 56 against the car's range of 46 gives 28 × 46 / 56 = 23, which is both sent
		// to the car and stored under vloume.
		assertEquals(23, (int) CarHeadUnit.values.get(0x00));
		assertEquals(23, (int) PhilipsCarDeviceInteraction.setToGetMap.get("vloume"));

		// The car's own knob: the overlay follows once the user's touch has settled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		CarHeadUnit.report(0x00, (byte) 0, (byte) 46);
		TestHost.idle();
		// 46 is the car's top value, so the knob must move to its last step, 56.
		assertEquals(56, (int) ReflectionHelpers.getField(knob, "step"));
		// Also after a turn whose finger leaves the ring before it lifts.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 12, MotionEvent.ACTION_DOWN, centre, centre - centre * 0.7f, 0));
		// The move to y = 0 leaves the ring before the finger lifts; the report after the wait
		// must still move the knob, so this touch must count as settled too.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 14, MotionEvent.ACTION_MOVE, centre, 0, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, centre, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		CarHeadUnit.report(0x00, (byte) 0, (byte) 46);
		TestHost.idle();
		assertEquals(56, (int) ReflectionHelpers.getField(knob, "step"));

		// A down in the exact centre toggles mute instead of setting a step. The first press sends
		// 0 under 0x03 and shows the mute title. The second press sends 1 and brings back the
		// volume title.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, centre, centre, 0));
		TestHost.idle();
		assertEquals(0, (int) CarHeadUnit.values.get(0x03));
		assertEquals(app.getString(R.string.music_mute_text), ((TextView) volume.findViewById(R.id.title)).getText().toString());
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, centre, centre, 0));
		TestHost.idle();
		assertEquals(1, (int) CarHeadUnit.values.get(0x03));
		assertEquals(app.getString(R.string.music_vol_text), ((TextView) volume.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void scanEmptiesThePickersListAtOnce() {
		BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);
		shadowOf(car).setName("Car unit");
		// The car is paired before the picker starts, so its paired list opens with one row.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(java.util.Collections.singleton(car));
		PhilipsCarStudioBtDevice picker = TestHost.start(PhilipsCarStudioBtDevice.class);
		ListView list = (ListView) picker.findViewById(R.id.paired_devices);
		assertEquals(1, list.getCount());
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		picker.findViewById(R.id.button_scan).performClick();
		// No idle comes before this check, so the scan click must empty the list synchronously.
		assertEquals(0, list.getCount());
	}

	@Test
	public void carsMuteIsFollowedWithTheOverlayClosed() {
		CarHeadUnit.values.put(0x03, 0); // the car was left muted
		// The home screen is started before the link, so it must pick up the car's saved mute
		// state when the link comes up.
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		linkUp();
		assertTrue(VolumeActivity.isMute);
		ImageView state = (ImageView) home.findViewById(R.id.eq);
		// getCreatedFromResId tells which drawable resource the status image was loaded from.
		assertEquals(R.drawable.mute_state, shadowOf(state.getDrawable()).getCreatedFromResId());

		// the car's own mute key
		CarHeadUnit.report(0x03, (byte) 0, (byte) 1);
		// The car's report alone clears isMute and swaps the icon; the volume overlay is never
		// opened.
		TestHost.idle();
		assertFalse(VolumeActivity.isMute);
		assertEquals(R.drawable.vol_state, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void disconnectingFromTheHomeTileTakesTheLinkDown() {
		// The car gets a name so the disconnect message can start with it.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR)).setName("Car unit");
		linkUp();
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		GridView grid = (GridView) ((ViewFlipper) home.findViewById(R.id.viewPager)).getChildAt(0);
		// While the link is up, the tile at position 5 of the first page opens a confirmation
		// dialog, and ok confirms it.
		grid.performItemClick(grid.getChildAt(5), 5, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Dialog disconnecting = ShadowDialog.getLatestDialog();
		// The disconnect dialog shows the device name, the message and the address on three lines.
		assertEquals("Car unit\n" + app.getString(R.string.disconnect_bt_message) + "\n" + CAR,
				((TextView) disconnecting.findViewById(R.id.message)).getText().toString());
		// Idling lets the disconnect finish, which closes the dialog and clears the static link
		// state.
		TestHost.idle();
		assertFalse(disconnecting.isShowing());
		assertFalse(HomeMainActivity2.btConnectState);
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state"));
		assertNull(ControlBluetoothCarConn.getBluetoothDeviceState());
	}

	@Test
	public void receiverRecordsCarUnitA2dpAndIgnoresOtherDevices() {
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// A state of 2 (connected) from a device other than the car leaves a2dp_state at 0 and
		// saves no address.
		app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
				.putExtra(BluetoothDevice.EXTRA_DEVICE, other).putExtra(BluetoothProfile.EXTRA_STATE, 2));
		TestHost.idle();
		assertEquals(0, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state"));
		assertNull(MusicSharePre.getBluetoothAddress());

		BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CAR);
		app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
				.putExtra(BluetoothDevice.EXTRA_DEVICE, car).putExtra(BluetoothProfile.EXTRA_STATE, 2));
		// The same report from the car records state 2 and stores its address.
		TestHost.idle();
		assertEquals(2, (int) ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state"));
		assertEquals(CAR, MusicSharePre.getBluetoothAddress());
	}

	@Test
	public void frameWithWrongChecksumIsDroppedAndSplitFrameIsJoined() {
		linkUp();
		byte[] good = { 'A', 'R', 0x00, 0x05, 0x13, 0x00, 0x00, 0x11, 0x29, '\r', '\n' };
		byte[] bad = good.clone();
		// Two bytes of a copy are changed so its check fails; the frame is dropped and vloume
		// stays at the 20 that linkUp set.
		bad[8] = 0x28;
		bad[7] = 0x12;
		BtMediaService.received(bad);
		TestHost.idle();
		assertEquals(20, (int) PhilipsCarDeviceInteraction.setToGetMap.get("vloume"));

		// The good frame is split after five bytes. The first part alone changes nothing. Only
		// once the rest arrives is the joined frame applied, giving 17.
		BtMediaService.received(java.util.Arrays.copyOfRange(good, 0, 5));
		TestHost.idle();
		assertEquals(20, (int) PhilipsCarDeviceInteraction.setToGetMap.get("vloume"));
		BtMediaService.received(java.util.Arrays.copyOfRange(good, 5, good.length));
		TestHost.idle();
		assertEquals(17, (int) PhilipsCarDeviceInteraction.setToGetMap.get("vloume"));
	}
}
