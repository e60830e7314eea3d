package com.belvefen.beta.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.home.VolumeActivity;
import com.belvefen.beta.usb.USBMainActivity;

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
		// usb
		case CarDataNumber.CMD_USB_FOLDER_FILE:
		case CarDataNumber.CMD_USB_INFO:
			handleUsb(id, data);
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
