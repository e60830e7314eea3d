/*
 * Runs the radio screen: it shows the current station, a frequency scale and six preset buttons
 * for the selected band. Taps, long presses and the back key become byte frames sent by
 * sendRadioControl or calls on CarBluetoothConnUtils. Replies arrive as broadcasts in
 * mRadioReceiver, which update the station text, band, preset banks and settings toggles, while
 * band, area and current station are read from MusicSharePre rather than kept here. Presets for 18
 * FM and 12 AM slots live in static arrays that outlive the activity, and each band from 0 to 4
 * shows its own bank of six. mRadioHandler turns request codes into commands, and myHandler runs
 * the timed states such as the fine-tune timeout, the long-press repeat, delayed preset saves and
 * auto-hiding of the progress bar.
 */
package com.belvefen.beta.radio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.CarDataNumber;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.baseview.Rotate360Anim;
import com.belvefen.beta.phone.baseview.EntryView;
import com.belvefen.beta.phone.baseview.EntryView3;
import com.belvefen.beta.radio.baseview.RadioCurRadioView;
import com.belvefen.beta.radio.baseview.RadioNextView;
import com.quanevio.BtMedia.BtMediaService;

import java.util.Timer;

public class RadioMainActivity extends BelvefenActivity {
	/**
	 * Message codes for mRadioHandler only; radioDataCommand maps each one to a command. They
	 * share numbers with the myHandler codes below, but the two sets never meet because they go to
	 * different handlers.
	 */
	private static final int RADIO_SET_MODE = 0;
	private static final int RADIO_SET_UP = 1;
	private static final int RADIO_SET_DOWN = 2;
	private static final int RADIO_GET_CURRENT = 3;
	private static final int RADIO_GET_BAND = 4;
	private static final int RADIO_SET_FM01 = 5;
	private static final int RADIO_SET_FM02 = 6;
	private static final int RADIO_SET_FM03 = 7;
	private static final int RADIO_SET_AM01 = 8;
	private static final int RADIO_SET_AM02 = 9;
	private static final int RADIO_SET_AUTOSTORE = 10;
	private static final int RADIO_SET_CURRENT_LIST = 11;
	private static final int RADIO_GET_CURRENT_LIST = 12;
	private RelativeLayout root;
	private ImageView radioPre, radioNext, radioMode, radioSettingMode;
	private SeekBar radioSeekBar;

	private LinearLayout body;
	private View landLine, portLine;
	private RelativeLayout radioInfoView;
	/**
	 * Six preset buttons; index i shows slot i of whichever bank of six belongs to the current
	 * band.
	 */
	private EntryView[] presets;
	private LinearLayout layoutPresetTop;
	private LinearLayout layoutPresetRight;
	private DisplayMetrics dm;
	private View presetPad, radioSettingPad;
	private ScrollView presetScrollView = null;
	private LinearLayout preset, presetTop, presetBottom;
	private LinearLayout radioSettingLayout, radioSettingTop, radioSettingBottom;
	/**
	 * Six settings buttons; by their click handling, 0 toggles range, 1 changes band, 2 starts the
	 * auto search, 3 toggles AF, 4 toggles TA and 5 opens the PTY list.
	 */
	private EntryView3[] radioSettings;
	/**
	 * Icon i goes to presets[i]; changePresetBtnState also uses this length as the upper bound for
	 * a preset index.
	 */
	private int[] presetIcons = { 
			R.drawable.radio_01, 
			R.drawable.radio_02,
			R.drawable.radio_03, 
			R.drawable.radio_04,
			R.drawable.radio_05, 
			R.drawable.radio_06 };
	private int[] settingIcons = { 
			R.drawable.re, 
			R.drawable.fm1,
			R.drawable.autost,
			R.drawable.af, 
			R.drawable.ta, 
			R.drawable.pty };

	private View radio_show_bg = null;
	/**
	 * Static, so the lists survive this activity being recreated; FM holds three banks of six and
	 * AM holds two. radioListAnalyze reuses them instead of asking again when they are already
	 * filled.
	 */
	public static String[] mRadioFmList = new String[18];
	public static String[] mRadioAmList = new String[12];
	/**
	 * Banks of six cut out of the full lists; FM01 to FM03 belong to bands 0 to 2 and AM01 and
	 * AM02 to bands 3 and 4.
	 */
	private String[] mRadioFm01, mRadioFm02, mRadioFm03;
	private String[] mRadioAm01, mRadioAm02;
	private MyTextView mRadioNumberText;
	private MyTextView mRadioRDSText;// 节目信息
	/**
	 * Scratch array filled with the placeholder preset label whenever a list is missing, so that
	 * empty banks still show text.
	 */
	private String[] mRadioListStr;
	/**
	 * Last band number taken from a band broadcast; it holds -1 until one arrives or when the
	 * extra is missing.
	 */
	private int mRadioBandNum = -1;

	private final Timer mRadioTimer = new Timer();

	/**
	 * Static handle to the live instance so that the static mRunnable can reach a Context; it is
	 * null when no instance exists.
	 */
	private static Activity mActivity = null;

	private MyTextView radioMhz;
	/**
	 * Picks which request mRunnable repeats: true asks for the band and false asks for the current
	 * station.
	 */
	public static boolean getCurrent = true;
	public static boolean reSend = false;

	/**
	 * myHandler codes for switching RDS, TA or AF on; setting clicks send OPEN_RDS first and the
	 * feature 50 ms later.
	 */
	private final static int OPEN_RDS = 8;// 打开rds
	private final static int OPEN_TA = 9;// 打开ta
	private final static int OPEN_AF = 10;// 打开af

	private String[] ptyArray;
	/**
	 * Zero-based row picked in the PTY dialog; it is sent one-based on OK.
	 */
	private int whichButtonSelected = 0;

	private final static int CLOSE_AUTO_SEEK = 7;// 关闭自动二级搜台
	private ProgressBar seekProgressBar = null;

	/**
	 * Which kind of wait the progress bar stands for (1 seek, 2 auto store, 3 PTY search);
	 * onKeyDown uses it to choose what Back cancels.
	 */
	private int searchMode = 1;

	/**
	 * Index of the preset currently drawn pressed, so the next highlight can put its background
	 * back first.
	 */
	public int currentPreset = 0;
	private int mPresetIndex;
	/**
	 * Fine-tune state: while true, the previous and next buttons step with setFindRadio instead of
	 * seeking; it is cleared by CLOSEATRIM 5 s after the last restart.
	 */
	private boolean isTrim = false;
	/**
	 * True while the settings pad replaces the preset pad; initLayout reads it to choose which pad
	 * to attach.
	 */
	private boolean isSetting = false;
	/**
	 * While true, station broadcasts move the scale but leave the not-found message in place; it
	 * is cleared 2 s later by CANCEL_PTY_NOT_FOUND.
	 */
	private boolean pty_not_found = false;
	private Handler longPressHandler = new Handler();
	/**
	 * Direction argument passed to setRadioUpToDown on each repeat; the previous button sets it
	 * true and the next button sets it false.
	 */
	private boolean isLongPressUp = true;// 是否向上长摁
	private final static int LISTEN_AUTOSTORE = 4;
	/**
	 * Set when the user asks for a band change here; the next band broadcast is then skipped once
	 * and the flag is cleared.
	 */
	private boolean isRadioBand = false;
	/**
	 * False during the first second of an auto store (or until tuner mode 1 arrives); while false,
	 * the cancel broadcast does not hide the progress bar.
	 */
	private boolean closeAutoStore = true;

	private Handler mRadioHandler;
	/**
	 * myHandler codes; these run timed UI states rather than radio requests.
	 */
	private final static int LONG_PRESS_RADIO_UP_DOWN = 3;
	private final static int SAVE_PRESET = 6;
	private final static int CLOSEATRIM = 1;
    private static final int CANCEL_PTY_NOT_FOUND = 5;

    	
	public static String SELECTED_PTY = "com.radio.pty";
	/**
	 * Runs on the main thread, so every delayed state change here can touch views directly.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSEATRIM:
				isTrim = false;
				break;
			case LONG_PRESS_RADIO_UP_DOWN:
				// Fires 1 s after a long press on previous or next: it restarts the 5 s fine-tune
				// timeout and starts the repeating step runnable.
				cancelFinish();
				startFinish();
				longPressHandler.post(myRunnable);
				break;
			case LISTEN_AUTOSTORE:
				closeAutoStore = true;
				break;
                
            case CANCEL_PTY_NOT_FOUND:             
                // Ends the PTY not-found message: it restores the normal text size and shows the
                // stored current station again.
                pty_not_found = false;
                if(BelvefenApp.isLargeScreen()){   
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
                }else{
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
                }
                mRadioNumberText.setText(MusicSharePre.getRadioRadioCurrent());
                break;
			case SAVE_PRESET:
				// Delayed preset save; arg1 holds the slot index and the bundle holds the label.
				// Senders remove any pending save first, so only the newest one within 200 ms is
				// applied.
				saveCurPreset(msg.arg1, msg.getData().getString("curRadio"));
				break;
			case CLOSE_AUTO_SEEK:
				// Hides the progress bar 20 s after a seek started, if nothing hid it earlier, and
				// shows the stored station again.
				seekProgressBar.setVisibility(View.GONE);
				mRadioNumberText.setText(MusicSharePre.getRadioRadioCurrent());
				break;
			case OPEN_RDS:
				CarBluetoothConnUtils.setFmRDS(RadioMainActivity.this, 1);
				break;
			case OPEN_TA:
				CarBluetoothConnUtils.setTa(RadioMainActivity.this, 1);
				break;
			case OPEN_AF:
				CarBluetoothConnUtils.setAf(RadioMainActivity.this, 1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 长摁快速搜台
	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			CarBluetoothConnUtils.setRadioUpToDown(RadioMainActivity.this,
					isLongPressUp);
			// Reposts itself every 80 ms, so one step goes out about 12 times a second until a
			// touch-up, a configuration change or onDestroy removes it.
			longPressHandler.postDelayed(myRunnable, 80);
		}
	};

	/**
	 * The order matters: metrics first, then views, then layout, then the list and band setup that
	 * fill those views; the receiver is registered last and stays until onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_main);

		// Captured once here and not refreshed on rotation, which is why initLayout always uses
		// the larger of width and height.
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		init();
		initLayout();

		mActivity = this;

		// Starts the static resend loop 200 ms after creation; see mRunnable for when it stops.
		mRadioHandlerFmToAm.postDelayed(mRunnable, 200);

		// Needs presets, radioSettings and the text views from init, since it ends by calling
		// radioBand.
		radioListAnalyze();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philips.sound.RADIO_SHOW_RADIO");
		mFilter.addAction("com.philips.sound.RADIO_BAND");
		mFilter.addAction("com.philips.sound.RADIO_LIST_FM");
		mFilter.addAction("com.philips.sound.RADIO_LIST_AM");
		mFilter.addAction("com.philips.CAR_RADIO_TUNER_MODE");
		mFilter.addAction("com.philip.radio.long.numdler");
		mFilter.addAction("com.philips.RADIO_PTY_SEARCH");
		mFilter.addAction("com.philip.radio.get.seek");
		mFilter.addAction("com.philip.radio.exit");
		mFilter.addAction("com.philip.radio.rds");
		mFilter.addAction("com.philip.radio.auto.store");
		mFilter.addAction("com.philip.radio.list");
		mFilter.addAction("com.philips.cancel");
		mFilter.addAction("com.philip.radio.pty");
		mFilter.addAction("com.philip.radio.p.numdler");
		mFilter.addAction("com.philip.radio.range");
		mFilter.addAction("com.philip.radio.rds.state");
		mFilter.addAction("com.philip.radio.af");
		mFilter.addAction("com.philip.radio.ta");
		mFilter.addAction("com.philips.sound.RADIO_LIST");
		registerReceiver(mRadioReceiver, mFilter);

	}

	/**
	 * Looks up and wires every view and creates mRadioHandler; it must run before initLayout,
	 * which moves the pads this method inflates.
	 */
	private void init() {
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance());

		body = (LinearLayout) findViewById(R.id.body);
		layoutPresetTop = (LinearLayout) findViewById(R.id.layout_preset_top);
		layoutPresetRight = (LinearLayout) findViewById(R.id.layout_preset_right);
		portLine = findViewById(R.id.port_line);
		landLine = findViewById(R.id.land_line);

		// Both pads are inflated with no parent, so initLayout can attach each one to the top or
		// right container as the orientation requires.
		presetPad = LayoutInflater.from(this).inflate(R.layout.radio_items,
				null);
		presetScrollView = (ScrollView) presetPad
				.findViewById(R.id.presetScrollView);
		preset = (LinearLayout) presetPad.findViewById(R.id.layout_preset);
		presetTop = (LinearLayout) presetPad.findViewById(R.id.layout_top);
		presetBottom = (LinearLayout) presetPad
				.findViewById(R.id.layout_bottom);

		radioInfoView = (RelativeLayout) findViewById(R.id.radioInfoView);
		radioInfoView.setOnClickListener(this);

		presets = new EntryView[6];
		presets[0] = (EntryView) presetPad.findViewById(R.id.preset_one);
		presets[1] = (EntryView) presetPad.findViewById(R.id.preset_two);
		presets[2] = (EntryView) presetPad.findViewById(R.id.preset_three);
		presets[3] = (EntryView) presetPad.findViewById(R.id.preset_four);
		presets[4] = (EntryView) presetPad.findViewById(R.id.preset_five);
		presets[5] = (EntryView) presetPad.findViewById(R.id.preset_six);
		// Each preset reports clicks (select) and long clicks (save) back to this activity's
		// onClick and onLongClick.
		for (int i = 0; i < presets.length; i++) {
			presets[i].setActivity(this, presetIcons[i]);
            presets[i].setRadioSize();
			presets[i].setOnClickListener(this);
			presets[i].setOnLongClickListener(this);
		}

		radioSettingPad = LayoutInflater.from(this).inflate(
				R.layout.radio_setting_items, null);
		radioSettingLayout = (LinearLayout) radioSettingPad
				.findViewById(R.id.layout_setting);
		radioSettingTop = (LinearLayout) radioSettingPad
				.findViewById(R.id.layout_top);
		radioSettingBottom = (LinearLayout) radioSettingPad
				.findViewById(R.id.layout_bottom);
		radioSettings = new EntryView3[6];
		radioSettings[0] = (EntryView3) radioSettingPad
				.findViewById(R.id.setting_one);
		radioSettings[1] = (EntryView3) radioSettingPad
				.findViewById(R.id.setting_two);
		radioSettings[2] = (EntryView3) radioSettingPad
				.findViewById(R.id.setting_three);
		radioSettings[3] = (EntryView3) radioSettingPad
				.findViewById(R.id.setting_four);
		radioSettings[4] = (EntryView3) radioSettingPad
				.findViewById(R.id.setting_five);
		radioSettings[5] = (EntryView3) radioSettingPad
				.findViewById(R.id.setting_six);
		radioSettings[0].setActivity(this, settingIcons[0],MusicSharePre.getRadioRange(),true);
		radioSettings[1].setActivity(this, settingIcons[1],true,false);
		radioSettings[2].setActivity(this, settingIcons[2],true,false);
		radioSettings[3].setActivity(this, settingIcons[3],MusicSharePre.getRadioAF(),true);
		radioSettings[4].setActivity(this, settingIcons[4],MusicSharePre.getRadioTA(),true);
		radioSettings[5].setActivity(this, settingIcons[5],true,false);

		for (int i = 0; i < radioSettings.length; i++) {
			radioSettings[i].setOnClickListener(this);
		}
		radioPre = (ImageView) findViewById(R.id.radio_pre);
		radioPre.setImageResource(R.drawable.music_pre_icon);
		radioPre.setOnClickListener(this);
		radioPre.setOnLongClickListener(this);

		radioSettingMode = (ImageView) findViewById(R.id.radio_setting_mode);
		radioSettingMode.setImageResource(R.drawable.i_pres_bg);
		radioSettingMode.setOnClickListener(this);

		radioNext = (ImageView) findViewById(R.id.radio_next);
		radioNext.setImageResource(R.drawable.music_next_icon);
		radioNext.setOnClickListener(this);
		radioNext.setOnLongClickListener(this);

		radioMode = (ImageView) findViewById(R.id.radio_mode);
		radioMode.setOnClickListener(this);

		// Returning false leaves the view's own click and long-click detection running; this
		// listener only stops the long-press repeat when the finger lifts or the touch is
		// cancelled.
		radioPre.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					cancelLongPress();
					longPressHandler.removeCallbacks(myRunnable);
					break;
				}
				return false;
			}
		});

		radioNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					cancelLongPress();
					longPressHandler.removeCallbacks(myRunnable);
					break;
				}
				return false;
			}
		});

		mRadioNumberText = (MyTextView) findViewById(R.id.mRadioNumberText);
		// Text sizes come in pairs, a smaller one for large screens and a larger one otherwise;
		// later handlers restore the same pair after showing other text.
		if (BelvefenApp.isLargeScreen()) {
			mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
		} else {
			mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
		}
		mRadioRDSText = (MyTextView) findViewById(R.id.mRadioRDSText);
		if (BelvefenApp.isLargeScreen()) {
			mRadioRDSText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(12.0F));
		} else {
			mRadioRDSText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(16.0F));
		}
		radioMhz = (MyTextView) findViewById(R.id.radioMhz);
		if (BelvefenApp.isLargeScreen()) {
			radioMhz.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(12.0F));
		} else {
			radioMhz.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(15.0F));
		}
		radioSeekBar = (SeekBar) findViewById(R.id.progress2);
		radio_show_bg = findViewById(R.id.radio_show_bg);
		// Alpha 150 out of 255 makes the settings overlay background partly see-through.
		radio_show_bg.getBackground().setAlpha(150);
		seekProgressBar = (ProgressBar) findViewById(R.id.seekProgressBar);

		// Every request code goes through this handler to radioDataCommand, so a request sent from
		// a click runs on a later pass of the main loop, not inside the click.
		mRadioHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				radioDataCommand(msg);
			}

		};
		// Shows the last stored station and sets the scale from it before any broadcast arrives.
		mRadioNumberText.setText(MusicSharePre.getRadioRadioCurrent());
		setRadioSeekBar(MusicSharePre.getRadioRadioCurrent());

	}

	/**
	 * Stops any pending or repeating long-press step before rebuilding, because the touch-up that
	 * would stop it may not arrive once the layout changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		cancelLongPress();
		longPressHandler.removeCallbacks(myRunnable);
		initLayout();
	}

	/**
	 * Puts the preset pad or the settings pad (per isSetting) into the right column in landscape
	 * or the top strip in portrait, and greys the RDS-related settings where they don't apply.
	 */
	public void initLayout() {
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		// Both containers are emptied first because a pad that is still attached to one of them
		// can't be added to another view.
		layoutPresetTop.removeAllViews();
		layoutPresetRight.removeAllViews();
		if (BelvefenApp.isLandscape(this)) {
			layoutPresetTop.setVisibility(View.GONE);
			layoutPresetRight.setVisibility(View.VISIBLE);
			portLine.setVisibility(View.GONE);
			landLine.setVisibility(View.VISIBLE);
			if (isSetting) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The column width is 0.375 of the longer screen side; for 1280×720 that gives 480
				// px in either orientation.
				params.width = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels
						: dm.heightPixels) * 0.375);
				layoutPresetRight.setLayoutParams(params);

				for (int i = 0; i < radioSettings.length; i++) {
					radioSettings[i].setRadioSize(3, 10, 1, 4);
				}
				radioSettingLayout.setOrientation(LinearLayout.HORIZONTAL);
				radioSettingTop.setOrientation(LinearLayout.VERTICAL);
				radioSettingBottom.setOrientation(LinearLayout.VERTICAL);
				layoutPresetRight.removeAllViews();
				layoutPresetRight.addView(radioSettingPad);
                // Settings 3 to 5 (AF, TA, PTY) are greyed when the shared RDS state is 1, on AM
                // bands, and on band 2 when the area is 3; bands 0 and 1 and band 2 in any other
                // area keep them active.
                if (PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")!=null&&
                        PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") == 1) {
                    radioSettings[3].setRadioRdsAlphaGray(true);
                    radioSettings[4].setRadioRdsAlphaGray(true);
                    radioSettings[5].setRadioRdsAlphaGray(true);
                } else if (MusicSharePre.getRadioBand()< 2 ) {// fm
                    radioSettings[3].setRadioRdsAlphaGray(false);
                    radioSettings[4].setRadioRdsAlphaGray(false);
                    radioSettings[5].setRadioRdsAlphaGray(false);
                } else if (MusicSharePre.getRadioBand()== 2) {// fm3
                    if (MusicSharePre.getRadioArea()!=3) {
                        radioSettings[3].setRadioRdsAlphaGray(false);
                        radioSettings[4].setRadioRdsAlphaGray(false);
                        radioSettings[5].setRadioRdsAlphaGray(false);
                    }else{
                        radioSettings[3].setRadioRdsAlphaGray(true);
                        radioSettings[4].setRadioRdsAlphaGray(true);
                        radioSettings[5].setRadioRdsAlphaGray(true);
                    }
                } else {// am
                    radioSettings[3].setRadioRdsAlphaGray(true);
                    radioSettings[4].setRadioRdsAlphaGray(true);
                    radioSettings[5].setRadioRdsAlphaGray(true);
                }
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.width = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels
						: dm.heightPixels) * 0.375);
				layoutPresetRight.setLayoutParams(params);

				for (int i = 0; i < presets.length; i++) {
					presets[i].setRadioSize(1, 2, 2, 11);
				}
				// In landscape the presets stack vertically in the column; portrait turns the
				// outer row horizontal instead.
				preset.setOrientation(LinearLayout.VERTICAL);
				presetTop.setOrientation(LinearLayout.VERTICAL);
				presetBottom.setOrientation(LinearLayout.VERTICAL);
				layoutPresetRight.removeAllViews();
				layoutPresetRight.addView(presetPad);
			}
			body.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			portLine.setVisibility(View.VISIBLE);
			landLine.setVisibility(View.GONE);
			layoutPresetRight.setVisibility(View.GONE);
			layoutPresetTop.setVisibility(View.VISIBLE);
			if (isSetting) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The strip height is one third of the longer side; for 1280×720 that gives
				// (int)426.67 = 426 px.
				params.height = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels
						: dm.heightPixels) * 0.3333333333333333);
				params.addRule(RelativeLayout.ABOVE, R.id.layout1);
				layoutPresetTop.setLayoutParams(params);
				for (int i = 0; i < radioSettings.length; i++) {
					radioSettings[i].setRadioSize(3, 10, 1, 4);
				}
				radioSettingLayout.setOrientation(LinearLayout.VERTICAL);
				radioSettingTop.setOrientation(LinearLayout.HORIZONTAL);
				radioSettingBottom.setOrientation(LinearLayout.HORIZONTAL);
				// No removeAllViews is needed here because the strip was emptied at the top of the
				// method.
				layoutPresetTop.addView(radioSettingPad);
                if (PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")!=null&&
                        PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state") == 1) {
                    radioSettings[3].setRadioRdsAlphaGray(true);
                    radioSettings[4].setRadioRdsAlphaGray(true);
                    radioSettings[5].setRadioRdsAlphaGray(true);
                } else if (MusicSharePre.getRadioBand()< 2 ) {// fm
                    radioSettings[3].setRadioRdsAlphaGray(false);
                    radioSettings[4].setRadioRdsAlphaGray(false);
                    radioSettings[5].setRadioRdsAlphaGray(false);
                } else if (MusicSharePre.getRadioBand()== 2) {// fm3
                    if (MusicSharePre.getRadioArea()!=3) {
                        radioSettings[3].setRadioRdsAlphaGray(false);
                        radioSettings[4].setRadioRdsAlphaGray(false);
                        radioSettings[5].setRadioRdsAlphaGray(false);
                    }else{
                        radioSettings[3].setRadioRdsAlphaGray(true);
                        radioSettings[4].setRadioRdsAlphaGray(true);
                        radioSettings[5].setRadioRdsAlphaGray(true);
                    }
                } else {// am
                    radioSettings[3].setRadioRdsAlphaGray(true);
                    radioSettings[4].setRadioRdsAlphaGray(true);
                    radioSettings[5].setRadioRdsAlphaGray(true);
                }
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.height = (int) ((dm.widthPixels > dm.heightPixels ? dm.widthPixels
						: dm.heightPixels) * 0.3333333333333333);
				params.addRule(RelativeLayout.ABOVE, R.id.layout1);
				layoutPresetTop.setLayoutParams(params);

				for (int i = 0; i < presets.length; i++) {
					presets[i].setRadioSize(1, 2, 2, 11);
				}
				preset.setOrientation(LinearLayout.HORIZONTAL);
				presetTop.setOrientation(LinearLayout.VERTICAL);
				presetBottom.setOrientation(LinearLayout.VERTICAL);
				layoutPresetTop.addView(presetPad);
			}
			body.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * Builds the FM and AM preset banks from the best source available: the static lists if
	 * already filled, else the shared setToGetMapRadioList, else placeholder labels. It ends by
	 * redrawing for the stored band.
	 */
	private void radioListAnalyze() {
		// A null static list gets fresh empty arrays, and the banks get placeholder labels in
		// their place.
		if (mRadioFmList == null || mRadioAmList == null) {
			mRadioFmList = new String[18];
			mRadioAmList = new String[12];
			mRadioListStr = new String[18];
			for (int i = 0; i < mRadioListStr.length; i++) {
				mRadioListStr[i] = getString(R.string.radio_preset);
			}
			radioListAnalyzeFm(mRadioListStr);
			mRadioListStr = new String[12];
			for (int i = 0; i < mRadioListStr.length; i++) {
				mRadioListStr[i] = getString(R.string.radio_preset);
			}
			radioListAnalyzeAm(mRadioListStr);
		} else if (mRadioFmList[0] == null) {
			mRadioFmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList");
			if (mRadioFmList==null||mRadioFmList[0] == null) {
				mRadioListStr = new String[18];
				for (int i = 0; i < mRadioListStr.length; i++) {
					mRadioListStr[i] = getString(R.string.radio_preset);
				}
				radioListAnalyzeFm(mRadioListStr);
				if (mRadioAmList[0] == null) {
					mRadioListStr = new String[12];
					for (int i = 0; i < mRadioListStr.length; i++) {
						mRadioListStr[i] = getString(R.string.radio_preset);
					}
					radioListAnalyzeAm(mRadioListStr);
				} else {
					radioListAnalyzeAm(mRadioAmList);
				}
			} else {
				radioListAnalyzeFm(mRadioFmList);
				if (mRadioAmList[0] == null) {
					mRadioAmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioAmList");
					if (mRadioAmList==null||mRadioAmList[0] == null) {
						mRadioListStr = new String[12];
						for (int i = 0; i < mRadioListStr.length; i++) {
							mRadioListStr[i] = getString(R.string.radio_preset);
						}
						radioListAnalyzeAm(mRadioListStr);
					} else {
						radioListAnalyzeAm(mRadioAmList);
					}
				} else {
					radioListAnalyzeAm(mRadioAmList);
				}
			}
		} else {
			// An FM list is present; only the AM list may still need loading from the shared map.
			radioListAnalyzeFm(mRadioFmList);
			if (mRadioAmList[0] == null) {
				mRadioAmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioAmList");
				if (mRadioAmList==null||mRadioAmList[0] == null) {
					mRadioListStr = new String[12];
					for (int i = 0; i < mRadioListStr.length; i++) {
						mRadioListStr[i] = getString(R.string.radio_preset);
					}
					radioListAnalyzeAm(mRadioListStr);
				} else {
					radioListAnalyzeAm(mRadioAmList);
				}
			} else {
				radioListAnalyzeAm(mRadioAmList);
			}
		}
		// Runs last so the band icon, scale and visible presets match whichever banks were just
		// built.
		radioBand(MusicSharePre.getRadioBand());
	}

	/**
	 * Splits a 12-entry AM list into two banks of six, for example index 8 goes to mRadioAm02[2].
	 * Entries beyond 11 are ignored, and a shorter list leaves nulls that radioCurrentList shows
	 * as the placeholder.
	 */
	private void radioListAnalyzeAm(String[] amlist) {
		mRadioAm01 = new String[6];
		mRadioAm02 = new String[6];
		for (int i = 0; i < amlist.length; i++) {
			if (i < 6) {
				mRadioAm01[i] = amlist[i];
			} else if (i > 5 && i < 12) {
				mRadioAm02[i - 6] = amlist[i];
			}
		}
		// Only an AM band shows its bank; an FM band keeps its own.
		int band = MusicSharePre.getRadioBand();
		if (band > 2) {
			// Band 4 shows the second bank; 3 and any band above 4 show the first.
			radioCurrentList(band == 4 ? mRadioAm02 : mRadioAm01);
		}
	}

	/**
	 * Splits an 18-entry FM list into three banks of six, for example index 13 goes to
	 * mRadioFm03[1]. Entries beyond 17 are ignored and missing ones stay null.
	 */
	private void radioListAnalyzeFm(String[] radiolist) {
		mRadioFm01 = new String[6];
		mRadioFm02 = new String[6];
		mRadioFm03 = new String[6];
		for (int i = 0; i < radiolist.length; i++) {
			if (i < 6) {
				mRadioFm01[i] = radiolist[i];
			} else if (i > 5 && i < 12) {
				mRadioFm02[i - 6] = radiolist[i];
			} else if (i > 11 && i < 18) {
				mRadioFm03[i - 12] = radiolist[i];
			}
		}
		// Only an FM band shows its bank; an AM band keeps its own.
		int band = MusicSharePre.getRadioBand();
		if (band < 3) {
			// Band 2 shows FM03 and band 1 shows FM02; 0 and any negative band show FM01.
			radioCurrentList(band == 2 ? mRadioFm03 : band == 1 ? mRadioFm02 : mRadioFm01);
		}
	}

	/**
	 * Writes each entry of a six-entry bank into the preset with the same index, using the
	 * placeholder label for null or empty entries.
	 */
	private void radioCurrentList(String[] radioStrings) {
		for (int i = 0; i < radioStrings.length; i++) {
			if (!(radioStrings[i] == null) && !radioStrings[i].isEmpty()) {
				presets[i].setNumberAndRefresh(radioStrings[i]);
			} else {
				presets[i]
						.setNumberAndRefresh(this.getResources().getString(
								R.string.radio_preset));
			}
		}

	}
	/**
	 * Redraws for a band number from 0 to 4: it spins the station text, then sets the band icon,
	 * the unit, the scale image and maximum, and the preset bank. A number outside 0 to 4 still
	 * spins the text and refreshes setting 1 but changes nothing else.
	 */
	private void radioBand(int band) {
		RadioCurRadioView radioCurRadioView = new RadioCurRadioView(mRadioNumberText);
		// The pivot is read at call time; during onCreate no layout has run yet, so width and
		// height are 0 and the spin turns about the corner.
		final float xc = mRadioNumberText.getWidth() / 2.0f;
		final float yc = mRadioNumberText.getHeight() / 2.0f;
		Rotate360Anim startRotation = new Rotate360Anim(0.0f, 360f, xc, yc,360f, true);
		startRotation.setDuration(500);
		startRotation.setFillAfter(true);
		startRotation.setInterpolator(new AccelerateInterpolator());
		//设置监听器
		startRotation.setAnimationListener(radioCurRadioView);
		mRadioNumberText.clearAnimation();
		mRadioNumberText.startAnimation(startRotation);
		radioSettings[1].refreshRadioBand(band);
		switch (band) {
		case 0:
			radioMode.setImageResource(R.drawable.radio_fm1_bg);
			// Old RDS text is cleared on every band change.
			mRadioRDSText.setText("");
			radioMhz.setText(R.string.radio_mhz);
			// The scale maximum must match the offset used in setRadioSeekBar: area 7 uses 17
			// steps from 74.6, other areas use 24 steps from 86.
			if(MusicSharePre.getRadioArea()==7){
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_japan);
				radioSeekBar.setMax(17);
			}else{
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_euro);
				radioSeekBar.setMax(24);
			}
			radioCurrentList(mRadioFm01);
			break;
		case 1:
			radioMode.setImageResource(R.drawable.radio_fm2_bg);
			mRadioRDSText.setText("");
			radioMhz.setText(R.string.radio_mhz);
			if(MusicSharePre.getRadioArea()==7){
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_japan);
				radioSeekBar.setMax(17);
			}else{
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_euro);
				radioSeekBar.setMax(24);
			}
			radioCurrentList(mRadioFm02);
			break;
		case 2:
			radioMode.setImageResource(R.drawable.radio_fm3_bg);
			mRadioRDSText.setText("");
			radioMhz.setText(R.string.radio_mhz);
			// Only band 2 has the area 3 case, with 11 steps from 64; bands 0 and 1 treat area 3
			// like the default.
			if(MusicSharePre.getRadioArea()==3){
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_russia);
				radioSeekBar.setMax(11);
			}else if(MusicSharePre.getRadioArea()==7){
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_japan);
				radioSeekBar.setMax(17);
			}else{
				radioSeekBar.setBackgroundResource(R.drawable.radio_rule_fm_euro);
				radioSeekBar.setMax(24);
			}
			radioCurrentList(mRadioFm03);
			break;
		case 3:
			radioMode.setImageResource(R.drawable.radio_am1_bg);
			mRadioRDSText.setText("");
			radioMhz.setText(R.string.radio_khz);
			radioSeekBar.setBackgroundResource(R.drawable.radio_rule_am);
			// AM uses a 1440-step scale that starts at 410, so 1000 maps to progress 590.
			radioSeekBar.setMax(1440);
			radioCurrentList(mRadioAm01);
			break;
		case 4:
			radioMode.setImageResource(R.drawable.radio_am2_bg);
			mRadioRDSText.setText("");
			radioMhz.setText(R.string.radio_khz);
			radioSeekBar.setBackgroundResource(R.drawable.radio_rule_am);
			radioSeekBar.setMax(1440);
			radioCurrentList(mRadioAm02);
			break;
		}

	}

	/**
	 * cancelFinish and startFinish are always called as a pair, which restarts the 5 s fine-tune
	 * timeout rather than adding a second one.
	 */
	private void cancelFinish() {
		myHandler.removeMessages(CLOSEATRIM);
	}

	private void startFinish() {
		myHandler.sendEmptyMessageDelayed(CLOSEATRIM, 5000);
	}

	/**
	 * The 1 s delay separates a long press from the repeat; a touch-up before then cancels it with
	 * cancelLongPress.
	 */
	private void startLongPress() {
		myHandler.sendEmptyMessageDelayed(LONG_PRESS_RADIO_UP_DOWN, 1000);
	}

	private void cancelLongPress() {
		myHandler.removeMessages(LONG_PRESS_RADIO_UP_DOWN);
	}

	/**
	 * After one second closeAutoStore goes back to true, so only cancel broadcasts in that first
	 * second are ignored.
	 */
	private void startListenAutoStore() {
		myHandler.sendEmptyMessageDelayed(LISTEN_AUTOSTORE, 1000);
	}

	/**
	 * Despite the name, this schedules the end of the not-found message 2 s from now.
	 */
	private void cancelPtyNotFound() {
		myHandler.sendEmptyMessageDelayed(CANCEL_PTY_NOT_FOUND, 2000);
	}

	/**
	 * Safety timeout of 20 s; messageRadioSeekDialog removes any earlier one first so only one is
	 * pending.
	 */
	private void cancelAutoSeek() {
		myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_SEEK, 20000);
	}

	/**
	 * Routes every click here; preset clicks select a station, the arrows seek or fine-step, and
	 * the settings buttons send commands or open the PTY dialog.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.preset_one:
			selectedRadio(0);
			break;
		case R.id.preset_two:
			selectedRadio(1);
			break;
		case R.id.preset_three:
			selectedRadio(2);
			break;
		case R.id.preset_four:
			selectedRadio(3);
			break;
		case R.id.preset_five:
			selectedRadio(4);
			break;
		case R.id.preset_six:
			selectedRadio(5);
			break;
		case R.id.radio_pre:
			// In fine-tune mode a tap steps once and extends the mode by 5 s; otherwise it starts
			// a seek, shows the progress bar and puts the seek label in place of the frequency.
			if (isTrim) {
				cancelFinish();
				startFinish();
				CarBluetoothConnUtils.setFindRadio(RadioMainActivity.this, 1);
			} else {
                mRadioHandler.obtainMessage(RADIO_SET_UP).sendToTarget();
                messageRadioSeekDialog();
                if(BelvefenApp.isLargeScreen()){
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
                }else{
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
                }
                mRadioNumberText.setText(R.string.auto_seek_sub);
			}
			break;
		// Switching between presets and settings only flips the flag, overlay and icon; initLayout
		// then swaps the pad.
		case R.id.radio_setting_mode:
			if (isSetting) {
				isSetting = false;
				radio_show_bg.setVisibility(View.GONE);
				radioSettingMode.setImageResource(R.drawable.i_pres_bg);
			} else {
				radio_show_bg.setVisibility(View.VISIBLE);
				isSetting = true;
				radioSettingMode.setImageResource(R.drawable.i_fun_bg);
			}
			initLayout();
			break;
		case R.id.radio_next:
			if (isTrim) {
				cancelFinish();
				startFinish();
				CarBluetoothConnUtils.setFindRadio(RadioMainActivity.this, 0);
			} else {
                mRadioHandler.obtainMessage(RADIO_SET_DOWN).sendToTarget();
                messageRadioSeekDialog();
                if(BelvefenApp.isLargeScreen()){
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
                }else{
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
                }
                mRadioNumberText.setText(R.string.auto_seek_add);
			}
			break;
		case R.id.radioInfoView:
			setToMute();
			break;
		case R.id.radio_mode:
			// Marks the change as user-made so the echoed band broadcast is skipped once; the
			// stored band advances 0→1→2→3→4→0, and any other stored value sends nothing.
			isRadioBand = true;
			RadioNextView radioNextView = new RadioNextView(radioMode);
			final float xc = radioMode.getWidth() / 2.0f;
			final float yc = radioMode.getHeight() / 2.0f;
			Rotate360Anim startRotation = new Rotate360Anim(0.0f, 360f, xc, yc,360f, true);
			startRotation.setDuration(500);
			startRotation.setFillAfter(true);
			startRotation.setInterpolator(new AccelerateInterpolator());
			startRotation.setAnimationListener(radioNextView);
			radioMode.startAnimation(startRotation);
			
			int band = MusicSharePre.getRadioBand();
			
			if(band==0){
				mRadioHandler.obtainMessage(RADIO_SET_FM02).sendToTarget();
			}else if(band==1){
				mRadioHandler.obtainMessage(RADIO_SET_FM03).sendToTarget();
			}else if(band==2){
				mRadioHandler.obtainMessage(RADIO_SET_AM01).sendToTarget();
			}else if(band==3){
				mRadioHandler.obtainMessage(RADIO_SET_AM02).sendToTarget();
			}else if(band==4){
				mRadioHandler.obtainMessage(RADIO_SET_FM01).sendToTarget();
			}
			break;
		case R.id.setting_one:
			// Sends 1 when the stored range flag is true and 0 when it is false; the toggle
			// redraws only when the range broadcast arrives.
			if(MusicSharePre.getRadioRange()){
				CarBluetoothConnUtils.setRange(this, 1);
			}else{
				CarBluetoothConnUtils.setRange(this, 0);
			}
			break;
		case R.id.setting_two:
			isRadioBand = true;
			RadioNextView radioNextView2 = new RadioNextView(radioMode);
			final float xc2 = radioMode.getWidth() / 2.0f;
			final float yc2 = radioMode.getHeight() / 2.0f;
			Rotate360Anim startRotation2 = new Rotate360Anim(0.0f, 360f, xc2, yc2, 360f, true);
			startRotation2.setDuration(500);
			startRotation2.setFillAfter(true);
			startRotation2.setInterpolator(new AccelerateInterpolator());
			// 设置监听器
			startRotation2.setAnimationListener(radioNextView2);
			radioMode.startAnimation(startRotation2);
			
			int band2 = MusicSharePre.getRadioBand();
			
			if(band2==0){
				mRadioHandler.obtainMessage(RADIO_SET_FM02).sendToTarget();
			}else if(band2==1){
				mRadioHandler.obtainMessage(RADIO_SET_FM03).sendToTarget();
			}else if(band2==2){
				mRadioHandler.obtainMessage(RADIO_SET_AM01).sendToTarget();
			}else if(band2==3){
				mRadioHandler.obtainMessage(RADIO_SET_AM02).sendToTarget();
			}else if(band2==4){
				mRadioHandler.obtainMessage(RADIO_SET_FM01).sendToTarget();
			}
			break;
		case R.id.setting_three:
			// Sends the auto-search command directly, bypassing mRadioHandler.
			sendRadioControl(this, CarDataNumber.CMD_SET_AUTO_SEARCH);
			break;
		case R.id.setting_four:
			// AF toggle: nothing happens when the shared RDS state is 1 or on AM bands. On bands 0
			// and 1, and on band 2 outside area 3, AF on is turned off; AF off is turned on, with
			// RDS switched on first if needed.
			if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")!=null){
				if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")==1){
					
				}else{
					 if(MusicSharePre.getRadioBand()<2){//fm
						  if(MusicSharePre.getRadioAF()){
							  CarBluetoothConnUtils.setAf(RadioMainActivity.this, 0);
						 }else{
							 if(MusicSharePre.getRadioRDS() ){
								 CarBluetoothConnUtils.setAf(RadioMainActivity.this, 1);
							 }else{
								 // RDS goes first and AF 50 ms later, so the request to switch on
								 // RDS is sent before the one for AF.
								 myHandler.sendEmptyMessage(OPEN_RDS);
								 myHandler.sendEmptyMessageDelayed(OPEN_AF, 50);
							 }
						  }
					}else if(MusicSharePre.getRadioBand() == 2){//fm3
						if(MusicSharePre.getRadioArea()!=3){
							  if(MusicSharePre.getRadioAF()){
								  CarBluetoothConnUtils.setAf(RadioMainActivity.this, 0);
							 }else{
								 if(MusicSharePre.getRadioRDS() ){
									 CarBluetoothConnUtils.setAf(RadioMainActivity.this, 1);
								 }else{
									 myHandler.sendEmptyMessage(OPEN_RDS);
									 myHandler.sendEmptyMessageDelayed(OPEN_AF, 50);
								 }
							  }
						}
					}
				}
			}else{
				 if(MusicSharePre.getRadioBand()<2){//fm
					  if(MusicSharePre.getRadioAF()){
						  CarBluetoothConnUtils.setAf(RadioMainActivity.this, 0);
					 }else{
						 if(MusicSharePre.getRadioRDS() ){
							 CarBluetoothConnUtils.setAf(RadioMainActivity.this, 1);
						 }else{
							 myHandler.sendEmptyMessage(OPEN_RDS);
							 myHandler.sendEmptyMessageDelayed(OPEN_AF, 50);
						 }
					  }
				}else if(MusicSharePre.getRadioBand() == 2){//fm3
					if(MusicSharePre.getRadioArea()!=3){
						  if(MusicSharePre.getRadioAF()){
							  CarBluetoothConnUtils.setAf(RadioMainActivity.this, 0);
						 }else{
							 if(MusicSharePre.getRadioRDS() ){
								 CarBluetoothConnUtils.setAf(RadioMainActivity.this, 1);
							 }else{
								 myHandler.sendEmptyMessage(OPEN_RDS);
								 myHandler.sendEmptyMessageDelayed(OPEN_AF, 50);
							 }
						  }
					}
				}
			}
			break;
		case R.id.setting_five:
			// TA toggle, under the same band, area and RDS rules as AF above, including sending
			// RDS on 50 ms ahead of TA.
			if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")!=null){
				if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")==1){
					
				}else{
					 if(MusicSharePre.getRadioBand()<2){//fm
						  if(MusicSharePre.getRadioTA()){
							  CarBluetoothConnUtils.setTa(RadioMainActivity.this, 0);
						 }else{
							 if(MusicSharePre.getRadioRDS() ){
								 CarBluetoothConnUtils.setTa(RadioMainActivity.this, 1);
							 }else{
								 myHandler.sendEmptyMessage(OPEN_RDS);
								 myHandler.sendEmptyMessageDelayed(OPEN_TA, 50);
							 }
						  }
					}else if(MusicSharePre.getRadioBand() == 2){//fm3
						if(MusicSharePre.getRadioArea()!=3){
							  if(MusicSharePre.getRadioTA()){
								  CarBluetoothConnUtils.setTa(RadioMainActivity.this, 0);
							 }else{
								 if(MusicSharePre.getRadioRDS() ){
									 CarBluetoothConnUtils.setTa(RadioMainActivity.this, 1);
								 }else{
									 myHandler.sendEmptyMessage(OPEN_RDS);
									 myHandler.sendEmptyMessageDelayed(OPEN_TA, 50);
								 }
							  }
						}
					}
				}
			}else{
				 if(MusicSharePre.getRadioBand()<2){//fm
					  if(MusicSharePre.getRadioTA()){
						  CarBluetoothConnUtils.setTa(RadioMainActivity.this, 0);
					 }else{
						 if(MusicSharePre.getRadioRDS() ){
							 CarBluetoothConnUtils.setTa(RadioMainActivity.this, 1);
						 }else{
							 myHandler.sendEmptyMessage(OPEN_RDS);
							 myHandler.sendEmptyMessageDelayed(OPEN_TA, 50);
						 }
					  }
				}else if(MusicSharePre.getRadioBand() == 2){//fm3
					if(MusicSharePre.getRadioArea()!=3){
						  if(MusicSharePre.getRadioTA()){
							  CarBluetoothConnUtils.setTa(RadioMainActivity.this, 0);
						 }else{
							 if(MusicSharePre.getRadioRDS() ){
								 CarBluetoothConnUtils.setTa(RadioMainActivity.this, 1);
							 }else{
								 myHandler.sendEmptyMessage(OPEN_RDS);
								 myHandler.sendEmptyMessageDelayed(OPEN_TA, 50);
							 }
						  }
					}
				}
			}
			break;
		case R.id.setting_six:
			// Opens the PTY list under the same band, area and RDS-state rules as the AF and TA
			// toggles.
			if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")!=null){
				if(PhilipsCarDeviceInteraction.setToGetMap.get("com.radio.rds.state")==1){
					
				}else{
					 if(MusicSharePre.getRadioBand()<2){//fm
						 ptyArray = getResources().getStringArray(R.array.pty);
						 // The stored choice is one-based; a null or out-of-range value falls back
						 // to 1. For example, 4 preselects row 3, and 0 or a value past the array
						 // length preselects row 0.
						 Integer ptyChoose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
						 if(ptyChoose!=null&&(ptyChoose>0)&&(ptyChoose<=ptyArray.length)){
							 whichButtonSelected = ptyChoose - 1;
						 }else{
							 ptyChoose = 1;
							 whichButtonSelected = ptyChoose - 1;
						 }
							
							MAlertDialog dialog = new MAlertDialog(RadioMainActivity.this,0);
							dialog.setTitle(getString(R.string.pty_list_title));
							// Tapping a row only records it; nothing is sent until OK.
							dialog.setSingleChoiceItems(R.array.pty,ptyChoose-1, false, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
									whichButtonSelected = position;
								}
							});
							dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Sends the chosen row one-based, so picking row 6 sends 7.
									CarBluetoothConnUtils.setPtyList(RadioMainActivity.this,whichButtonSelected+1);
									dialog.dismiss();
								}
							});
							dialog.show();
						}else if(MusicSharePre.getRadioBand() == 2){//fm3
							if(MusicSharePre.getRadioArea()!=3){
								 ptyArray = getResources().getStringArray(R.array.pty);
								 Integer ptyChoose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
								 if(ptyChoose!=null&&(ptyChoose>0)&&(ptyChoose<=ptyArray.length)){
									 whichButtonSelected = ptyChoose - 1;
								 }else{
									 ptyChoose = 1;
									 whichButtonSelected = ptyChoose - 1;
								 }
									
									MAlertDialog dialog = new MAlertDialog(RadioMainActivity.this,0);
									dialog.setTitle(getString(R.string.pty_list_title));
									dialog.setSingleChoiceItems(R.array.pty,ptyChoose-1, false, new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
											whichButtonSelected = position;
										}
									});
									dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											CarBluetoothConnUtils.setPtyList(RadioMainActivity.this,whichButtonSelected+1);
											dialog.dismiss();
										}
									});
									dialog.show();
							}
						}
				}
			}else{
				 if(MusicSharePre.getRadioBand()<2){//fm
					 ptyArray = getResources().getStringArray(R.array.pty);
					 Integer ptyChoose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
					 if(ptyChoose!=null&&(ptyChoose>0)&&(ptyChoose<=ptyArray.length)){
						 whichButtonSelected = ptyChoose - 1;
					 }else{
						 ptyChoose = 1;
						 whichButtonSelected = ptyChoose - 1;
					 }
						
						MAlertDialog dialog = new MAlertDialog(RadioMainActivity.this,0);
						dialog.setTitle(getString(R.string.pty_list_title));
						dialog.setSingleChoiceItems(R.array.pty,ptyChoose-1, false, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
								whichButtonSelected = position;
							}
						});
						dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CarBluetoothConnUtils.setPtyList(RadioMainActivity.this,whichButtonSelected+1);
								dialog.dismiss();
							}
						});
						dialog.show();
					}else if(MusicSharePre.getRadioBand() == 2){//fm3
						if(MusicSharePre.getRadioArea()!=3){
							 ptyArray = getResources().getStringArray(R.array.pty);
							 Integer ptyChoose = PhilipsCarDeviceInteraction.setToGetMap.get("ptyListItem");
							 if(ptyChoose!=null&&(ptyChoose>0)&&(ptyChoose<=ptyArray.length)){
								 whichButtonSelected = ptyChoose - 1;
							 }else{
								 ptyChoose = 1;
								 whichButtonSelected = ptyChoose - 1;
							 }
								
								MAlertDialog dialog = new MAlertDialog(RadioMainActivity.this,0);
								dialog.setTitle(getString(R.string.pty_list_title));
								dialog.setSingleChoiceItems(R.array.pty,ptyChoose-1, false, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
										whichButtonSelected = position;
									}
								});
								dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CarBluetoothConnUtils.setPtyList(RadioMainActivity.this,whichButtonSelected+1);
										dialog.dismiss();
									}
								});
								dialog.show();
						}
					}
			}
			break;
		}

	}

	/**
	 * A long press on a preset saves the current station to it; a long press on the arrows clears
	 * RDS text, enters fine-tune mode and schedules the repeat 1 s later.
	 */
	@Override
	public boolean onLongClick(View v) {
		super.onLongClick(v);
		switch (v.getId()) {
		case R.id.preset_one:
			saveRadio(0);
			break;
		case R.id.preset_two:
			saveRadio(1);
			break;
		case R.id.preset_three:
			saveRadio(2);
			break;
		case R.id.preset_four:
			saveRadio(3);
			break;
		case R.id.preset_five:
			saveRadio(4);
			break;
		case R.id.preset_six:
			saveRadio(5);
			break;
		case R.id.radio_pre:
			mRadioRDSText.setText("");
			isTrim = true;
			cancelFinish();
			startFinish();
			isLongPressUp = true;
			startLongPress();
			break;
		case R.id.radio_next:
			mRadioRDSText.setText("");
			isTrim = true;
			cancelFinish();
			startFinish();
			isLongPressUp = false;
			startLongPress();
			break;
		}
		// Returning true consumes the long click, so the view does not also deliver a click when
		// the finger lifts.
		return true;
	}

	/**
	 * 选台
	 */
	private void selectedRadio(int whichFM) {
		// Six-byte frame whose last byte is the zero-based preset index; sendRadioControl adjusts
		// it and adds a checksum before sending.
		byte[] radioNum = { 0x00, 0x04, 0x14, 0x17, 0x00, (byte) whichFM };
		sendRadioControl(this, radioNum);
	}

	/**
	 * 保存当前电台
	 */
	private void saveRadio(int whichFM) {
		// Same frame shape as selectedRadio, differing only in the fourth byte.
		byte[] longNum = { 0x00, 0x04, 0x14, 0x16, 0x00, (byte) whichFM };
		sendRadioControl(this, longNum);
	}

	/**
	 * Moves the pressed background from the old preset to the new one and scrolls the preset list;
	 * indexes of 6 or more are ignored.
	 */
	private void changePresetBtnState(int whichButton) {
		if (whichButton < presetIcons.length) {
			presets[currentPreset].setBackgroundResource(R.drawable.number_bg);
			presets[whichButton].setBackgroundResource(R.drawable.number_press);
			currentPreset = whichButton;
			if (whichButton > 3) {
				// Presets 4 and 5 scroll down by the shorter screen side (720 px on 1280×720),
				// which ScrollView clamps to its content; presets 0 to 3 scroll back to the top.
				presetScrollView.scrollTo(0, dm.widthPixels < dm.heightPixels ? dm.widthPixels
						: dm.heightPixels);
			} else {
				presetScrollView.scrollTo(0, 0);
			}
		}
	}

	/**
	 * 恢复按钮为暗状态
	 */
	private void resetPresetBtnState() {
		presets[currentPreset].setBackgroundResource(R.drawable.number_bg);
	}

	/**
	 * 保存当前电台，并更新数据和UI
	 */
	private void saveCurPreset(int whichButton, String curRadio) {
		// Out-of-range slots are ignored; otherwise the preset button is relabelled and the same
		// slot is written into the full static list and into the bank for the stored band.
		if (whichButton < 0 || whichButton >= presets.length) {
			return;
		}
		/** 更新UI */
		presets[whichButton].setNumberAndRefresh(curRadio);
		/** 更新缓存数据 */
		switch (MusicSharePre.getRadioBand()) {
		case 0:
			if (mRadioFmList != null&& whichButton < mRadioFmList.length) {
				mRadioFmList[whichButton] = curRadio;
				mRadioFm01[whichButton] = curRadio;
			}
			break;
		case 1:
			// Bank slots map to full-list offsets 0, 6 and 12 for FM and 0 and 6 for AM; for
			// example slot 2 on band 1 writes mRadioFmList[8].
			if (mRadioFmList != null&& whichButton + 6 < mRadioFmList.length) {
				mRadioFmList[whichButton + 6] = curRadio;
				mRadioFm02[whichButton] = curRadio;
			}
			break;
		case 2:
			if (mRadioFmList != null&& whichButton + 12 < mRadioFmList.length) {
				mRadioFmList[whichButton + 12] = curRadio;
				mRadioFm03[whichButton] = curRadio;
			}
			break;
		case 3:
			if (mRadioAmList != null&& whichButton < mRadioAmList.length) {
				mRadioAmList[whichButton] = curRadio;
				mRadioAm01[whichButton] = curRadio;
			}
			break;
		case 4:
			if (mRadioAmList != null&& whichButton + 6 < mRadioAmList.length) {
				mRadioAmList[whichButton + 6] = curRadio;
				mRadioAm02[whichButton] = curRadio;
			}
			break;
		}

	}

	/**
	 * 发送电台广播
	 * 
	 * @param msg
	 */
	private void radioDataCommand(Message msg) {
		// Maps request codes to command frames. Band and current-station reads are chained:
		// RADIO_SET_MODE queues RADIO_GET_BAND, which sends the band request and then queues
		// RADIO_GET_CURRENT.
		switch (msg.what) {

		case RADIO_SET_MODE:
			mRadioHandler.obtainMessage(RADIO_GET_BAND).sendToTarget();
			break;
		case RADIO_SET_UP:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_UP);
			break;
		case RADIO_SET_DOWN:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_DOWN);
			break;
		case RADIO_GET_CURRENT:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.RADIO_CURRENT);
			break;
		case RADIO_GET_BAND:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.RADIO_GET_BAND);
			mRadioHandler.obtainMessage(RADIO_GET_CURRENT).sendToTarget();
			break;
		case RADIO_SET_FM01:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_radioFM01);
			break;
		case RADIO_SET_FM02:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_radioFM02);
			break;
		case RADIO_SET_FM03:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_radioFM03);
			break;
		case RADIO_SET_AM01:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_AM01);
			break;
		case RADIO_SET_AM02:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_RADIO_AM02);
			break;
		case RADIO_SET_AUTOSTORE:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.CMD_SET_AUTO_SEARCH);
			break;
		case RADIO_SET_CURRENT_LIST:
			sendRadioControl(RadioMainActivity.this,
					CarDataNumber.RADIO_CURRENT_LIST);
			break;
		case RADIO_GET_CURRENT_LIST:
			// Asks for the default list only while mRadioListStr has no first entry.
			if (mRadioListStr[0] == null) {
				sendRadioControl(RadioMainActivity.this,
						CarDataNumber.RADIO_GET_DEFAULT_LIST);
			}
			break;
		}
	}

	/**
	 * 发送控制命令
	 * 
	 * @param context
	 * @param mInstruction
	 */
	public static void sendRadioControl(Context context, byte[] mInstruction) {
		// Works on a copy, so the shared command tables in CarDataNumber are never altered by the
		// adjustment below.
		byte[] receiveData = new byte[mInstruction.length];
		for (int i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}

		// Byte 1 goes out one higher than in the table; for example selectedRadio's 0x04 is sent
		// as 0x05.
		if (receiveData[1] < 255)
			receiveData[1]++;
		if (receiveData[1] == 255) {
			receiveData[1] = 0x00;
			receiveData[0]++;
		}
		// Adds one trailing byte holding the low 8 bits of the signed sum of all bytes. For
		// selectedRadio(2) that is 0+5+20+23+0+2 = 50 (0x32); 0xFF counts as -1, so the Back-key
		// auto-store frame sums to 0+5+20+21+1-1 = 46.
		byte[] sendByte = new byte[receiveData.length + 1];
		int sum = 0;
		for (int i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum += receiveData[i];
		}
		sendByte[receiveData.length] = (byte) (sum & 0xff);
		// Frames leave as a broadcast carrying the bytes in the CMD extra, not through a direct
		// connection.
		Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		intent.putExtra("CMD", sendByte);
		context.sendBroadcast(intent);
	}

	/**
	 * Tears down what onCreate and the long press set up; the receiver must be unregistered here
	 * because it was registered with this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRadioReceiver);
		cancelLongPress();
		longPressHandler.removeCallbacks(myRunnable);
		mRadioTimer.cancel();
		// The static handle is cleared only if it still points here, so a newer instance created
		// before this one is destroyed stays reachable.
		if (mActivity == this) {
			mActivity = null;
		}
	}
	/**
	 * Enters seek waiting (mode 1): it clears the RDS line, stores "NULL" as the RDS name, shows
	 * the progress bar and restarts the 20 s auto-hide.
	 */
	private void messageRadioSeekDialog(){
        searchMode = 1; 
        mRadioRDSText.setText("");
        seekProgressBar.setVisibility(View.VISIBLE);
        MusicSharePre.saveRadioRdsName("NULL");
        myHandler.removeMessages(CLOSE_AUTO_SEEK);
        cancelAutoSeek();
	}
    /**
     * Enters auto-store waiting (mode 2) with its label; unlike a seek it schedules no auto-hide,
     * so a broadcast or Back must end it.
     */
    private void showAutoStore(){
       searchMode = 2; 
       mRadioRDSText.setText("");
       seekProgressBar.setVisibility(View.VISIBLE);
        if(BelvefenApp.isLargeScreen()){   
            mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
        }else{
            mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
        }
        mRadioNumberText.setText(R.string.radio_auto_store);    
       
    }
    /**
     * Enters PTY-search waiting (mode 3); the label gets the smaller 16 or 23 size pair because it
     * is longer than a frequency.
     */
    private void showPty(){
       searchMode = 3; 
       mRadioRDSText.setText("");
       seekProgressBar.setVisibility(View.VISIBLE);
        if(BelvefenApp.isLargeScreen()){   
            mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(16.0F));
        }else{
            mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(23.0F));
        }
        mRadioNumberText.setText(R.string.pty_search);    
       
    }
    /**
     * Turns a station string into scale progress by subtracting the band and area offset and
     * truncating. Null or non-numeric text leaves the scale unchanged.
     */
    private void setRadioSeekBar(String curRadio){
        if (curRadio == null) {
            return;
        }
        float radio;
        try {
            radio = Float.parseFloat(curRadio);
        } catch (NumberFormatException e) {
            return;
        }
        if(MusicSharePre.getRadioBand()<2){
            if(MusicSharePre.getRadioArea()==7){
                // For example 98.5 in the default area gives (int)12.5 = 12 of 24; in area 7, 90.0
                // gives (int)15.4 = 15 of 17. Values below the offset go negative, which SeekBar
                // clamps to 0.
                radioSeekBar.setProgress((int)(radio-74.6));
            }else{
                radioSeekBar.setProgress((int)(radio-86.0f));
            }
            
        }else if(MusicSharePre.getRadioBand() == 2){
            if(MusicSharePre.getRadioArea()==3){
                radioSeekBar.setProgress((int)(radio-64.0f));
            }else if(MusicSharePre.getRadioArea()==7){
                radioSeekBar.setProgress((int)(radio-74.6));
            }else{
                radioSeekBar.setProgress((int)(radio-86.0f));
            }
        }else{
            // Bands 3 and above use the AM offset 410; for example 1000 gives progress 590.
            radioSeekBar.setProgress((int)(radio-410.0f));
        }
    }
	/**
	 * Main entry for replies; every action in onCreate's filter lands here, and each branch
	 * updates only the views and flags for its own message.
	 */
	private BroadcastReceiver mRadioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Any new station ends a seek wait; a missing extra stops after hiding the bar.
			if ("com.philips.sound.RADIO_SHOW_RADIO".equals(action)) {
				seekProgressBar.setVisibility(View.GONE);
				String mCurrentRadio = intent.getStringExtra("currentRadio");
				Log.i("<--->", "--mCurrentRadio--" + mCurrentRadio);
				if (mCurrentRadio == null) {
					return;
				}
				
				// A station different from the one on screen clears the RDS line, so the previous
				// station's name does not remain beside it.
				if (!mCurrentRadio.equals(mRadioNumberText.getText())) {
					mRadioRDSText.setText("");
				}
                // While the PTY not-found message is up, the text stays as it is, but the scale
                // below still moves.
                if(!pty_not_found)
				{
                    if(BelvefenApp.isLargeScreen()){   
                        mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
                    }else{
                        mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
                    }
				    mRadioNumberText.setText(mCurrentRadio);
				}
				
				setRadioSeekBar(mCurrentRadio);
			} else if("com.philip.radio.p.numdler".equals(action)){
				int presetNumber = intent.getIntExtra("PNumbler",0);
				Log.i("<--->", "获取p................."+presetNumber);
				if (presetNumber > 0 && presetNumber <= presets.length) {
					mPresetIndex = presetNumber - 1;
					changePresetBtnState(mPresetIndex);
					// Any pending save is dropped first, so a burst of reports saves only the last
					// one.
					myHandler.removeMessages(SAVE_PRESET);
					Message msg = new Message();
					msg.what = SAVE_PRESET;
					msg.arg1 = presetNumber - 1;
					Bundle bundle = new Bundle();
					bundle.putString("curRadio",MusicSharePre.getRadioRadioCurrent());
					msg.setData(bundle);
					myHandler.sendMessageDelayed(msg, 200);
				}else{
					resetPresetBtnState();
				}
			} else if ("com.philips.sound.RADIO_BAND".equals(action)) {
				// A user-triggered band change swallows exactly one band broadcast; otherwise the
				// new band is drawn and the settings pad is rebuilt to update its greying.
				if(isRadioBand){
					isRadioBand = false;
				}else{
					// A missing extra gives -1, which radioBand treats as no known band.
					mRadioBandNum = intent.getIntExtra("BandMode", -1);
					radioBand(mRadioBandNum);
					if (isSetting) {
						initLayout();
					}
				}
			} else if ("com.philips.sound.RADIO_LIST_FM".equals(action)) {
				// A new FM list replaces the static one and redraws the current band; in every
				// case, including a null list, the screen leaves settings mode.
				String[] mRadioList = intent.getStringArrayExtra("radioListFm");
				if (mRadioList != null) {
					mRadioFmList = mRadioList;
					radioListAnalyzeFm(mRadioFmList);
					radioBand(MusicSharePre.getRadioBand());
				}
				if (isSetting) {
					isSetting = false;
					radio_show_bg.setVisibility(View.GONE);
					radioSettingMode.setImageResource(R.drawable.i_pres_bg);
					initLayout();
				}
			} else if ("com.philips.CAR_RADIO_TUNER_MODE".equals(action)) {
				// Tuner mode 1 ends the auto-store grace period at once instead of waiting for the
				// 1 s timer.
				int mRadioMode = intent.getIntExtra("RadioMode", 0);
				if (mRadioMode == 0x01) {
					mRadioTimer.cancel();
					myHandler.obtainMessage(LISTEN_AUTOSTORE)
							.sendToTarget();
				}
			} else if ("com.philips.sound.RADIO_LIST_AM".equals(action)) {
				String[] radioListAm = intent.getStringArrayExtra("radioListAm");
				if (radioListAm != null) {
					mRadioAmList = radioListAm;
					radioListAnalyzeAm(mRadioAmList);
					radioBand(MusicSharePre.getRadioBand());
				}
				if (isSetting) {
					isSetting = false;
					radio_show_bg.setVisibility(View.GONE);
					radioSettingMode.setImageResource(R.drawable.i_pres_bg);
					initLayout();
				}
			} else if ("com.philip.radio.long.numdler".equals(action)) {
				// Shows the station reported during a fine-tune step, clears the preset highlight
				// and keeps fine-tune mode alive for another 5 s.
				String radioNum = intent.getStringExtra("radioNumdler");
				Log.i("CarStudio_Receiver", "显示电台：" + radioNum);
				mRadioNumberText.setText(radioNum);
				mRadioRDSText.setText("");
				setRadioSeekBar(radioNum);
				resetPresetBtnState();
				isTrim = true;
				cancelFinish();
				startFinish();
			} else if ("com.philip.radio.range".equals(action)) {
				// Each toggle broadcast redraws its setting from the stored flag rather than from
				// the intent's extras.
				radioSettings[0].refreshState(MusicSharePre.getRadioRange());
			} else if("com.philip.radio.rds.state".equals(action)){
				 radioSettings[1].refreshState(MusicSharePre.getRadioRDS());
			}else if("com.philip.radio.af".equals(action)){
				radioSettings[3].refreshState(MusicSharePre.getRadioAF());
			}else if("com.philip.radio.ta".equals(action)){
				radioSettings[4].refreshState(MusicSharePre.getRadioTA());
			}else if ("com.philips.RADIO_PTY_SEARCH".equals(action)) {
				// PTY search found nothing: it shows the not-found label and blocks station
				// updates for 2 s via pty_not_found.
				seekProgressBar.setVisibility(View.GONE);
                pty_not_found  = true;
                if(BelvefenApp.isLargeScreen()){   
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(16.0F));
                }else{
                    mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(23.0F));
                }
				mRadioNumberText.setText(R.string.pty_no_found);
                cancelPtyNotFound();
                if (isSetting) {
                    isSetting = false;
                    radio_show_bg.setVisibility(View.GONE);
                    radioSettingMode.setImageResource(R.drawable.i_pres_bg);
                    initLayout();
                }
			} else if ("com.philip.radio.get.seek".equals(action)) {
				// The seek extra is shown as-is, then the same wait state as a button seek starts,
				// including the 20 s auto-hide.
				String seek = intent.getStringExtra("seek");
				mRadioNumberText.setText(seek);
				messageRadioSeekDialog();
			} else if ("com.philip.radio.exit".equals(action)) {
				// Finishing here leads to onDestroy, which unregisters this receiver.
				RadioMainActivity.this.finish();
			} else if ("com.philip.radio.rds".equals(action)) {
			    String radioRds = intent.getStringExtra("RdsRadio");
                Log.i("<--->","收到RDS电台："+radioRds);
				mRadioRDSText.setText(radioRds);
                // With a stored preset number P, the RDS name replaces slot P-1's label after 200
                // ms; for example P = 2 relabels preset_two. This removes any pending frequency
                // save for the same moment.
                if(MusicSharePre.getRadioRadioP()!=0){
                    myHandler.removeMessages(SAVE_PRESET);
                    Message msg = new Message();
                    msg.what = SAVE_PRESET;
                    msg.arg1 = MusicSharePre.getRadioRadioP()-1;
                    Bundle bundle = new Bundle();
                    bundle.putString("curRadio",radioRds);
                    msg.setData(bundle);
                    myHandler.sendMessageDelayed(msg, 200);
                }
				seekProgressBar.setVisibility(View.GONE);
				if (isSetting) {
					isSetting = false;
					radio_show_bg.setVisibility(View.GONE);
					radioSettingMode.setImageResource(R.drawable.i_pres_bg);
					initLayout();
				}
			} else if ("com.philip.radio.auto.store".equals(action)) {
				// Starts the auto-store wait and opens a 1 s window in which the cancel broadcast
				// is ignored.
				PhilipsCarDeviceInteraction.DIALOG_CANCEL = true;
				closeAutoStore = false;
				startListenAutoStore();
				showAutoStore();
			} else if ("com.philip.radio.list".equals(action)) {
				PhilipsCarDeviceInteraction.DIALOG_CANCEL = false;
				seekProgressBar.setVisibility(View.GONE);
			} else if ("com.philips.cancel".equals(action)) {
				// The empty branch is the ignored cancel during that window; after it, cancel
				// hides the bar and clears DIALOG_CANCEL.
				if (!closeAutoStore) {
				} else {
					seekProgressBar.setVisibility(View.GONE);
					PhilipsCarDeviceInteraction.DIALOG_CANCEL = false;
				}
			} else if ("com.philip.radio.pty".equals(action)) {
				showPty();
			} else if ("com.philips.sound.RADIO_LIST".equals(action)) {
				// Reloads both banks from the shared map when both static lists exist; if the map
				// lacks FM while AM already has a first entry, it returns without reloading AM.
				if (mRadioFmList != null && mRadioAmList != null) {
					mRadioFmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList");
					if (mRadioFmList==null||mRadioFmList[0] == null) {
						mRadioListStr = new String[18];
						for (int i = 0; i < mRadioListStr.length; i++) {
							mRadioListStr[i] = getString(R.string.radio_preset);
						}
						radioListAnalyzeFm(mRadioListStr);
						if (mRadioAmList[0] == null) {
							mRadioListStr = new String[12];
							for (int i = 0; i < mRadioListStr.length; i++) {
								mRadioListStr[i] = getString(R.string.radio_preset);
							}
							radioListAnalyzeAm(mRadioListStr);
						} else {
							return;
						}
					} else {
						radioListAnalyzeFm(mRadioFmList);
						if (mRadioAmList[0] == null) {
							mRadioAmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioAmList");
							if (mRadioAmList==null||mRadioAmList[0] == null) {
								mRadioListStr = new String[12];
								for (int i = 0; i < mRadioListStr.length; i++) {
									mRadioListStr[i] = getString(R.string.radio_preset);
								}
								radioListAnalyzeAm(mRadioListStr);
							} else {
								radioListAnalyzeAm(mRadioAmList);
							}
						}
					}
				}
			}
		}
	};



	/**
	 * Static, so the resend loop keeps running even when no activity instance exists; in that case
	 * it falls back to sending raw frames.
	 */
	public static Handler mRadioHandlerFmToAm = new Handler();
	public static int BELVEFEN_RESEND_BAND_CURRENT = 0;

	/**
	 * Repeats one of two requests once a second, the band when getCurrent is true and the current
	 * station otherwise. With no live activity it sends a raw frame through BtMediaService,
	 * because sendRadioControl needs a Context.
	 */
	public static Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (getCurrent) {
				BELVEFEN_RESEND_BAND_CURRENT++;
				if (mActivity == null) {
					byte[] autoSearch = { 'A', 'R', 0x00, 0x02, 0x12, 0x12,
							'\r', '\n' };
					BtMediaService.sendData(autoSearch);
				} else {
					sendRadioControl(mActivity, CarDataNumber.RADIO_GET_BAND);
				}
				Log.i("ControlBluetoothCarConn", "<--重发收音机BAND-->");
			} else {
				BELVEFEN_RESEND_BAND_CURRENT++;
				if (mActivity == null) {
					byte[] autoSearch = { 'A', 'R', 0x00, 0x02, 0x12, 0x17,
							'\r', '\n' };
					BtMediaService.sendData(autoSearch);
				} else {
					sendRadioControl(mActivity, CarDataNumber.RADIO_CURRENT);
				}
				Log.i("ControlBluetoothCarConn", "<--重发收音机当前电台-->");
			}
			// The repost is queued before the counter check, so stopping must remove it again.
			mRadioHandlerFmToAm.postDelayed(mRunnable, 1000);
			// Starting from 0, runs 1 to 5 each send once; on the 5th the counter hits 5, is reset
			// to 0 and the repost is removed, so a later start gets five fresh tries.
			if (BELVEFEN_RESEND_BAND_CURRENT >= 5) {
				BELVEFEN_RESEND_BAND_CURRENT = 0;
				mRadioHandlerFmToAm.removeCallbacks(mRunnable);
			}
		}
	};

	/**
	 * Back first cancels whatever wait the progress bar shows, per searchMode, and is then still
	 * passed to super, so default back handling follows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A visible seek is hidden and the same direction command that started it is sent
			// again, chosen by the label on screen; any other label sends RADIO_SET_DOWN. The
			// stored station is then restored.
			if (searchMode == 1) {
                /** 如果处在重发或自动搜台等待则取消*/
				if (seekProgressBar.getVisibility() == View.VISIBLE) {
					seekProgressBar.setVisibility(View.GONE);
                    if (mRadioNumberText.getText()
                            .equals(getResources().getString(
                                    R.string.auto_seek_add))) {
                        mRadioHandler.obtainMessage(RADIO_SET_DOWN)
                                .sendToTarget();
                    } else if(mRadioNumberText.getText()
                            .equals(getResources().getString(
                                    R.string.auto_seek_sub))) {
                        mRadioHandler.obtainMessage(RADIO_SET_UP).sendToTarget();
                    }else {
                        mRadioHandler.obtainMessage(RADIO_SET_DOWN)
                                .sendToTarget();
                        
                    }
                    if(BelvefenApp.isLargeScreen()){   
                        mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(22.0F));
                    }else{
                        mRadioNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(32.0F));
                    }
					mRadioNumberText.setText(MusicSharePre.getRadioRadioCurrent());
				}
			} else if (searchMode == 2) {
				// Cancelling an auto store clears DIALOG_CANCEL and sends a fixed six-byte frame
				// through sendRadioControl.
				if (seekProgressBar.getVisibility() == View.VISIBLE) {
					PhilipsCarDeviceInteraction.DIALOG_CANCEL = false;
					seekProgressBar.setVisibility(View.GONE);
					byte[] radioNum = { 0x00, 0x04, 0x14, 0x15, 0x01, (byte) 0xFF};
					sendRadioControl(RadioMainActivity.this, radioNum);
				}
			}else if(searchMode==3){
			    // Cancelling a PTY search sends PTY item 1.
			    if(seekProgressBar.getVisibility() == View.VISIBLE){
			         seekProgressBar.setVisibility(View.GONE);
			         CarBluetoothConnUtils.setPtyList(RadioMainActivity.this,1);
			    }
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
