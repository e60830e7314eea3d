package com.belvefen.beta.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.HomeMainActivity2;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the data link to the car unit: connects to BtAddress on message 8 or once a bond
 * completes, and keeps the link state that the pickers, the home screen and the settings read.
 */
public class ControlBluetoothCarConn extends BroadcastReceiver {
	private static final String TAG = "ControlBluetoothCarConn";
	public static final String CONNECT_REQ = "com.coordiwise.BtMedia.CONNECT_REQ";
	public static final String CONNECT_IND = "com.coordiwise.BtMedia.CONNECT_IND";
	public static final String DISCONNECT_IND = "com.coordiwise.BtMedia.DISCONNECT_IND";
	public static final int MSG_CONNECT = 8;

	public static boolean mCreateBond;
	public static boolean mPairSuccess;
	public static boolean btStatus;
	public static boolean ReSend;
	public static String BtAddress;
	/** hfp_state, a2dp_state and spp_state, each a BluetoothProfile state. */
	public static Map<String, Integer> BluetoothProfileStatus = new HashMap<String, Integer>();
	static {
		BluetoothProfileStatus.put("hfp_state", BluetoothProfile.STATE_DISCONNECTED);
		BluetoothProfileStatus.put("a2dp_state", BluetoothProfile.STATE_DISCONNECTED);
		BluetoothProfileStatus.put("spp_state", BluetoothProfile.STATE_DISCONNECTED);
	}
	private static Context mContext;

	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CONNECT && BtAddress != null && mContext != null) {
				Log.i(TAG, "<--connect " + BtAddress + "-->");
				BluetoothProfileStatus.put("spp_state", BluetoothProfile.STATE_CONNECTING);
				mContext.sendBroadcast(new Intent(CONNECT_REQ).putExtra("ADDRESS", BtAddress));
			}
		}
	};

	/** Called when the app starts: with auto-connect on, connects to the last car unit. */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
		if (MusicSharePre.getSettingAutoConnect() && MusicSharePre.getBluetoothAddress() != null) {
			BtAddress = MusicSharePre.getBluetoothAddress();
			mHandler.obtainMessage(MSG_CONNECT).sendToTarget();
		}
	}

	/** Waits for the bond that a picker started; the link is made once it completes. */
	public static void startCreateBond() {
		mCreateBond = true;
	}

	/** The linked car unit until the link is down, or null. */
	public static BluetoothDevice getBluetoothDeviceState() {
		if (BluetoothProfileStatus.get("spp_state") != BluetoothProfile.STATE_CONNECTED || BtAddress == null) {
			return null;
		}
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BtAddress);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			if (mCreateBond && device != null && state == BluetoothDevice.BOND_BONDED) {
				mCreateBond = false;
				BtAddress = device.getAddress();
				mHandler.obtainMessage(MSG_CONNECT).sendToTarget();
			} else if (mCreateBond && state == BluetoothDevice.BOND_NONE) {
				mCreateBond = false;
				mPairSuccess = false;
			}
		} else if (CONNECT_IND.equals(action)) {
			BluetoothProfileStatus.put("spp_state", BluetoothProfile.STATE_CONNECTED);
			btStatus = true;
			ReSend = true;
			HomeMainActivity2.btConnectState = true;
			context.sendBroadcast(new Intent(BelvefenBluetoothDevicesActivity.FIN_STRING));
			// The first queries: the car answers each with its current value.
			BelvefenActivity.sendRadioControl(context, CarDataNumber.CAR_GET_SOUND);
			BelvefenActivity.sendRadioControl(context, CarDataNumber.CARSTUDIO_DSC_GET);
			BelvefenActivity.sendRadioControl(context, CarDataNumber.CARSTUDIO_DBB_GET);
			BelvefenActivity.sendRadioControl(context, CarDataNumber.CARSTUDIO_FULL_GET);
			for (byte id : new byte[] { CarDataNumber.CMD_MODE, CarDataNumber.CMD_MUTE, CarDataNumber.CMD_BASS, CarDataNumber.CMD_TREBLE,
					CarDataNumber.CMD_FADER, CarDataNumber.CMD_BALANCE }) {
				BelvefenActivity.sendRadioControl(context, new byte[] { 0x00, 0x02, CarDataNumber.TYPE_GET, id });
			}
		} else if (DISCONNECT_IND.equals(action)) {
			BluetoothProfileStatus.put("spp_state", BluetoothProfile.STATE_DISCONNECTED);
			btStatus = false;
			ReSend = false;
			mPairSuccess = false;
			HomeMainActivity2.btConnectState = false;
		}
	}
}
