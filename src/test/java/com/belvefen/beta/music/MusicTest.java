/*
 * Exercises the music player screen, the library list and album screens and MusicService against a
 * content provider registered under the media authority. The provider's rows come from the static
 * library table. Tests open the player, start the service from the intent it asks for, then drive
 * buttons, swipes, list taps, broadcasts and car keys, waiting with settle for the loaders'
 * background threads and the main looper. Results are read from text views and lists, the
 * service's private MediaPlayer, MusicSharePre and the statics of CarHeadUnit. Static state such
 * as library and allSongsHeld is reset in setUp or by the test that sets it.
 */
package com.belvefen.beta.music;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.bluetooth.CarDataNumber;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.music.activity.MusicListActivity;
import com.belvefen.beta.music.activity.MusicMainActivity;
import com.belvefen.beta.music.activity.MusicShowItemActivity;
import com.belvefen.beta.music.adapter.RecentAdapter;
import com.belvefen.beta.music.baseview.ScrollBar;
import com.belvefen.beta.music.bean.MediaBean;
import com.belvefen.beta.music.service.MusicService;

import carunit.CarHeadUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player, the library and the service over the host's MediaStore holding three songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	/** _id, title, artist, album, album_id; listed by title: Alpha, Bravo, Charlie. */
	static final Object[][] SONGS = {
			{ 12L, "Bravo", "Bob", "Second", 2L },
			{ 11L, "Alpha", "Ann", "First", 1L },
			{ 13L, "Charlie", "Ann", "First", 1L } };
	/** The songs the provider holds; SONGS unless a test gives others. */
	static Object[][] library = SONGS;

	/** While set, the query for all songs waits for it. */
	static CountDownLatch allSongsHeld;

	/** MediaStore stand-in: the audio rows and their albums (no album art). */
	public static class SongsProvider extends ContentProvider {
		/**
		 * Answers every query from library, filtering and grouping by parsing the selection string
		 * the app passes.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the all-songs query blocks on the latch, so other lookups still answer while it
			// is held.
			if (allSongsHeld != null && "is_music=1".equals(selection)) {
				try {
					allSongsHeld.await();
				} catch (InterruptedException e) {
					// An interrupt while waiting surfaces as an unchecked exception from the
					// query.
					throw new RuntimeException(e);
				}
			}
			// Columns follow the caller's projection, so each row below is filled in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			// URIs whose path lacks /media get an empty cursor with the asked columns.
			if (!uri.getPath().contains("/media")) {
				return cursor;
			}
			// Sorted as asked: by album id, by artist, else by title.
			int key = sort != null && sort.startsWith("album") ? 4 : sort != null && sort.startsWith("artist") ? 2 : 1;
			// Copies library before sorting so the shared table keeps its order; key 1 is title, 2
			// artist and 4 album_id, so an album sort puts Alpha and Charlie (id 1) before Bravo
			// (id 2).
			List<Object[]> songs = new ArrayList<Object[]>(Arrays.asList(library));
			// Compares values as strings; List.sort is stable, so rows with equal keys keep the
			// table's order.
			songs.sort((x, y) -> x[key].toString().compareTo(y[key].toString()));
			// Spaces are removed before matching, so "GROUP BY (artist" becomes "GROUPBY(artist".
			String sel = selection.replace(" ", "");
			// Only the first selection argument is used.
			String arg = args == null ? null : args[0];
			List<String> groups = new ArrayList<String>();
			for (Object[] s : songs) {
				// Skips rows that fail the filter; "_id=" compares the id with the argument, or
				// with the text after "_id=" when there are no arguments, so "_id=12" keeps only
				// Bravo.
				if (sel.startsWith("_id=") && !s[0].toString().equals(arg == null ? sel.substring(4) : arg)
						|| sel.equals("artist=?") && !s[2].equals(arg) || sel.equals("album=?") && !s[3].equals(arg)) {
					continue;
				}
				// The library's "... GROUP BY (artist" and "(album" selections: one row each.
				String group = sel.contains("GROUPBY(artist") ? (String) s[2] : sel.contains("GROUPBY(album") ? (String) s[3] : null;
				// Keeps the first row of each artist or album; over titles sorted Alpha, Bravo,
				// Charlie, the artist grouping yields Ann and Bob and drops Charlie's Ann.
				if (group != null && groups.contains(group)) {
					continue;
				}
				// A null group is stored too but never checked, so ungrouped queries keep every
				// row.
				groups.add(group);
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String c = projection[i];
					// Columns starting with "title" get the title, duration is a fixed 200000 ms,
					// _data is a path under /sdcard/Music and any other column gets the file name,
					// e.g. "/sdcard/Music/Alpha.mp3" and "Alpha.mp3".
					row[i] = c.equals("_id") ? s[0] : c.startsWith("title") ? s[1] : c.equals("artist") ? s[2]
							: c.equals("album") ? s[3] : c.equals("album_id") ? s[4] : c.equals("duration") ? 200000L
							: c.equals("_data") ? "/sdcard/Music/" + s[1] + ".mp3" : s[1] + ".mp3";
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns null, and delete and update return 0.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	Application app;
	/**
	 * Set by startService; a test may destroy it and then start a new one.
	 */
	ServiceController<MusicService> serviceController;
	/**
	 * The running service, whose private fields the tests read by reflection.
	 */
	MusicService service;

	@Before
	public void setUp() {
		TestHost.setUp();
		// library is static, so a table that an earlier test installed is put back.
		library = SONGS;
		app = RuntimeEnvironment.getApplication();
		// Registers SongsProvider for the authority "media", the authority of MediaStore content
		// URIs.
		Robolectric.setupContentProvider(SongsProvider.class, "media");
		// Clearing the static preferences holder makes initSharePre build it again for this run's
		// application.
		ReflectionHelpers.setStaticField(MusicSharePre.class, "sharePre", null);
		MusicSharePre.initSharePre(app);
		CarHeadUnit.reset();
		// Finished screens of earlier tests were never destroyed here.
		MusicShowItemActivity.handler = null;
	}

	/** Lets the loaders' threads finish and runs the main looper over 1.5 s of clock. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			// The sleep gives background threads real time; idleFor then advances the fake clock
			// and runs what they posted to the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Opens the player and starts the service it asks for. */
	MusicMainActivity openPlayer() throws InterruptedException {
		MusicMainActivity player = TestHost.start(MusicMainActivity.class);
		settle();
		// The player asks for the service by action and package; Robolectric only records that
		// request, so startService builds the service itself.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("com.belvefen.beta.music.START_MUSIC_SERVICE", start.getAction());
		assertEquals(app.getPackageName(), start.getPackage());
		startService();
		return player;
	}

	void startService() throws InterruptedException {
		// Creates the service and delivers one start command with flags 0 and start id 1.
		serviceController = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		service = serviceController.get();
		// Gives the service time to load its list and begin playing.
		settle();
	}

	void connectCar() {
		ControlBluetoothCarConn.BtAddress = "10:43:69:00:00:01";
		// Runs the connect message with an address set; the assert confirms the home screen's flag
		// shows the car connected.
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
		TestHost.idle();
		assertTrue(HomeMainActivity2.btConnectState);
	}

	MediaPlayer mediaPlayer() {
		// Valid only after startService has set service.
		return ReflectionHelpers.getField(service, "mediaPlayer");
	}

	static String text(Activity a, int id) {
		// Trimmed so surrounding whitespace does not affect comparisons.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** The list of the tab on screen. */
	static ListView shownList(View v) {
		// Depth-first; isShown requires every ancestor to be visible, so lists of hidden tabs are
		// skipped.
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = shownList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		// Null when no shown list exists under v.
		return null;
	}

	/** The first text shown under v. */
	static String shownText(View v) {
		// Depth-first; the first TextView found wins, even if its text is empty.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = shownText(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void playerOpensOnFirstSongAndShowsItsTitle() throws Exception {
		MusicMainActivity player = openPlayer();
		// Titles sort first by default, so Alpha plays first and is shown with its album and
		// artist.
		assertEquals("Alpha", text(player, R.id.songName));
		assertEquals("First", text(player, R.id.albumName));
		assertEquals("Ann", text(player, R.id.artistsName));
		// The folder label reads the position over the list size.
		assertEquals("1/3", text(player, R.id.folder));
		// 200000 ms is 3:20, so after the two settles' clock the remaining time begins with -03:1.
		assertTrue(text(player, R.id.song_time).startsWith("-03:1"));
		// The seek bar's maximum equals the provider's fixed duration.
		assertEquals(200000, ((SeekBar) player.findViewById(R.id.progress2)).getMax());
		assertTrue(mediaPlayer().isPlaying());
	}

	@Test
	public void nextPreviousAndPlayPauseActOnTheService() throws Exception {
		MusicMainActivity player = openPlayer();
		// Next moves to Bravo, the second title, shown as 2/3.
		player.findViewById(R.id.music_next).performClick();
		settle();
		assertEquals("Bravo", text(player, R.id.songName));
		assertEquals("2/3", text(player, R.id.folder));
		player.findViewById(R.id.music_up).performClick();
		settle();
		assertEquals("Alpha", text(player, R.id.songName));
		// A left-to-right swipe on the body is next as well.
		View body = player.findViewById(R.id.body);
		// Down at x 50, then moves to 200 and 400 on the same row, a rightward swipe of 350 px.
		body.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 400, 300, 0));
		settle();
		assertEquals("Bravo", text(player, R.id.songName));
		player.findViewById(R.id.playToPause).performClick();
		TestHost.idle();
		assertFalse(mediaPlayer().isPlaying());
		// While paused, the button shows the play icon.
		assertEquals(R.drawable.music_play_icon, shadowOf(((ImageView) player.findViewById(R.id.playToPause)).getDrawable()).getCreatedFromResId());
		player.findViewById(R.id.playToPause).performClick();
		TestHost.idle();
		assertTrue(mediaPlayer().isPlaying());
		// A call rings: the music pauses.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The ringing state is set with READ_PHONE_STATE already granted and is then broadcast.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TestHost.idle();
		assertFalse(mediaPlayer().isPlaying());
	}

	@Test
	public void repeatOneButtonPlaysTheSongAgainWhenItEnds() throws Exception {
		MusicMainActivity player = openPlayer();
		// Each click of startTime2 moves to the next loop mode and names it in a toast.
		player.findViewById(R.id.startTime2).performClick();
		TestHost.idle();
		assertTrue(ShadowToast.showedCustomToast("Repeat one", R.id.message));
		// Simulates Alpha ending; in repeat-one mode the same song starts again.
		shadowOf(mediaPlayer()).invokeCompletionListener();
		settle();
		assertEquals("Alpha", text(player, R.id.songName));
		assertTrue(mediaPlayer().isPlaying());
		player.findViewById(R.id.startTime2).performClick();
		TestHost.idle();
		assertTrue(ShadowToast.showedCustomToast("Repeat all", R.id.message));
		// In repeat-all mode the end of Alpha moves on to Bravo.
		shadowOf(mediaPlayer()).invokeCompletionListener();
		settle();
		assertEquals("Bravo", text(player, R.id.songName));
	}

	/** Opens the library from the player's browser button. */
	MusicListActivity openLibrary(MusicMainActivity player) throws InterruptedException {
		player.findViewById(R.id.browser).performClick();
		// Robolectric only records the started intent; the library is built from that intent so it
		// sees the same extras.
		MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class,
				shadowOf(player).getNextStartedActivity()).setup().get();
		settle();
		return list;
	}

	/** The names the list on screen shows, row by row. */
	static List<String> rows(Activity a) {
		// Reads only the rows laid out as children, not every adapter item; rows without
		// music_name, such as artist rows, use the artist view.
		ListView list = shownList(a.getWindow().getDecorView());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.music_name);
			names.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.artist)).getText().toString());
		}
		return names;
	}

	static void tap(Activity a, String row) {
		// Clicks the first row of the shown list whose text contains row.
		shadowOf(shownList(a.getWindow().getDecorView())).clickFirstItemContainingText(row);
	}

	@Test
	public void libraryListsTheSongsAndATapPlaysTheChosenOne() throws Exception {
		MusicMainActivity player = openPlayer();
		MusicListActivity list = openLibrary(player);
		assertEquals("Songs", text(list, R.id.title));
		assertEquals(List.of("Alpha", "Bravo", "Charlie"), rows(list));
		ListView songs = shownList(list.getWindow().getDecorView());
		// The playing song's row uses the selected background.
		assertEquals(R.drawable.list_selected_state, shadowOf(songs.getChildAt(0).getBackground()).getCreatedFromResId());
		// Dragging the fast-scroll bar to its end shows the last song's letter.
		ScrollBar bar = (ScrollBar) ((ViewGroup) songs.getParent()).getChildAt(0);
		// The bar is the first child of the list's parent; moving to y 5000, far below its end,
		// drags it to the bottom.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 5, 5000, 0));
		TestHost.idle();
		// The letter popup is the latest dialog and shows the initial of the last title.
		assertEquals("C", shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		tap(list, "Charlie");
		settle();
		// Choosing a song closes the library, and the player switches to it as 3 of 3.
		assertTrue(list.isFinishing());
		assertEquals("Charlie", text(player, R.id.songName));
		assertEquals("3/3", text(player, R.id.folder));
	}

	@Test
	public void theScrollBarDraggedToItsEndInALongLibraryReachesTheLastSong() throws Exception {
		library = new Object[60][];
		// Titles "Song 01" to "Song 59" followed by "Zulu", 60 rows with Zulu sorting last.
		for (int i = 0; i < 59; i++) {
			library[i] = new Object[] { 100L + i, String.format("Song %02d", i + 1), "Ann", "First", 1L };
		}
		library[59] = new Object[] { 200L, "Zulu", "Ann", "First", 1L };
		MusicListActivity list = openLibrary(openPlayer());
		ListView songs = shownList(list.getWindow().getDecorView());
		ScrollBar bar = (ScrollBar) ((ViewGroup) songs.getParent()).getChildAt(0);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 5, 5000, 0));
		TestHost.idle();
		assertEquals("Z", shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		// Progress counts from 0, so 59 is the last of 60 rows.
		assertEquals(59, bar.getProgress());
	}

	@Test
	public void anAlbumOpensItsSongsAndATapPlaysOne() throws Exception {
		MusicMainActivity player = openPlayer();
		// Paused: the chosen song still plays, not the album's first.
		player.findViewById(R.id.playToPause).performClick();
		MusicListActivity list = openLibrary(player);
		// Tabs are found by their tag.
		list.getWindow().getDecorView().findViewWithTag("Albums").performClick();
		settle();
		// One row per album, since the album grouping keeps the first song of each.
		assertEquals(List.of("First", "Second"), rows(list));
		tap(list, "First");
		MusicShowItemActivity album = Robolectric.buildActivity(MusicShowItemActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		settle();
		assertEquals("Ann", text(album, R.id.artist));
		// Only the album's songs, Alpha and Charlie, are listed.
		assertEquals(List.of("Alpha", "Charlie"), rows(album));
		tap(album, "Charlie");
		settle();
		assertTrue(album.isFinishing());
		assertEquals("Charlie", text(player, R.id.songName));
		// The play list is now the album's two songs, with Charlie second.
		assertEquals("2/2", text(player, R.id.folder));
	}

	@Test
	public void recentTabListsWhatWasPlayed() throws Exception {
		MusicMainActivity player = openPlayer();
		// Picking Bravo on a first library visit records it as played.
		tap(openLibrary(player), "Bravo");
		settle();
		MusicListActivity list = openLibrary(player);
		list.getWindow().getDecorView().findViewWithTag("Recent").performClick();
		settle();
		// Only Bravo is listed; Alpha, which started when the player opened, does not appear.
		assertEquals(List.of("Bravo"), rows(list));
	}

	@Test
	public void serviceStartsAgainOnTheSavedSongAtItsPosition() throws Exception {
		openPlayer().findViewById(R.id.music_next).performClick();
		settle();
		// Bravo has played for some time after settling.
		int at = mediaPlayer().getCurrentPosition();
		assertTrue(at > 0);
		// Destroying the service and starting a new one reads the saved song and position back.
		serviceController.destroy();
		startService();
		assertEquals(DataSource.toDataSource("/sdcard/Music/Bravo.mp3"), shadowOf(mediaPlayer()).getDataSource());
		// Playback resumes at or after the saved position.
		assertTrue(mediaPlayer().getCurrentPosition() >= at);
	}

	@Test
	public void recentModeWithAnEmptyRecentTablePlaysAllSongs() throws Exception {
		// Recent play mode is saved while nothing is recorded as recent.
		MusicSharePre.savePlayType(MusicService.PLAY_TYPE_RECENT);
		startService();
		// The service falls back to all songs, saves that mode and plays Alpha, the first title.
		assertEquals(MusicService.PLAY_TYPE_ALL, MusicSharePre.getPlayType());
		assertEquals(DataSource.toDataSource("/sdcard/Music/Alpha.mp3"), shadowOf(mediaPlayer()).getDataSource());
	}

	@Test
	public void carGetsThePlayingTitleAndTrackAndItsKeysReachThePlayer() throws Exception {
		// Connected before the player opens, so the first song is sent to the car.
		connectCar();
		MusicMainActivity player = openPlayer();
		// musicId3 holds title, album and artist; musicTrack is the 1-based position in the list.
		assertArrayEquals(new String[] { "Alpha", "First", "Ann" }, CarHeadUnit.musicId3);
		assertEquals(1, CarHeadUnit.musicTrack);
		player.findViewById(R.id.music_next).performClick();
		settle();
		assertEquals("Bravo", CarHeadUnit.musicId3[0]);
		assertEquals(2, CarHeadUnit.musicTrack);
		// Cleared before each request so the asserted 2 can only come from a fresh send.
		CarHeadUnit.musicTrack = 0;
		// This broadcast asks the service to send the current song data again.
		app.sendBroadcast(new Intent("com.belvefen.beta.activity.to.service.MUSIC_DATA_TO_HEADUNIT"));
		TestHost.idle();
		assertEquals(2, CarHeadUnit.musicTrack);
		// The car's user picks shuffle, then asks for the song again.
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LOOP_KEY, 2);
		// Loop key value 2 saves loop mode 2, announced as Shuffle.
		TestHost.idle();
		assertEquals(2, MusicSharePre.getLoopMode());
		assertTrue(ShadowToast.showedCustomToast("Shuffle", R.id.message));
		CarHeadUnit.musicTrack = 0;
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_ID3_KEY, 0);
		TestHost.idle();
		assertEquals(2, CarHeadUnit.musicTrack);
		// A tap on the body mutes the car.
		player.findViewById(R.id.body).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// A short press and lift on the body counts as a tap.
		player.findViewById(R.id.body).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 300, 0));
		TestHost.idle();
		// The car's recorded value for CMD_MUTE is 0.
		assertEquals(Integer.valueOf(0), CarHeadUnit.values.get((int) CarDataNumber.CMD_MUTE));
	}

	@Test
	public void carNextTabKeyMovesTheLibrarysTab() throws Exception {
		connectCar();
		MusicListActivity list = openLibrary(openPlayer());
		assertEquals("Songs", text(list, R.id.title));
		// List key value 2 moves the library from the Songs tab to the Artists tab.
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 2);
		settle();
		assertEquals("Artists", text(list, R.id.title));
		assertEquals(List.of("Ann", "Bob"), rows(list));
		// The tab change also sends the car a TYPE_SET frame for the list title carrying the bytes
		// 0 and 2.
		byte[] title = { CarDataNumber.TYPE_SET, CarDataNumber.CMD_MUSIC_LIST_TITLE, 0, 2 };
		assertTrue(CarHeadUnit.received.stream().anyMatch(c -> Arrays.equals(title, c)));
	}

	@Test
	public void openingThePlayerRaisesAQuietVolumeOnlyUpToTheStreamsTop() throws Exception {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// A stream range of 0 to 7, with the volume starting at 1.
		shadowOf(audio).setStreamMaxVolume(7);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		TestHost.start(MusicMainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds after opening, the volume has been raised to 7, the stream's top, and no
		// higher.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The driver turns it down: the screen leaves it there.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A lower level set later stays unchanged over the next 3 s.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	static void call(ShadowTelephonyManager phone, int state) {
		// Sets the state, broadcasts the change and idles so the service reacts before the caller
		// checks.
		phone.setCallState(state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		TestHost.idle();
	}

	@Test
	public void aCallsEndResumesOnlyMusicTheCallPaused() throws Exception {
		MusicMainActivity player = openPlayer();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		call(phone, TelephonyManager.CALL_STATE_RINGING);
		assertFalse(mediaPlayer().isPlaying());
		call(phone, TelephonyManager.CALL_STATE_IDLE);
		// The call's end resumes music that the call paused.
		assertTrue(mediaPlayer().isPlaying());
		// Paused by the user: a call coming and going leaves it paused.
		player.findViewById(R.id.playToPause).performClick();
		TestHost.idle();
		call(phone, TelephonyManager.CALL_STATE_RINGING);
		call(phone, TelephonyManager.CALL_STATE_IDLE);
		// Music the user paused stays paused after a call comes and goes.
		assertFalse(mediaPlayer().isPlaying());
	}

	@Test
	public void aSongEndingWhileAnEmptyArtistListIsReplacedPlaysOn() throws Exception {
		// Saved state points at artist "Gone", which no row has, with Alpha (id 11) as the playing
		// song.
		MusicSharePre.savePlayType(MusicService.PLAY_TYPE_ARTIST);
		MusicSharePre.saveArtistOrAlbum("Gone");
		MusicSharePre.savePlayingMusicID(11);
		// Holds the all-songs query so the service's replacement list is still loading when the
		// song ends.
		allSongsHeld = new CountDownLatch(1);
		try {
			startService();
			// The artist has no songs: the list of all songs is on its way when the song ends.
			assertEquals(0, ((long[]) ReflectionHelpers.getField(service, "playListID")).length);
			shadowOf(mediaPlayer()).invokeCompletionListener();
		} finally {
			// Released in finally so a failed assertion cannot leave queries blocked, and cleared
			// so later tests never wait.
			allSongsHeld.countDown();
			allSongsHeld = null;
		}
		settle();
		// Once the all-songs list arrives, the saved play type is ALL.
		assertEquals(MusicService.PLAY_TYPE_ALL, MusicSharePre.getPlayType());
		app.sendBroadcast(new Intent("com.belvefen.beta.activity.to.service.NEXT"));
		settle();
		// Next from Alpha plays Bravo.
		assertEquals(DataSource.toDataSource("/sdcard/Music/Bravo.mp3"), shadowOf(mediaPlayer()).getDataSource());
	}

	@Test
	public void carKeysOnTheArtistsTabBeforeItHasLoadedWaitForIt() throws Exception {
		connectCar();
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTasks are queued in loads instead of running, so the test decides when each load
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		MusicListActivity list = TestHost.start(MusicListActivity.class);
		// The songs have loaded, the artists not yet.
		loads.remove(0).run();
		settle();
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 2);
		// Three list-key presses, values 2, 4 and 6, arrive before the artist list has loaded.
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 4);
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 6);
		settle();
		assertEquals("Artists", text(list, R.id.title));
		// Runs each remaining load in turn, settling after each, until the queue is empty.
		while (!loads.isEmpty()) {
			loads.remove(0).run();
			settle();
		}
		assertEquals(List.of("Ann", "Bob"), rows(list));
		// The presses made before loading did not close the library.
		assertFalse(list.isFinishing());
	}

	@Test
	public void carEnterOnAnAlbumWithNoCurrentSongWaitsForTheCarToPickOne() throws Exception {
		connectCar();
		MusicListActivity list = TestHost.start(MusicListActivity.class);
		settle();
		list.getWindow().getDecorView().findViewWithTag("Albums").performClick();
		settle();
		// Opens album First from the Albums tab while nothing has played yet.
		tap(list, "First");
		MusicShowItemActivity album = Robolectric.buildActivity(MusicShowItemActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		settle();
		// Nothing has played yet: no row is current, and the service is not running.
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 6);
		settle();
		// Key value 6 does nothing while no row is current.
		assertFalse(album.isFinishing());
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 4);
		CarHeadUnit.pressMusicKey(CarDataNumber.CMD_MUSIC_LIST_KEY, 6);
		settle();
		// After key value 4 and then 6, the album screen closes and Alpha, id 11, is saved as the
		// playing song.
		assertTrue(album.isFinishing());
		assertEquals(11L, MusicSharePre.getPlayingMusicID());
	}

	@Test
	public void recentNextOnAnEmptyListLeavesNoSongCurrent() {
		// An empty list with current position -1.
		RecentAdapter recent = new RecentAdapter(app, new ArrayList<MediaBean>(), -1);
		recent.nextCurrentPos();
		// Moving to the next entry of an empty list leaves no current media and no file name.
		assertNull(recent.getCurrentRecentMedia());
		assertNull(recent.getCurrentFileName());
	}
}
