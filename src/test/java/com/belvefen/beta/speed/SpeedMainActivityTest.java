/*
 * Drives the speed screen through GPS fixes, limit pickers and switches. It checks the pointer
 * angle, saved limits, warning sound, title-bar GPS icon and the text sent to the car. Each test
 * starts from GpsHost.setUp, which gives fresh preferences and a started GPSInfo on the test's
 * location manager, and fixes arrive one simulated second apart.
 */
package com.belvefen.beta.speed;

import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.speed.baseview.PortGalleryView;
import com.belvefen.beta.speed.baseview.SpeedGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedMainActivityTest {

	private LocationManager lm;

	@Before
	public void setUp() {
		lm = GpsHost.setUp();
	}

	/** The pointer's end angle in dial degrees: km/h 0..260 maps to -130..130. */
	private static float pointerAngle(SpeedMainActivity screen) {
		// The end angle is private in the rotation animation, so it is read by reflection from the
		// pointer's current animation.
		Animation anim = screen.findViewById(R.id.speed_pointer).getAnimation();
		return ReflectionHelpers.getField(anim, "mToDegrees");
	}

	@Test
	public void fixAt20MetresPerSecondShows72Kmh() {
		// Type 1 is km/h here, since the later switch to type 0 gives mph.
		MusicSharePre.saveSpeedLimitType(1);
		SpeedMainActivity screen = TestHost.start(SpeedMainActivity.class);
		GpsHost.fix(lm, 48.85, 2.35, 20f);
		// 20 m/s is 20 × 3.6 = 72 km/h. At one degree per km/h starting from -130, the pointer
		// ends at 72 − 130 = −58.
		assertEquals(72 - 130, pointerAngle(screen), 0.01);
	}

	@Test
	public void limitChosenInPickerIsSavedAndSwitchesUnits() {
		SpeedMainActivity screen = TestHost.start(SpeedMainActivity.class); // km/h at first
		SpeedGallery gallery = (SpeedGallery) screen.findViewById(R.id.gallery);
		// Gallery items go in 20 km/h steps, so item 4 saves 80.
		gallery.setSelection(4);
		TestHost.idle();
		assertEquals(80, MusicSharePre.getKMSpeedLimit());
		assertEquals("80\nkm/h", ((Button) gallery.getSelectedView()).getText().toString());

		// The unit switch saves type 0 and relabels the same item in mph, 40 here. After the next
		// fix GPSInfo holds both the type and the mph limit.
		screen.findViewById(R.id.speedTypeImg).performClick();
		TestHost.idle();
		assertEquals(0, MusicSharePre.getSpeedLimitType());
		assertEquals("40\nmph", ((Button) gallery.getSelectedView()).getText().toString());
		GpsHost.fix(lm, 48.85, 2.35, 0f);
		assertEquals(0, GPSInfo.speedLimitType);
		assertEquals(40, GPSInfo.mphSpeedLimit);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeWheelTapAndDragPickTheLimit() {
		// Landscape shows the vertical wheel, and child 3 is the row just below the middle one.
		SpeedMainActivity screen = TestHost.start(SpeedMainActivity.class); // 120 km/h, item 6 in the middle
		PortGalleryView wheel = (PortGalleryView) screen.findViewById(R.id.portGallery);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		View below = wheel.getChildAt(3);
		// A tap just inside the row below moves the wheel one step, from item 6 to 7, which is 140
		// km/h.
		touch(wheel, MotionEvent.ACTION_DOWN, below.getTop() + 1);
		touch(wheel, MotionEvent.ACTION_UP, below.getTop() + 1);
		assertEquals(7, wheel.getCurrentItem());
		assertEquals(140, MusicSharePre.getKMSpeedLimit());

		// The drag goes up by one row plus 21 px over two moves, just over one row, so the wheel
		// settles one step on at item 8, 160 km/h.
		int row = below.getHeight();
		touch(wheel, MotionEvent.ACTION_DOWN, 3 * row);
		touch(wheel, MotionEvent.ACTION_MOVE, 3 * row - 20);
		touch(wheel, MotionEvent.ACTION_MOVE, 2 * row - 21);
		touch(wheel, MotionEvent.ACTION_UP, 2 * row - 21);
		assertEquals(8, wheel.getCurrentItem());
		assertEquals(160, MusicSharePre.getKMSpeedLimit());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void limitButtonsShow17spTextOnADenseScreen() {
		SpeedMainActivity screen = TestHost.start(SpeedMainActivity.class);
		Button picked = (Button) ((SpeedGallery) screen.findViewById(R.id.gallery)).getSelectedView();
		// xhdpi has 2 px per sp at the default font scale, so 17 sp is 34 px.
		assertEquals(17 * 2, picked.getTextSize(), 0.01); // xhdpi: 2 px a sp

		// +land adds landscape to the current xhdpi qualifiers, so the wheel's buttons are checked
		// at the same density.
		RuntimeEnvironment.setQualifiers("+land");
		PortGalleryView wheel = (PortGalleryView) TestHost.start(SpeedMainActivity.class).findViewById(R.id.portGallery);
		assertEquals(17 * 2, ((Button) wheel.getChildAt(2)).getTextSize(), 0.01);
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are both 0 and x is fixed at 10, so only the action and y
		// change between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
		TestHost.idle();
	}

	@Test
	public void speedOverTheLimitWithAlertOnPlaysWarning() {
		SpeedMainActivity screen = TestHost.start(SpeedMainActivity.class);
		((SpeedGallery) screen.findViewById(R.id.gallery)).setSelection(3); // 60 km/h
		// Turning the alert on shows the alert_on toast first. A fix at 20 m/s, which is 72 km/h,
		// is then above the 60 km/h limit.
		screen.findViewById(R.id.speed_alert_on).performClick();
		TestHost.idle();
		assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.alert_on), R.id.message));

		GpsHost.fix(lm, 48.85, 2.35, 20f); // 72 km/h
		// The shared player must be loaded with the speed warning resource and be playing.
		ShadowMediaPlayer player = shadowOf(GPSTools.mediaPlayer);
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("android.resource://com.belvefen.beta/" + R.raw.speed_warning)), player.getDataSource());
		assertTrue(GPSTools.mediaPlayer.isPlaying());
	}

	@Test
	public void gpsSwitchedOffAndOnShowsInTheTitleBarAtOnce() {
		ImageView speed = (ImageView) TestHost.start(SpeedMainActivity.class).findViewById(R.id.speed);
		// Each provider change is checked right after idling with no fix, so the icon follows the
		// provider state itself.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TestHost.idle();
		assertEquals(R.drawable.speed_c_state, shadowOf(speed.getDrawable()).getCreatedFromResId()); // GPS off
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TestHost.idle();
		assertEquals(R.drawable.speed_on_state, shadowOf(speed.getDrawable()).getCreatedFromResId()); // on, no fix
	}

	@Test
	public void withoutFixTellsTheCarAndShowsSaveLocationFail() {
		// The link comes up before the screen opens so the text sent at start reaches the car
		// unit. Without a fix the screen shows saveLocationFail and sends the same text to the
		// car.
		GpsHost.linkUp();
		SpeedMainActivity screen = TestHost.start(SpeedMainActivity.class);
		assertTrue(ShadowToast.showedCustomToast(screen.getString(R.string.saveLocationFail), R.id.message));
		assertTrue(GpsHost.carWasTold(screen.getString(R.string.saveLocationFail)));
	}
}
