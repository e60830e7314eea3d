/*
 * Robolectric tests that drive the phone screens by clicks and check views, stored rows and the
 * call intents the screens start. The screens covered are the tabbed root, keypad, favorites,
 * contacts, history and voice search. setUp resets shared host state and registers a PhoneProvider
 * under the contacts and call-log authorities, so the contact and call helpers insert rows that
 * the screens' queries read back. Tests reach a screen through tab, which clicks a tab and fetches
 * the embedded activity from the root's LocalActivityManager. list then polls through await until
 * the loader has filled the ListView, and nextCall takes the next started activity and checks that
 * it is an ACTION_CALL.
 */
package com.belvefen.beta.phone;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.CarDataNumber;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.music.activity.MusicCarSeatActivity;
import com.belvefen.beta.phone.baseview.LetterView;
import com.belvefen.beta.phone.baseview.NumberButton;

import carunit.CarHeadUnit;
import com.quanevio.BtMedia.BtMediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

	/** The host's Contacts and CallLog providers: one SQLite table of this test's rows each. */
	public static class PhoneProvider extends ContentProvider {
		/**
		 * In-memory database, since create(null) opens no file. Each registration in setUp builds
		 * its own provider instance, so contact rows and call-log rows live in separate databases.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The columns are untyped, and together they match every key the contact and call
			// helpers put: the Phone display name, number and sort key, and the Calls number,
			// cached name, type and date. A ContentValues key outside this list makes SQLite
			// reject the insert, so the row is silently not stored.
			db.execSQL("CREATE TABLE t (display_name, data1, sort_key, number, name, type, date)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri is ignored, so every path under the authority reads the same table.
			// Selection, arguments and sort order go straight to SQLite, which means a screen's
			// query may only name the columns created above.
			return db.query("t", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The insert result is dropped, and the caller gets back the uri it passed in rather
			// than a row uri.
			db.insert("t", null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Neither delete nor update touches the table; both report zero affected rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
		// Static flag, cleared so a connected state from an earlier test does not reach this one.
		HomeMainActivity2.btConnectState = false;
		// One registration per authority: the contacts screens query the first and the history
		// screen queries the second.
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
	}

	private void contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		// The sort key is the name itself, so rows sorted by it follow the names. For example,
		// "911" comes before "Adam" and gets the "#" header in the contact list test.
		v.put(Phone.SORT_KEY_PRIMARY, name);
		app.getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/**
	 * The history test inserts dates 3, 2 and 1 in the order it expects the rows to appear in the
	 * list.
	 */
	private void call(String number, String name, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.CACHED_NAME, name);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		app.getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	/** The phone screen on the tab behind tabId, and that tab's embedded activity. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T tab(PhoneRootActivity root, int tabId, Class<?> cls) {
		// The click switches the tab, and the idle lets the embedded activity start before it is
		// looked up under its class name as the id.
		root.findViewById(tabId).performClick();
		TestHost.idle();
		return (T) root.getLocalActivityManager().getActivity(cls.getName());
	}

	/** Runs the main looper until the loader thread has delivered. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 10 ms, about three seconds of real time. The main looper is idled
		// each round so that results posted from a background thread get delivered. The final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			TestHost.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static ListView list(Activity a) throws InterruptedException {
		final ListView list = (ListView) a.findViewById(R.id.list_view);
		// Both an adapter and at least one laid-out child are required, because callers read rows
		// through getChildAt.
		await(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	private void click(ListView list, int position) {
		// Clicks by adapter position through the shadow and then runs whatever the listener
		// posted.
		shadowOf(list).performItemClick(position);
		TestHost.idle();
	}

	private String nextCall() {
		// Each call consumes one started intent, so consecutive calls see consecutive launches. A
		// test that launched nothing gets null here and fails on getAction.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		return i.getData().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsEmbedTheirScreensAndHomeAndBackClose() {
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		int[] tabs = { R.id.fav_icon, R.id.contact_icon, R.id.histroy_icon };
		int[] titles = { R.string.favorite, R.string.contact, R.string.history };
		Class<?>[] screens = { FavoriteActivity.class, ContactActivity.class, RecentActivity.class };
		ViewGroup container = (ViewGroup) root.findViewById(R.id.container);
		// For every tab, the title changes and the container holds exactly one child, that
		// screen's decor view, so a tab switch replaces the previous screen instead of stacking
		// it.
		for (int i = 0; i < 3; i++) {
			Activity screen = tab(root, tabs[i], screens[i]);
			assertEquals(app.getString(titles[i]), text(root.getWindow().getDecorView(), R.id.title));
			assertEquals(1, container.getChildCount());
			assertEquals(screen.getWindow().getDecorView(), container.getChildAt(0));
		}
		// Back on the root finishes it directly.
		root.findViewById(R.id.back).performClick();
		assertTrue(root.isFinishing());

		// Home finishes every screen above the task's root, the home screen.
		PhoneRootActivity again = TestHost.start(PhoneRootActivity.class);
		shadowOf(again).setIsTaskRoot(false);
		again.findViewById(R.id.home_icon).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void keypadDialsWhatWasTyped() {
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		PhonePadActivity pad = tab(root, R.id.keypad_icon, PhonePadActivity.class);
		// The keypad hides the bottom bar; the favorites test shows the same bar as VISIBLE.
		assertEquals(View.GONE, root.findViewById(R.id.bottom).getVisibility());
		// Long-pressing p_number_11 types "+", and the clicks then add 4, 9, 0, * and 5. The
		// single delete removes the last 5, which leaves "+490*".
		pad.findViewById(R.id.p_number_11).performLongClick();
		for (int id : new int[] { R.id.p_number_04, R.id.p_number_09, R.id.p_number_11, R.id.p_number_10,
				R.id.p_number_05 })
			pad.findViewById(id).performClick();
		pad.findViewById(R.id.del_port).performClick();
		assertEquals("+490*", text(pad.getWindow().getDecorView(), R.id.numbers));

		pad.findViewById(R.id.call_port).performClick();
		assertEquals("tel:+490*", nextCall());

		// A long press on delete clears the whole entry, not one character.
		pad.findViewById(R.id.del_port).performLongClick();
		assertEquals("", text(pad.getWindow().getDecorView(), R.id.numbers));
	}

	@Test
	public void keypadDialsTheHashKeyAndTheDigitsAfterIt() {
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		PhonePadActivity pad = tab(root, R.id.keypad_icon, PhonePadActivity.class);
		// Traced from the assert below, 10, 03, 01, 12 and 02 type "*", "3", "1", "#" and "2".
		for (int id : new int[] { R.id.p_number_10, R.id.p_number_03, R.id.p_number_01, R.id.p_number_12,
				R.id.p_number_02 })
			pad.findViewById(id).performClick();
		pad.findViewById(R.id.call_port).performClick();
		// The decoded scheme-specific part is compared because an unencoded "#" in a tel uri would
		// start a fragment. The value equals "*31#2" only if the dialed uri carries the hash
		// encoded.
		assertEquals("*31#2", Uri.parse(nextCall()).getSchemeSpecificPart());
	}

	@Test
	public void keypadFollowsTheOrientation() {
		// A controller is needed here so that configurationChange can be applied to the same root.
		ActivityController<PhoneRootActivity> turn = Robolectric.buildActivity(PhoneRootActivity.class).setup();
		PhonePadActivity pad = tab(turn.get(), R.id.keypad_icon, PhonePadActivity.class);
		pad.findViewById(R.id.p_number_07).performClick();
		// The landscape qualifier plus configurationChange flip the orientation. The same pad
		// instance is then checked: its landscape body shows, its portrait body hides, and the "7"
		// typed before the turn appears in l_numbers.
		RuntimeEnvironment.setQualifiers("+land");
		turn.configurationChange();
		TestHost.idle();
		assertEquals(View.VISIBLE, pad.findViewById(R.id.landBody).getVisibility());
		assertEquals(View.GONE, pad.findViewById(R.id.portBody).getVisibility());
		assertEquals("7", text(pad.getWindow().getDecorView(), R.id.l_numbers));
	}

	@Test
	public void favoritePickedFromContactsIsSavedAndCalled() throws Exception {
		contact("Bob", "555-0102");
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		FavoriteActivity fav = tab(root, R.id.fav_icon, FavoriteActivity.class);
		assertEquals(View.VISIBLE, root.findViewById(R.id.bottom).getVisibility());
		ListView slots = list(fav);
		// The favorites list always shows six slots; here none is filled yet.
		assertEquals(6, slots.getCount());
		click(slots, 2);

		// The empty slot opens the contact list in pick mode; its row goes back to the slot.
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), pick.getComponent().getClassName());
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
		click(list(contacts), 0);
		assertTrue(contacts.isFinishing());
		shadowOf(fav).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// Advances looper time by 50 ms so work the result handling posted with a short delay runs
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

		ArrayList<ContentValues> saved = DBOperation.getAllCustomPhone(app);
		assertEquals(1, saved.size());
		// The saved row's id is the slot position that was clicked, 2.
		assertEquals(2, (int) saved.get(0).getAsInteger("id"));
		View row = slots.getChildAt(2);
		assertEquals("Bob", text(row, R.id.favoriteName));
		assertEquals(View.GONE, row.findViewById(R.id.addIcon).getVisibility());
		// The same slot, now filled, dials its number instead of opening the picker.
		click(slots, 2);
		assertEquals("tel:555-0102", nextCall());
	}

	@Test
	public void favoriteLongPressDeletesIt() throws Exception {
		// Seeds slot 0 straight into the database, with "id" as the slot position.
		ContentValues v = new ContentValues();
		v.put("id", 0);
		v.put("phone_number", "555-0100");
		v.put("phone_contact_name", "Ann");
		DBOperation.insertCustomPhone(app, v);
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		ListView slots = list(tab(root, R.id.fav_icon, FavoriteActivity.class));
		// The long-click listener is called by hand with slot 0's row view, position 0 and id 0.
		slots.getOnItemLongClickListener().onItemLongClick(slots, slots.getChildAt(0), 0, 0);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The menu offers two items, and the first one deletes the slot. Once the only row is
		// gone, getAllCustomPhone returns null rather than an empty list.
		assertEquals(2, menu.getCount());
		click(menu, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertNull(DBOperation.getAllCustomPhone(app));
		assertEquals("", text(slots.getChildAt(0), R.id.favoriteName));
	}

	@Test
	public void favoriteSlotsAnswerTheirOwnNumberAndOneWithoutANumberDialsNothing() throws Exception {
		ContentValues v = new ContentValues();
		v.put("id", 3);
		v.put("phone_number", "555-0103");
		v.put("phone_contact_name", "Cid");
		DBOperation.insertCustomPhone(app, v);
		// The same ContentValues is reused, so this second insert fills slot 1 with an empty
		// number and the name "Ann".
		v.put("id", 1);
		v.put("phone_number", "");
		v.put("phone_contact_name", "Ann");
		DBOperation.insertCustomPhone(app, v);
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		ListView slots = list(tab(root, R.id.fav_icon, FavoriteActivity.class));
		// Each slot's adapter item is its stored number, and an unfilled slot yields null.
		assertEquals("555-0103", slots.getItemAtPosition(3));
		assertNull(slots.getItemAtPosition(5));

		// Clicking slot 1, whose number is empty, keeps the name on the row and starts no
		// activity.
		click(slots, 1);
		assertEquals("Ann", text(slots.getChildAt(1), R.id.favoriteName));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void numberButtonTakesNewRatiosAtOnce() {
		MusicCarSeatActivity seat = TestHost.start(MusicCarSeatActivity.class);
		NumberButton button = (NumberButton) seat.findViewById(R.id.balancef);
		int width = button.getWidth();
		assertTrue(width > 0);
		// After new ratio arguments, the button's width grows within 50 ms of looper time, with no
		// layout pass requested by the test.
		button.initWidthAndHeightRefresh(2, 5, 1, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(button.getWidth() > width);
	}

	@Test
	public void contactListHasLetterHeadersAndALetterJumpsToItsFirstContact() throws Exception {
		// Sorted by name, the rows run 911, Adam, Anna, Bob, Carl, Cleo, Dan and so on, so Dan
		// sits at position 6. Only the first row of each letter shows its header, which is why
		// Anna's is GONE.
		for (String name : new String[] { "911", "Adam", "Anna", "Bob", "Carl", "Cleo", "Dan", "Eve", "Finn",
				"Gus", "Hal", "Ivy", "Jon", "Kim", "Lea" })
			contact(name, "555-" + name);
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		ContactActivity contacts = tab(root, R.id.contact_icon, ContactActivity.class);
		ListView list = list(contacts);
		assertEquals("#", text(list.getChildAt(0), R.id.alpha));
		assertEquals("A", text(list.getChildAt(1), R.id.alpha));
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.alpha).getVisibility());
		assertEquals("B", text(list.getChildAt(3), R.id.alpha));

		// "D" is the fifth of the bar's 27 letters ("#", A-Z).
		LetterView bar = (LetterView) contacts.findViewById(R.id.MyLetterListView01);
		long t = SystemClock.uptimeMillis();
		// A y of 4.5/27 of the bar's height is the middle of the fifth band, index 4, which is
		// "D". The list then scrolls so that Dan, position 6, is the first visible row.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 4.5f / 27, 0));
		TestHost.idle();
		assertEquals(6, list.getFirstVisiblePosition());
		assertEquals("D", text(list.getChildAt(0), R.id.alpha));
		ShadowWindowManagerImpl windows = Shadow.extract(contacts.getSystemService(Context.WINDOW_SERVICE));
		// The letter overlay is taken as the most recently added view in the window manager.
		View overlay = windows.getViews().get(windows.getViews().size() - 1);
		assertEquals("D", ((TextView) overlay).getText().toString());
		assertEquals(View.VISIBLE, overlay.getVisibility());

		click(list, 6);
		assertEquals("tel:555-Dan", nextCall());
	}

	@Test
	public void historyCallsTheTappedNumber() throws Exception {
		call("555-0101", "Ann", Calls.INCOMING_TYPE, 3);
		// With no cached name, the row's name field shows the number, as the next asserts check
		// for row 1.
		call("555-0102", null, Calls.OUTGOING_TYPE, 2);
		call("555-0103", "Cid", Calls.MISSED_TYPE, 1);
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		ListView list = list(tab(root, R.id.histroy_icon, RecentActivity.class));
		assertEquals(3, list.getCount());
		assertEquals("555-0102", text(list.getChildAt(1), R.id.name));
		int[] icons = { android.R.drawable.sym_call_incoming, android.R.drawable.sym_call_outgoing,
				android.R.drawable.sym_call_missed };
		// Rows 0 to 2 carry the incoming, outgoing and missed icons in turn, and each icon is
		// identified by the resource id it was created from.
		for (int i = 0; i < 3; i++)
			assertEquals(icons[i], shadowOf(((android.widget.ImageView) list.getChildAt(i).findViewById(R.id.type))
					.getDrawable()).getCreatedFromResId());
		click(list, 2);
		assertEquals("tel:555-0103", nextCall());
	}

	/**
	 * Registers a package under the voice search package name, so the search button starts
	 * recognition instead of showing the missing-app toast.
	 */
	private void installVoiceSearch() {
		PackageInfo voice = new PackageInfo();
		voice.packageName = "com.google.android.voicesearch";
		voice.applicationInfo = new ApplicationInfo();
		voice.applicationInfo.packageName = voice.packageName;
		shadowOf(app.getPackageManager()).installPackage(voice);
	}

	/** The voice search app installed; the search button tapped; the recognizer's request. */
	private Intent listen(PhoneRootActivity root) {
		installVoiceSearch();
		root.findViewById(R.id.search).performClick();
		TestHost.idle();
		// A static flag that stays true from the tap until the recognizer's result has been
		// handled.
		assertTrue(PhoneRootActivity.isInSearching);
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		return request;
	}

	/** The recognizer heard these texts; the first is picked from the list of them. */
	private void hear(PhoneRootActivity root, Intent request, String... texts) {
		// The heard texts go back as the recognizer's EXTRA_RESULTS list, and the screen then
		// shows them in a dialog.
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList(texts)));
		shadowOf(root).receiveResult(request, Activity.RESULT_OK, result);
		TestHost.idle();
		// With no texts no dialog is shown, so nothing is clicked.
		if (texts.length > 0)
			click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list), 0);
		// 600 ms of looper time let the delayed end of the search run, and only after that is the
		// flag expected to be cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(PhoneRootActivity.isInSearching);
	}

	@Test
	public void voiceResultMatchingOneContactCallsIt() {
		contact("Bob", "555-0102");
		contact("Ann", "555-0101");
		// Connects to the car before the screen opens. During listening, the head unit's value
		// under CMD_MUTE is 0, and after the result it becomes 1.
		CarHeadUnit.reset();
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		Intent request = listen(root);
		assertEquals(0, (int) CarHeadUnit.values.get((int) CarDataNumber.CMD_MUTE));

		hear(root, request, "bob");
		assertEquals(1, (int) CarHeadUnit.values.get((int) CarDataNumber.CMD_MUTE));
		assertEquals("tel:555-0102", nextCall());
		// Ends by sending the disconnect request broadcast and idling so that it is handled.
		app.sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		TestHost.idle();
	}

	@Test
	public void voiceResultMatchingSeveralContactsOffersThem() {
		contact("Bob", "555-0102");
		contact("Bonnie", "555-0103");
		// With no car connection set up, listening mutes the music stream through AudioManager,
		// and handling the result unmutes it.
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		Intent request = listen(root);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// "Bo" matches both contacts, so a chooser lists them with Bonnie in row 1.
		hear(root, request, "Bo");
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) chooser.findViewById(R.id.list);
		assertEquals("Bonnie", text(rows.getChildAt(1), R.id.name));
		click(rows, 1);
		assertEquals("tel:555-0103", nextCall());
	}

	@Test
	public void voiceResultMatchingNoContactShowsNoMatch() {
		contact("Bob", "555-0102");
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		// "Zed" matches no contact, so a toast with no_match_contact is shown and nothing is
		// dialed.
		hear(root, listen(root), "Zed");
		assertEquals(app.getString(R.string.no_match_contact),
				text(ShadowToast.getLatestToast().getView(), R.id.message));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void emptyVoiceResultEndsTheSearch() {
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		// An empty result list still ends the search, as checked inside hear.
		hear(root, listen(root));
	}

	@Test
	public void voiceSearchNeedsTheAppAndANetwork() {
		PhoneRootActivity root = TestHost.start(PhoneRootActivity.class);
		// Without the voice search package, the tap only shows the no_voice_search_soft toast.
		root.findViewById(R.id.search).performClick();
		TestHost.idle();
		assertEquals(app.getString(R.string.no_voice_search_soft),
				text(ShadowToast.getLatestToast().getView(), R.id.message));

		// With the app installed but no active network, the tap does not start listening. Instead
		// it shows the network dialog, whose first item opens Wi-Fi settings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		installVoiceSearch();
		root.findViewById(R.id.search).performClick();
		TestHost.idle();
		assertFalse(PhoneRootActivity.isInSearching);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.checking_network_title), text(dialog.getWindow().getDecorView(), R.id.title));
		click((ListView) dialog.findViewById(R.id.list), 0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
