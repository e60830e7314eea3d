/*
 * Turns a list of BluetoothDevice objects into list rows, each showing the device name (or its
 * address when the name is null), a bond-state label and a "MAC:" line. The constructor reads the
 * display size once to choose the two text sizes that getView then applies to every row. The list
 * is held as the same object the caller passed in, so when the caller adds or clears entries it
 * must call notifyDataSetChanged before the rows change.
 */
package com.belvefen.beta.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<BluetoothDevice> mDeviceList;
    private LayoutInflater mLayoutInflater;
    private int mLayoutId;
    private int min;
    private int max;
    private int nameTextSize, stateTextSize;
    private String pairInfo;

    private static final String PHILIPS_CMD305A = "Philips CMD305A";

    /**
     * The context must be an Activity, because it is cast to one to reach the window manager and
     * read the display metrics; any other Context throws ClassCastException here.
     */
    public DeviceListAdapter(Context context, List<BluetoothDevice> deviceList, int resource) {
        mDeviceList = deviceList;
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = resource;
        DisplayMetrics mDm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDm);
        // min and max are the shorter and longer screen sides in pixels, so the result does not
        // depend on orientation; for example 720x1280 and 1280x720 both give min 720 and max 1280.
        min = mDm.widthPixels < mDm.heightPixels ? mDm.widthPixels : mDm.heightPixels;
        max = mDm.widthPixels > mDm.heightPixels ? mDm.widthPixels : mDm.heightPixels;
        Log.i("BelvefenBluetoothDevicesActivity", "min:" + min + " max:" + max);
        // A shorter side of up to 480 px gives nameTextSize 20, and anything larger gives 25.
        // stateTextSize is always 5 less, so 15 or 20.
        if (min <= 480) {
            nameTextSize = 20;
        } else if (min > 480) {
            nameTextSize = 25;
        } else if (min > 720) {
            nameTextSize = 30;
        }
        stateTextSize = nameTextSize - 5;
        Log.i("ControlBluetoothCarConn", "lin:" + nameTextSize);
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the device's hashCode, not its position in the list.
        return mDeviceList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice bluetoothDevice = mDeviceList.get(position);
        Device device;
        // Rows are recycled: only when convertView is null is the layout inflated and its three
        // text views cached in a Device holder stored as the tag. Otherwise the holder from the
        // earlier inflation is reused, so every view below must be set again for the new position.
        if (convertView == null) {
            device = new Device();
            convertView = mLayoutInflater.inflate(mLayoutId, null);
            device.mDeviceName = (MyTextView) convertView
                    .findViewById(R.id.deviceName);
            device.mIsPair = (MyTextView) convertView.findViewById(R.id.Connect);
            device.mMacAddress = (MyTextView) convertView.findViewById(R.id.deviceAdderss);
            convertView.setTag(device);
        } else {
            device = (Device) convertView.getTag();
        }
        // Any exception while reading the name or setting the name text is swallowed, and the name
        // view keeps whatever text it already had.
        try {
            if (bluetoothDevice.getName() == null) {
                device.mDeviceName.setText(bluetoothDevice.getAddress());
            } else {
                device.mDeviceName.setText(bluetoothDevice.getName());
            }
            device.mDeviceName.setTextSize(nameTextSize);
        } catch (Exception e) {
        }

        // Only BOND_BONDED shows "Not Connected"; both BOND_NONE and BOND_BONDING show "Not
        // paired". pairInfo is a field but is written and read within this one call.
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            pairInfo = "Not Connected";
        } else {
            pairInfo = "Not paired";
        }
        device.mIsPair.setText(pairInfo);
        device.mIsPair.setTextSize(stateTextSize);
        device.mMacAddress.setText("MAC: " + bluetoothDevice.getAddress());
        return convertView;
    }
}
