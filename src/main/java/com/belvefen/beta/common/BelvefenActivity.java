/*
 * Base activity group for the app's screens: it builds a shared title bar, keeps a static list of
 * live screens and sends car radio commands. Each instance adds itself to the static mActivitys
 * list in onCreate and removes itself in onDestroy. The list's first entry receives the float-view
 * and more-menu calls, its newest entries host the GPS prompt, and backHomeScreen walks the list
 * to finish screens. Title bars come either from a cached header built in code or from inflated
 * layouts whose icons all route to one click listener. A receiver registered for each instance's
 * lifetime refreshes the mute icon and the GPS icons, and reacts to the home key.
 */
package com.belvefen.beta.common;

import android.app.Activity;
import android.app.ActivityGroup;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.CarDataNumber;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.VolumeActivity;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.phone.PhoneRootActivity;
import com.belvefen.beta.speed.GPSInfo;
import com.belvefen.beta.speed.SpeedMainActivity;

import java.util.ArrayList;

/**
 * The hooks dismissFloatView, showFloatView, showMore and homeKeyDown are empty here. The listener
 * interface methods only give click sound and vibration, so an override keeps that feedback only
 * by calling super.
 */
public class BelvefenActivity extends ActivityGroup implements OnClickListener,
		OnLongClickListener, OnItemClickListener, OnItemLongClickListener {

	private static final String TAG = "[PhilipsActivity]";

	/**
	 * Header codes passed to addHeader as isHome or isListen. HEAD_HAVE_HOME shares the value 0
	 * with FLOAT_TYPE, which is why the floating title bar gets its glint view.
	 */
	public static final int HEAD_HAVE_HOME = 0;

	public static final int HEAD_NO_HOME = 1;
	
	public static final int HEAD_BACK = 11;

	public static final int HEAD_NO_VOICE = 3;

	public static final int HEAD_NO_LIST = 5;
	public static final int HEAD_HAVE_STORE = 6;
	public static final int HEAD_NO_STORE = 7;

	public static final int HEAD_NO_RIGHT = 8;

	public static final int HEAD_CAMERA_EDIT = 9;
	
	public static final int HEAD_NO_CAMERA_EDIT = 10;

	/**
	 * NORMAL_TYPE is 1, so getHeaderInstance() never matches HEAD_HAVE_HOME (0) and does not touch
	 * glint.
	 */
	private static final int NORMAL_TYPE = 1;

	private static final int FLOAT_TYPE = 0;

	private ImageView home, camera, speed, dragHandler;
	
	protected ImageView  eq_state;
	private ImageView glint;
	private TextView speedText;
	private MyTextView title;
	private LinearLayout footerInstance;
	private RelativeLayout headerInstance;
	/**
	 * Shared by every instance and kept in registration order: index 0 is the oldest live screen
	 * and the last index is the newest. Adds, removals and loops lock on the list itself.
	 */
	private static ArrayList<Activity> mActivitys;

	protected static final String MUTE_ACTION = "belvefen_main_activity_MUTE_ACTION";


	/**
	 * Static, so one value is seen by every screen.
	 */
	protected static int MODE = 0;

	public static final int BT_ON_STATE = 0;

	public static final int BT_MOBILE_STATE = 1;

	public static final int BT_MUSIC_STATE = 2;

	public static final int BT_OFF_STATE = 3;

	/**
	 * Holds the progress dialog that showDisconnectDialog creates; each call replaces it with a
	 * new one.
	 */
	protected MLoadingDialog disconnectDialog;

	public static final int MESSAGE_PLUS_VOICE = 1;
	public static final int MESSAGE_RELEASE_VOICE = 2;
	public static final int MESSAGE_VOICE_MODIFY = 3;

	/**
	 * Shared by every title-bar icon. It always gives click sound and vibration first, then routes
	 * on the tapped view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {


		@Override
		public void onClick(View v) {

			BelvefenApp.playClickVoice(BelvefenActivity.this);
			BelvefenApp.philipsVibrator(BelvefenActivity.this);

			// When the app is in the background, it is brought forward through the notification
			// intent before the tapped action runs.
			if (!BelvefenApp.isBelvefenForeground(BelvefenActivity.this))
				getApplication().startActivity(
						BelvefenApp.goNotificationIntent(BelvefenActivity.this));

			// Any open float view is closed before routing, whatever icon was tapped.
			dismissFloatView();
			switch (v.getId()) {
			case R.id.home:
				backHomeScreen();
				break;
			case R.id.camera:
				BelvefenApp.addCameraRecord(BelvefenActivity.this);
				break;
			case R.id.speed:
				// On the speed screen itself the icon only prompts for GPS, and only when GPS is
				// off; from any other screen it opens the speed screen.
				if(SpeedMainActivity.class.getName().equals(getComponentName().getClassName())){
					if (!BelvefenApp.isGPSOpen(BelvefenActivity.this))
						openGPSDialog();
				}else{
					startActivity(new Intent(BelvefenActivity.this,
							SpeedMainActivity.class));
				}
	
				break;
			case R.id.connect_state: {
				TelephonyManager phoneStateMger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The phone screen opens only for a SIM state that is neither absent nor unknown;
				// any other state shows a toast instead.
				if (phoneStateMger.getSimState() != TelephonyManager.SIM_STATE_ABSENT
						&& phoneStateMger.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
					Intent intent = new Intent(BelvefenActivity.this,
							PhoneRootActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Log.v(TAG, "phone have no sim card");
					MToast.makeText(BelvefenActivity.this, 1, getString(R.string.phone_no_sim), Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.eq: {
				Intent intent = new Intent(BelvefenActivity.this,
						VolumeActivity.class);
				// CLEAR_TOP reuses a VolumeActivity already in the stack and closes the activities
				// above it, instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_in);

				break;
			}

			default:
				break;
			}
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen setting is read once per creation, so a change takes effect on screens
		// created afterwards.
		if (MusicSharePre.getSettingFullScreen())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The list is created by the first instance and never reset, so later screens add to the
		// same list.
		if (mActivitys == null) {
			mActivitys = new ArrayList<Activity>();
		}
	
		Log.v(TAG, "add a Activity");
		synchronized (mActivitys) {
			mActivitys.add(this);
		}
		// Registered for the instance's whole life; onDestroy unregisters the same receiver
		// object.
		IntentFilter fatherFilter = new IntentFilter();
		fatherFilter.addAction(MUTE_ACTION);
		fatherFilter.addAction("com.gps.location");

		fatherFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, fatherFilter);
	}

	
	/**
	 * Cached: only the first call's arguments shape the header, and later calls return the same
	 * view whatever they pass.
	 */
	protected ViewGroup getHeaderInstance(int isHome, String titleMes, int isVoice) {
		if (headerInstance == null)
			headerInstance = addHeader(isHome, titleMes, isVoice);
		return headerInstance;
	}
	
	protected ViewGroup getHeaderInstance() {
		return getHeaderInstance(NORMAL_TYPE);
	}



	/**
	 * Inflates a fresh title bar on every call. The fields camera, speed, speedText and eq_state
	 * point at the newest one, while the home view here is a local.
	 */
	private ViewGroup getHeaderInstance(int type) {
		View commonTitle = LayoutInflater.from(this).inflate(
				R.layout.home_common_title, null);
		RelativeLayout root= (RelativeLayout) commonTitle.findViewById(R.id.root);
		ImageView home = (ImageView) commonTitle.findViewById(R.id.home);
		home.setOnClickListener(clickListener);
		home.setImageResource(R.drawable.belvefen_home);

		camera = (ImageView) commonTitle.findViewById(R.id.camera);
		camera.setOnClickListener(clickListener);

		speed = (ImageView) commonTitle.findViewById(R.id.speed);
		speed.setOnClickListener(clickListener);

		speedText = (TextView) commonTitle.findViewById(R.id.speed_text);
		
		// Runs only after camera, speed and speedText are found, because updateTitleBar returns
		// early while speed or camera is null and writes to speedText.
		updateTitleBar();
		ImageView state = (ImageView) commonTitle.findViewById(R.id.connect_state);
		state.setOnClickListener(clickListener);
		state.setImageResource(R.drawable.phone_state);

		eq_state = (ImageView) commonTitle.findViewById(R.id.eq);
		eq_state.setOnClickListener(clickListener);
		// Called after eq_state is assigned, since setMuteState does nothing while it is null.
		setMuteState();

		if (type == HEAD_HAVE_HOME) {
			glint = (ImageView) commonTitle.findViewById(R.id.glint);
			glint.setBackgroundResource(R.drawable.common_tile_glint);
		}
		return root;
	}
	protected View getFloatHeaderInstance() {
			return getFloatHeaderInstance(FLOAT_TYPE);
	}
	/**
	 * Same wiring as the normal title bar, but it also sets the home and dragHandler fields.
	 * FLOAT_TYPE equals HEAD_HAVE_HOME, so the glint view is looked up here.
	 */
	private  View getFloatHeaderInstance(int type) {
			View commonTitle = LayoutInflater.from(this).inflate(
					R.layout.home_common_title2, null);
			home = (ImageView) commonTitle.findViewById(R.id.home);
			home.setOnClickListener(clickListener);
			home.setImageResource(R.drawable.belvefen_home);

			camera = (ImageView) commonTitle.findViewById(R.id.camera);
			camera.setOnClickListener(clickListener);

			speed = (ImageView) commonTitle.findViewById(R.id.speed);
			speed.setOnClickListener(clickListener);

			speedText = (TextView) commonTitle.findViewById(R.id.speed_text);
			
			updateTitleBar();
			ImageView state = (ImageView) commonTitle.findViewById(R.id.connect_state);
			state.setOnClickListener(clickListener);
			state.setImageResource(R.drawable.phone_state);

			eq_state = (ImageView) commonTitle.findViewById(R.id.eq);
			eq_state.setOnClickListener(clickListener);
			setMuteState();
			dragHandler=(ImageView) commonTitle.findViewById(R.id.drag_handler);
			if (type == HEAD_HAVE_HOME) {
				glint = (ImageView) commonTitle.findViewById(R.id.glint);
				glint.setBackgroundResource(R.drawable.common_tile_glint);
			}
			return commonTitle;
	}
	
	/**
	 * Does nothing until getFloatHeaderInstance has found dragHandler. It makes the handle
	 * clickable so it receives touch events.
	 */
	protected void setDragHandlerListener(OnTouchListener t){
			if(dragHandler!=null){
				dragHandler.setClickable(true);
				dragHandler.setOnTouchListener(t);
			}
	}
	protected void setDragHandlerClickListener(OnClickListener t){
			if(dragHandler!=null){
				dragHandler.setOnClickListener(t);
			}
	}

	/**
	 * One run fades from 0 to 1 over 800 ms. A repeat count of 7 with REVERSE gives 8 runs, 6400
	 * ms in all, ending on the fade-out. The end listener then hides the background.
	 */
	protected void startGlint() {
		if (glint != null) {
			// Restores full alpha, because the previous run's end listener left the background at
			// 0.
			glint.getBackground().setAlpha(255);
			AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);			
			alphaAnim.setRepeatCount(7);
			alphaAnim.setDuration(800);
			alphaAnim.setRepeatMode(AlphaAnimation.REVERSE);

			alphaAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					glint.getBackground().setAlpha(0);		
				}
			});
			glint.startAnimation(alphaAnim);
		}

	}

	protected void stopGlint() {
		if (glint != null) {
			glint.clearAnimation();

		}
	}

	/**
	 * The text is shown only while GPS is on and a fix exists; otherwise updateTitleBar's
	 * placeholder stays.
	 */
	protected void setSpeedText(String text) {
		if (BelvefenApp.isGPSOpen(this)&&GPSInfo.isLocation&&speedText != null&&text!=null) {
			speedText.setText(text);
		}
	}

	/**
	 * Reads the static mute flag of VolumeActivity, so each screen shows the same icon after a
	 * MUTE_ACTION broadcast.
	 */
	protected  void setMuteState() {
		if (eq_state == null)
			return;
		if (VolumeActivity.isMute) {
			eq_state.setImageResource(R.drawable.mute_state);
		} else
			eq_state.setImageResource(R.drawable.vol_state);
	}

	/**
	 * Repaints the GPS icons, which may have changed while the screen was stopped. It needs an
	 * inflated title bar.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (camera != null && speed != null) {
			updateTitleBar();
		}
	}
	/**
	 * Three states. With GPS off, both icons show closed and the text is empty. With GPS on but no
	 * fix, they show the waiting icons. With a fix, the speed icon is on and the text shows the
	 * limit or "off".
	 */
	private void updateTitleBar(){
		if (speed == null || camera == null)
			return;
		if (BelvefenApp.isGPSOpen(this)) {
			if (GPSInfo.isLocation) {

				boolean speedAlert=MusicSharePre.getSpeedAlert();
				boolean cameraAlert=MusicSharePre.getCameraAlert();
				speed.setImageResource(R.drawable.speed_oh_state);
				if (speedAlert) {
					// Limit type 0 selects the MPH value and any other type selects the KM value.
					// For example, type 0 with a stored limit of 65 shows "65" in red.
					if(MusicSharePre.getSpeedLimitType()==0)
						speedText.setText(MusicSharePre.getMPHSpeedLimit()+"");
					else
						speedText.setText(MusicSharePre.getKMSpeedLimit()+"");
					speedText.setTextColor(Color.RED);
				}else{
					speedText.setText("off");
					speedText.setTextColor(Color.GRAY);
				}
				
				// With a fix, the camera icon reflects only the camera-alert setting.
				if (cameraAlert)
					camera.setImageResource(R.drawable.camera_o_o_state);
				else
					camera.setImageResource(R.drawable.camera_4_state);
					
			}else{
				camera.setImageResource(R.drawable.camera_o_c_state);
				speed.setImageResource(R.drawable.speed_on_state);
				speedText.setText("");
				
			}

		} else {
			camera.setImageResource(R.drawable.camera_c_state);
			speed.setImageResource(R.drawable.speed_c_state);
			speedText.setText("");
			
		}
	}

	/**
	 * Builds the header in code. isHome picks the left button (home or back), isListen picks the
	 * right button, and a non-null titleMes adds a centred title.
	 */
	private RelativeLayout addHeader(int isHome, String titleMes, int isListen) {

		RelativeLayout header = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		header.setLayoutParams(rootParams);
		header.setGravity(Gravity.CENTER_VERTICAL);

		header.setBackgroundResource(R.drawable.top_bar_transparent);

		// The home button gets the id R.id.home, so the word below and the title can anchor to it.
		if (isHome == HEAD_HAVE_HOME) {
			ImageView homeBtn = new ImageView(this);
			homeBtn.setId(R.id.home);
			homeBtn.setImageResource(R.drawable.belvefen_home);
			RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			homeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			homeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			homeBtn.setLayoutParams(homeParams);
			homeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BelvefenApp.playClickVoice(BelvefenActivity.this);
					BelvefenApp.philipsVibrator(BelvefenActivity.this);
					backHomeScreen();
				}

			});
			header.addView(homeBtn, homeParams);
			// Its word, centred on it as the title bar's home button shows it.
			TextView homeWord = new TextView(this, null, 0, R.style.ButtonWord);
			// Width 0 with left and right aligned to the button stretches the word to the button's
			// width.
			homeWord.setText(R.string.word_home);
			RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			wordParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.home);
			wordParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.home);
			wordParams.addRule(RelativeLayout.CENTER_VERTICAL);
			header.addView(homeWord, wordParams);
		}
		
		// The back arrow also calls backHomeScreen. It gets no id.
		if (isHome == HEAD_BACK) {
			ImageView homeBtn = new ImageView(this);
			homeBtn.setImageResource(R.drawable.back);
			RelativeLayout.LayoutParams homeParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			homeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			homeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			homeBtn.setLayoutParams(homeParams);
			homeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					BelvefenApp.playClickVoice(BelvefenActivity.this);
					BelvefenApp.philipsVibrator(BelvefenActivity.this);
					backHomeScreen();
				}

			});
			header.addView(homeBtn, homeParams);
		}

		// With HEAD_CAMERA_EDIT, the edit icon is set only when at least one camera record exists;
		// otherwise the view has no image.
		if (isListen == HEAD_HAVE_STORE ||isListen==HEAD_CAMERA_EDIT) {
			ImageView voiceBtn = new ImageView(this);
			if(isListen == HEAD_HAVE_STORE)
				voiceBtn.setImageResource(R.drawable.autostore_check);
			else if(isListen==HEAD_CAMERA_EDIT){
				if(DBOperation.queryCameraCount(this)!=0)
					voiceBtn.setImageResource(R.drawable.edit_check);
			}
			
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			listParams.addRule(RelativeLayout.CENTER_VERTICAL);		
			voiceBtn.setLayoutParams(listParams);
			voiceBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only the store button acts: it sends the auto-search command. A tap on the
					// camera-edit button falls through the default case.
					switch (isListen) {
					case HEAD_HAVE_STORE:			
							sendRadioControl(BelvefenActivity.this,CarDataNumber.CMD_SET_AUTO_SEARCH);			
						break;
						default:
							
							break;
					}
				}

			});
			header.addView(voiceBtn, listParams);
		}

		// Kept in the title field so that setTitleMessage and updateTitle can change it later.
		if (titleMes != null) {
			title = new MyTextView(this);

			title.setText(titleMes);
			title.setTextSize(35);
			title.setSingleLine();
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Placed right of the home button, so the centred text does not overlap it.
			textParams.addRule(RelativeLayout.RIGHT_OF, R.id.home);
			title.setGravity(Gravity.CENTER);

			title.setLayoutParams(textParams);

			header.addView(title, textParams);

		}

		return header;
	}
	
	/**
	 * Requires a header built with a non-null title, because title is dereferenced without a
	 * check.
	 */
	protected void updateTitle(){
		
		title.invalidate();
	}
	protected void setTitleMessage(String message){
		if (title != null&message != null) {
			title.setText(message);
		}
	}
	
	

	/**
	 * Converts sp to pixels using the display's scaled density. At a scaled density of 2.0, for
	 * example, 14 sp gives 28 px.
	 */
	public float getSize(float size) {
		return 	TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, size, getResources()
						.getDisplayMetrics());
	}
	
	

	protected void setToMute() {
		CarBluetoothConnUtils.setMute(this,0);
	}

	/**
	 * Refreshes the footer for the current orientation, then asks the oldest registered screen to
	 * hide its float view, so returning to any screen hides it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshLayout();
		if(mActivitys!=null&&mActivitys.size()!=0)
			((BelvefenActivity)mActivitys.get(0)).dismissFloatView();
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayout();
	}

	/**
	 * The footer shows only in landscape and is gone in portrait; nothing changes while
	 * footerInstance is null.
	 */
	private void refreshLayout() {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (footerInstance != null)
				footerInstance.setVisibility(View.VISIBLE);
		} else {
			if (footerInstance != null)
				footerInstance.setVisibility(View.GONE);

		}
	}
	

	/**
	 * Each live instance has its own receiver, so one broadcast runs this once per registered
	 * screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(MUTE_ACTION)) {
				setMuteState();
			}else if (action.equals("com.gps.location")) {

				updateTitleBar();
			}else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){  
				String reason = intent.getStringExtra(SYSTEM_REASON);
				System.out.println("reasion="+reason);
					// When the reason is the home key, the oldest screen shows its float view and
					// this instance runs homeKeyDown. With several live screens, the oldest one is
					// asked once per screen.
					if (SYSTEM_HOME_KEY.equals(reason)) {
						((BelvefenActivity)mActivitys.get(0)).showFloatView();
						homeKeyDown();
					}	
				}
		}

		// The reason extra is compared against these values to detect the home key.
		final static String SYSTEM_HOME_KEY = "homekey";
		final static String SYSTEM_REASON = "reason";
	};
	
	protected  void dismissFloatView(){
		
	}
	protected  void showFloatView(){
		
	}

	protected void showMore() {
		
	}
	
	/**
	 * Forwards to the oldest registered screen, so that screen's showMore runs whichever screen
	 * calls this.
	 */
	protected void showFloatMore(){
			if(mActivitys!=null&&mActivitys.size()>0)
				((BelvefenActivity)mActivitys.get(0)).showMore();
	}

	protected void homeKeyDown() {

	}

	/**
	 * Shows the GPS prompt on the newest registered screen; an empty list shows nothing.
	 */
	protected void openGPSDialog() {
		int len=mActivitys.size();
		if (len!=0) {
			Context activity = mActivitys.get(len-1);
			createGPSDialog(activity);
		}
	}
	/**
	 * Uses the second-newest screen and needs at least two entries.
	 */
	protected void openGPSDialog2(){
		int len=mActivitys.size();
		if (len>1) {
			Context activity = mActivitys.get(len-2);
			createGPSDialog(activity);
		}
	}

	/**
	 * The dialog is attached to the given screen. OK opens the location settings in a new task,
	 * asks the oldest screen to show more, then dismisses; Cancel only dismisses.
	 */
	private void createGPSDialog(Context activity) {
		final int len=mActivitys.size();
		if (len!=0) {
			final MAlertDialog dialog = new MAlertDialog(activity, 1);
			dialog.setTitle(getString(R.string.home_open_gps_title));
			dialog.setMessage(getString(R.string.home_open_gps_message));
			dialog.setPositiveButton(getString(R.string.exit_carstudio_ok),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent settingsIntent = new Intent(
									"android.settings.LOCATION_SOURCE_SETTINGS");
			
							// NEW_TASK lets the settings screen start from this listener whichever
							// screen the dialog sits on.
							settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(settingsIntent);
							showFloatMore();
							dialog.dismiss();
						}
					});

			dialog.setNegativeButton(getString(R.string.exit_carstudio_cancel),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {

		BelvefenApp.playClickVoice(BelvefenActivity.this);
		BelvefenApp.philipsVibrator(BelvefenActivity.this);
		
	}

	

	@Override
	public boolean onLongClick(View v) {
		BelvefenApp.playClickVoice(BelvefenActivity.this);
		BelvefenApp.philipsVibrator(BelvefenActivity.this);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BelvefenApp.playClickVoice(BelvefenActivity.this);
		BelvefenApp.philipsVibrator(BelvefenActivity.this);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
	
		BelvefenApp.playClickVoice(BelvefenActivity.this);
		BelvefenApp.philipsVibrator(BelvefenActivity.this);

		return false;
	}

	// Copies the instruction, bumps its counter byte and appends a checksum byte before broadcasting it.
	public static void sendRadioControl(Context context, byte[] mInstruction) {

		// The copy keeps the caller's array, such as a shared command constant, unchanged by the
		// counter bump. The input must have at least two bytes.
		byte[] instructionCopy = new byte[mInstruction.length];

		for (int i = 0; i < mInstruction.length; i++)

			instructionCopy[i] = mInstruction[i];

		if (instructionCopy[1] < 0xff)
			instructionCopy[1]++;
		if (instructionCopy[1] == 0xff) {
			instructionCopy[1] = 0;
			instructionCopy[0]++;

		}
		
		// The output is one byte longer. Its last byte is the low 8 bits of the sum of the signed
		// bytes. Example: after the bump {0x01, 0x03, 0x03} sums to 7, so 0x07 is appended. A byte
		// 0xF0 counts as -16, but masking gives the same low byte as an unsigned sum.
		byte[] sendByte = new byte[instructionCopy.length + 1];
		
		int sum = 0;
		for (int i = 0; i < instructionCopy.length; i++) {
			sendByte[i] = instructionCopy[i];
			sum += instructionCopy[i];
		}
		sendByte[instructionCopy.length] = (byte) (sum & 0xff);
		
		// The framed command goes out as a broadcast with the byte array in the CMD extra; this
		// method does not wait for any reply.
		Intent mIntent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		mIntent.putExtra("CMD", sendByte);

		context.sendBroadcast(mIntent);

	}
	
	/**
	 * OK runs the disconnect sequence; Cancel only closes the dialog.
	 */
	protected void getReConnectBTDialog() {
		final MAlertDialog btDialog = new MAlertDialog(this, 1);
		btDialog.setTitle("");
		btDialog.setMessage(getString(R.string.reconnect_bt_message));
		btDialog.setPositiveButton(getString(R.string.exit_carstudio_ok),new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// Mode and flags are reset and music is stopped before the
								// progress dialog appears. The disconnect request is broadcast
								// last, so the dialog is already showing when it goes out.
								CarBluetoothConnUtils.setCarstudioMode(BelvefenActivity.this, 1);
								ControlBluetoothCarConn.btStatus=false;		
								ControlBluetoothCarConn.ReSend=false;
								PhilipsCarDeviceInteraction.isUpdate=true;
								stopMusicPlayer();
								showDisconnectDialog();
								sendBroadcast(new Intent("com.coordiwise.BtMedia.BT_DISCONNECT_REQ"));
								btDialog.dismiss();
							}
						});
		btDialog.setNegativeButton(getString(R.string.exit_carstudio_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btDialog.dismiss();
					}
				});
		btDialog.show();
	}

	/**
	 * With a known device, the message is its name, the disconnect text and its address on three
	 * lines; with no device, only the text is shown. The dialog can be cancelled by the user.
	 */
	private void showDisconnectDialog() {

		BluetoothDevice blueDevice = ControlBluetoothCarConn
				.getBluetoothDeviceState();
		String msg;
		if (blueDevice == null) {
			msg = getString(R.string.disconnect_bt_message);
		} else {
			msg = blueDevice.getName() + "\n"
			+ getString(R.string.disconnect_bt_message) + "\n"
			+ blueDevice.getAddress();
		}
		disconnectDialog = new MLoadingDialog(this);
		disconnectDialog.setMessage(msg);
		disconnectDialog.setCancelable(true);
		disconnectDialog.show();
	}

	/**
	 * Unregisters the receiver from onCreate and drops this screen from the shared list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		removeSelf();
	}
	
	private void removeSelf(){
		if(mActivitys==null||mActivitys.size()==0)
			return;
		synchronized (mActivitys) {
			for(Activity act:mActivitys){
				// Matches this instance, so with two live instances of one class the other one
				// stays. The break right after remove is required, because continuing the for-each
				// after a removal throws ConcurrentModificationException.
				if (act == this) {
					mActivitys.remove(act);
					break;
				}
			}	
		}
	}

	/**
	 * Stops the app's music service only when it is running, using an action intent limited to
	 * this package.
	 */
	protected void stopMusicPlayer() {
		boolean mMusicServiceStatus = BelvefenApp
				.isServiceRunning(this,"com.belvefen.beta.music.service.MusicService");
		if (mMusicServiceStatus) {
			Intent stopIntent = new Intent("com.belvefen.beta.music.STOP_MUSIC_SERVICE");
			stopIntent.setPackage(getPackageName());
			stopService(stopIntent);
		}
	}

	/**
	 * Sent as an ordered broadcast, so receivers of the media button get it in priority order.
	 */
	private void sendMediaButton(KeyEvent keyEvent) {
		Intent send = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
		send.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
		sendOrderedBroadcast(send, null);
	}

	/**
	 * Sends a full press, a down event then an up event, of the media stop key with the same
	 * timestamp, so any media player listening receives a stop.
	 */
	protected void stopThirdMusicPlayer() {
		long downtime = SystemClock.uptimeMillis();

		KeyEvent downEvent = new KeyEvent(downtime, downtime,
				KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);

		KeyEvent upEvent = new KeyEvent(downtime, downtime, KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_MEDIA_STOP, 0);

		sendMediaButton(downEvent);
		sendMediaButton(upEvent);

	}

	/**
	 * Finishes every registered screen except its task's root. finish only schedules destruction,
	 * so onDestroy and removeSelf run after this loop releases the lock.
	 */
	protected void backHomeScreen() {

		if (mActivitys == null || mActivitys.size() == 0)
			return;
		
		synchronized (mActivitys) {
			for(Activity act:mActivitys){
				if (act.isTaskRoot()) 		
					continue;
				else
					act.finish();

			}	
		}

	}

	public static void addActivity(Activity activity) {

		// Before any BelvefenActivity has been created the list is null, and the activity is
		// silently not recorded.
		if (mActivitys != null) {
			synchronized (mActivitys) {
				mActivitys.add(activity);
			}
		}
	}

	/**
	 * Matches by class name against every registered screen and returns true on the first match;
	 * an empty or missing list gives false.
	 */
	protected boolean isActivityHaveOpen(Class<?> sub) {

		boolean res = false;

		if (mActivitys == null || mActivitys.size() == 0)
			return false;
		synchronized (mActivitys) {
			for(Activity act:mActivitys){
				if (act.getComponentName().getClassName().equals(sub.getName())) {
						res = true;
						break;
				}
			}	
		}

		return res;
	}
}
