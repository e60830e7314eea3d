/*
 * Checks the sound settings screen, a MusicEQRootActivity hosting one child activity per tab,
 * against CarHeadUnit. CarHeadUnit's values map holds what the app last set per key, and its
 * report and press methods act for the car. Each test resets CarHeadUnit and setToGetMap and
 * connects through ControlBluetoothCarConn's handler. It then opens the root with a tab extra and
 * reaches a child page through the root's LocalActivityManager. Changes go both ways: clicks and
 * touches must reach values and setToGetMap, and car reports must reach labels and highlights,
 * each only after idling. The last tests build the animation and toggle views directly and watch
 * their drawing threads.
 */
package com.belvefen.beta.eq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.music.activity.MusicCarSeatActivity;
import com.belvefen.beta.music.activity.MusicEQActivity;
import com.belvefen.beta.music.activity.MusicEQRootActivity;
import com.belvefen.beta.music.activity.MusicToneActivity;
import com.belvefen.beta.music.activity.MusicXBassActivity;
import com.belvefen.beta.music.baseview.AbsBaseView;
import com.belvefen.beta.music.baseview.AbsBaseView2;
import com.belvefen.beta.music.baseview.SubwView;
import com.belvefen.beta.music.baseview.SubwView2;
import com.belvefen.beta.music.baseview.ToggleView;
import com.belvefen.beta.music.baseview.XBassView;
import com.belvefen.beta.music.baseview.XBassView2;
import com.belvefen.beta.music.baseview.ZoneView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import carunit.CarHeadUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sound settings opened from the volume overlay, with the car connected. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
	/**
	 * Kept so tearDown can take the root through pause, stop and destroy; a test that destroys it
	 * itself sets this to null.
	 */
	private ActivityController<MusicEQRootActivity> controller;
	private MusicEQRootActivity root;

	@Before
	public void setUp() {
		TestHost.setUp();
		CarHeadUnit.reset();
		// setToGetMap is static, so entries from earlier tests are cleared.
		PhilipsCarDeviceInteraction.setToGetMap.clear();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void connect() {
		// The address is set before MSG_CONNECT is handled; idling then runs the handler.
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
	}

	/** Opens the screen as the volume overlay's icon does. */
	private void open(int tab) {
		// Tab numbers as the tests use them: 1 equalizer, 2 XBass, 3 car seat, 5 tone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicEQRootActivity.class).putExtra("tab", tab);
		controller = Robolectric.buildActivity(MusicEQRootActivity.class, intent).setup();
		root = controller.get();
		TestHost.idle();
	}

	private <T> T page(Class<T> cls) {
		// Child activities are registered under their class names; null means that tab was never
		// opened.
		return cls.cast(root.getLocalActivityManager().getActivity(cls.getName()));
	}

	private String title() {
		return ((TextView) root.findViewById(R.id.title)).getText().toString();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int background(View v) {
		// The drawable's source resource id, compared with the highlight and on backgrounds.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void choosingAPresetMakesTheCarReportItAndTheListHighlightIt() {
		connect();
		open(1);
		MusicEQActivity eq = page(MusicEQActivity.class);
		// The equalizer page's list is the first child of its content view.
		ListView list = (ListView) ((ViewGroup) eq.findViewById(android.R.id.content)).getChildAt(0);
		list.measure(0, 0);
		// A 480 by 2000 layout makes the rows exist as children so their backgrounds can be read.
		list.layout(0, 0, 480, 2000);
		assertEquals(R.drawable.eq_item_bg, background(list.getChildAt(0)));

		// Choosing row 3 sets both the car's key 0x01 and the "DSC" entry to 3.
		list.performItemClick(list.getChildAt(3), 3, 0);
		TestHost.idle();
		assertEquals(3, (int) CarHeadUnit.values.get(0x01));
		assertEquals(3, (int) PhilipsCarDeviceInteraction.setToGetMap.get("DSC"));
		// Laying out again rebinds the rows with the new highlight; unhighlighted rows get a plain
		// color drawable.
		list.layout(0, 0, 480, 2000);
		assertEquals(R.drawable.eq_item_bg, background(list.getChildAt(3)));
		assertTrue(list.getChildAt(0).getBackground() instanceof ColorDrawable);

		// The driver picks another preset on the car: the list follows.
		CarHeadUnit.report(0x01, (byte) 0, (byte) 5);
		TestHost.idle();
		list.layout(0, 0, 480, 2000);
		assertEquals(R.drawable.eq_item_bg, background(list.getChildAt(5)));
	}

	@Test
	public void turningBassShowsTheCarsValue() {
		connect();
		open(5);
		MusicToneActivity tone = page(MusicToneActivity.class);
		View bass = tone.findViewById(R.id.bassview);
		TextView label = (TextView) ((ViewGroup) tone.findViewById(R.id.bass_port)).getChildAt(0);
		assertEquals("0", text(label));

		// Down on the knob's right side, 40 degrees from straight down: the top step, 14.
		bass.measure(0, 0);
		// The knob's centre is half the measured width, used for both axes; the touch lies at 0.8
		// of that radius, so 40 degrees gives x = c + 0.514c and y = c + 0.613c, right of and
		// below centre.
		float centre = bass.getMeasuredWidth() / 2f;
		double angle = Math.toRadians(40);
		float x = centre + (float) (0.8 * centre * Math.sin(angle));
		float y = centre + (float) (0.8 * centre * Math.cos(angle));
		long downTime = SystemClock.uptimeMillis();
		bass.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point, 50 ms apart, form one tap.
		bass.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestHost.idle();
		// The car receives 15 under key 0x04; the label shows the value minus 8, here 7, and 4 for
		// a report of 12 in a later test.
		assertEquals(15, (int) CarHeadUnit.values.get(0x04));
		assertEquals(15, (int) PhilipsCarDeviceInteraction.setToGetMap.get("Bass"));
		assertEquals("7", text(label));
	}

	@Test
	public void switchingXBassOnShowsItOnAfterTheCarsReply() {
		connect();
		open(2);
		MusicXBassActivity xbass = page(MusicXBassActivity.class);
		AbsBaseView2 picture = (AbsBaseView2) ((ViewGroup) xbass.findViewById(R.id.middle)).getChildAt(0);
		View on = xbass.findViewById(R.id.on);
		assertFalse(picture.isRunning());

		// Right after the click the picture is still stopped; it starts only once the car's reply
		// is handled during idle.
		on.performClick();
		assertFalse(picture.isRunning());
		TestHost.idle();
		// Key 0x02 set to 1 turns XBass on; the on button then takes the on background.
		assertEquals(1, (int) CarHeadUnit.values.get(0x02));
		assertTrue(picture.isRunning());
		assertEquals(R.drawable.subw_btn_on, background(on));
	}

	@Test
	public void movingTheFaderForwardChangesTheCarsFaderAndTheLabel() {
		connect();
		open(3);
		MusicCarSeatActivity seat = page(MusicCarSeatActivity.class);
		assertEquals("F=R", text(seat.findViewById(R.id.fader_value)));

		// One forward step sets key 0x0A to 13 and the label to "1F"; a later test shows 15 as
		// "3F", so the label counts steps above 12, and key 0x0B stays at 12.
		seat.findViewById(R.id.balancef).performClick();
		TestHost.idle();
		assertEquals(13, (int) CarHeadUnit.values.get(0x0A));
		assertEquals("1F", text(seat.findViewById(R.id.fader_value)));
		assertEquals(12, (int) CarHeadUnit.values.get(0x0B));
	}

	@Test
	public void theSubwooferTabIsRefusedWhenTheCarHasNone() {
		// Setting key 0x07 to -1 before connecting makes the car answer that it has no subwoofer.
		CarHeadUnit.values.put(0x07, -1);
		connect();
		open(1);
		root.findViewById(R.id.sub_icon).performClick();
		TestHost.idle();
		assertEquals(root.getString(R.string.music_title_eq), title());
		// The XBass page is never created and the title stays on the equalizer.
		assertNull(page(MusicXBassActivity.class));
		assertEquals(root.getString(R.string.not_support_subw),
				text(ShadowToast.getLatestToast().getView().findViewById(R.id.message)));
	}

	@Test
	public void theRootClosesAfterItsIdleTimeAndTellsTheCar() {
		connect();
		open(1);
		// After 9 s of looper clock the screen is still open; one more second, 10 s in all, closes
		// it.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertFalse(root.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(root.isFinishing());

		// Destroying here lets the closing message reach the car; nulling the controller keeps
		// tearDown from destroying it again.
		controller.pause().stop().destroy();
		controller = null;
		TestHost.idle();
		byte[] last = CarHeadUnit.received.get(CarHeadUnit.received.size() - 1);
		// The last frame sent has 0x0D at index 1.
		assertEquals(0x0D, last[1]);
	}

	@Test
	public void tabsAndTheCarsMenuKeysSwitchThePageAndReportIt() {
		connect();
		open(1);
		root.findViewById(R.id.xbass_icon).performClick();
		TestHost.idle();
		assertEquals(root.getString(R.string.music_title_xbass), title());
		// Key 0x0C reports the page: 2 for XBass, 5 for tone, 7 for subwoofer, matching the tab
		// numbers open uses.
		assertEquals(2, (int) CarHeadUnit.values.get(0x0C));

		// Treble on the car's audio menu opens the tone page with treble chosen.
		CarHeadUnit.pressAudioMenu(6);
		TestHost.idle();
		assertEquals(root.getString(R.string.music_title_tone), title());
		assertEquals(5, (int) CarHeadUnit.values.get(0x0C));
		// The tone page's "type" extra carries the chosen menu item, 6 for treble.
		assertEquals(6, page(MusicToneActivity.class).getIntent().getIntExtra("type", 0));

		CarHeadUnit.pressAudioKey(2);
		TestHost.idle();
		assertEquals(root.getString(R.string.music_title_subw), title());
		assertEquals(7, (int) CarHeadUnit.values.get(0x0C));

		// Audio key 7 closes the root.
		CarHeadUnit.pressAudioKey(7);
		TestHost.idle();
		assertTrue(root.isFinishing());
	}

	@Test
	public void theCarsMenuKeyReachesAStoppedSeatPageWithoutACrash() {
		connect();
		open(3);
		// Takes the root and its seat page into the background and back before the menu key
		// arrives.
		controller.pause().stop().restart().resume();
		TestHost.idle();
		CarHeadUnit.pressAudioMenu(4);
		TestHost.idle();
		// Menu item 4 switches the title to the zone page without closing the root.
		assertEquals(root.getString(R.string.music_title_zone), title());
		assertFalse(root.isFinishing());
	}

	@Test
	public void aFaderOffTheGridFromTheCarLeavesTheMarkerOnIt() {
		connect();
		open(3);
		MusicCarSeatActivity seat = page(MusicCarSeatActivity.class);
		View zone = seat.findViewById(R.id.zone_view);
		CarHeadUnit.report(0x0A, (byte) 0, (byte) 25);
		TestHost.idle();
		zone.measure(0, 0);
		// Drawing positions the marker; the bitmap is at least 1 by 1, as createBitmap rejects a
		// zero size.
		zone.draw(new Canvas(Bitmap.createBitmap(Math.max(1, zone.getMeasuredWidth()), Math.max(1, zone.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
		// The marker ends at 12 despite the report of 25.
		assertEquals(12, ((ZoneView) zone).getFader());
	}

	@Test
	public void pagesBackFromTheBackgroundFollowTheCarAgain() {
		connect();
		open(3);
		MusicCarSeatActivity seat = page(MusicCarSeatActivity.class);
		// The page already exists when it goes into the background, so it must listen to the car
		// again on resume.
		controller.pause().stop().restart().resume();
		TestHost.idle();
		CarHeadUnit.report(0x0A, (byte) 0, (byte) 15);
		TestHost.idle();
		assertEquals("3F", text(seat.findViewById(R.id.fader_value)));

		// eq_user opens the tone page, which then goes through the same background cycle.
		root.findViewById(R.id.eq_user).performClick();
		TestHost.idle();
		MusicToneActivity tone = page(MusicToneActivity.class);
		TextView label = (TextView) ((ViewGroup) tone.findViewById(R.id.bass_port)).getChildAt(0);
		controller.pause().stop().restart().resume();
		TestHost.idle();
		CarHeadUnit.report(0x04, (byte) 0, (byte) 12);
		TestHost.idle();
		assertEquals("4", text(label));
	}

	/** A surface that hands out a canvas and counts the canvases locked and posted back. */
	private static class CountingSurface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Atomic counters, as the drawing thread updates them while the test reads them.
		 */
		final AtomicInteger locked = new AtomicInteger();
		final AtomicInteger posted = new AtomicInteger();

		@Override
		public Canvas lockCanvas() {
			locked.incrementAndGet();
			// A fresh 8 by 8 canvas each time, so no frame fails for lack of a canvas.
			return new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted.incrementAndGet();
		}
	}

	private static void draw(View v) {
		// measure(0, 0) passes unspecified specs; the view must measure to a non-zero size, as
		// createBitmap rejects zero.
		v.measure(0, 0);
		v.draw(new Canvas(Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static Thread thread(View v) {
		// The view's private drawing thread, read by reflection; a new surface replaces it, so
		// each call reads it afresh.
		return ReflectionHelpers.getField(v, "thread");
	}

	@Test
	public void theXBassAndSubwooferAnimationsDrawBothOfTheirFrames() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Working, each view shows its on frame and its off image in turn.
		for (AbsBaseView view : new AbsBaseView[] { new XBassView2(app, true), new SubwView2(app, true) }) {
			// Two draws cover both frames, the on frame and then the off image.
			draw(view);
			draw(view);
			// Ends the view's thread so it does not outlive the test.
			view.destroyView();
		}
		for (SurfaceView view : new SurfaceView[] { new XBassView(app, true), new SubwView(app, true) }) {
			CountingSurface surface = new CountingSurface();
			// Swaps in the counting holder before the surface callback starts the thread.
			ReflectionHelpers.setField(view, "surfaceHolder", surface);
			((SurfaceHolder.Callback) view).surfaceCreated(surface);
			// Waits up to 40 rounds of 50 ms, 2 s, for two frames to be posted.
			for (int i = 0; i < 40 && surface.posted.get() < 2; i++) {
				Thread.sleep(50);
			}
			((SurfaceHolder.Callback) view).surfaceDestroyed(surface);
			// Joining for up to 1 s lets the last frame finish, so the locked and posted counts
			// can be compared.
			thread(view).join(1000);
			// Every canvas locked went back to the surface.
			assertTrue(surface.locked.get() >= 2);
			assertEquals(surface.locked.get(), surface.posted.get());
		}
	}

	@Test
	public void theAnimationThreadsEndWithTheirViewsAndWaitAfterAFailedFrame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Idle, the thread waits for a start; destroyView ends it.
		for (AbsBaseView view : new AbsBaseView[] { new XBassView2(app, false), new SubwView2(app, false) }) {
			// 100 ms gives the idle thread time to reach its wait before destroyView.
			Thread.sleep(100);
			view.destroyView();
			thread(view).join(1000);
			assertFalse(thread(view).isAlive());
		}
		// The host's surface gives no canvas, as a surface not ready yet: each try waits a frame,
		// and the thread ends with the surface.
		for (SurfaceView view : new SurfaceView[] { new XBassView(app, true), new SubwView(app, true) }) {
			SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
			// Here the view keeps its own holder from getHolder(), not a CountingSurface.
			callback.surfaceCreated(view.getHolder());
			// Polls up to 20 rounds of 50 ms, 1 s, for the thread's timed wait.
			for (int i = 0; i < 20 && thread(view).getState() != Thread.State.TIMED_WAITING; i++) {
				Thread.sleep(50);
			}
			assertEquals(Thread.State.TIMED_WAITING, thread(view).getState());
			callback.surfaceDestroyed(view.getHolder());
			thread(view).join(1000);
			assertFalse(thread(view).isAlive());
			// Shown again, it draws again.
			callback.surfaceCreated(view.getHolder());
			assertTrue(thread(view).isAlive());
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	@Test
	public void theOnOffSwitchDrawsInBothStates() {
		ToggleView toggle = new ToggleView(RuntimeEnvironment.getApplication(), null);
		// Wrap-content layout params let the toggle measure to its own size.
		toggle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		draw(toggle);
		// onState switches it on; the second draw covers that state, and the text becomes
		// music_on.
		toggle.onState();
		draw(toggle);
		assertEquals(toggle.getContext().getString(R.string.music_on), toggle.getText().toString());
	}
}
