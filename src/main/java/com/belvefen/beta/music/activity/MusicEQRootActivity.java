/*
 * Shows one of five tab pages inside the container layout, each page running as an embedded
 * activity whose window replaces the previous one. onClick records currentTab, moves the highlight
 * and calls returnToCar to report a code through CarBluetoothConnUtils. countTab maps incoming
 * menu codes to tabs, and returnToCar maps tabs back to codes. The static eqHandler takes messages
 * for bar visibility, closing, menu codes (what 57) and control codes (what 68). Every click
 * restarts a ten-second timer that finishes the screen.
 */
package com.belvefen.beta.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.home.HomeMainActivity2;

public class MusicEQRootActivity extends BelvefenActivity {

	/**
	 * -1 means no tab has been chosen yet; onClick treats it as tab 0 when it clears the old
	 * highlight.
	 */
	private int currentTab = -1;
	private TextView title;
	private ImageButton back;
	/**
	 * The index order is shared by countTab, the wrap in into2WayAudioCon and the code mapping in
	 * returnToCar, so all three must change together.
	 */
	private ImageView[] tabs;

	private LinearLayout container;
	private RelativeLayout root;
	private RelativeLayout bottom;

	/**
	 * Static and set to null in onDestroy, so quitOnTime checks it for null before posting.
	 */
	public static Handler eqHandler;

	public static final int HIDE_BOTTOM_BAR = 0;
	public static final int SHOW_BOTTOM_BAR = 1;
	public static final int BACK = 2;

	/***
	 * 两屏音频互联码
	 */
	private static final int AUDIO_CON_QUIT = 0x00;
	private static final int AUDIO_CON_NEXT_OPTION = 0x02;
	private static final int AUDIO_CON_PREV_OPTION = 0x03;
	private static final int AUDIO_CON_NEXT_SONG = 0x04;
	private static final int AUDIO_CON_PREV_SONG = 0x05;
	private static final int AUDIO_CON_ENTER = 0x06;
	private static final int AUDIO_CON_BACK = 0x07;


	/**
	 * The last code passed to countTab; the balance and tone tabs hand it to their child
	 * activities.
	 */
	private int menuCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_eq_root);

		// Created first so that quitOnTime, called from the first onClick below, finds a handler
		// and arms the timer.
		initHandler();
		container = (LinearLayout) findViewById(R.id.container);
		root = (RelativeLayout) findViewById(R.id.root);

		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		bottom = (RelativeLayout) findViewById(R.id.bottom);

		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		title.setText(R.string.music_title_eq);

		back.setOnClickListener(this);

		tabs = new ImageView[5];

		tabs[0] = (ImageView) findViewById(R.id.eq_icon);
		tabs[0].setOnClickListener(this);
		// Tab 0 starts highlighted; the first onClick clears it because previousTab falls back to
		// 0.
		tabs[0].setBackgroundResource(R.drawable.back_bar_perss);

		tabs[1] = (ImageView) findViewById(R.id.xbass_icon);
		tabs[1].setOnClickListener(this);

		tabs[2] = (ImageView) findViewById(R.id.balance_icon);
		tabs[2].setOnClickListener(this);

		tabs[3] = (ImageView) findViewById(R.id.eq_user);
		tabs[3].setOnClickListener(this);

		tabs[4] = (ImageView) findViewById(R.id.sub_icon);
		tabs[4].setOnClickListener(this);

		// Without the extra, the value 1 opens tab 0.
		int type = getIntent().getIntExtra("tab", 1);

		countTab(type);

		// 车机交互
		MODE = 3;
		returnToCar();
	}

	/**
	 * 根据车机菜单码切换到对应的标签页
	 */
	private void countTab(int type) {
		// Stored before onClick because the balance and tone branches read it. Example: type 6
		// selects tab 3; if tab 3 is already open, 6 is sent to MusicToneActivity.handler instead
		// of reopening the page. Codes outside 1 to 7 leave the tab unchanged.
		menuCode = type;
		if (type == 1) {
			onClick(tabs[0]);
		} else if (type == 2) {
			onClick(tabs[1]);
		} else if (type == 3 || type == 4) {
			onClick(tabs[2]);
		} else if (type == 5 || type == 6) {
			onClick(tabs[3]);
		} else if (type == 7) {
			onClick(tabs[4]);
		}
	}

	private void initHandler() {
		eqHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HIDE_BOTTOM_BAR:
					if (bottom.isShown()) {
						bottom.setVisibility(View.GONE);
					}
					break;
				case SHOW_BOTTOM_BAR:
					if (!bottom.isShown()) {
						bottom.setVisibility(View.VISIBLE);
					}
					break;
				case BACK:
					finish();
					break;
				case 57:
					// 处理两屏音频互联菜单
					int menuid = msg.arg1;
					System.out.println("menuid" + menuid);
					countTab(menuid);
					break;
				case 68:
					into2WayAudioCon(msg.arg1);
					break;
				}
			}

		};
	}

	public static void quitOnTime() {
		if (eqHandler != null) {
			eqHandler.removeMessages(BACK);
			// Removing the pending BACK first keeps a single timer, so each call restarts the full
			// ten seconds.
			eqHandler.sendEmptyMessageDelayed(BACK, 10 * 1000);
		}
	}

	private void into2WayAudioCon(int con) {
		// Codes 1, 4, 5 and 6 match no case and only re-report the current tab.
		if (con >= 0 && con <= 7) {
			switch (con) {
			case AUDIO_CON_QUIT:
				quitOnTime();
				// Returns before returnToCar, so this code reports nothing and only arms the
				// timer.
				return;
			case AUDIO_CON_NEXT_OPTION:
				// Wraps forward, so tab 4 goes to 0, and from -1 the result is 0.
				int targetTab = (currentTab + 1) % 5;
				System.out.println("temp =" + targetTab);
				onClick(tabs[targetTab]);
				break;
			case AUDIO_CON_PREV_OPTION:
				// Adding 4 instead of subtracting 1 keeps the result non-negative, so tab 0 wraps
				// to 4.
				targetTab = (currentTab + 4) % 5;
				System.out.println("temp =" + targetTab);
				onClick(tabs[targetTab]);
				break;
			case AUDIO_CON_BACK:
				finish();
				break;
			}
			returnToCar();
		}
	}

	private void returnToCar() {
		// 将要播送的状态码
		int type = currentTab + 1;
		if (type == 4) {
			type = 5;
		} else if (type == 5) {
			type = 7;
		}
		CarBluetoothConnUtils.setAudioTitle(this,type);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Captured before the switch changes currentTab, so the old highlight can be cleared at
		// the end.
		int previousTab = currentTab;
		if (currentTab == -1) {
			previousTab = 0;
		}
		quitOnTime();
		switch (v.getId()) {
		case R.id.back:
			finish();
			return;
		case R.id.eq_icon:
			if (currentTab != 0) {
				if (!bottom.isShown()) {
					bottom.setVisibility(View.VISIBLE);
				}
				title.setText(R.string.music_title_eq);
				currentTab = 0;

				Intent intent = new Intent(this, MusicEQActivity.class);
				toOtherActivity(intent);
			} else {
				// Clicking the tab that is already open returns early and skips the highlight and
				// returnToCar.
				return;
			}
			break;
		case R.id.xbass_icon:
			if (currentTab != 1) {
				if (!bottom.isShown()) {
					bottom.setVisibility(View.VISIBLE);
				}
				title.setText(R.string.music_title_xbass);
				currentTab = 1;

				Intent intentxBass = new Intent(this, MusicXBassActivity.class);

				toOtherActivity(intentxBass);
			} else {
				return;
			}
			break;
		case R.id.balance_icon:

			// An open balance page is not restarted; the new menu code goes to its handler
			// instead.
			if (currentTab == 2) {

				if (MusicCarSeatActivity.handler != null)
					MusicCarSeatActivity.handler.sendEmptyMessage(menuCode);
				return;
			}
			// The balance and tone pages hide the bottom bar, while the other tabs show it.
			bottom.setVisibility(View.GONE);
			title.setText(R.string.music_title_zone);
			currentTab = 2;

			Intent intentZone = new Intent(this, MusicCarSeatActivity.class);
			intentZone.putExtra("type", menuCode);
			toOtherActivity(intentZone);
			break;
		case R.id.eq_user:

			if (currentTab == 3) {

				if (MusicToneActivity.handler != null)
					MusicToneActivity.handler.sendEmptyMessage(menuCode);
				return;
			}

			bottom.setVisibility(View.GONE);
			title.setText(R.string.music_title_tone);
			currentTab = 3;

			Intent intentUser = new Intent(this, MusicToneActivity.class);
			intentUser.putExtra("type", menuCode);
			toOtherActivity(intentUser);
			break;
		case R.id.sub_icon:
			// 已连接的车机不支持低音炮时提示并返回
			if (HomeMainActivity2.btConnectState&&PhilipsCarDeviceInteraction.setToGetMap!=null
					&&PhilipsCarDeviceInteraction.setToGetMap.size()!=0){
				// A value of -1 under "full" blocks the tab with a toast before currentTab or the
				// highlight changes.
				Integer	subwValue=PhilipsCarDeviceInteraction.setToGetMap.get("full");
				if (subwValue!=null&&subwValue==-1) {
					MToast.makeText(this,1,getString(R.string.not_support_subw),Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (currentTab != 4) {
				if (!bottom.isShown()) {
					bottom.setVisibility(View.VISIBLE);
				}
				currentTab = 4;
				title.setText(R.string.music_title_subw);

				container.removeAllViews();
				// Reuses the xbass activity; the boolean "type" extra set to true marks the
				// subwoofer page.
				Intent intentSub = new Intent(this, MusicXBassActivity.class);
				intentSub.putExtra("type", true);
				toOtherActivity(intentSub);
			} else {
				return;
			}
			break;
		}
		// Reached only when the tab changed.
		tabs[previousTab].setBackgroundColor(Color.TRANSPARENT);
		tabs[currentTab].setBackgroundResource(R.drawable.back_bar_perss);
		returnToCar();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
	}

	private void toOtherActivity(Intent intent) {
		if (container != null) {
			container.removeAllViews();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The class name serves as the id, so the xbass and subwoofer tabs run under one
			// shared id.
			Window sub = getLocalActivityManager().startActivity(
					intent.getComponent().getClassName(), intent);
			container.addView(sub.getDecorView());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that later quitOnTime calls post nothing to a finished screen.
		eqHandler = null;
		// 车机交互
		MODE = 0;
		CarBluetoothConnUtils.setQuit(this);
	}

	@Override
	protected void homeKeyDown() {
		CarBluetoothConnUtils.setQuit(this);
		finish();
		super.homeKeyDown();
	}

}
