/*
 * Drives the home screen under Robolectric through its tile grid, the dialogs its tiles open,
 * touch gestures and broadcasts. Results are read back from started intents, toasts, view state
 * and the shortcuts table. Tiles sit in GridView pages inside the ViewFlipper viewPager, eight to
 * a page, so the helpers turn a flat slot number into a page and a position. Several tests finish
 * the screen and start a fresh one to show that tile order and added applications come back from
 * storage.
 */
package com.belvefen.beta.home;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.MLoadingDialog;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.home.baseview.HomeButton;
import com.belvefen.beta.radio.RadioMainActivity;
import com.belvefen.beta.settings.SettingsMainActivity;
import com.belvefen.beta.usb.AUXMainActivity;
import com.belvefen.beta.usb.USBMainActivity;
import com.quanevio.BtMedia.BtMediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeMainActivity2Test {
	private Application app;

	@Before
	public void setUp() {
		TestHost.setUp();
		// Taken after TestHost.setUp so the tests query and broadcast on the application of the
		// current run.
		app = RuntimeEnvironment.getApplication();
	}

	private static GridView page(HomeMainActivity2 home, int index) {
		// Each child of the flipper is one page; for a missing index getChildAt returns null and
		// the cast passes it on.
		return (GridView) ((ViewFlipper) home.findViewById(R.id.viewPager)).getChildAt(index);
	}

	private static String label(HomeMainActivity2 home, int slot) {
		// Slot 12, for example, reads page 12 / 8 = 1 at position 12 % 8 = 4.
		return ((HomeButton) page(home, slot / 8).getAdapter().getItem(slot % 8)).getText();
	}

	private static void tap(HomeMainActivity2 home, int slot) {
		GridView grid = page(home, slot / 8);
		// Clicks the child view at the tile's position, then idles so any started activity, dialog
		// or toast is recorded before the caller checks.
		grid.performItemClick(grid.getChildAt(slot % 8), slot % 8, 0);
		TestHost.idle();
	}

	@Test
	public void showsTheTwelveSeededTiles() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		String[] labels = { "Radio", "Music", "Map", "Phone", "Camera", "Car unit", "Speed", "Settings",
				"AUX", "Compass", "USB", "SD card" };
		for (int i = 0; i < labels.length; i++) {
			// Slots 0 to 7 fill the first page and slots 8 to 11 start the second.
			assertEquals(labels[i], label(home, i));
		}
		// Slot 12 is the first free place on page 1 and shows an empty label.
		assertEquals("", label(home, 12));
	}

	@Test
	public void tilesOpenTheirScreens() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		tap(home, 0);
		assertEquals(RadioMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(home, 8);
		assertEquals(AUXMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		tap(home, 10);
		Intent usb = shadowOf(app).getNextStartedActivity();
		assertEquals(USBMainActivity.class.getName(), usb.getComponent().getClassName());
		// The USB tile opens its screen with the extra type set to 1; the default -1 would mean
		// the extra is absent.
		assertEquals(1, usb.getIntExtra("type", -1));
		// Maps is not installed here.
		tap(home, 2);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The failed launch is reported through a custom toast whose message view shows the
		// activity_not_found text.
		assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.activity_not_found), R.id.message));
	}

	@Test
	public void addedApplicationStaysAfterRestartAndCanBeRemoved() throws InterruptedException {
		ComponentName nav = new ComponentName("org.example.nav", "org.example.nav.Main");
		// Registers an activity with a MAIN/LAUNCHER filter so the application list offered by the
		// add dialog can contain it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(nav);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(nav, launcher);

		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		// Tapping the empty slot 12 opens the dialog of functions that can be placed there.
		tap(home, 12);
		ListView functions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		functions.performItemClick(null, 12, 0); // "add an application", after the 12 functions
		// The applications load in the background behind the loading dialog.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof MLoadingDialog; i++) {
			// The sleep gives the loader thread real time and the idle delivers its result on the
			// main looper; the loop gives up after 500 rounds of 10 ms.
			Thread.sleep(10);
			TestHost.idle();
		}
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		int navRow = -1;
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			// Finds the row whose activity belongs to the registered package; if none matches,
			// navRow stays -1.
			if (nav.getPackageName().equals(((android.content.pm.ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName)) {
				navRow = i;
			}
		}
		apps.performItemClick(null, navRow, 0);
		// Finishing and starting again shows that the choice was kept in storage, not only in the
		// live grid.
		home.finish();

		HomeMainActivity2 again = TestHost.start(HomeMainActivity2.class);
		// An empty label makes expected and actual differ; otherwise the main activity name stored
		// in the shortcuts row with id 12 is compared.
		assertEquals("org.example.nav.Main", label(again, 12).isEmpty() ? "" : recordMain(12));
		tap(again, 12);
		assertEquals(nav, shadowOf(app).getNextStartedActivity().getComponent());

		GridView grid = page(again, 1);
		// Long-pressing page 1 position 4, which is slot 12, opens the dialog whose first row
		// removes the tile.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(4), 4, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals("", label(again, 12));
		// Twelve rows remain in the shortcuts table once the added tile is removed.
		assertEquals(12, DBOperation.getAllShortcutsRecords(app).size());
	}

	private String recordMain(int slot) {
		// Scans every shortcuts row for the id and returns null when no row has it.
		for (ContentValues row : DBOperation.getAllShortcutsRecords(app)) {
			if (row.getAsInteger(DBOperation.SHORTCUTS_ID) == slot) {
				return row.getAsString(DBOperation.APP_MAIN_ACTIVITY);
			}
		}
		return null;
	}

	@Test
	public void carUnitTileShowsItsOwnIconAgainAfterConnecting() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		final HomeButton tile = (HomeButton) page(home, 0).getAdapter().getItem(5);
		// The screen draws a connecting frame while the link comes up.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Draws the tile at the moment the connect request is broadcast, so it renders in
				// its connecting state.
				tile.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
			}
		}, new IntentFilter(ControlBluetoothCarConn.CONNECT_REQ));
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		// Posts MSG_CONNECT to the connection handler with BtAddress set; the idle below runs it.
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
		// While connecting, the tile's icon comes from the connect_indicator drawable.
		assertEquals(R.drawable.connect_indicator, icon(tile));

		app.sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
		// After the disconnect broadcast, the icon is no longer made from a resource.
		assertEquals(-1, icon(tile));
	}

	/** The resource the tile's icon was made from; -1 for the icon stored with its row. */
	private static int icon(HomeButton tile) {
		tile.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// Reads the private addIcon bitmap after a fresh draw and asks its shadow which resource
		// id it was created from.
		return shadowOf((Bitmap) ReflectionHelpers.getField(tile, "addIcon")).getCreatedFromResId();
	}

	/** Presses at (x, y), moves onto the middle of to, lets the drag follow, then ends with end. */
	private static void drag(GridView grid, float x, float y, View to, int end) {
		long t = SystemClock.uptimeMillis();
		// Centre of the target tile in grid coordinates, since getLeft and getTop are relative to
		// the grid.
		float toX = to.getLeft() + to.getWidth() / 2f, toY = to.getTop() + to.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move is stamped 400 ms after the press and lands on the target's centre.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, toX, toY, 0));
		// Advancing the clock 50 ms runs the callbacks the grid posted for the drag before the end
		// event arrives.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// ACTION_UP drops the tile; ACTION_CANCEL ends the gesture without a drop.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, end, toX, toY, 0));
		TestHost.idle();
	}

	@Test
	public void draggingSwapsTwoTiles() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		GridView grid = page(home, 0);
		View radio = grid.getChildAt(0);
		View music = grid.getChildAt(1);
		// Drags from the Radio tile's centre onto Music and lifts there.
		drag(grid, radio.getLeft() + radio.getWidth() / 2f, radio.getTop() + radio.getHeight() / 2f, music, MotionEvent.ACTION_UP);

		assertEquals("Music", label(home, 0));
		assertEquals("Radio", label(home, 1));
		home.finish();
		// A new screen reads the order back from storage, so the swap survives the restart.
		HomeMainActivity2 again = TestHost.start(HomeMainActivity2.class);
		assertEquals("Music", label(again, 0));
		assertEquals("Radio", label(again, 1));
	}

	@Test
	public void touchesThatDropNothingLeaveEveryTileShown() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		GridView grid = page(home, 0);
		View radio = grid.getChildAt(0);
		View music = grid.getChildAt(1);
		float fromX = radio.getLeft() + radio.getWidth() / 2f, fromY = radio.getTop() + radio.getHeight() / 2f;
		// A quick tap.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Lifting after 50 ms makes a plain tap, and the pressed tile stays visible.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, fromX, fromY, 0));
		TestHost.idle();
		assertEquals(View.VISIBLE, radio.getVisibility());

		// A drag the page takes over is cancelled: nothing moves, and the next drag works.
		drag(grid, fromX, fromY, music, MotionEvent.ACTION_CANCEL);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Every tile on the page is visible after the cancel.
			assertEquals(View.VISIBLE, grid.getChildAt(i).getVisibility());
		}
		assertEquals("Radio", label(home, 0));
		drag(grid, fromX, fromY, music, MotionEvent.ACTION_UP);
		assertEquals("Music", label(home, 0));

		// After that drag, a press on no tile that then moves and lifts starts none.
		float emptyX = grid.getWidth() - 1, emptyY = grid.getHeight() - 1;
		// Checks that the grid's far corner lies on no tile before using it as the press point.
		assertEquals(GridView.INVALID_POSITION, grid.pointToPosition((int) emptyX, (int) emptyY));
		drag(grid, emptyX, emptyY, music, MotionEvent.ACTION_UP);
		// Music stays at slot 0, so the press on no tile moved nothing.
		assertEquals("Music", label(home, 0));
	}

	@Test
	public void floatIconKeepsItsWindowWhenDragged() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		// As the home key or leaving for another application shows it.
		ReflectionHelpers.callInstanceMethod(home, "showFloatView");
		// Reads the icon view that showFloatView created, so that call must come first.
		View icon = ReflectionHelpers.getField(home, "floatIcon");
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The move is 200 px right and 300 px down of the press; the window's x and y are expected
		// to change by exactly those offsets.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 210, 310, 0));
		android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) icon.getLayoutParams();
		// The icon lives in its own overlay window sized to its content.
		assertEquals(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		assertEquals(android.view.WindowManager.LayoutParams.WRAP_CONTENT, params.width);
		assertEquals(200, params.x);
		assertEquals(300, params.y);
	}

	@Test
	public void titleBarHomeButtonBringsBackTheHomeScreen() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		SettingsMainActivity settings = TestHost.start(SettingsMainActivity.class);
		// Opened from the home screen, so it is not the root of the task.
		shadowOf(settings).setIsTaskRoot(false);
		// The title bar's home view finishes this screen and leaves the home screen running.
		settings.findViewById(R.id.home).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(home.isFinishing());

		// A second copy of a screen that closes takes itself off the list the home button
		// finishes, not the first copy.
		SettingsMainActivity first = TestHost.start(SettingsMainActivity.class);
		// Built, set up and destroyed without being finished first.
		SettingsMainActivity second = Robolectric.buildActivity(SettingsMainActivity.class).setup().destroy().get();
		// The static list of open screens that BelvefenActivity keeps.
		java.util.List<?> open = ReflectionHelpers.getStaticField(BelvefenActivity.class, "mActivitys");
		assertTrue(open.contains(first));
		assertFalse(open.contains(second));
	}

	@Test
	public void swipeTurnsThePage() {
		HomeMainActivity2 home = TestHost.start(HomeMainActivity2.class);
		long t = SystemClock.uptimeMillis();
		// Dispatched to the activity itself so its own gesture handling sees the swipe.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 402, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 60, 404, 0));
		// A leftward swipe of 260 px with 4 px of vertical drift moves the flipper from page 0 to
		// page 1.
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 404, 0));
		TestHost.idle();
		assertEquals(1, ((ViewFlipper) home.findViewById(R.id.viewPager)).getDisplayedChild());
	}
}
