package com.belvefen.beta.bluetooth;

import android.content.Context;

import com.belvefen.beta.common.BelvefenActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One static call per command to the car unit. Each builds its template
 * [lenHi, lenLo, 0x14, id, data...] and sends it through BelvefenActivity.sendRadioControl.
 */
public class CarBluetoothConnUtils {

	/** Encoding byte of a text field: 3 = UTF-8. */
	private static final byte TEXT_UTF8 = 3;

	private static void send(Context context, byte id, byte... data) {
		byte[] cmd = new byte[4 + data.length];
		int len = 2 + data.length;
		cmd[0] = (byte) (len >> 8);
		cmd[1] = (byte) len;
		cmd[2] = CarDataNumber.TYPE_SET;
		cmd[3] = id;
		System.arraycopy(data, 0, cmd, 4, data.length);
		BelvefenActivity.sendRadioControl(context, cmd);
	}

	private static void setValue(Context context, byte id, int value) {
		send(context, id, (byte) 0x00, (byte) value);
	}

	/** A text travels as [length = bytes + 1][encoding][bytes]. */
	private static void writeText(ByteArrayOutputStream out, String text) {
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		out.write(bytes.length + 1);
		out.write(TEXT_UTF8);
		out.write(bytes, 0, bytes.length);
	}

	/** 0 = mute on, 1 = mute off. */
	public static void setMute(Context context, int mute) {
		setValue(context, CarDataNumber.CMD_MUTE, mute);
	}

	public static void setCarstudioMode(Context context, int mode) {
		setValue(context, CarDataNumber.CMD_MODE, mode);
	}

	/** 0..46 */
	public static void setBelvefenVolume(Context context, int volume) {
		setValue(context, CarDataNumber.CAR_GET_SOUND[3], volume);
	}

	/** 1 = open the folder browser, 2 = from the folder to its files. */
	public static void setUsbCdCardFolderTOFileControl(Context context, int control) {
		setValue(context, CarDataNumber.CMD_USB_FOLDER_FILE, control);
	}

	/** 0 = play, 1 = pause, 2 = next, 3 = previous. */
	public static void setControlMusic(Context context, int control) {
		setValue(context, CarDataNumber.CMD_MUSIC_CONTROL, control);
	}

	/** 0 = repeat all, 1 = repeat one, 2 = repeat folder. */
	public static void setUsbRepeat(Context context, int repeat) {
		setValue(context, CarDataNumber.CMD_USB_REPEAT, repeat);
	}

	/** 3 = random, 4 = random folder. */
	public static void setUsbShuffle(Context context, int shuffle) {
		setValue(context, CarDataNumber.CMD_USB_SHUFFLE, shuffle);
	}

	public static void getCdCardinfo(Context context) {
		BelvefenActivity.sendRadioControl(context, new byte[] { 0x00, 0x02, CarDataNumber.TYPE_GET, CarDataNumber.CMD_USB_INFO });
	}

	/** 0 = on, 1 = off. */
	public static void setFullSound(Context context, int state) {
		BelvefenActivity.sendRadioControl(context, state == 0 ? CarDataNumber.CARSTUDIO_FULL_SET_ON : CarDataNumber.CARSTUDIO_FULL_SET_OFF);
	}

	/** 0 = on, 1 = off. */
	public static void setDynamicBassBoost(Context context, int state) {
		BelvefenActivity.sendRadioControl(context, state == 0 ? CarDataNumber.CARSTUDIO_DBB_SET_ON : CarDataNumber.CARSTUDIO_DBB_SET_OFF);
	}

	/** 1..15 */
	public static void setBass(Context context, int bass) {
		setValue(context, CarDataNumber.CMD_BASS, bass);
	}

	/** 1..15 */
	public static void setTreble(Context context, int treble) {
		setValue(context, CarDataNumber.CMD_TREBLE, treble);
	}

	/** 0..24 */
	public static void setFader(Context context, int fader) {
		setValue(context, CarDataNumber.CMD_FADER, fader);
	}

	/** 0..24 */
	public static void SetBalance(Context context, int balance) {
		setValue(context, CarDataNumber.CMD_BALANCE, balance);
	}

	/** The preset's index in the EQ list. */
	public static void setDigitalSoundControl(Context context, int dsc) {
		setValue(context, CarDataNumber.CARSTUDIO_DSC_GET[3], dsc);
	}

	public static void setAudioTitle(Context context, int title) {
		setValue(context, CarDataNumber.CMD_AUDIO_TITLE, title);
	}

	public static void setMusicListControlTitle(Context context, int tab) {
		setValue(context, CarDataNumber.CMD_MUSIC_LIST_TITLE, tab);
	}

	public static void setQuit(Context context) {
		setValue(context, CarDataNumber.CMD_QUIT, 0);
	}

	/** The highlighted list item, shown on the car's display. */
	public static void sendFileName(Context context, int tab, String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tab);
		writeText(out, name);
		send(context, CarDataNumber.CMD_FILE_NAME, out.toByteArray());
	}

	/** The playing song's ID3 and its 1-based number. */
	public static void sendMusicMsg(Context context, String title, String album, String artist, int track) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeText(out, title);
		writeText(out, album);
		writeText(out, artist);
		out.write(track >> 8);
		out.write(track);
		send(context, CarDataNumber.CMD_MUSIC_ID3, out.toByteArray());
	}

	public static void setSendPlayTime(Context context, int seconds) {
		send(context, CarDataNumber.CMD_MUSIC_TIME, (byte) (seconds >> 8), (byte) seconds);
	}

	public static void setCameraSendInfo(Context context, int type, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(type);
		writeText(out, text);
		send(context, CarDataNumber.CMD_CAMERA_INFO, out.toByteArray());
	}

	/** 1 = on, 0 = off. */
	public static void setFmRDS(Context context, int rds) {
		setValue(context, CarDataNumber.CMD_RADIO_RDS, rds);
	}

	public static void setTa(Context context, int ta) {
		setValue(context, CarDataNumber.CMD_RADIO_TA, ta);
	}

	public static void setAf(Context context, int af) {
		setValue(context, CarDataNumber.CMD_RADIO_AF, af);
	}

	/** One step of the frequency while a seek button is held. */
	public static void setRadioUpToDown(Context context, boolean up) {
		setValue(context, CarDataNumber.CMD_RADIO_STEP, up ? 1 : 0);
	}

	/** 1 = down, 0 = up, in trim mode. */
	public static void setFindRadio(Context context, int direction) {
		setValue(context, CarDataNumber.CMD_RADIO_FIND, direction);
	}

	public static void setRange(Context context, int range) {
		setValue(context, CarDataNumber.CMD_RADIO_RANGE, range);
	}

	/** 1-based PTY to search for. */
	public static void setPtyList(Context context, int pty) {
		setValue(context, CarDataNumber.CMD_RADIO_PTY, pty);
	}
}
