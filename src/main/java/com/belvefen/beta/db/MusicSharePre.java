package com.belvefen.beta.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's one preferences file: settings, radio state, speed and camera alerts,
 * the paired car's address and the music player's last state. initSharePre must run before any
 * getter or setter; BelvefenApp does it first thing.
 */
public class MusicSharePre {

	public static final String SHARE_NAME = "belvefen_share";

	private static final String SETTING_FULL_SCREEN = "setting_full_screen";
	private static final String SETTING_SOUND = "setting_sound";
	private static final String SETTING_VIBRATION = "setting_vibration";
	private static final String SETTING_AUTO_CONNECT = "setting_auto_connect";
	private static final String SETTING_ALWAYS_ON = "setting_always_on";
	private static final String FONT = "font";

	private static final String RADIO_RDS = "radio_rds";
	private static final String RADIO_RANGE = "radio_range";
	private static final String RADIO_AF = "radio_af";
	private static final String RADIO_TA = "radio_ta";
	private static final String RADIO_BAND = "radio_band";
	private static final String RADIO_AREA = "radio_area";
	private static final String RADIO_CURRENT = "radio_current";
	private static final String RADIO_P = "radio_p";
	private static final String RADIO_RDS_NAME = "radio_rds_name";

	private static final String BLUETOOTH_ADDRESS = "bluetooth_address";

	private static final String SPEED_ALERT = "speed_alert";
	private static final String CAMERA_ALERT = "camera_alert";
	private static final String SPEED_LIMIT_TYPE = "speed_limit_type";
	private static final String MPH_SPEED_LIMIT = "mph_speed_limit";
	private static final String KM_SPEED_LIMIT = "km_speed_limit";

	private static final String LOOP_MODE = "loop_mode";
	private static final String PLAY_TYPE = "play_type";
	private static final String PLAYING_MUSIC_ID = "playing_music_id";
	private static final String PLAYING_POSITION = "playing_position";
	private static final String MUSIC_PROGRESS = "music_progress";
	private static final String PLAYING_MUSIC_ARTIST = "playing_music_artist";
	private static final String PLAYING_MUSIC_ALBUM = "playing_music_album";
	private static final String ARTIST_OR_ALBUM = "artist_or_album";
	private static final String MUSIC_LIST_TAB = "music_list_tab";

	private static SharedPreferences sharePre;

	/**
	 * Opens the preferences once; later calls keep the instance already open.
	 */
	public static void initSharePre(Context context) {
		if (sharePre == null)
			sharePre = context.getApplicationContext().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	private static void putBoolean(String key, boolean value) {
		sharePre.edit().putBoolean(key, value).apply();
	}

	private static void putInt(String key, int value) {
		sharePre.edit().putInt(key, value).apply();
	}

	private static void putLong(String key, long value) {
		sharePre.edit().putLong(key, value).apply();
	}

	private static void putString(String key, String value) {
		sharePre.edit().putString(key, value).apply();
	}

	// ---- settings ----

	public static boolean getSettingFullScreen() {
		return sharePre.getBoolean(SETTING_FULL_SCREEN, false);
	}

	public static void saveSettingFullScreen(boolean fullScreen) {
		putBoolean(SETTING_FULL_SCREEN, fullScreen);
	}

	/** Whether a click plays the key sound. */
	public static boolean getSettingSound() {
		return sharePre.getBoolean(SETTING_SOUND, false);
	}

	public static void saveSettingSound(boolean sound) {
		putBoolean(SETTING_SOUND, sound);
	}

	/** Whether a click also vibrates. */
	public static boolean getSettingVibration() {
		return sharePre.getBoolean(SETTING_VIBRATION, false);
	}

	public static void saveSettingVibration(boolean vibration) {
		putBoolean(SETTING_VIBRATION, vibration);
	}

	public static boolean getSettingAutoConnect() {
		return sharePre.getBoolean(SETTING_AUTO_CONNECT, true);
	}

	public static void saveSettingAutoConnect(boolean autoConnect) {
		putBoolean(SETTING_AUTO_CONNECT, autoConnect);
	}

	public static boolean getSettingAlwaysOn() {
		return sharePre.getBoolean(SETTING_ALWAYS_ON, false);
	}

	public static void saveSettingAlwaysOn(boolean alwaysOn) {
		putBoolean(SETTING_ALWAYS_ON, alwaysOn);
	}

	/** 0 default, 1 bold, 2 serif. */
	public static int getFont() {
		return sharePre.getInt(FONT, 0);
	}

	// ---- radio, as the car unit last reported it ----

	public static boolean getRadioRDS() {
		return sharePre.getBoolean(RADIO_RDS, false);
	}

	public static void saveRadioRDS(boolean rds) {
		putBoolean(RADIO_RDS, rds);
	}

	public static boolean getRadioRange() {
		return sharePre.getBoolean(RADIO_RANGE, false);
	}

	public static void saveRadioRange(boolean range) {
		putBoolean(RADIO_RANGE, range);
	}

	public static boolean getRadioAF() {
		return sharePre.getBoolean(RADIO_AF, false);
	}

	public static void saveRadioAF(boolean af) {
		putBoolean(RADIO_AF, af);
	}

	public static boolean getRadioTA() {
		return sharePre.getBoolean(RADIO_TA, false);
	}

	public static void saveRadioTA(boolean ta) {
		putBoolean(RADIO_TA, ta);
	}

	/** 0 FM1, 1 FM2, 2 FM3, 3 AM1, 4 AM2. */
	public static int getRadioBand() {
		return sharePre.getInt(RADIO_BAND, 0);
	}

	public static void saveRadioBand(int band) {
		putInt(RADIO_BAND, band);
	}

	/** 3 Russia, 7 Japan, anything else Europe. */
	public static int getRadioArea() {
		return sharePre.getInt(RADIO_AREA, 0);
	}

	public static void saveRadioArea(int area) {
		putInt(RADIO_AREA, area);
	}

	/** The current frequency as text, e.g. "87.5"; null before the car has reported one. */
	public static String getRadioRadioCurrent() {
		return sharePre.getString(RADIO_CURRENT, null);
	}

	public static void saveRadioRadioCurrent(String current) {
		putString(RADIO_CURRENT, current);
	}

	/** The preset 1..6 being played, 0 for none. */
	public static int getRadioRadioP() {
		return sharePre.getInt(RADIO_P, 0);
	}

	public static void saveRadioRadioP(int preset) {
		putInt(RADIO_P, preset);
	}

	public static void saveRadioRdsName(String name) {
		putString(RADIO_RDS_NAME, name);
	}

	// ---- car link ----

	/** The address of the car unit last connected, or null. */
	public static String getBluetoothAddress() {
		return sharePre.getString(BLUETOOTH_ADDRESS, null);
	}

	public static void saveBluetoothAddress(String address) {
		putString(BLUETOOTH_ADDRESS, address);
	}

	// ---- speed and camera alerts ----

	public static boolean getSpeedAlert() {
		return sharePre.getBoolean(SPEED_ALERT, false);
	}

	public static void saveSpeedAlert(boolean alert) {
		putBoolean(SPEED_ALERT, alert);
	}

	public static boolean getCameraAlert() {
		return sharePre.getBoolean(CAMERA_ALERT, false);
	}

	public static void saveCameraAlert(boolean alert) {
		putBoolean(CAMERA_ALERT, alert);
	}

	/** 0 mph, 1 km/h. */
	public static int getSpeedLimitType() {
		return sharePre.getInt(SPEED_LIMIT_TYPE, 1);
	}

	public static void saveSpeedLimitType(int type) {
		putInt(SPEED_LIMIT_TYPE, type);
	}

	/** A multiple of 10 in 0..130. */
	public static int getMPHSpeedLimit() {
		return sharePre.getInt(MPH_SPEED_LIMIT, 60);
	}

	public static void saveMPHSpeedLimit(int limit) {
		putInt(MPH_SPEED_LIMIT, limit);
	}

	/** A multiple of 20 in 0..260. */
	public static int getKMSpeedLimit() {
		return sharePre.getInt(KM_SPEED_LIMIT, 120);
	}

	public static void saveKMSpeedLimit(int limit) {
		putInt(KM_SPEED_LIMIT, limit);
	}

	// ---- music player ----

	/** 0 repeat all, 1 repeat one, 2 shuffle. */
	public static int getLoopMode() {
		return sharePre.getInt(LOOP_MODE, 0);
	}

	public static void saveLoopMode(int loopMode) {
		putInt(LOOP_MODE, loopMode);
	}

	/** One of MusicService.PLAY_TYPE_*. */
	public static int getPlayType() {
		return sharePre.getInt(PLAY_TYPE, 0);
	}

	public static void savePlayType(int playType) {
		putInt(PLAY_TYPE, playType);
	}

	/** -1 when nothing has been played yet. */
	public static long getPlayingMusicID() {
		return sharePre.getLong(PLAYING_MUSIC_ID, -1);
	}

	public static void savePlayingMusicID(long musicID) {
		putLong(PLAYING_MUSIC_ID, musicID);
	}

	/** The track's index in the play list, -1 when none has been saved. */
	public static int getPlayingPosition() {
		return sharePre.getInt(PLAYING_POSITION, -1);
	}

	public static void savePlayingPosition(int position) {
		putInt(PLAYING_POSITION, position);
	}

	/** The position in ms to seek to on the next start, -1 for none. */
	public static int getMusicProgress() {
		return sharePre.getInt(MUSIC_PROGRESS, -1);
	}

	public static void saveMusicProgress(int progress) {
		putInt(MUSIC_PROGRESS, progress);
	}

	public static String getPlayingMusicArtist() {
		return sharePre.getString(PLAYING_MUSIC_ARTIST, null);
	}

	public static void savePlayingMusicArtist(String artist) {
		putString(PLAYING_MUSIC_ARTIST, artist);
	}

	public static String getPlayingMusicAlbum() {
		return sharePre.getString(PLAYING_MUSIC_ALBUM, null);
	}

	public static void savePlayingMusicAlbum(String album) {
		putString(PLAYING_MUSIC_ALBUM, album);
	}

	/** The artist or album the play list was built from. */
	public static String getArtistOrAlbum() {
		return sharePre.getString(ARTIST_OR_ALBUM, null);
	}

	public static void saveArtistOrAlbum(String artistOrAlbum) {
		putString(ARTIST_OR_ALBUM, artistOrAlbum);
	}

	public static int getMusicListTab() {
		return sharePre.getInt(MUSIC_LIST_TAB, 0);
	}

	public static void saveMusicListTab(int tab) {
		putInt(MUSIC_LIST_TAB, tab);
	}
}
