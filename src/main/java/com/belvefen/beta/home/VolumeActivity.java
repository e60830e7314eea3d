/*
 * Shows a volume overlay that drives either the car over Bluetooth or the phone's music stream,
 * chosen by HomeMainActivity2.btConnectState at each step. The VolumeView listener sends slider
 * drags and mute taps out. The static handler handles car-side volume (60) and mute (58) messages
 * and closes the screen after 20 s without activity. Every interaction removes and re-posts the
 * quit message, so that timer restarts. The static isMute and handler are shared across instances,
 * and the EQ icons open MusicEQRootActivity on a tab number.
 */
package com.belvefen.beta.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.home.baseview.OnVolumeListener;
import com.belvefen.beta.home.baseview.VolumeView;
import com.belvefen.beta.music.activity.MusicEQRootActivity;

/**
 * 音量控制
 */
public class VolumeActivity extends BelvefenActivity implements View.OnClickListener {

	private static final String TAG = "VolumeActivity";
	/**
	 * Idle time in milliseconds before the overlay closes itself.
	 */
	private static final int QUIT_TIME = 20000;
	private static final int QUIT_WHAT = 0;
	private static final int CANCEL_TOUCH = 1;
	private RelativeLayout root;
	private VolumeView volumeView;
	/**
	 * Set while the slider is dragged and for 3 s after release, until CANCEL_TOUCH arrives; while
	 * set, volume messages 60 don't move the slider under the finger.
	 */
	private boolean isTouching = false;
	/**
	 * Static, so the mute state outlives this activity; onCreate shows it again through
	 * updateState.
	 */
	public static boolean isMute = false;

	/**
	 * Replaced by each onCreate and cleared in the onDestroy of the instance that made it, so
	 * every use outside onCreate has to check for null.
	 */
	public static Handler handler;
	/** The handler this instance made; a newer overlay may have replaced the static one. */
	private Handler ownHandler;
	/**
	 * Static and fetched only by the first onCreate that finds it null, then reused by later
	 * instances.
	 */
	private static AudioManager audioManager;
	private ImageView tabs[];
	private ImageButton back;
	private TextView title;

	private OnVolumeListener onVolumeListener = new OnVolumeListener() {

		// Slider moved. When connected, the percent goes to the car and only the flag is cleared.
		// Otherwise the stream is unmuted through updateState if needed, and the volume is set
		// with flag 0, so no system volume UI shows. Either way the quit timer restarts.
		@Override
		public void onVolumeChange(VolumeView volumeView, int percent) {

			// Moving the slider always ends mute in the view first.
			if (isMute) {
				volumeView.cancelMute();
			}

			if (HomeMainActivity2.btConnectState) {
				isMute = false;
				CarBluetoothConnUtils.setBelvefenVolume(VolumeActivity.this,
						percent);

			} else {
				if (isMute) {
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					updateState(false);
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						percent, 0);
			}

			if (handler != null) {
				handler.removeMessages(QUIT_WHAT);
				handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
			}
		}

		@Override
		public void onStartVolume(VolumeView volumeView) {
			isTouching = true;
		}

		@Override
		public void onStopVolume(VolumeView volumeView) {

			// isTouching stays true for 3 s more, so car volume messages in that window are still
			// ignored.
			if (handler != null) {
				handler.sendEmptyMessageDelayed(CANCEL_TOUCH, 3000);
			}

		}

		@Override
		public void onMuteState(VolumeView volumeView) {
			// muteBtnClick flips isMute first, so the broadcast that follows reflects the new
			// state.
			muteBtnClick();
			sendBroadcast(new Intent(
					"belvefen_main_activity_MUTE_ACTION"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.volume_activity);

		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}

		// Must come before the timer is posted at the end of onCreate, which uses handler without
		// a null check.
		initHandler();

		root = (RelativeLayout) findViewById(R.id.root);
		root.setOnClickListener(this);

		volumeView = (VolumeView) findViewById(R.id.volumeView);
		volumeView.setOnVolumeViewListener(onVolumeListener);

		if (HomeMainActivity2.btConnectState) {

			// If the map has no value under this key, the slider keeps its default progress.
			// Example: 23 gives 23 * 56 / 46 = 28.
			Integer volume = PhilipsCarDeviceInteraction.setToGetMap
					.get("vloume");
			volumeView.setMax(46);
			if (volume != null) {
				volumeView.setProgress(volume * 56 / 46);

			}
		} else {
			int current = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volumeView.setMax(max);
			// Example: current 7 with max 15 gives 7 * 56 / 15 = 26 after integer division.
			volumeView.setProgress(current * 56 / max);
		}

		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.music_title_eq);
		back.setOnClickListener(this);

		tabs = new ImageView[5];
		tabs[0] = (ImageView) findViewById(R.id.eq_icon);
		tabs[1] = (ImageView) findViewById(R.id.xbass_icon);
		tabs[2] = (ImageView) findViewById(R.id.balance_icon);
		tabs[3] = (ImageView) findViewById(R.id.eq_user);
		tabs[4] = (ImageView) findViewById(R.id.sub_icon);

		// The tags become 1, 2, 3, 5 and 7 for the five icons, and onClick passes the tag as the
		// tab extra.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
			if (i == 3) {
				tabs[i].setTag(i + 2);
			} else if (i == 4) {
				tabs[i].setTag(i + 3);
				break;

			} else {
				tabs[i].setTag(i + 1);
			}
		}

		// Redraws the view and title from the static flag, which also sends the mute broadcast on
		// every open.
		updateState(isMute);

		handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
		initLayout();

	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreate, so messages
		// are handled on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case QUIT_WHAT:
					VolumeActivity.this.finish();
					VolumeActivity.this.overridePendingTransition(
							R.anim.alpha_out, R.anim.alpha_out);
					break;
				case 60:
					// volume changed on the car device
					if (!isTouching) {
						if (volumeView != null) {
							volumeView.setProgress(msg.arg1
									* 56 / 46);
						}
						// A car-side change counts as activity and restarts the quit timer.
						handler.removeMessages(QUIT_WHAT);
						handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
					}
					break;
				case 58:
					// mute state changed on the car device
					Log.v(TAG, "1表示mute off ，0表示mute on。 mute state:" + msg.arg1);
					// arg1 of 0 means muted, the same 1/0 convention passed to setMute.
					updateState(msg.arg1 == 0);
					handler.removeMessages(QUIT_WHAT);
					handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
					break;
				case CANCEL_TOUCH:
					isTouching = false;
					break;

				default:
					break;
				}
			}

		};
		// Kept so onDestroy can clear this instance's messages even after a newer overlay replaced
		// the static handler.
		ownHandler = handler;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}

	/**
	 * Picks the slider size by orientation; needs volumeView from onCreate.
	 */
	private void initLayout() {
		if (BelvefenApp.isLandscape(this)) {
			volumeView.setSmallSize();
		} else
			volumeView.setDefaultSize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with a push-down animation, and the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			finish();
			overridePendingTransition(R.anim.alpha_out, R.anim.alpha_out);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.eq_icon:
		case R.id.xbass_icon:
		case R.id.balance_icon:
		case R.id.eq_user:
			// Opens the EQ screen on the tab stored in the icon's tag and closes this overlay.
			Intent intent = new Intent(VolumeActivity.this,
					MusicEQRootActivity.class);
			intent.putExtra("tab", (Integer) v.getTag());
			startActivity(intent);
			finish();
			break;

		case R.id.sub_icon:

			// The sub check runs only when connected and the map has entries; a full value of -1
			// shows a toast and returns, leaving the overlay open.
			if (HomeMainActivity2.btConnectState
					&& PhilipsCarDeviceInteraction.setToGetMap != null
					&& PhilipsCarDeviceInteraction.setToGetMap.size() != 0) {
				Integer isSupportSub = PhilipsCarDeviceInteraction.setToGetMap
						.get("full");
				if (isSupportSub != null && isSupportSub == -1) {// 车载未启用sub

					MToast.makeText(VolumeActivity.this, 1,
							getString(R.string.not_support_subw),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			Intent subIntent = new Intent(VolumeActivity.this,
					MusicEQRootActivity.class);
			subIntent.putExtra("tab", (Integer) v.getTag());
			startActivity(subIntent);
			finish();
			break;
		}

	}

	/**
	 * Toggles mute, but does nothing at all once the static handler is null.
	 */
	private void muteBtnClick() {
		if (handler != null) {
			handler.removeMessages(QUIT_WHAT);
			handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);

			// In Bluetooth mode only the command and the flag change here. The view and title
			// change only through updateState.
			if (HomeMainActivity2.btConnectState) {
				// 1 = mute off, 0 = mute on
				if (isMute) {
					CarBluetoothConnUtils.setMute(this, 1);
					isMute = false;
				} else {
					CarBluetoothConnUtils.setMute(this, 0);
					isMute = true;
				}
			} else {
				// Here the view, title, stream and flag all change directly; the caller
				// onMuteState sends the broadcast.
				if (isMute) {
					volumeView.cancelMute();
					title.setText(R.string.music_vol_text);
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					isMute = false;
				} else {
					volumeView.setToMute();
					title.setText(R.string.music_mute_text);
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					isMute = true;
				}
			}
		}

	}

	/**
	 * The parameter shadows the static field, hence the qualified writes; the broadcast goes out
	 * on each call, even when nothing changed.
	 */
	private void updateState(boolean isMute) {
		if (isMute) {
			volumeView.setToMute();
			title.setText(R.string.music_mute_text);
			VolumeActivity.isMute = true;
		} else {
			title.setText(R.string.music_vol_text);
			volumeView.cancelMute();
			VolumeActivity.isMute = false;
		}
		sendBroadcast(new Intent("belvefen_main_activity_MUTE_ACTION"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this instance's pending messages so none reach a finished activity; the static
		// field is cleared only if no newer instance has taken it.
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler) {
			handler = null;
		}
	}

}
