/*
 * Lays out a launcher of three ViewFlipper pages with eight HomeButton tiles each, so slots 0..23
 * map to pages and grid positions. The records array mirrors shortcuts_table by slot, and tiles
 * holds the button shown for each slot; showTile is the one place that copies a row into its
 * button. Taps, long presses and drags on a page's grid go through openTile, showAddDialog and
 * saveShortcut, showRemoveDialog, and drop, and each of these updates the table and records
 * together. dispatchTouchEvent records the page a gesture began on before the fling detector can
 * turn the page, so drop knows which page it belongs to. Car-link broadcasts change the Bluetooth
 * tile, and connectingHandler animates that tile while a connection is pending.
 */
package com.belvefen.beta.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.BelvefenBluetoothDevicesActivity;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.FloatIcon;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.common.MLoadingDialog;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.db.DBHelper;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.home.adapter.AddAppsAdapter;
import com.belvefen.beta.home.adapter.AddTypeAdapter;
import com.belvefen.beta.home.adapter.HomeGridAdapter;
import com.belvefen.beta.home.baseview.GridViewInterceptor;
import com.belvefen.beta.home.baseview.HomeButton;
import com.belvefen.beta.home.baseview.SelectPageBar;
import com.belvefen.beta.usb.AUXMainActivity;
import com.belvefen.beta.usb.USBMainActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen: pages of shortcut tiles, one per slot of shortcuts_table. A tap launches a
 * tile, a tap on an empty slot adds one, a long press removes one, a drag swaps two and a swipe
 * turns the page.
 */
public class HomeMainActivity2 extends BelvefenActivity implements GridViewInterceptor.DropListener {
	/** True while the data link to the car unit is up. */
	public static boolean btConnectState;
	/** The car unit's source mode; 5 = the phone's music. */
	public static int currentMode;

	/**
	 * Slot s sits on page s / 8 at grid position s % 8; for example, slot 13 is position 5 on page
	 * 1.
	 */
	private static final int PAGE_SIZE = 8;
	private static final int PAGE_COUNT = 3;
	/**
	 * These type codes are the shortcut's SHORTCUTS_TYPE and also its index in
	 * DBHelper.carStudioAppTexts, as getTileLabel and showAddDialog rely on.
	 */
	private static final int TYPE_BT = 5;
	private static final int TYPE_AUX = 8;
	private static final int TYPE_USB = 10;
	private static final int TYPE_SDCARD = 11;
	/**
	 * The message code for one frame of the connecting animation.
	 */
	private static final int CONNECTING_FRAME = 1;

	private ViewFlipper viewPager;
	private SelectPageBar pageBar;
	private int currentPage;
	/**
	 * Holds the same HomeButton objects the adapters hold, indexed by slot; it is filled by
	 * showTile and realigned by drop.
	 */
	private HomeButton[] tiles = new HomeButton[PAGE_SIZE * PAGE_COUNT];
	private HomeGridAdapter[] adapters = new HomeGridAdapter[PAGE_COUNT];
	/** The shortcuts_table row in each slot, or null for an empty slot. */
	private ContentValues[] records = new ContentValues[PAGE_SIZE * PAGE_COUNT];
	private GestureDetector gestureDetector;
	/** Set when a swipe turned the page, so the grid's drag of the same gesture is undone. */
	private boolean paged;
	/** The page a gesture started on. */
	private int downPage;
	private FloatIcon floatIcon;

	/**
	 * Advances the Bluetooth tile one frame every 300 ms while it is connecting. The loop stops
	 * once there is no such tile or it is no longer connecting.
	 */
	private Handler connectingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HomeButton bt = getTileOfType(TYPE_BT);
			if (bt != null && bt.isConnecting()) {
				bt.plusIndex();
				bt.invalidate();
				sendEmptyMessageDelayed(CONNECTING_FRAME, 300);
			}
		}
	};

	/**
	 * CONNECT_REQ only starts the animation and returns without a toast. Any other action ends the
	 * pending state and reports the result.
	 */
	private BroadcastReceiver linkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HomeButton bt = getTileOfType(TYPE_BT);
			if (ControlBluetoothCarConn.CONNECT_REQ.equals(action)) {
				if (bt != null) {
					bt.startProcess(R.string.bluetooth_state_connecting);
					connectingHandler.sendEmptyMessage(CONNECTING_FRAME);
				}
				return;
			}
			// This is read before stopProcess, so the toast can tell a failed attempt from the
			// loss of an established link.
			boolean wasConnecting = bt != null && bt.isConnecting();
			if (bt != null) {
				bt.stopProcess();
				if (ControlBluetoothCarConn.CONNECT_IND.equals(action)) {
					bt.setIconRes(R.drawable.connect_indicator);
				} else {
					// On a disconnect, the tile's stored icon comes back from its row. indexOf
					// finds its slot because tiles holds the same object.
					showTile(Arrays.asList(tiles).indexOf(bt));
				}
				bt.setIconText(getTileLabel(TYPE_BT));
				bt.invalidate();
			}
			int result;
			if (ControlBluetoothCarConn.CONNECT_IND.equals(action)) {
				result = R.string.connected_success;
			} else {
				// An attempt that was still pending reports bt_exception; otherwise the link
				// simply dropped.
				result = wasConnecting ? R.string.bt_exception : R.string.disconnected_success;
				if (disconnectDialog != null) {
					disconnectDialog.dismiss();
				}
			}
			// Type 1 gives no icon on the black background.
			MToast.makeText(HomeMainActivity2.this, 1, getString(result), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carstudio_home2);
		RelativeLayout body = (RelativeLayout) findViewById(R.id.body);
		body.addView(getHeaderInstance());
		viewPager = (ViewFlipper) findViewById(R.id.viewPager);
		pageBar = (SelectPageBar) findViewById(R.id.page_bar);
		pageBar.init(this, PAGE_COUNT);
		// buildPages must run first: showTile reads its tiles from the adapters it creates.
		buildPages();
		loadTiles();
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling turns the page only if it is more horizontal than vertical and covers at
				// least a quarter of screenMin. For example, with screenMin 720 it must cover 180
				// px.
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)
						|| Math.abs(e2.getX() - e1.getX()) < BelvefenApp.screenMin / 4) {
					return false;
				}
				// A leftward fling (negative velocity) goes to the next page. At either end
				// showPage returns false, so paged stays false.
				paged = showPage(currentPage + (velocityX < 0 ? 1 : -1));
				return paged;
			}
		});
		IntentFilter filter = new IntentFilter(ControlBluetoothCarConn.CONNECT_REQ);
		filter.addAction(ControlBluetoothCarConn.CONNECT_IND);
		filter.addAction(ControlBluetoothCarConn.DISCONNECT_IND);
		registerReceiver(linkReceiver, filter);
		// When airplane mode is on, the user is offered to turn it off.
		if (BelvefenApp.isPlaneState(this)) {
			showPlaneModeDialog();
		}
	}

	private void buildPages() {
		boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		for (int page = 0; page < PAGE_COUNT; page++) {
			GridViewInterceptor grid = (GridViewInterceptor) LayoutInflater.from(this).inflate(R.layout.home_main, viewPager, false);
			// Both column counts give eight tiles: two rows of four in landscape, or four rows of
			// two in portrait.
			grid.setNumColumns(land ? 4 : 2);
			HomeButton[] pageTiles = new HomeButton[PAGE_SIZE];
			for (int i = 0; i < PAGE_SIZE; i++) {
				pageTiles[i] = new HomeButton(this);
			}
			adapters[page] = new HomeGridAdapter(pageTiles);
			grid.setAdapter(adapters[page]);
			// This is the first slot of the page, e.g. 16 for page 2, and turns a grid position
			// into a slot.
			final int first = page * PAGE_SIZE;
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					HomeMainActivity2.this.onItemClick(parent, view, position, id);
					openTile(first + position);
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					HomeMainActivity2.this.onItemLongClick(parent, view, position, id);
					if (records[first + position] != null) {
						showRemoveDialog(first + position);
					}
					// Returning true consumes the long press, including on an empty slot, so no
					// click follows it.
					return true;
				}
			});
			grid.setDropListener(this);
			viewPager.addView(grid);
		}
		pageBar.setCurrentPage(currentPage);
	}

	/** Fills every slot from shortcuts_table; a slot without a row shows the add_home icon. */
	private void loadTiles() {
		// Slots are cleared first so a reload keeps no stale rows.
		for (int i = 0; i < records.length; i++) {
			records[i] = null;
		}
		ArrayList<ContentValues> rows = DBOperation.getAllShortcutsRecords(this);
		if (rows != null) {
			for (ContentValues row : rows) {
				int slot = row.getAsInteger(DBOperation.SHORTCUTS_ID);
				// A row whose id falls outside 0..23 is ignored.
				if (slot >= 0 && slot < records.length) {
					records[slot] = row;
				}
			}
		}
		for (int slot = 0; slot < records.length; slot++) {
			showTile(slot);
		}
	}

	private void showTile(int slot) {
		// For example, slot 13 reads item 5 of adapters[1].
		HomeButton tile = (HomeButton) adapters[slot / PAGE_SIZE].getItem(slot % PAGE_SIZE);
		tiles[slot] = tile;
		ContentValues row = records[slot];
		if (row == null) {
			tile.clearToDefault();
		} else {
			byte[] icon = row.getAsByteArray(DBOperation.ICON_BITMAP);
			tile.setIconRes(BitmapFactory.decodeByteArray(icon, 0, icon.length));
			tile.setIconText(row.getAsString(DBOperation.APP_LABLE));
		}
		tile.invalidate();
	}

	private HomeButton getTileOfType(int type) {
		for (int slot = 0; slot < records.length; slot++) {
			// Returns the first match in slot order, or null when no tile has this type.
			if (records[slot] != null && records[slot].getAsInteger(DBOperation.SHORTCUTS_TYPE) == type) {
				return tiles[slot];
			}
		}
		return null;
	}

	private String getTileLabel(int type) {
		return getString(DBHelper.carStudioAppTexts[type]);
	}

	/** Turns to the page; false when there is none. */
	private boolean showPage(int page) {
		if (page < 0 || page >= PAGE_COUNT || page == currentPage) {
			return false;
		}
		viewPager.setDisplayedChild(page);
		currentPage = page;
		pageBar.setCurrentPage(page);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, paged is reset and downPage is set before the detector sees the gesture.
		// A fling later in the same gesture may change currentPage, but drop still uses the
		// starting page.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			paged = false;
			downPage = currentPage;
		}
		gestureDetector.onTouchEvent(ev);
		// The detector only watches the events. They still reach the grid, so its drag proceeds
		// and is undone in drop if the page turned.
		return super.dispatchTouchEvent(ev);
	}

	private void openTile(int slot) {
		ContentValues row = records[slot];
		if (row == null) {
			showAddDialog(slot);
			return;
		}
		Intent intent;
		switch (row.getAsInteger(DBOperation.SHORTCUTS_TYPE)) {
		case TYPE_BT:
			// The Bluetooth tile opens the reconnect dialog when connected and the device list
			// otherwise. It returns before the resolve check below.
			if (btConnectState) {
				getReConnectBTDialog();
			} else {
				startActivity(new Intent(this, BelvefenBluetoothDevicesActivity.class));
			}
			return;
		case TYPE_AUX:
			intent = new Intent(this, AUXMainActivity.class);
			break;
		case TYPE_USB:
			// USB and SD card use one activity; the "type" extra is 1 for USB and 0 for SD card.
			intent = new Intent(this, USBMainActivity.class).putExtra("type", 1);
			break;
		case TYPE_SDCARD:
			intent = new Intent(this, USBMainActivity.class).putExtra("type", 0);
			break;
		default:
			try {
				// Other shortcuts were stored with intent.toUri(0) in saveShortcut, and parseUri
				// rebuilds them. A malformed URI leads to the not-found toast.
				intent = Intent.parseUri(row.getAsString(DBOperation.INTENT_URI), 0);
			} catch (URISyntaxException e) {
				intent = null;
			}
			break;
		}
		try {
			// An intent that cannot be parsed or resolved takes the same path as a failed start.
			if (intent == null || getPackageManager().resolveActivity(intent, 0) == null) {
				throw new ActivityNotFoundException();
			}
			// Before leaving for another package, the floating icon is shown so the user can come
			// back.
			if (!getPackageName().equals(intent.getComponent().getPackageName())) {
				showFloatMore();
			}
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MToast.makeText(this, 1, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
		}
	}

	/** The app's own functions, and last the installed applications. */
	private void showAddDialog(final int slot) {
		// The list is the app's own functions plus one final entry that opens the installed-apps
		// list. For position p below count, the saved type is p.
		int count = DBHelper.carStudioAppImages.length;
		int[] images = new int[count + 1];
		int[] texts = new int[count + 1];
		System.arraycopy(DBHelper.carStudioAppImages, 0, images, 0, count);
		System.arraycopy(DBHelper.carStudioAppTexts, 0, texts, 0, count);
		images[count] = R.drawable.application_shortcut;
		texts[count] = R.string.add_application;
		final MAlertDialog dialog = new MAlertDialog(this, 2);
		dialog.setTitle("");
		dialog.setAdapter(new AddTypeAdapter(images, texts, this), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (position < DBHelper.carStudioAppTexts.length) {
					saveShortcut(slot, position, null, getString(DBHelper.carStudioAppTexts[position]),
							DBHelper.getCarStudioIntent(HomeMainActivity2.this, position),
							BitmapFactory.decodeResource(getResources(), DBHelper.carStudioAppImages[position]));
				} else {
					showAppsDialog(slot);
				}
			}
		});
		dialog.show();
	}

	private void showAppsDialog(final int slot) {
		final MLoadingDialog loading = new MLoadingDialog(this);
		loading.setMessage(R.string.loading_application);
		loading.show();
		// Launcher activities are queried off the main thread while the loading dialog shows.
		new AsyncTask<Void, Void, List<ResolveInfo>>() {
			@Override
			protected List<ResolveInfo> doInBackground(Void... params) {
				Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
				return getPackageManager().queryIntentActivities(main, 0);
			}

			@Override
			protected void onPostExecute(final List<ResolveInfo> apps) {
				loading.dismiss();
				final MAlertDialog dialog = new MAlertDialog(HomeMainActivity2.this, 2);
				dialog.setTitle(getString(R.string.add_application));
				dialog.setAdapter(new AddAppsAdapter(apps, HomeMainActivity2.this), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						ResolveInfo app = apps.get(position);
						PackageManager pm = getPackageManager();
						// The explicit component makes toUri store the class, so saveShortcut also
						// records it as APP_MAIN_ACTIVITY.
						Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
								.setClassName(app.activityInfo.packageName, app.activityInfo.name);
						saveShortcut(slot, DBOperation.TYPE_APPLICATION, app.activityInfo.packageName,
								app.loadLabel(pm).toString(), launch,
								toBitmap(app.loadIcon(pm)));
					}
				});
				dialog.show();
			}
		}.execute();
	}

	private static Bitmap toBitmap(Drawable icon) {
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		// Some drawables report -1 as intrinsic size, and a bitmap needs at least 1×1, so each
		// side is raised to 1. The drawable is then drawn scaled to fill it.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
				Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bitmap;
	}

	/**
	 * This is only reached for an empty slot, so it inserts without deleting. It then updates
	 * records and the tile to match the table.
	 */
	private void saveShortcut(int slot, int type, String packageName, String label, Intent intent, Bitmap icon) {
		ContentValues row = new ContentValues();
		row.put(DBOperation.SHORTCUTS_ID, slot);
		row.put(DBOperation.SHORTCUTS_TYPE, type);
		row.put(DBOperation.PACKAGE_NAME, packageName);
		row.put(DBOperation.APP_LABLE, label);
		// The main activity is stored only when the intent names a component.
		if (intent.getComponent() != null) {
			row.put(DBOperation.APP_MAIN_ACTIVITY, intent.getComponent().getClassName());
		}
		row.put(DBOperation.INTENT_URI, intent.toUri(0));
		row.put(DBOperation.ICON_BITMAP, BitmapCache.bitmap2bytes(icon));
		DBOperation.insertShortcutsRecord(this, row);
		records[slot] = row;
		showTile(slot);
	}

	private void showRemoveDialog(final int slot) {
		final MAlertDialog dialog = new MAlertDialog(this, 2);
		dialog.setTitle(records[slot].getAsString(DBOperation.APP_LABLE));
		dialog.setAdapter(new AddTypeAdapter(new int[] { R.drawable.remove_shortcut }, new int[] { R.string.remove_shortcut }, this),
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						// The table row, the record and the tile are all cleared, so the slot
						// reopens the add dialog when tapped.
						DBOperation.deleteShortCutByID(HomeMainActivity2.this, slot);
						records[slot] = null;
						tiles[slot].clearToDefault();
						tiles[slot].invalidate();
					}
				});
		dialog.show();
	}

	/** A tile dragged onto another on the same page: the two slots swap, also in shortcuts_table. */
	@Override
	public void drop(int from, int to) {
		// from and to are grid positions on the starting page; for example, 1 and 3 on page 1 are
		// slots 9 and 11.
		int first = downPage * PAGE_SIZE;
		if (paged) {
			// The gesture turned the page: put the grid back as it was.
			adapters[downPage].drop(to, from);
			return;
		}
		if (from == to) {
			return;
		}
		ContentValues fromRow = records[first + from];
		ContentValues toRow = records[first + to];
		records[first + from] = toRow;
		records[first + to] = fromRow;
		// The adapter swapped the buttons, so tiles is reread to stay aligned with the swapped
		// records.
		tiles[first + from] = (HomeButton) adapters[downPage].getItem(from);
		tiles[first + to] = (HomeButton) adapters[downPage].getItem(to);
		// Both rows are deleted before either is reinserted, so neither insert meets the old row
		// still holding its new id.
		DBOperation.deleteShortCutByID(this, first + from);
		DBOperation.deleteShortCutByID(this, first + to);
		// An empty slot has no row. Moving a tile onto one leaves a single row, under its new id.
		if (fromRow != null) {
			fromRow.put(DBOperation.SHORTCUTS_ID, first + to);
			DBOperation.insertShortcutsRecord(this, fromRow);
		}
		if (toRow != null) {
			toRow.put(DBOperation.SHORTCUTS_ID, first + from);
			DBOperation.insertShortcutsRecord(this, toRow);
		}
	}

	private void showPlaneModeDialog() {
		final MAlertDialog dialog = new MAlertDialog(this, 1);
		dialog.setTitle("");
		dialog.setMessage(getString(R.string.plane_mode_dialog_msg));
		dialog.setPositiveButton(getString(R.string.exit_carstudio_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BelvefenApp.closeAirplaneMode(HomeMainActivity2.this);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.exit_carstudio_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and returns true, so the activity only finishes through the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final MAlertDialog dialog = new MAlertDialog(this, 1);
			dialog.setTitle("");
			dialog.setMessage(getString(R.string.exit_carstudio_message));
			dialog.setPositiveButton(getString(R.string.exit_carstudio_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.setNegativeButton(getString(R.string.exit_carstudio_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Shows the floating icon over other applications; a tap on it brings the app back. */
	@Override
	protected void showFloatView() {
		// At most one floating icon exists; a second call does nothing while it is shown.
		if (floatIcon != null) {
			return;
		}
		floatIcon = new FloatIcon(this);
		floatIcon.setImageResource(R.drawable.icon_float);
		floatIcon.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getRawX();
					downY = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
					dismissFloatView();
					startActivity(BelvefenApp.goNotificationIntent(HomeMainActivity2.this));
					return true;
				}
				return false;
			}
		});
		// API 26 and later require the overlay type; older releases use TYPE_PHONE. Not focusable,
		// so input goes to the application beneath.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).addView(floatIcon, params);
	}

	@Override
	protected void dismissFloatView() {
		if (floatIcon != null) {
			((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(floatIcon);
			// Cleared so showFloatView can add a new icon later.
			floatIcon = null;
		}
	}

	/** Before leaving to another application. */
	@Override
	protected void showMore() {
		showFloatView();
	}

	/** Shows the current background, which the settings may have changed meanwhile. */
	@Override
	protected void onResume() {
		super.onResume();
		// This is set on each resume, since the background may have changed in settings.
		findViewById(R.id.body).setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
	}

	@Override
	protected void onDestroy() {
		// The overlay lives in the window manager outside this activity, so it is removed here
		// along with the receiver.
		dismissFloatView();
		unregisterReceiver(linkReceiver);
		super.onDestroy();
	}
}
