/*
 * Runs the device picker screen. onCreate lists the matching bonded devices, registers a receiver
 * and starts discovery, and the receiver adds each matching device it finds and switches the
 * searching panel, progress bar and scan button. mDevicesList, the adapter's backing list, and
 * mListBtAddress, the same devices' addresses at the same indices, are shared by onCreate, the
 * receiver, addDevice and the scan button. A tap or long press stops discovery, then either starts
 * bonding through reflection or, for a bonded device, gives its address to
 * ControlBluetoothCarConn's static fields and handler, and then the activity finishes.
 */
package com.belvefen.beta.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.home.baseview.MyTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists bonded and discovered devices whose address starts with BLUETOOTH_DEVICE_ADDRESS. From the
 * list it pairs, unpairs, or hands the connection to ControlBluetoothCarConn.
 */
public class PhilipsCarStudioBtDevice extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate from getDefaultAdapter and used afterwards without a null check, so a device
     * without Bluetooth cannot use this screen.
     */
    private BluetoothAdapter mBluetoothAdapter;

    public static final String TAG = "device";
    /**
     * Custom broadcast action; when the receiver gets it, this activity finishes, so other
     * components can close the list.
     */
    public static final String FIN_STRING = "Philips.CarStudio.Bt.Device";
    /**
     * Names of hidden BluetoothDevice methods that pairedBtConnection and createBond look up by
     * reflection.
     */
    private static final String REMOVE_BOND = "removeBond";
    private static final String CREATE_BOND = "createBond";
    public static final String PHILIPS_CMD305A = "Philips";
    /**
     * Only devices whose MAC address begins with this prefix are listed; for example
     * 10:43:69:AA:BB:CC is kept and 00:11:22:AA:BB:CC is ignored.
     */
    private static final String BLUETOOTH_DEVICE_ADDRESS = "10:43:69:";

    private List<BluetoothDevice> mDevicesList;
    private DeviceListAdapter mListAdapter;
    private Button mSearchDeviceBtn;
    private ListView mBtDeviceList;
    /**
     * Holds the same addresses as mDevicesList, index for index. It is used for the duplicate
     * check and the "anything found" test, so the two lists must always be added to and cleared
     * together.
     */
    private List<String> mListBtAddress;
    private MyTextView mDividingLine;
    private ProgressBar mProgressBar;
    private MyTextView mSearchTextView;
    private int mListId;
    private RelativeLayout mRelativeLayout;

    private AdapterView.OnItemClickListener mDeviceListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is stopped before pairing or connecting, because an ongoing inquiry slows
            // those operations down.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            BluetoothDevice mDevice = mDevicesList.get(position);
            BluetoothDevice mBtDevice = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
            Log.i(TAG, mDevice.getAddress());
            // 判断是否已经配对
            if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                Log.i(TAG, "no pair" + mDevice.getAddress());
                // A true result only means bonding was started. The static flags on
                // ControlBluetoothCarConn are set and startCreateBond is called before the
                // activity closes. If it returns false, a toast is shown and the list stays open.
                // A device in BOND_BONDING matches neither branch, so a tap only stops discovery.
                boolean bondCreated = pairedBtConnection(CREATE_BOND, mBtDevice);
                if (bondCreated) {
                    ControlBluetoothCarConn.mCreateBond = true;
                    ControlBluetoothCarConn.mPairSuccess = true;
                    MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
                            getString(R.string.paireding), Toast.LENGTH_SHORT).show();
                    ControlBluetoothCarConn.startCreateBond();
                    PhilipsCarStudioBtDevice.this.finish();
                } else {
                    MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
                            getString(R.string.not_pair), Toast.LENGTH_SHORT).show();
                }
            } else if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                Log.i(TAG, "is pair" + mDevice.getAddress());
                // The address goes into ControlBluetoothCarConn's static BtAddress before
                // btConnection posts the connect message.
                ControlBluetoothCarConn.BtAddress = mDevice.getAddress();
                btConnection();
                PhilipsCarStudioBtDevice.this.finish();
            }
        }
    };

    // 长按: 未配对则配对, 已配对则取消配对

    private AdapterView.OnItemLongClickListener mDeviceLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            mListId = position;
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            BluetoothDevice mDeviceLong = mDevicesList.get(position);
            BluetoothDevice mBtDeviceLong = mBluetoothAdapter.getRemoteDevice(mDeviceLong.getAddress());
            Log.i(TAG, "Long:" + mDeviceLong.getAddress());

            // Unbonded devices take the same bonding path as a tap.
            if (mDeviceLong.getBondState() == BluetoothDevice.BOND_NONE) {
                boolean bondCreated = pairedBtConnection(CREATE_BOND, mBtDeviceLong);
                if (bondCreated) {
                    ControlBluetoothCarConn.mCreateBond = true;
                    ControlBluetoothCarConn.mPairSuccess = true;
                    MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
                            getString(R.string.paireding), Toast.LENGTH_SHORT).show();
                    ControlBluetoothCarConn.startCreateBond();
                    PhilipsCarStudioBtDevice.this.finish();
                } else {
                    MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
                            getString(R.string.not_pair), Toast.LENGTH_SHORT).show();
                }

            } else if (mDeviceLong.getBondState() == BluetoothDevice.BOND_BONDED) {
                // The unpairing toast is shown and the activity finishes whatever removeBond
                // returns.
                pairedBtConnection(REMOVE_BOND, mBtDeviceLong);
                MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
                        getString(R.string.Unpairing), Toast.LENGTH_SHORT).show();
                PhilipsCarStudioBtDevice.this.finish();
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire for it.
            return true;
        }

    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice mBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = mBluetoothDevice.getAddress();
                // A found device is added whenever its address has the prefix, whether or not it
                // has a name; addDevice drops an address that is already listed.
                if ((mBluetoothDevice.getName() != null)
                        && (address.startsWith(BLUETOOTH_DEVICE_ADDRESS))) {
                    addDevice(mBluetoothDevice);
                } else if ((mBluetoothDevice.getName() == null)
                        && (address.startsWith(BLUETOOTH_DEVICE_ADDRESS))) {
                    addDevice(mBluetoothDevice);
                }
                // Once anything is listed, the rows are refreshed and the searching panel is
                // hidden. If the panel is already hidden, the divider and scan button are hidden
                // instead, so at most one of these changes happens per broadcast.
                if (!mListBtAddress.isEmpty()) {
                    mListAdapter.notifyDataSetChanged();
                    if (mRelativeLayout.getVisibility() == View.VISIBLE) {
                        mRelativeLayout.setVisibility(View.GONE);
                    } else if (mDividingLine.getVisibility() == View.VISIBLE) {
                        mDividingLine.setVisibility(View.GONE);
                        mSearchDeviceBtn.setVisibility(View.GONE);
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.i(TAG, "covery");
                // When discovery ends, the title spinner stops. If nothing matching was listed and
                // the progress bar is still showing, the bar is replaced by the unknown-device
                // text.
                setProgressBarIndeterminateVisibility(false);
                if (mListBtAddress.isEmpty()) {
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.GONE);
                        mSearchTextView.setText(R.string.unknow_device);

                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // Bond changes are only logged; the list and its rows are not refreshed here.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        // 取消配对
                        Log.i(TAG, " no paired");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i(TAG, "is paired");
                        // 完成配对
                        break;
                }
            } else if (FIN_STRING.equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; it enables the title-bar
        // spinner that is toggled during discovery.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The result stays RESULT_CANCELED because setResult is not called again anywhere.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.device_list);
        mDividingLine = (MyTextView) findViewById(R.id.TextView);
        mSearchDeviceBtn = (Button) findViewById(R.id.button_scan);
        mBtDeviceList = (ListView) findViewById(R.id.paired_devices);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.Searching);
        mSearchTextView = (MyTextView) findViewById(R.id.search);
        mProgressBar = (ProgressBar) findViewById(R.id.proGressBar);
        mSearchDeviceBtn.setOnClickListener(this);
        mBtDeviceList.setOnItemClickListener(mDeviceListener);
        mBtDeviceList.setOnItemLongClickListener(mDeviceLongClickListener);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Both lists exist before the adapter is built around mDevicesList, so btPairedConn and
        // addDevice fill the list the adapter displays.
        mDevicesList = new ArrayList<BluetoothDevice>();
        mListBtAddress = new ArrayList<String>();
        mListAdapter = new DeviceListAdapter(this, mDevicesList, R.layout.device_name_connect);
        mBtDeviceList.setAdapter(mListAdapter);
        btPairedConn();
        IntentFilter mDeviceFilter = new IntentFilter();
        mDeviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mDeviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mDeviceFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mDeviceFilter.addAction(FIN_STRING);
        // The receiver is registered before discovery starts so no ACTION_FOUND is missed, and
        // onDestroy unregisters it.
        this.registerReceiver(receiver, mDeviceFilter);
        // If discovery is already running, it is cancelled, the UI thread blocks for 500 ms, and
        // discovery is restarted only if it has stopped by then. The title spinner is not turned
        // on in this branch.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
            try {
                Thread.sleep(500);
                if (!mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.startDiscovery();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            setProgressBarIndeterminateVisibility(true);
            mBluetoothAdapter.startDiscovery();
        }

    }

    /**
     * Returns true when any bonded device exists, even if none has the prefix, and onCreate
     * ignores the result. Unlike discovered devices, bonded devices with a null name are skipped.
     * Their addresses go into mListBtAddress, so addDevice drops them when discovery finds them
     * again.
     */
    private boolean btPairedConn() {

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device: pairedDevices) {
                String address = device.getAddress();
                if ((device.getName() != null) && (address.startsWith(BLUETOOTH_DEVICE_ADDRESS))) {
                    if (mRelativeLayout.getVisibility() == View.VISIBLE) {
                        mRelativeLayout.setVisibility(View.GONE);
                    } else if (mDividingLine.getVisibility() == View.VISIBLE) {
                        mDividingLine.setVisibility(View.GONE);
                        mSearchDeviceBtn.setVisibility(View.GONE);
                    }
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
        // Posts MSG_CONNECT to ControlBluetoothCarConn's static handler, which must already exist
        // when a bonded device is tapped.
        ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.MSG_CONNECT).sendToTarget();
    }

    /**
     * mListBtAddress and mDevicesList are parallel and must stay index-aligned. An address is
     * added only if not already present. An empty adapter skips the check.
     */
    private void addDevice(BluetoothDevice device) {
        // The check scans mListBtAddress one entry at a time. For example, if 10:43:69:00:00:01 is
        // already listed, finding it again leaves both lists unchanged, while a new address is
        // appended to both at the same index.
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_scan) {
            // The spinner is turned on even when discovery is already running, in which case only
            // the already-scanning toast follows.
            setProgressBarIndeterminateVisibility(true);
            if (mBluetoothAdapter.isDiscovering()) {
                MToast.makeText(this, 1, getString(R.string.scanned),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Both lists are cleared together to stay parallel, and the list shows it at once.
                mDevicesList.clear();
                mListBtAddress.clear();
                mListAdapter.notifyDataSetChanged();
                mBluetoothAdapter.startDiscovery();
                // Brings back the searching panel. If the panel is showing but an earlier empty
                // search hid the progress bar, the bar is shown again and the searching text is
                // restored.
                if (mRelativeLayout.getVisibility() == View.GONE) {
                    mRelativeLayout.setVisibility(View.VISIBLE);
                } else if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mSearchTextView.setText(R.string.Serching_device);
                }
            }
        }
    }

    /**
     * Calls a no-argument BluetoothDevice method by name and returns its boolean result. Any
     * failure, such as a missing method, a denied call or a null or non-Boolean result, is printed
     * and yields false.
     */
    private boolean pairedBtConnection(String methodName, BluetoothDevice device) {
        boolean result = false;
        try {
            Method bondMethod = BluetoothDevice.class.getMethod(methodName);
            Boolean returnValue = (Boolean) bondMethod.invoke(device);
            result = returnValue.booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean createBond(BluetoothDevice mBluetoothDevice) {
        boolean result = false;
        try {
            // This variant looks up createBond taking a String and passes the device's own
            // address; every failure returns false without logging.
            Method createBondMethod = mBluetoothDevice.getClass().getMethod(CREATE_BOND, String.class);
            Boolean returnValue = (Boolean) createBondMethod.invoke(mBluetoothDevice, mBluetoothDevice.getAddress());
            result = returnValue.booleanValue();
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; discovery is also stopped so it does not keep
        // running after the screen is gone.
        this.unregisterReceiver(receiver);
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

    }

}
