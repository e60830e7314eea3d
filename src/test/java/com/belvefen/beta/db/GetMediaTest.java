/*
 * Checks what GetMedia and ImageLoaderTask deliver through the contact, call history and music
 * screens: sorted rows, empty and absent providers, cursors closed, and a missing album cover.
 * Tests register fake content providers under the authorities the screens query, then start the
 * screens. Each test then calls settle so background loaders finish and their results reach the
 * main looper. The provider classes are public static nested types because Robolectric's
 * setupContentProvider creates them from their class.
 */
package com.belvefen.beta.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.music.MusicTest;
import com.belvefen.beta.music.activity.MusicListActivity;
import com.belvefen.beta.music.activity.MusicMainActivity;
import com.belvefen.beta.music.activity.MusicShowItemActivity;
import com.belvefen.beta.music.service.MusicService;
import com.belvefen.beta.phone.ContactActivity;
import com.belvefen.beta.phone.PhoneTest;
import com.belvefen.beta.phone.RecentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GetMedia's and ImageLoaderTask's results as the phone and music screens show them. Native
 * graphics: as on a device, a missing file decodes to null (legacy graphics fakes a bitmap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetMediaTest {

	/** MusicTest's songs, their albums' art a file that is not there. */
	public static class ArtProvider extends MusicTest.SongsProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only album queries are replaced; song queries go to MusicTest's provider.
			if (!uri.getPath().contains("/albums")) {
				return super.query(uri, projection, selection, args, sort);
			}
			// One row holding a path to a file that does not exist; the row has a single value, so
			// the caller's projection must name exactly one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/no/such/cover.jpg" });
			return cursor;
		}
	}

	/** MusicTest's songs; keeps each cursor of a song looked up by its id. */
	public static class KeptCursorsProvider extends MusicTest.SongsProvider {
		/**
		 * Static because Robolectric creates the provider instance; the list is shared across
		 * tests, so the test clears it before use.
		 */
		static final List<Cursor> given = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			Cursor cursor = super.query(uri, projection, selection, args, sort);
			// Selections starting with "_id" are per-song lookups, whose cursors the screen must
			// close.
			if (selection != null && selection.startsWith("_id"))
				given.add(cursor);
			return cursor;
		}
	}

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/** Lets the loader threads finish and runs the main looper over 1.5 s of clock. */
	private static void settle() throws InterruptedException {
		// 15 rounds of a 20 ms sleep and 100 ms of looper clock: 300 ms of real waiting and 1.5 s
		// of main-looper time.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_view);
	}

	private static String row(ListView list, int i) {
		// Reads the name label of the i-th child row, so the list must hold at least i+1 laid-out
		// rows.
		return ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString();
	}

	private static void add(Uri uri, String... pairs) {
		ContentValues values = new ContentValues();
		// Pairs alternate column and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < pairs.length; i += 2)
			values.put(pairs[i], pairs[i + 1]);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	private static void providers() {
		// One fake provider class serves both the contacts and call log authorities.
		Robolectric.setupContentProvider(PhoneTest.PhoneProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneTest.PhoneProvider.class, "call_log");
	}

	@Test
	public void rowsStoredOutOfOrderReachTheScreensSorted() throws Exception {
		providers();
		for (String name : new String[] { "Cleo", "Ann", "Bob" })
			add(Phone.CONTENT_URI, Phone.DISPLAY_NAME, name, Phone.NUMBER, "555-" + name, Phone.SORT_KEY_PRIMARY, name);
		for (String date : new String[] { "1", "3", "2" })
			add(Calls.CONTENT_URI, Calls.NUMBER, "555-" + date, Calls.CACHED_NAME, "Call " + date, Calls.DATE, date,
					Calls.TYPE, "1");
		ListView contacts = list(TestHost.start(ContactActivity.class));
		ListView history = list(TestHost.start(RecentActivity.class));
		settle();
		for (int i = 0; i < 3; i++) {
			assertEquals(new String[] { "Ann", "Bob", "Cleo" }[i], row(contacts, i));
			// For i = 0 this expects "Call 3", then "Call 2" and "Call 1".
			assertEquals("Call " + (3 - i), row(history, i));
		}
	}

	@Test
	public void emptyProvidersGiveEmptyScreensAndLettersDoNothing() throws Exception {
		providers();
		ContactActivity contacts = TestHost.start(ContactActivity.class);
		ListView history = list(TestHost.start(RecentActivity.class));
		settle();
		// An empty call log still gives the history an adapter with no rows, while the contact
		// list gets none.
		assertEquals(0, history.getAdapter().getCount());
		assertNull(list(contacts).getAdapter());
		View bar = contacts.findViewById(R.id.MyLetterListView01);
		long now = SystemClock.uptimeMillis();
		// A touch-down midway on the letter bar; with no contacts it must not create an adapter.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		TestHost.idle();
		assertNull(list(contacts).getAdapter());
	}

	@Test
	public void noProviderLeavesTheScreensWithoutAList() throws Exception {
		// No provider is registered here, so neither list gets an adapter.
		ListView contacts = list(TestHost.start(ContactActivity.class));
		ListView history = list(TestHost.start(RecentActivity.class));
		settle();
		assertNull(contacts.getAdapter());
		assertNull(history.getAdapter());
	}

	@Test
	public void recentTabOfTwoPlayedSongsClosesEveryCursor() throws Exception {
		Robolectric.setupContentProvider(KeptCursorsProvider.class, "media");
		// Clears MusicSharePre's static instance so initSharePre builds one for this test's
		// application.
		ReflectionHelpers.setStaticField(MusicSharePre.class, "sharePre", null);
		MusicSharePre.initSharePre(RuntimeEnvironment.getApplication());
		DBOperation.updateRecentMedia(11, RuntimeEnvironment.getApplication()); // Alpha, then Bravo played
		DBOperation.updateRecentMedia(12, RuntimeEnvironment.getApplication());
		// Cleared after the updates, so only lookups made by the library screen are counted.
		KeptCursorsProvider.given.clear();
		MusicListActivity library = TestHost.start(MusicListActivity.class);
		settle();
		// The tab is found by its tag; settling after the click lets its loader query and close
		// its cursors.
		library.getWindow().getDecorView().findViewWithTag("Recent").performClick();
		settle();
		// Two played songs mean two per-id lookups, and each returned cursor must be closed.
		assertEquals(2, KeptCursorsProvider.given.size());
		for (Cursor cursor : KeptCursorsProvider.given)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void songWhoseCoverFileIsMissingKeepsThePlaceholder() throws Exception {
		Robolectric.setupContentProvider(ArtProvider.class, "media");
		ReflectionHelpers.setStaticField(MusicSharePre.class, "sharePre", null);
		MusicSharePre.initSharePre(RuntimeEnvironment.getApplication());
		// Static state, so it is cleared before the player starts.
		MusicShowItemActivity.handler = null;
		MusicMainActivity player = TestHost.start(MusicMainActivity.class);
		settle();
		// The service is started after the player exists; once settled, the player shows Alpha.
		Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		settle();
		assertEquals("Alpha", ((TextView) player.findViewById(R.id.songName)).getText().toString().trim());
		ImageView cover = (ImageView) player.findViewById(R.id.album_cover);
		// The missing cover decodes to null under native graphics, so the placeholder cover_music
		// stays.
		assertEquals(R.drawable.cover_music, shadowOf(cover.getDrawable()).getCreatedFromResId());
		int cd = shadowOf(cover.getBackground()).getCreatedFromResId();
		// The background may be any of the five CD images getRandomCDCoverID gives for 0 to 4.
		assertTrue(IntStream.range(0, 5).anyMatch(i -> BelvefenApp.getRandomCDCoverID(i) == cd));
	}
}
