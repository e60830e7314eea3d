/*
 * Builds the settings screen and acts on its rows. onCreate adds the shared header and background,
 * then refreshList sets a new SettingsAdapter, and onRestart repeats that step. A tap on a toggle
 * row inverts a stored MusicSharePre flag, applies any side effect and passes the new state to the
 * adapter. Other rows open a dialog or another screen and return early. The wallpaper path runs
 * from a chooser dialog to the system picker and back into onActivityResult, which crops the
 * picture for both orientations, stores it with DBOperation, hands it to BelvefenApp and repaints
 * the root.
 */
package com.belvefen.beta.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarStudioBtDevice;
import com.belvefen.beta.camera.CameraMainActivity;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The settings list: switches, the radio area, wallpaper and brightness dialogs, the camera
 * records, the car unit and the version rows. Rows are the positions of SettingsAdapter.
 */
public class SettingsMainActivity extends BelvefenActivity {

	/** Version of the car link library (com.quanevio.BtMedia) the app is built with. */
	private static final String BT_VERSION = "1.0";
	/**
	 * Request code sent with the picture picker; onActivityResult ignores results that carry any
	 * other code.
	 */
	private static final int PICK_WALLPAPER = 1;

	private LinearLayout root;
	private ListView settingsList;
	private SettingsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_main);
		root = (LinearLayout) findViewById(R.id.root);
		// Index 0 puts the header above everything the layout already holds.
		root.addView(getHeaderInstance(), 0);
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		settingsList = (ListView) findViewById(R.id.settings_list);
		settingsList.setOnItemClickListener(this);
		refreshList();
	}

	/** Back from the unit picker the address and link rows show the new state. */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshList();
	}

	private void refreshList() {
		// Setting a fresh adapter rebinds every row, with the Android release string and
		// BT_VERSION passed in for the version rows.
		adapter = new SettingsAdapter(this, Build.VERSION.RELEASE, BT_VERSION);
		settingsList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Assigned only on branches that break; branches that return skip the adapter update at
		// the bottom.
		boolean status;
		switch (position) {
		case 0:
			// Each toggle reads the stored flag, inverts it and saves it, e.g. a stored true is
			// saved and shown as false.
			status = !MusicSharePre.getSettingAutoConnect();
			MusicSharePre.saveSettingAutoConnect(status);
			break;
		case 1:
			status = !MusicSharePre.getSettingSound();
			MusicSharePre.saveSettingSound(status);
			break;
		case 2:
			status = !MusicSharePre.getSettingVibration();
			MusicSharePre.saveSettingVibration(status);
			break;
		case 3:
			showAreaDialog();
			return;
		case 4:
			status = !MusicSharePre.getRadioRDS();
			MusicSharePre.saveRadioRDS(status);
			// RDS is also sent to the car unit, 1 for on and 0 for off.
			CarBluetoothConnUtils.setFmRDS(this, status ? 1 : 0);
			break;
		case 5:
			startActivity(new Intent(this, CameraMainActivity.class));
			return;
		case 6:
			status = !MusicSharePre.getSettingAlwaysOn();
			MusicSharePre.saveSettingAlwaysOn(status);
			// The screen-on state is applied at once, not only stored.
			if (status)
				BelvefenApp.neverScreenOff(this);
			else
				BelvefenApp.cancelScreenOff(this);
			break;
		case 7:
			showWallpaperDialog();
			return;
		case 8:
			showBrightDialog();
			return;
		case 9:
			BelvefenApp.fullScreenChange(this);
			// Read back after fullScreenChange instead of inverted here, so the row shows whatever
			// value is stored once that call returns.
			status = MusicSharePre.getSettingFullScreen();
			break;
		case 13:
			startActivity(new Intent(this, PhilipsCarStudioBtDevice.class));
			return;
		default:
			// rows 10-12 and 14 only show values, row 15 has nothing to open
			return;
		}
		// Only the toggle rows get here; the adapter takes the new state for that position and
		// redraws.
		adapter.setItemStatus(position, status);
		adapter.notifyDataSetChanged();
	}

	private void showAreaDialog() {
		final MAlertDialog dialog = new MAlertDialog(this, 0);
		dialog.setTitle(R.string.area_title);
		// The stored area index is preselected and each pick is saved at once; no code here closes
		// the dialog.
		dialog.setSingleChoiceItems(R.array.area, MusicSharePre.getRadioArea(), true,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MusicSharePre.saveRadioArea(position);
					}
				});
		dialog.show();
	}

	private void showBrightDialog() {
		final MAlertDialog dialog = new MAlertDialog(this, 0);
		dialog.setTitle(R.string.settings_bright_dialog_title);
		// Preselects the index getScreenBrightness returns; saveBright gets the picked index.
		dialog.setSingleChoiceItems(R.array.settings_bright_dialog_item,
				BelvefenApp.getScreenBrightness(this), true,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						BelvefenApp.saveBright(SettingsMainActivity.this, position);
					}
				});
		dialog.show();
	}

	/**
	 * Item 0 goes back to the default backgrounds, item 1 lets the user pick a picture.
	 */
	private void showWallpaperDialog() {
		final MAlertDialog dialog = new MAlertDialog(this, 0);
		dialog.setTitle(R.string.settings_wallpaper);
		dialog.setSingleChoiceItems(R.array.settings_wallpaper_item,
				DBOperation.getDefineBG(this) == null ? 0 : 1, true,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (position == 0) {
							ContentValues bg = new ContentValues();
							// Nulling both columns clears the stored picture; setDefaultBG and the
							// root repaint show the default without a restart.
							bg.putNull(DBOperation.LAND_BG);
							bg.putNull(DBOperation.PORT_BG);
							DBOperation.updateDefineBG(SettingsMainActivity.this, bg);
							BelvefenApp.setDefaultBG(SettingsMainActivity.this);
							root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(SettingsMainActivity.this));
						} else {
							Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
							pick.setType("image/*");
							startActivityForResult(pick, PICK_WALLPAPER);
						}
					}
				});
		dialog.show();
	}

	/**
	 * The picked picture is cut to each orientation's screen and stored for both, as BelvefenApp
	 * reads them when the app starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result for another request, changes nothing.
		if (requestCode != PICK_WALLPAPER || resultCode != RESULT_OK)
			return;
		Bitmap picture;
		try {
			// If the picture cannot be opened, the stack trace is printed and nothing is stored.
			InputStream in = getContentResolver().openInputStream(data.getData());
			picture = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// decodeStream gives null for data it cannot decode.
		if (picture == null)
			return;
		// Portrait takes the short screen side as its width, landscape the long one.
		Bitmap port = fit(picture, BelvefenApp.screenMin, BelvefenApp.screenMax);
		Bitmap land = fit(picture, BelvefenApp.screenMax, BelvefenApp.screenMin);
		ContentValues bg = new ContentValues();
		bg.put(DBOperation.PORT_BG, toBytes(port));
		bg.put(DBOperation.LAND_BG, toBytes(land));
		DBOperation.updateDefineBG(this, bg);
		BelvefenApp.setBelvefenBG(new BitmapDrawable(getResources(), port),
				new BitmapDrawable(getResources(), land));
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
	}

	/** The middle of the picture with the screen's aspect, scaled to width x height. */
	private static Bitmap fit(Bitmap picture, int width, int height) {
		int w = picture.getWidth();
		int h = picture.getHeight();
		// Cross-multiplying compares the two aspects without division. Example: a 1000x500 picture
		// fitted to 480x800 gives 1000*800 > 500*480, so w = 500*480/800 = 300, and the 300x500
		// middle starting at x = 350 is scaled up to 480x800.
		if (w * height > h * width)
			w = h * width / height;
		else
			h = w * height / width;
		Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2,
				(picture.getHeight() - h) / 2, w, h);
		return Bitmap.createScaledBitmap(cut, width, height, true);
	}

	/** JPEG keeps a full-screen blob well under the size one database row may hold. */
	private static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100; JPEG keeps no alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
