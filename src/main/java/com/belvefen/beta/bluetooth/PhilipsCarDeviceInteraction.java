package com.belvefen.beta.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.music.activity.MusicListActivity;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.VolumeActivity;
import com.belvefen.beta.music.activity.MusicEQRootActivity;
import com.belvefen.beta.radio.RadioMainActivity;
import com.belvefen.beta.usb.USBMainActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the car unit's frames [lenHi, lenLo, 0x13, id, data..., checksum] from the data link,
 * drops a frame whose checksum is wrong and hands each report to the screens that show it.
 */
public class PhilipsCarDeviceInteraction extends BroadcastReceiver {
	private static final String TAG = "PhilipsCarDeviceInteraction";
	public static final String CONTROL_IND = "com.coordiwise.BtMedia.CONTROL_IND";

	/** The car's reported values by name. */
	public static Map<String, Integer> setToGetMap = new HashMap<String, Integer>();
	public static Map<String, String[]> setToGetMapRadioList = new HashMap<String, String[]>();
	public static boolean isUpdate;
	public static boolean DIALOG_CANCEL;

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] frame = intent.getByteArrayExtra("DATA");
		if (frame == null || frame.length < 5) {
			return;
		}
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i];
		}
		if ((byte) sum != frame[frame.length - 1]) {
			Log.w(TAG, "checksum error, frame dropped");
			return;
		}
		byte[] data = new byte[frame.length - 5];
		System.arraycopy(frame, 4, data, 0, data.length);
		handleReport(context, frame[3], data);
	}

	/** The value of a one-value report [0x00, value]. */
	private static int value(byte[] data) {
		return data.length > 1 ? data[1] : 0;
	}

	private static void handleReport(Context context, byte id, byte[] data) {
		switch (id) {
		// music
		case CarDataNumber.CMD_MUSIC_LIST_KEY: // tab, row, enter, back in the music list
			if (MusicListActivity.handler != null) {
				MusicListActivity.handler.obtainMessage(69, Integer.valueOf(value(data))).sendToTarget();
			}
			break;
		case CarDataNumber.CMD_MUSIC_LOOP_KEY: // 0 repeat all, 1 repeat one, 2 shuffle
			context.sendBroadcast(new Intent("com.belvefen.beta.car.to.service.CHANGE_LOOP_MODE")
					.putExtra("com.belvefen.beta.car.to.service.CHANGE_LOOP_MODE", value(data)));
			break;
		case CarDataNumber.CMD_MUSIC_ID3_KEY:
			context.sendBroadcast(new Intent("com.belvefen.beta.activity.to.service.RESEND_ID3_TO_HEADUNIT"));
			break;
		case 0x00: // volume 0..46
			setToGetMap.put("vloume", value(data));
			if (VolumeActivity.handler != null) {
				VolumeActivity.handler.obtainMessage(60, value(data), 0).sendToTarget();
			}
			break;
		case CarDataNumber.CMD_MUTE: // 0 = mute on, 1 = mute off
			if (VolumeActivity.handler != null) {
				VolumeActivity.handler.obtainMessage(58, value(data), 0).sendToTarget();
			} else { // as VolumeActivity's updateState, for the title bar
				VolumeActivity.isMute = value(data) == 0;
				context.sendBroadcast(new Intent("belvefen_main_activity_MUTE_ACTION"));
			}
			break;
		case 0x07: // subwoofer: 1 on, 0 off, -1 none
			setToGetMap.put("full", value(data));
			context.sendBroadcast(new Intent("com.philip.audio.full").putExtra("full", value(data)));
			break;
		case CarDataNumber.CMD_MODE:
			HomeMainActivity2.currentMode = value(data);
			break;
		// eq
		case 0x01: // DSC: the preset's index in the EQ list
			setToGetMap.put("DSC", value(data));
			context.sendBroadcast(new Intent("com.philip.radio.eq.item").putExtra("DSC", value(data)));
			break;
		case 0x02: // DBB: 1 on, 0 off
			setToGetMap.put("DBB", value(data));
			context.sendBroadcast(new Intent("com.philip.audio.dbb").putExtra("DBB", value(data)));
			break;
		case CarDataNumber.CMD_BASS: // 1..15
			setToGetMap.put("Bass", value(data));
			context.sendBroadcast(new Intent("com.philip.audio.bass").putExtra("Bass", value(data)));
			break;
		case CarDataNumber.CMD_TREBLE: // 1..15
			setToGetMap.put("Treble", value(data));
			context.sendBroadcast(new Intent("com.philip.audio.trable").putExtra("Treble", value(data)));
			break;
		case CarDataNumber.CMD_FADER: // 0..24
			setToGetMap.put("fader", value(data));
			context.sendBroadcast(new Intent("com.philip.audio.fader").putExtra("fader", value(data)));
			break;
		case CarDataNumber.CMD_BALANCE: // 0..24
			setToGetMap.put("Balance", value(data));
			context.sendBroadcast(new Intent("com.philip.audio.balance").putExtra("Balance", value(data)));
			break;
		case CarDataNumber.CMD_AUDIO_MENU:
		case CarDataNumber.CMD_AUDIO_KEY:
			if (MusicEQRootActivity.eqHandler != null) {
				MusicEQRootActivity.eqHandler.obtainMessage(id == CarDataNumber.CMD_AUDIO_MENU ? 57 : 68, value(data), 0).sendToTarget();
			}
			break;
		// camera
		case CarDataNumber.CMD_CAMERA_MARK_KEY:
			BelvefenApp.addCameraRecordByCar(context);
			break;
		// usb
		case CarDataNumber.CMD_USB_FOLDER_FILE:
		case CarDataNumber.CMD_USB_INFO:
			handleUsb(id, data);
			break;
		// radio
		case 0x12: // band
		case 0x15: // preset lists, auto-store
		case 0x17: // station
		case CarDataNumber.CMD_RADIO_RDS:
		case CarDataNumber.CMD_RADIO_AF:
		case CarDataNumber.CMD_RADIO_TA:
		case CarDataNumber.CMD_RADIO_RANGE:
		case CarDataNumber.CMD_RADIO_PTY:
		case CarDataNumber.CMD_RADIO_FIND:
		case CarDataNumber.CMD_RADIO_STEP:
			radioReport(context, id, data);
			break;
		default:
			break;
		}
	}

	/** A frequency of two bytes as the radio screen shows it: FM "87.50" (10 kHz units), AM "1008" (kHz). */
	private static String frequency(byte[] data, int at, boolean fm) {
		int freq = ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
		return fm ? freq / 100 + "." + (freq % 100 < 10 ? "0" : "") + freq % 100 : String.valueOf(freq);
	}

	/**
	 * The tuner's reports (layouts in carunit.CarHeadUnit.handleRadio): each value is saved where
	 * the radio screen reads it (MusicSharePre, setToGetMap, setToGetMapRadioList) before the
	 * broadcast that tells the screen.
	 */
	private static void radioReport(Context context, byte id, byte[] data) {
		boolean fm = MusicSharePre.getRadioBand() < 3;
		switch (id) {
		case 0x12: // [0x00, band 0..4, area]; the area chosen in settings stands
			MusicSharePre.saveRadioBand(data[1]);
			// The band is known: the resend loop asks for the station next.
			RadioMainActivity.getCurrent = false;
			context.sendBroadcast(new Intent("com.philips.sound.RADIO_BAND").putExtra("BandMode", (int) data[1]));
			break;
		case 0x17: // [freqHi, freqLo, preset 0..6(, RDS name as text)]
			String current = frequency(data, 0, fm);
			MusicSharePre.saveRadioRadioCurrent(current);
			MusicSharePre.saveRadioRadioP(data[2]);
			// Answered: the resend loop stops.
			RadioMainActivity.mRadioHandlerFmToAm.removeCallbacks(RadioMainActivity.mRunnable);
			RadioMainActivity.BELVEFEN_RESEND_BAND_CURRENT = 0;
			context.sendBroadcast(new Intent("com.philips.sound.RADIO_SHOW_RADIO").putExtra("currentRadio", current));
			context.sendBroadcast(new Intent("com.philip.radio.p.numdler").putExtra("PNumbler", (int) data[2]));
			if (data.length > 5) {
				String name = new String(data, 5, data[3] - 1, StandardCharsets.UTF_8);
				MusicSharePre.saveRadioRdsName(name);
				context.sendBroadcast(new Intent("com.philip.radio.rds").putExtra("RdsRadio", name));
			}
			break;
		case CarDataNumber.CMD_RADIO_FIND:
		case CarDataNumber.CMD_RADIO_STEP: // [freqHi, freqLo]: one step while tuning by hand
			String step = frequency(data, 0, fm);
			MusicSharePre.saveRadioRadioCurrent(step);
			MusicSharePre.saveRadioRadioP(0);
			context.sendBroadcast(new Intent("com.philip.radio.long.numdler").putExtra("radioNumdler", step));
			break;
		case 0x15:
			if (data[0] == 0x00) { // [0x00, 0 FM / 1 AM, freqHi, freqLo...]
				String[] list = new String[(data.length - 2) / 2];
				for (int i = 0; i < list.length; i++) {
					list[i] = frequency(data, 2 + 2 * i, data[1] == 0);
				}
				if (data[1] == 0) {
					setToGetMapRadioList.put("RadioFmList", list);
					context.sendBroadcast(new Intent("com.philips.sound.RADIO_LIST_FM").putExtra("radioListFm", list));
				} else {
					setToGetMapRadioList.put("RadioAmList", list);
					context.sendBroadcast(new Intent("com.philips.sound.RADIO_LIST_AM").putExtra("radioListAm", list));
				}
			} else if (data[1] == 0x00) { // auto-store [0x01, 0 running / 1 done / 0xFF cancelled]
				context.sendBroadcast(new Intent("com.philip.radio.auto.store"));
			} else if (data[1] == 0x01) {
				context.sendBroadcast(new Intent("com.philip.radio.list"));
			} else {
				context.sendBroadcast(new Intent("com.philips.cancel"));
			}
			break;
		case CarDataNumber.CMD_RADIO_RDS: // [0x00, on, 1 = RDS unusable]
			setToGetMap.put("com.radio.rds.state", (int) data[2]);
			MusicSharePre.saveRadioRDS(data[1] == 1);
			context.sendBroadcast(new Intent("com.philip.radio.rds.state"));
			break;
		case CarDataNumber.CMD_RADIO_AF:
			MusicSharePre.saveRadioAF(value(data) == 1);
			context.sendBroadcast(new Intent("com.philip.radio.af"));
			break;
		case CarDataNumber.CMD_RADIO_TA:
			MusicSharePre.saveRadioTA(value(data) == 1);
			context.sendBroadcast(new Intent("com.philip.radio.ta"));
			break;
		case CarDataNumber.CMD_RADIO_RANGE: // 0 = on, 1 = off
			MusicSharePre.saveRadioRange(value(data) == 0);
			context.sendBroadcast(new Intent("com.philip.radio.range"));
			break;
		case CarDataNumber.CMD_RADIO_PTY: // [1 searching / 0 none found, pty 1..]
			setToGetMap.put("ptyListItem", (int) data[1]);
			context.sendBroadcast(new Intent(data[0] == 1 ? "com.philip.radio.pty" : "com.philips.RADIO_PTY_SEARCH"));
			break;
		default:
			break;
		}
	}

	/**
	 * The car's USB/SD player, for USBMainActivity.subHandler. Id 0x28: data[0] 0 = the playing track
	 * (71), 1 = [medium 1 USB / 0 SD, USB inserted, SD inserted] (11 / 12 with arg1, arg2), 2 = loop
	 * mode (61), 3 = play time hi, lo (74); id 0x27: [0, 1 folder / 2 file, ...] (72 / 73). Track and
	 * browser frames go as [0x13, id, data...], the layout the screens parse.
	 */
	private static void handleUsb(byte id, byte[] data) {
		Handler handler = USBMainActivity.subHandler;
		if (data.length < 2) {
			return;
		}
		if (id == CarDataNumber.CMD_USB_INFO && data[0] == 2) {
			setToGetMap.put("Repeat_Shuffle", (int) data[1]);
		}
		if (handler == null) {
			return;
		}
		byte[] frame = new byte[data.length + 2];
		frame[0] = CarDataNumber.TYPE_REPORT;
		frame[1] = id;
		System.arraycopy(data, 0, frame, 2, data.length);
		if (id == CarDataNumber.CMD_USB_FOLDER_FILE) {
			handler.obtainMessage(data[1] == 1 ? 72 : 73, frame).sendToTarget();
		} else if (data[0] == 0) {
			handler.obtainMessage(71, frame).sendToTarget();
		} else if (data[0] == 1 && data.length >= 4) {
			handler.obtainMessage(data[1] == 1 ? USBMainActivity.MESSAGE_USB_MODE_WHAT
					: USBMainActivity.MESSAGE_SDCARD_MODE_WHAT, data[2], data[3]).sendToTarget();
		} else if (data[0] == 2) {
			handler.obtainMessage(61, data[1], 0).sendToTarget();
		} else if (data[0] == 3 && data.length >= 3) {
			handler.obtainMessage(74, ((data[1] & 0xff) << 8) | (data[2] & 0xff), 0).sendToTarget();
		}
	}
}
