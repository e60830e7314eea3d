package com.belvefen.beta.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvefen.beta.music.activity.MusicListActivity;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.home.VolumeActivity;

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
	public static boolean DLALOG_CANCEL;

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
			}
			break;
		case 0x07: // subwoofer: 1 on, 0 off, -1 none
			setToGetMap.put("full", value(data));
			break;
		case CarDataNumber.CMD_MODE:
			HomeMainActivity2.currentMode = value(data);
			break;
		default:
			break;
		}
	}
}
