/*
 * Shows a non-cancelable dialog whose list is seeded from bonded devices and then grown by
 * ACTION_FOUND broadcasts during discovery. mDevicesList and mListBtAddress are two parallel lists
 * that are always appended together: the first backs the adapter, and the second is used for
 * de-duplication and emptiness checks. The dialog's one button toggles discovery, and
 * ACTION_DISCOVERY_FINISHED switches the dialog back to pairing mode. A tap or long press hands
 * off to the static members of ControlBluetoothCarConn, or calls hidden bond methods through
 * reflection, and usually ends with finish(). The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.belvefen.beta.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.MAlertDialogBT;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists devices whose address starts with BLUETOOTH_DEVICE_ADDRESS, then pairs, connects or
 * unpairs the one the user picks, and closes on a FIN_STRING broadcast.
 */
public class BelvefenBluetoothDevicesActivity extends BelvefenActivity {
	public static final String TAG = "BelvefenBluetoothDevicesActivity";
	/**
	 * Matched with String.startsWith against both bonded and discovered addresses, so only the
	 * first three octets decide whether a device is listed.
	 */
	private static final String BLUETOOTH_DEVICE_ADDRESS = "10:43:69:";// must is carStudio BT
	/**
	 * Names of no-argument BluetoothDevice methods looked up by reflection; if getMethod cannot
	 * find a name, pairedBtConnection returns false.
	 */
	private static final String REMOVE_BOND = "removeBond";
	private static final String CREATE_BOND = "createBond";
	/**
	 * Custom action also added to the receiver's filter; any broadcast carrying it closes this
	 * activity while the receiver is registered.
	 */
	public static final String FIN_STRING = "Philips.CarStudio.Bt.Device";
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The adapter holds this same list instance, so later additions appear once
	 * notifyDataSetChanged is called.
	 */
	private List<BluetoothDevice> mDevicesList;
	/**
	 * Holds the address of each entry in mDevicesList at the same index; addDevice searches it for
	 * duplicates.
	 */
	private List<String> mListBtAddress;
	private DeviceListAdapter mListAdapter;
	private MAlertDialogBT btDialog;
	private int mListId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mDevicesList=new ArrayList<BluetoothDevice>();
		mListBtAddress=new ArrayList<String>();
		mListAdapter=new DeviceListAdapter(this, mDevicesList, R.layout.device_name_connect);
		btDialog=new MAlertDialogBT(this);
		btDialog.setTitle(getString(R.string.Serching_device));
		btDialog.setCancelable(false);
		btDialog.setAdapter(mListAdapter, this, this);
		btDialog.setPositiveButton(R.string.searching_stop, new View.OnClickListener() {

			@Override
			public void onClick(View v) { // stop or searching
				// The scan/stop state is kept only in the button's label. Each click compares the
				// label with the two string resources, and a label matching neither does nothing.
				if(btDialog.getButtonText().equals(getString(R.string.scan_bluetooth))){
					btDialog.setButtonText(R.string.searching_stop);
					btDialog.setTitleText(R.string.Serching_device);
					btDialog.setToScanning();
					mBluetoothAdapter.startDiscovery();//搜索设备
				}else if(btDialog.getButtonText().equals(getString(R.string.searching_stop))){
					mBluetoothAdapter.cancelDiscovery();
					btDialog.setToPair();
					// The dialog becomes cancelable only once scanning stops; setCancelable(false)
					// above keeps it open while a search runs.
					btDialog.setCancelable(true);
					btDialog.setTitleText(R.string.unknow_device);
					btDialog.setButtonText(R.string.scan_bluetooth);
				}
			}
		});
		btDialog.setCancelButton(R.string.exit_carstudio_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {// exit
				btDialog.dismiss();
				finish();
			}
		});
		btDialog.show();//显示对话框
		// Bonded devices go in before discovery starts, so addDevice later skips them by address.
		// The boolean result is ignored.
		btPairedConn();//测试是否配对
		//绑定必要广播
		IntentFilter mDeviceFilter=new IntentFilter();
		mDeviceFilter.addAction(BluetoothDevice.ACTION_FOUND);//搜索到设备
		mDeviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//设备状态发生改变 ACTION_BOND_STATE_CHANGED
		mDeviceFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索完成
		mDeviceFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		mDeviceFilter.addAction(FIN_STRING);
		registerReceiver(receiver,mDeviceFilter);//注册广播
		// If a search is already running, it is cancelled and the calling thread sleeps 500 ms.
		// Discovery restarts only if the cancel has taken effect by then.
		if(mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.cancelDiscovery();
			try {
				Thread.sleep(500);
				if(!mBluetoothAdapter.isDiscovering())
					mBluetoothAdapter.startDiscovery();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			// The progress indicator is switched on only in this branch; the discovery-finished
			// broadcast switches it off.
			setProgressBarIndeterminateVisibility(true);
			mBluetoothAdapter.startDiscovery();//搜索设备
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		super.onItemClick(parent, view, index, id);
		if(mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.cancelDiscovery();
		}
		BluetoothDevice mDevice=mDevicesList.get(index);
		// The pairing call uses the adapter's object for this address, while the bond-state checks
		// below read the listed object.
		BluetoothDevice mBtDevice=mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
		Log.i(TAG, mDevice.getAddress());
		// A device in BOND_BONDING matches neither branch, so the tap does nothing and the
		// activity stays open.
		if(mDevice.getBondState()==BluetoothDevice.BOND_NONE){
			Log.i(TAG, "no pair"+mDevice.getAddress());
			// If createBond returns false or reflection throws, no static flags are set and the
			// activity stays open.
			boolean bondCreated=pairedBtConnection(CREATE_BOND,mBtDevice);
			if(bondCreated){
				ControlBluetoothCarConn.mCreateBond=true;
				ControlBluetoothCarConn.mPairSuccess=true;
				ControlBluetoothCarConn.startCreateBond();
				finish();
			}
		}else if(mDevice.getBondState()==BluetoothDevice.BOND_BONDED){
			Log.i(TAG, "is pair"+mDevice.getAddress());
			// The address is written to the static field before btConnection posts MSG_CONNECT.
			ControlBluetoothCarConn.BtAddress=mDevice.getAddress();
			btConnection();
			finish();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemLongClick(parent, view, position, id);
		// Records the long-pressed position; this activity does not read it again.
		mListId=position;
		if(mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.cancelDiscovery();
		}
		BluetoothDevice mDeviceLong=mDevicesList.get(position);
		BluetoothDevice mBtDeviceLong=mBluetoothAdapter.getRemoteDevice(mDeviceLong.getAddress());
		Log.i(TAG, "Long:"+mDeviceLong.getAddress());
		if(mDeviceLong.getBondState()==BluetoothDevice.BOND_NONE){
			boolean bondCreated=pairedBtConnection(CREATE_BOND,mBtDeviceLong);
			if(bondCreated){
				ControlBluetoothCarConn.mCreateBond=true;
				ControlBluetoothCarConn.mPairSuccess=true;
				ControlBluetoothCarConn.startCreateBond();
				finish();
			}
		}else if(mDeviceLong.getBondState()==BluetoothDevice.BOND_BONDED){
			// A long press on a bonded device calls removeBond, ignores the result and always
			// finishes.
			pairedBtConnection(REMOVE_BOND,mBtDeviceLong);
			finish();
		}
		// Returning true consumes the long click.
		return true;
	}
	
	// 测试配对Paired状态
	private boolean btPairedConn() {
		// Returns true whenever any bonded device exists, even if none has the prefix or a name.
		// Bonded devices whose name is null are skipped.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				final String address = device.getAddress();// mac addr
				if (device.getName() != null && address.startsWith(BLUETOOTH_DEVICE_ADDRESS)) {
					mListBtAddress.add(device.getAddress());
					mDevicesList.add(device);
				}
			}
			return true;
		}
		return false;
	}

	private void btConnection() {
		Log.i("ControlBluetoothCarConn", "<--connection SPP-->");
		// Posts MSG_CONNECT to the static handler and returns at once; the connection itself
		// happens wherever that handler runs.
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
	}

	// 配对 /Unpair
	private boolean pairedBtConnection(String methodName, BluetoothDevice device) {
		boolean mPair = false;
		try {
			// Looks up a public no-argument method by name and casts its result to Boolean. A
			// missing method, a null result (booleanValue throws) or any other exception is
			// caught, and false is returned.
			Method bondMethod = BluetoothDevice.class.getMethod(methodName);
			Boolean returnValue = (Boolean) bondMethod.invoke(device);
			mPair = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPair;
	}

	private void addDevice(BluetoothDevice device) {// 对设备有排重操作
		// When the adapter is empty the address is appended without a search. Otherwise a linear
		// scan compares addresses, e.g. with one entry, adding the same address again sets isNew
		// to false and nothing is added.
		if (!mListAdapter.isEmpty()) {
			boolean isNew = true;

			for (int i = 0; i < mListBtAddress.size(); i++) {
				if (mListBtAddress.get(i).equals(device.getAddress())) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				mListBtAddress.add(device.getAddress());
				mDevicesList.add(device);
			}
		} else {
			mListBtAddress.add(device.getAddress());
			mDevicesList.add(device);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String address = device.getAddress();
				// Both branches add any device with the prefix, so the name check does not change
				// which devices are listed.
				if (device.getName() != null && address.startsWith(BLUETOOTH_DEVICE_ADDRESS)) {// 过滤蓝牙设备
					addDevice(device);
				} else if (device.getName() == null && address.startsWith(BLUETOOTH_DEVICE_ADDRESS)) {
					addDevice(device);
				}
				if(!mListBtAddress.isEmpty()){
					mListAdapter.notifyDataSetChanged();
				}
			}else if(BluetoothDevice.ACTION_NAME_CHANGED.equals(action)){
				BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.v(TAG, "device name "+device.getName());
				// On a name change, only prefixed devices whose name is still null are handled,
				// and only once the list is non-empty; addDevice's address check stops doubles.
				if(device.getName()==null&&device.getAddress().startsWith(BLUETOOTH_DEVICE_ADDRESS)){
					if(!mListBtAddress.isEmpty()){
						addDevice(device);
						mListAdapter.notifyDataSetChanged();
					}
				}
			}else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
				Log.i(TAG, "covery");
				setProgressBarIndeterminateVisibility(false);
				// Both outcomes switch the dialog to pair mode with a scan button. Only an empty
				// result also makes it cancelable and sets the unknown-device title.
				if(!mListBtAddress.isEmpty()){
					if(btDialog!=null){
						btDialog.setToPair();
						btDialog.setButtonText(R.string.scan_bluetooth);
					}
				}else{
					if(btDialog!=null){
						btDialog.setToPair();
						btDialog.setCancelable(true);
						btDialog.setTitleText(R.string.unknow_device);
						btDialog.setButtonText(R.string.scan_bluetooth);
					}
				}
			}else if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){// 绑定状态改变
				BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bond-state changes are only logged; they do not update the list.
				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:// no paired
					Log.i(TAG, " no paired");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.i(TAG, "is paired");
					break;
				default:
					break;
				}
			}else if(FIN_STRING.equals(action)){
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and every key returns false, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
