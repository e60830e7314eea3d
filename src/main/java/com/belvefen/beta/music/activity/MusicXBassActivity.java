/*
 * Shows one on/off switch for either the car audio's full-sound mode or its dynamic bass boost,
 * chosen by the boolean "type" extra. The starting state comes from
 * PhilipsCarDeviceInteraction.setToGetMap. Taps send a command through CarBluetoothConnUtils. The
 * device's reply arrives as a broadcast that mReceiver passes to changeState, which restyles the
 * two buttons and starts or stops the AbsBaseView2.
 */
package com.belvefen.beta.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.music.baseview.AbsBaseView2;

/**
 * 动态重低音
 */
public class MusicXBassActivity extends Activity implements OnClickListener {

	private AbsBaseView2 absBaseview;
	private LinearLayout body, top, middle, bottom;
	private TextView on, off;
	/**
	 * true uses the "full" key and setFullSound. false uses the "DBB" key and setDynamicBassBoost.
	 */
	private boolean type = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_xbass);
		type = getIntent().getBooleanExtra("type", false);
		int state = 0;
		if (type) {
			// The full-sound view is sized from getScreenWidth(1.1) at a 17:9 ratio and keeps that
			// size. The bass-boost view below is square and is resized again in initLayout.
			absBaseview = new AbsBaseView2(this, type);
			int screenWidth = BelvefenApp.getScreenWidth((float) 1.1);
			absBaseview.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth, screenWidth * 9 / 17));

			// State is read only from a non-empty map. Otherwise state stays 0 and the off
			// look is shown.
			if (PhilipsCarDeviceInteraction.setToGetMap != null
					&& PhilipsCarDeviceInteraction.setToGetMap.size() != 0) {
				state = PhilipsCarDeviceInteraction.setToGetMap
						.get("full");
			}
		} else {
			absBaseview = new AbsBaseView2(this, type);
			int screenWidth = BelvefenApp.getScreenWidth((float) 1.3);
			absBaseview.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth, screenWidth));

			if (PhilipsCarDeviceInteraction.setToGetMap != null
					&& PhilipsCarDeviceInteraction.setToGetMap.size() != 0) {
				state = PhilipsCarDeviceInteraction.setToGetMap
						.get("DBB");
			}
		}
		body = (LinearLayout) findViewById(R.id.body);
		top = (LinearLayout) findViewById(R.id.top);
		middle = (LinearLayout) findViewById(R.id.middle);
		bottom = (LinearLayout) findViewById(R.id.bottom);

		middle.addView(absBaseview);

		on = (TextView) findViewById(R.id.on);
		on.setOnClickListener(this);
		off = (TextView) findViewById(R.id.off);
		off.setOnClickListener(this);

		// Both buttons share one size with a 148:107 aspect; for example, a width of 296 gives a
		// height of 214.
		int width = BelvefenApp.getScreenWidth((float) 3.5);
		on.setLayoutParams(new LinearLayout.LayoutParams(width, width * 107
				/ 148));
		off.setLayoutParams(new LinearLayout.LayoutParams(width, width * 107
				/ 148));
		// changeState runs before initLayout. initLayout only moves on and off between containers,
		// so their backgrounds are kept.
		changeState(state);
		initLayout();

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.audio.full");
		mFilter.addAction("com.philip.audio.dbb");
		registerReceiver(mReceiver, mFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each screen reacts only to its own mode's broadcast and ignores the other action.
			if ("com.philip.audio.full".equals(action) && type) {
				int state = intent.getIntExtra("full", 0);
				System.out.println("----------" + action + ":" + state);
				changeState(state);
			} else if ("com.philip.audio.dbb".equals(action)
					&& !type) {
				int state = intent.getIntExtra("DBB", 0);
				System.out.println("----------" + action + ":" + state);
				changeState(state);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}

	/**
	 * In landscape the buttons sit in top and bottom beside the view; in portrait both go in
	 * bottom. Only the bass-boost view is resized: to getScreenWidth(2) square in landscape and
	 * getScreenWidth(1.3) square in portrait.
	 */
	private void initLayout() {
		top.removeAllViews();
		bottom.removeAllViews();
		if (BelvefenApp.isLandscape(this)) {
			body.setOrientation(LinearLayout.HORIZONTAL);
			top.addView(on);
			bottom.addView(off);
			if (!type) {
				int width = BelvefenApp.getScreenWidth(2);
				absBaseview.setLayoutParams(new LinearLayout.LayoutParams(width,
						width));
			}
		} else {
			body.setOrientation(LinearLayout.VERTICAL);
			bottom.addView(on);
			bottom.addView(off);
			if (!type) {
				int width = BelvefenApp.getScreenWidth((float) 1.3);
				absBaseview.setLayoutParams(new LinearLayout.LayoutParams(width,
						width));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The buttons are not restyled here. Their look changes only when the device's broadcast
		// reaches changeState.
		absBaseview.setClickFlag(true);
		MusicEQRootActivity.quitOnTime();
		switch (v.getId()) {
		// on sends 0 and off sends 1. This is the reverse of changeState, where 1 shows the on
		// look.
		case R.id.on:
			if (type) {
				CarBluetoothConnUtils.setFullSound(this, 0);
			} else {
				CarBluetoothConnUtils.setDynamicBassBoost(this, 0);
			}
			break;
		case R.id.off:
			if (type) {
				CarBluetoothConnUtils.setFullSound(this, 1);
			} else {
				CarBluetoothConnUtils.setDynamicBassBoost(this, 1);
			}
			break;
		}
	}

	private void changeState(int state) {
		// State values other than 0 and 1 leave the buttons and view unchanged.
		if (state == 1) {
			on.setBackgroundResource(R.drawable.subw_btn_on);
			off.setBackgroundResource(R.drawable.subw_btn_apha);
			absBaseview.startView();
		} else if (state == 0) {
			on.setBackgroundResource(R.drawable.subw_btn_apha);
			off.setBackgroundResource(R.drawable.subw_btn_off);
			absBaseview.stopView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
