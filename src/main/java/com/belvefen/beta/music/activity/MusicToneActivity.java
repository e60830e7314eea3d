/*
 * Shows bass and treble sliders for the car audio and keeps them in step with the device. Starting
 * levels come from PhilipsCarDeviceInteraction.setToGetMap. Dragging a RegulatorView sends the new
 * level through CarBluetoothConnUtils. Device broadcasts come back through mReceiver, which posts
 * them as messages to the static handler, and the handler updates the views. touchFlag is set by
 * any slider change and makes the receiver drop those broadcasts. initLayout moves the value and
 * label views between portrait and landscape containers, both on create and on each configuration
 * change.
 */
package com.belvefen.beta.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.baseview.OnRegulatorListener;
import com.belvefen.beta.music.baseview.RegulatorView;

/** Adjusts treble and bass of the car audio with two RegulatorViews. */
public class MusicToneActivity extends Activity implements OnClickListener,
		OnRegulatorListener {

	/**
	 * The four text views are built in code rather than found in the layout, so initLayout can
	 * move them between containers.
	 */
	private MyTextView trebleValue, bassValue, trebText, bassText;
	private RegulatorView trebleView, bassView;
	private LinearLayout layoutBass, layoutTreble, treblePort, bassPort,
			layoutLand;
	/**
	 * Set on every slider change and cleared only by handler message 0. While it is true,
	 * mReceiver drops device updates, so a broadcast cannot move a slider the user is dragging.
	 */
	private boolean touchFlag = false;
	/**
	 * Static so it can be reached without an instance. It is nulled in onStop and onDestroy and
	 * made again in onRestart, so every use must check for null.
	 */
	public static Handler handler;
	private ImageButton back;
	private RelativeLayout bottomBar;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.music_tone_temp);
		layoutBass = (LinearLayout) findViewById(R.id.layout_bass);
		layoutTreble = (LinearLayout) findViewById(R.id.layout_treble);

		bassPort = (LinearLayout) findViewById(R.id.bass_port);
		treblePort = (LinearLayout) findViewById(R.id.treble_port);
		layoutLand = (LinearLayout) findViewById(R.id.layout_land);

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);

		bottomBar = (RelativeLayout) findViewById(R.id.bottom);

		bassValue = new MyTextView(this);
		bassValue.setText("+7");
		bassValue.setGravity(Gravity.CENTER);
		bassValue.setBackgroundResource(R.drawable.i_tone2);
		bassValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, BelvefenApp.getSize(this, 30));

		trebleValue = new MyTextView(this);
		trebleValue.setText("+7");
		trebleValue.setGravity(Gravity.CENTER);
		trebleValue.setBackgroundResource(R.drawable.i_tone2);
		trebleValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, BelvefenApp.getSize(this, 30));

		bassText = new MyTextView(this);
		bassText.setText(getString(R.string.music_eq_bass));
		bassText.setEms(3);
		bassText.setTextSize(25);
		bassText.setGravity(Gravity.CENTER);
		bassText.setTextColor(Color.parseColor("#18A0E2"));

		trebText = new MyTextView(this);
		trebText.setText(getString(R.string.music_eq_treble));
		trebText.setTextSize(25);
		trebText.setEms(3);
		trebText.setGravity(Gravity.CENTER);
		trebText.setTextColor(Color.parseColor("#18A0E2"));

		bassView = (RegulatorView) findViewById(R.id.bassview);
		bassView.setOnRegulatorListener(this);
		trebleView = (RegulatorView) findViewById(R.id.trebleview);
		trebleView.setOnRegulatorListener(this);

		// The "type" extra picks the slider that starts highlighted. 6 selects treble, and any
		// other value (default 5) selects bass. These are the same codes that handler cases 5 and
		// 6 use.
		int type = getIntent().getIntExtra("type", 5);
		if (type == 6) {
			bassView.setSelectedState(false);
			trebleView.setSelectedState(true);
			trebleValue.setBackgroundResource(R.drawable.i_tone3);
		} else {
			bassView.setSelectedState(true);
			trebleView.setSelectedState(false);
			bassValue.setBackgroundResource(R.drawable.i_tone3);
		}

		// Created before mReceiver is registered, so the first broadcast is not skipped by the
		// receiver's null check.
		initHandler();
		// Stored device levels are one above slider progress and eight above the shown value. A
		// stored 15 gives progress 14 and text "7". A missing key keeps the "+7" default text and
		// the slider's own progress.
		Integer storedTreble = PhilipsCarDeviceInteraction.setToGetMap
				.get("Treble");
		if (storedTreble != null) {
			trebleValue.setText("" + (storedTreble - 8));
			trebleView.setProgress(storedTreble - 1);
		}
		Integer storedBass = PhilipsCarDeviceInteraction.setToGetMap
				.get("Bass");
		if (storedBass != null) {
			bassValue.setText("" + (storedBass - 8));
			bassView.setProgress(storedBass - 1);
		}

		initLayout();

		// The actions bass and trable, as spelled, match the two branches in mReceiver.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.audio.bass");
		mFilter.addAction("com.philip.audio.trable");
		registerReceiver(mReceiver, mFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				// While the flag is set, the update is dropped and message 0 is pushed back to one
				// second after this broadcast. touchFlag therefore clears only after a full second
				// with no broadcasts.
				if (touchFlag) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					String action = intent.getAction();
					if ("com.philip.audio.trable".equals(action)) {
						int treble = intent.getIntExtra("Treble", 0);
						// arg1 carries the raw device level. Handler case 1 converts it the same
						// way onCreate does.
						handler.obtainMessage(1, treble, 0).sendToTarget();
					} else if ("com.philip.audio.bass".equals(action)) {
						int bass = intent.getIntExtra("Bass", 0);
						handler.obtainMessage(2, bass, 0).sendToTarget();
					}
				}
			}
		}
	};

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 clears touchFlag. 1 and 2 apply device treble and bass and highlight that
				// value box. 5 and 6 select bass or treble. 7 shows the bottom bar that
				// onStartRegulator hides.
				switch (msg.what) {
				case 0:
					touchFlag = false;
					break;
				case 1:
					trebleValue.setText("" + (msg.arg1 - 8));
					trebleView.setProgress(msg.arg1 - 1);
					bassValue.setBackgroundResource(R.drawable.i_tone2);
					trebleValue.setBackgroundResource(R.drawable.i_tone3);
					break;
				case 2:
					bassValue.setText("" + (msg.arg1 - 8));
					bassView.setProgress(msg.arg1 - 1);
					bassValue.setBackgroundResource(R.drawable.i_tone3);
					trebleValue.setBackgroundResource(R.drawable.i_tone2);
					break;
				case 5:
					bassView.setSelectedState(true);
					trebleView.setSelectedState(false);
					bassValue.setBackgroundResource(R.drawable.i_tone3);
					trebleValue.setBackgroundResource(R.drawable.i_tone2);
					break;
				case 6:
					bassView.setSelectedState(false);
					trebleView.setSelectedState(true);
					bassValue.setBackgroundResource(R.drawable.i_tone2);
					trebleValue.setBackgroundResource(R.drawable.i_tone3);
					break;
				case 7:
					bottomBar.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}

	/**
	 * Value and label views are first removed from all three containers, because a view can have
	 * only one parent and addView fails on a view still attached elsewhere. Slider values are not
	 * touched here.
	 */
	private void initLayout() {
		RelativeLayout.LayoutParams paramsBass = (LayoutParams) layoutBass
				.getLayoutParams();
		RelativeLayout.LayoutParams paramsTreble = (LayoutParams) layoutTreble
				.getLayoutParams();

		bassPort.removeAllViews();
		treblePort.removeAllViews();
		layoutLand.removeAllViews();

		// addRule with anchor 0 clears a rule, so each branch clears the rules the other sets.
		// Landscape puts bass at the left and treble at the right, both vertically centred, with
		// all four text views in layoutLand.
		if (BelvefenApp.isLandscape(this)) {
			paramsBass.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			paramsBass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsBass.addRule(RelativeLayout.CENTER_VERTICAL);
			paramsBass.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

			paramsTreble.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			paramsTreble.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			paramsTreble.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramsTreble.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutTreble.setPadding(0, 0, 0, 0);
			layoutLand.addView(bassValue);
			layoutLand.addView(bassText);
			layoutLand.addView(trebleValue);
			layoutLand.addView(trebText);
		} else {
			paramsBass.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsBass.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramsBass.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			paramsBass.addRule(RelativeLayout.CENTER_VERTICAL, 0);

			paramsTreble.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsTreble.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramsTreble.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			paramsTreble.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			// In portrait the treble block gets a bottom padding of getSize(this, 65). In
			// landscape it gets none.
			layoutTreble.setPadding(0, 0, 0,
					(int) BelvefenApp.getSize(this, 65));
			bassPort.addView(bassValue);
			bassPort.addView(bassText);
			treblePort.addView(trebleValue);
			treblePort.addView(trebText);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back is handled by MusicEQRootActivity through its eqHandler; this activity does not
			// finish itself.
			MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.BACK);
			break;
		}
	}

	@Override
	public void onRegulatorChange(RegulatorView regulatorView, int progress) {
		touchFlag = true;
		MusicEQRootActivity.quitOnTime();
		if (regulatorView.getId() == R.id.bassview) {
			bassValue.setText("" + (progress - 7));
			CarBluetoothConnUtils.setBass(this, progress + 1);
		} else if (regulatorView.getId() == R.id.trebleview) {
			trebleValue.setText("" + (progress - 7));
			CarBluetoothConnUtils.setTreble(this, progress + 1);
		}
	}

	@Override
	public void onStartRegulator(RegulatorView regulatorView) {

		if (regulatorView.getId() == R.id.bassview) {
			bassView.setSelectedState(true);
			trebleView.setSelectedState(false);
			bassValue.setBackgroundResource(R.drawable.i_tone3);
			trebleValue.setBackgroundResource(R.drawable.i_tone2);
		} else if (regulatorView.getId() == R.id.trebleview) {
			bassView.setSelectedState(false);
			trebleView.setSelectedState(true);
			trebleValue.setBackgroundResource(R.drawable.i_tone3);
			bassValue.setBackgroundResource(R.drawable.i_tone2);

		}
		if (bottomBar.isShown() && BelvefenApp.isLandscape(this)) {
			bottomBar.setVisibility(View.INVISIBLE);
		}
	}

	public void onStopRegulator(RegulatorView regulatorView) {
		// handler is cleared in onStop and recreated in onRestart
		if (handler != null) {
			// Removing any pending message 7 first restarts the two-second delay, so the bar
			// reappears two seconds after the last release.
			handler.removeMessages(7);
			handler.sendEmptyMessageDelayed(7, 2000);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop nulls the static handler, so it is rebuilt here when the activity returns.
		initHandler();
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is unregistered here. Nulling the handler makes
		// later static users skip it.
		unregisterReceiver(mReceiver);
		handler = null;
	}
}
