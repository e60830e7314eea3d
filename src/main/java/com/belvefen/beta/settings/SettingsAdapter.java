/*
 * Supplies the rows of a fixed settings list, where each position has an icon, a label and, for
 * toggle rows, an on/off state read from MusicSharePre when the adapter is created. The
 * constructor gathers every value shown in the info rows once: app version, the given system and
 * Bluetooth versions, the Bluetooth address and a profile status line. getView then chooses by
 * hard-coded position which rows get a section header, a radio toggle or an arrow, and which show
 * a value text. setItemStatus lets the caller change a toggle state, and getItem returns it.
 */
package com.belvefen.beta.settings;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.baseview.MyTextView;

public class SettingsAdapter extends BaseAdapter {
	private Context context;
	private String appVer;
	private String systemVer;
	private String btVer;
	private String btAddress;

	private StringBuffer btStatus;
	private String btTitle;

	/**
	 * Indexed by row position in getView, so the array resource must hold at least as many entries
	 * as itemImages.
	 */
	String[] itemTexts;
	/**
	 * Its length sets getCount, which gives 16 rows numbered 0 to 15, and every other per-row
	 * array is indexed by the same position.
	 */
	int[] itemImages = {
			R.drawable.settings_auto_connect,
			R.drawable.settings_keep_sound,
			R.drawable.settings_vibration,
			R.drawable.settings_radio_area, R.drawable.settings_radio_rds,
			R.drawable.settings_camera, R.drawable.settings_always_on,
			R.drawable.settings_wallpaper, R.drawable.settings_brightness,
			R.drawable.settings_full, R.drawable.settings_apps_ver,
			R.drawable.settings_system_ver, R.drawable.settings_bt_ver,
			R.drawable.unit_mac, R.drawable.bt_status, R.drawable.fad_icon };
	// switch states, only used for rows that show a radio button
	boolean[] itemStatus = { MusicSharePre.getSettingAutoConnect(),
			MusicSharePre.getSettingSound(),
			MusicSharePre.getSettingVibration(),
			false,
			MusicSharePre.getRadioRDS(),
			false,
			MusicSharePre.getSettingAlwaysOn(),
			false,
			false,
			MusicSharePre.getSettingFullScreen(),
			false,
			false, false, false,
			false, false
	};
	private MyTextView generalHeader;

	/**
	 * All values are captured here, so later Bluetooth or version changes show only in a newly
	 * created adapter.
	 */
	public SettingsAdapter(Context context, String systemVer, String btVer) {
		this.context = context;
		this.systemVer = systemVer;
		this.btVer = btVer;

		// Stays empty when no device is returned, which leaves the address row blank.
		btAddress = "";
		BluetoothDevice blueDevice = ControlBluetoothCarConn
				.getBluetoothDeviceState();
		if (blueDevice != null) {
			btAddress = blueDevice.getAddress();
		}

		appVer = getAppVersion();

		// Each profile adds its label followed by a tick if its state is anything other than
		// STATE_DISCONNECTED, so connecting counts as ticked; otherwise four spaces keep the
		// spacing.
		btStatus = new StringBuffer();
		String a2dp = context.getString(R.string.settings_a2dp);
		String hfp = context.getString(R.string.settings_hfp);
		String spp = context.getString(R.string.settings_spp);

		// All three keys must be in the map, since a missing key makes intValue() throw.
		if (ControlBluetoothCarConn.BluetoothProfileStatus != null) {
			if (ControlBluetoothCarConn.BluetoothProfileStatus.get("hfp_state").intValue() == BluetoothProfile.STATE_DISCONNECTED)
				btStatus.append(hfp + "    ");
			else
				btStatus.append(hfp + " √  ");
			if (ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state").intValue() == BluetoothProfile.STATE_DISCONNECTED)
				btStatus.append(a2dp + "    ");
			else
				btStatus.append(a2dp + " √  ");
			if (ControlBluetoothCarConn.BluetoothProfileStatus.get("spp_state").intValue() == BluetoothProfile.STATE_DISCONNECTED)
				btStatus.append(spp + "    ");
			else
				btStatus.append(spp + " √  ");

			// bt3 only when no profile is disconnected; otherwise bt1 if spp_state is STATE_CONNECTING,
			// else bt2.
			if (ControlBluetoothCarConn.BluetoothProfileStatus.get("a2dp_state").intValue() != BluetoothProfile.STATE_DISCONNECTED
					&& ControlBluetoothCarConn.BluetoothProfileStatus
							.get("hfp_state").intValue() != BluetoothProfile.STATE_DISCONNECTED
					&& ControlBluetoothCarConn.BluetoothProfileStatus
							.get("spp_state").intValue() != BluetoothProfile.STATE_DISCONNECTED) {
				btTitle = context.getString(R.string.settings_bt3);
			} else {
				if (ControlBluetoothCarConn.BluetoothProfileStatus
						.get("spp_state").intValue() == BluetoothProfile.STATE_CONNECTING) {
					btTitle = context.getString(R.string.settings_bt1);
				} else {
					btTitle = context.getString(R.string.settings_bt2);
				}
			}
		} else {
			// Without a status map all three profiles are listed unticked, in A2DP, HFP, SPP
			// order, and the title falls back to bt1.
			btStatus.append(a2dp + "    ").append(hfp + "    ")
					.append(spp + "    ");

			btTitle = context.getString(R.string.settings_bt1);
		}
		itemTexts = context.getResources().getStringArray(
				R.array.settings_items);

		generalHeader = new MyTextView(context);
		generalHeader.setBackgroundResource(R.drawable.settings_general);
		generalHeader.setText(context.getString(R.string.settings_title1));
		generalHeader.setTextSize(20);
		generalHeader.setPadding(8, 0, 0, 0);
		generalHeader.setGravity(Gravity.CENTER_VERTICAL);
		generalHeader.setTextColor(Color.WHITE);
	}

	@Override
	public int getCount() {
		// The row count comes from the icon array, not from itemTexts or itemStatus.
		return itemImages.length;
	}

	/**
	 * A negative or too-large position is ignored, and only the array changes; the radio shows the
	 * new state the next time getView binds that row.
	 */
	public void setItemStatus(int pos, boolean status) {
		if (itemStatus == null || pos < 0 || pos >= itemStatus.length) {
			return;
		} else {
			itemStatus[pos] = status;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed toggle state, which is meaningful only for toggle rows; positions past
		// 15 throw.
		return itemStatus[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled MyTextView is swapped for a fresh row layout, because the row's child views
		// are looked up inside convertView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.settings_main_list_item, null);
		} else if (convertView instanceof MyTextView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.settings_main_list_item, null);
		}
		MyTextView titleText = (MyTextView) convertView
				.findViewById(R.id.settings_item_title);
		// Reset on every bind, because a recycled row may have had its header hidden.
		titleText.setVisibility(View.VISIBLE);
		// Positions 0, 3, 5, 7 and 10 begin a section, and the header is drawn inside the same
		// item above that row's content.
		if (position == 0) {
			// section header: general
			titleText.setBackgroundResource(R.drawable.settings_general);
			titleText.setText(context.getString(R.string.settings_title1));
		} else if (position == 3) {
			// section header: radio
			titleText.setBackgroundResource(R.drawable.settings_radio_title);
			titleText.setText(context.getString(R.string.radio));
		} else if (position == 5) {
			// section header: camera
			titleText.setBackgroundResource(R.drawable.settings_camera_title);
			titleText.setText(context.getString(R.string.settings_title4));
		} else if (position == 7) {
			// section header: display
			titleText.setBackgroundResource(R.drawable.settings_display);
			titleText.setText(context.getString(R.string.settings_title2));
		} else if (position == 10) {
			// section header: info
			titleText.setBackgroundResource(R.drawable.settings_info);
			titleText.setText(context.getString(R.string.settings_title3));
		} else {
			titleText.setVisibility(View.GONE);
		}

		MyTextView titleTip = (MyTextView) convertView
				.findViewById(R.id.settings_item_text);
		ImageView titleIcon = (ImageView) convertView
				.findViewById(R.id.settings_item_image);
		MyTextView contentText = (MyTextView) convertView
				.findViewById(R.id.settings_item_text_content);

		RadioButton selectStatusRadio = (RadioButton) convertView
				.findViewById(R.id.settings_item_status_radio);
		ImageView selectStatusMore = (ImageView) convertView
				.findViewById(R.id.settings_item_status_more);

		// toggle rows show a radio button, the others a "more" arrow
		if (position < 3 || position == 4 || position == 6 || position == 9) {
			// Only positions 0, 1, 2, 4, 6 and 9 show a radio, taking its checked state from
			// itemStatus.
			selectStatusRadio.setChecked(itemStatus[position]);
			selectStatusRadio.setVisibility(View.VISIBLE);
			selectStatusMore.setVisibility(View.GONE);
		} else {
			selectStatusMore.setVisibility(View.VISIBLE);
			selectStatusRadio.setVisibility(View.GONE);
		}

		titleIcon.setImageResource(itemImages[position]);
		// Rows 10 to 12 and row 14 show a value, hide the arrow and mark the row not clickable.
		if (position == 10) {// 软件版本号
			contentText.setText(appVer);
			contentText.setVisibility(View.VISIBLE);
			selectStatusMore.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 11) {// Android系统版本号
			contentText.setText(systemVer);
			contentText.setVisibility(View.VISIBLE);
			selectStatusMore.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 12) {// 蓝牙协议栈版本号
			contentText.setText(btVer);
			contentText.setVisibility(View.VISIBLE);
			selectStatusMore.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 13) {// 蓝牙地址
			selectStatusMore.setVisibility(View.GONE);
			contentText.setText(btAddress);
			contentText.setVisibility(View.VISIBLE);
		} else if (position == 14) {// 蓝牙设备状态
			if (btStatus != null)
				contentText.setText(btStatus.toString());
			contentText.setVisibility(View.VISIBLE);
			selectStatusMore.setVisibility(View.GONE);
			convertView.setClickable(false);
		} else if (position == 15) {
			selectStatusMore.setVisibility(View.GONE);
			contentText.setVisibility(View.GONE);
		} else {
			// Any row not handled above hides the value text and keeps the radio or arrow set
			// earlier.
			contentText.setVisibility(View.GONE);
		}

		// Every row first takes its label from the array at its position.
		titleTip.setText(itemTexts[position]);

		if (position == 14) {// 蓝牙设备状态
			// Row 14 replaces the array label with the title chosen from the profile states in the
			// constructor.
			titleTip.setText(btTitle);
		}

		return convertView;
	}

	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return
	 */
	private String getAppVersion() {
		// Returned as empty when the package lookup fails.
		String version = "";
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
