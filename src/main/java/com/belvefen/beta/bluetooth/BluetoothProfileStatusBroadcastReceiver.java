/*
 * Receives Bluetooth hands-free and A2DP connection-state broadcasts, takes the state from the
 * legacy extra when it is nonzero and otherwise from the generic profile extra, and records it
 * under a per-profile key in ControlBluetoothCarConn.BluetoothProfileStatus. Only devices whose
 * address starts with a fixed prefix are recorded. On A2DP state 2 or 4 it also stores the device
 * address through MusicSharePre when that address differs from the one saved. MusicSharePre is
 * initialised with the context before each broadcast's address is read or written.
 */
package com.belvefen.beta.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvefen.beta.db.MusicSharePre;

public class BluetoothProfileStatusBroadcastReceiver extends BroadcastReceiver {
	// action used for receive the headset and a2dp status
	private final static String ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	private final static String BLUETOOTH_HEADSET_STATUS = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
	private final static String CONNECTION_STATE_CHANGED_A2DP = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
	private final static String SINK_STATE_CHANGED = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
	private final static String EXTRA_HEADSET_STATE = "android.bluetooth.headset.extra.STATE";
	private final static String EXTRA_SINK_STATE = "android.bluetooth.a2dp.extra.SINK_STATE";
	private final static String EXTRA_STATE = "android.bluetooth.profile.extra.STATE";
	private static final String TAG = "BTProfilesStatus";
	/**
	 * Hold only the state computed in the current call; no other shown code reads them.
	 */
	private int hfpStatus, a2dpStatus;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			
			// Done before any MusicSharePre getter or setter below.
			MusicSharePre.initSharePre(context);
				
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);		
			
			Log.v(TAG, "BroadcastReceiver action: <" + action + ">device: <" + device + ">");
			
			if (action.equals(ACTION_STATE_CHANGED) || action.equals(BLUETOOTH_HEADSET_STATUS)) {
				int headsetTag = intent.getIntExtra(EXTRA_HEADSET_STATE, 0);
				int stateTag = intent.getIntExtra(EXTRA_STATE, 0);
				// The legacy extra wins when nonzero: headset extra 0 and profile extra 2 give 2;
				// headset extra 2 gives 2 whatever the profile extra holds.
				hfpStatus = headsetTag == 0 ? stateTag : headsetTag;
				Log.v(TAG, "hfp status: <" + hfpStatus + ">");
				saveDeviceProfileStatus(device, true, hfpStatus);				
			} else if (action.equals(SINK_STATE_CHANGED) || action.equals(CONNECTION_STATE_CHANGED_A2DP)) {
				int sinkTag = intent.getIntExtra(EXTRA_SINK_STATE, 0);
				int stateTag = intent.getIntExtra(EXTRA_STATE, 0);
				a2dpStatus = sinkTag == 0 ? stateTag : sinkTag;
				Log.v(TAG, "a2dp status: <" + a2dpStatus + ">");
				saveDeviceProfileStatus(device, false, a2dpStatus);				
				
				// Only these two state values lead to saving the address; any other A2DP state
				// only updates the status map.
				if (a2dpStatus == 2 || a2dpStatus == 4) {
					
					// The null check keeps equals from being called on a missing saved address.
					if(MusicSharePre.getBluetoothAddress()!= null) {
						// The same address as the saved one is only logged, so the stored value is
						// left as is.
						if (MusicSharePre.getBluetoothAddress().equals(device.getAddress())) {
							Log.v(TAG, "save Bluetooth devcie:<" + MusicSharePre.getBluetoothAddress() + 
									 "> new device:<" + device + ">");
						} else {
							Log.v(TAG, "new device: " + device.getAddress());
							saveBluetoothDevice(device);
						}
					} else {
						Log.v(TAG, "device: " + device.getAddress());
						saveBluetoothDevice(device);
					}
				}
			}
		}
	}

	private void saveBluetoothDevice(BluetoothDevice device) {
		// Addresses without the prefix are dropped silently, leaving any saved address unchanged.
		if (device.getAddress().startsWith("10:43:69:")) {
			Log.v(TAG, "device: " + device.getAddress());
			MusicSharePre.saveBluetoothAddress(device.getAddress());
		}
	}

	private void saveDeviceProfileStatus(BluetoothDevice device, boolean isHfp, int value) {		
		if (device.getAddress().startsWith("10:43:69:")) {				
			Log.v(TAG, "device: " + device.getAddress() + "profile value: <" + value + ">");		
			// isHfp true stores under "hfp_state", false under "a2dp_state".
			if (isHfp) {
				// One entry per profile key, so each broadcast overwrites the previous value
				// whichever prefixed device sent it.
				ControlBluetoothCarConn.BluetoothProfileStatus.put("hfp_state", value);						
			} else {
				ControlBluetoothCarConn.BluetoothProfileStatus.put("a2dp_state", value);						
			}			
		}
	}	
}
