/*
 * Hosts a phone screen with four tabs (favorites, contacts, history, keypad). Each tab is an
 * embedded child activity whose window replaces the contents of a container layout. A static
 * handler lets child activities and delayed posts show or hide the bottom bar, close this screen,
 * start voice search, or end the searching state. Voice search mutes audio, runs a speech
 * recognizer, looks up contacts matching a chosen phrase and dials one, then restores audio when
 * the result comes back. The selected tab is static, so a recreated screen reopens the last tab
 * chosen.
 */
package com.belvefen.beta.phone;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.home.adapter.ContactVoiceAdapter;

import java.util.ArrayList;

public class PhoneRootActivity extends BelvefenActivity {

	private LinearLayout container;
	private RelativeLayout root;
	private RelativeLayout bottom;
	private ImageButton backHome;
	private ImageButton search;
	private ImageButton back;
	private TextView title;
	private ImageView[] tabs;

	/**
	 * Rebuilt in each onCreate and public so embedded tabs can post bar and navigation messages to
	 * it; it acts on the views of whichever instance created it last.
	 */
	public static Handler phoneHandler;
	/**
	 * Index into tabs. Because it is static, it outlives this activity and selects the tab
	 * restored by the next onCreate; it starts at 3, the keypad.
	 */
	private static int currentTab = 3;
	/**
	 * Message codes handled by phoneHandler; QUIT_VOICE_SEARCH only clears isInSearching.
	 */
	public static final int HIDE_BOTTOM_BAR = 0;
	public static final int SHOW_BOTTOM_BAR = 1;
	public static final int BACK = 2;
	public static final int SHOW_VOICE_SEARCH = 3;
	public static final int QUIT_VOICE_SEARCH = 4;

	public static final int REQUIRE_NUMBER_CODE = 5;
	public static final String REQUIRE_NUMBER = "get_number";

	/**
	 * Request code for the recognizer launched by showVoiceSearch, matched in onActivityResult.
	 */
	private static final int SEARCH_CONTACT = 11;
	/**
	 * Set when the recognizer is launched and cleared half a second after its result arrives, via
	 * QUIT_VOICE_SEARCH.
	 */
	public static boolean isInSearching = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_root);

		// Must come before the tab switch, because case 3 posts to phoneHandler, which would
		// otherwise be null on first launch or tied to an older instance's views.
		initHandler();

		container = (LinearLayout) findViewById(R.id.container);
		root = (RelativeLayout) findViewById(R.id.root);
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		backHome = (ImageButton) findViewById(R.id.home_icon);
		backHome.setOnClickListener(this);
		search = (ImageButton) findViewById(R.id.search);
		search.setOnClickListener(this);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);

		tabs = new ImageView[4];
		tabs[0] = (ImageView) findViewById(R.id.fav_icon);
		tabs[0].setOnClickListener(this);
		tabs[1] = (ImageView) findViewById(R.id.contact_icon);
		tabs[1].setOnClickListener(this);
		tabs[2] = (ImageView) findViewById(R.id.histroy_icon);
		tabs[2].setOnClickListener(this);
		tabs[3] = (ImageView) findViewById(R.id.keypad_icon);
		tabs[3].setOnClickListener(this);

		// Highlights the restored tab; the switch below then loads its child, as onClick does for
		// that tab.
		tabs[currentTab].setBackgroundResource(R.drawable.back_bar_perss);
		switch (currentTab) {
		case 0:
			if (!bottom.isShown()) {
				bottom.setVisibility(View.VISIBLE);
			}
			title.setText(R.string.favorite);
			toOtherActivity(FavoriteActivity.class);
			break;
		case 1:
			if (!bottom.isShown()) {
				bottom.setVisibility(View.VISIBLE);
			}
			title.setText(R.string.contact);
			toOtherActivity(ContactActivity.class);
			break;
		case 2:
			if (!bottom.isShown()) {
				bottom.setVisibility(View.VISIBLE);
			}
			title.setText(R.string.history);
			toOtherActivity(RecentActivity.class);
			break;
		case 3:
			// The keypad hides the bottom bar through the handler, dropping any pending delayed
			// show first so the bar cannot reappear afterwards.
			phoneHandler.removeMessages(SHOW_BOTTOM_BAR);
			phoneHandler.sendEmptyMessage(HIDE_BOTTOM_BAR);
			toOtherActivity(PhonePadActivity.class);
			break;
		default:
			if (!bottom.isShown()) {
				bottom.setVisibility(View.VISIBLE);
			}
			title.setText(R.string.favorite);
			toOtherActivity(FavoriteActivity.class);
			break;
		}
	}

	private void initHandler() {
		phoneHandler = new Handler() {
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
				case SHOW_VOICE_SEARCH:
					showVoiceSearch();
					break;
				case QUIT_VOICE_SEARCH:
					isInSearching = false;
					break;
				}
			}
		};

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
			// Kept so the old tab's highlight can be cleared after the switch changes currentTab.
			int previousTab = currentTab;
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.search:
				showVoiceSearch();
				break;
			// Returns early, so the tab highlights are left untouched.
			case R.id.home_icon:
				backHomeScreen();
				return;
			case R.id.fav_icon:
				if (!bottom.isShown()) {
					bottom.setVisibility(View.VISIBLE);
				}
				// Tapping the tab already shown returns without reloading the child or changing
				// highlights.
				if (currentTab != 0) {
					title.setText(R.string.favorite);
					currentTab = 0;
					toOtherActivity(FavoriteActivity.class);
				} else {
					return;
				}
				break;

			case R.id.contact_icon:
				if (!bottom.isShown()) {
					bottom.setVisibility(View.VISIBLE);
				}
				if (currentTab != 1) {
					title.setText(R.string.contact);
					currentTab = 1;
					toOtherActivity(ContactActivity.class);
				} else {
					return;
				}

				break;
			case R.id.histroy_icon:
				if (!bottom.isShown()) {
					bottom.setVisibility(View.VISIBLE);
				}
				if (currentTab != 2) {
					title.setText(R.string.history);
					toOtherActivity(RecentActivity.class);
					currentTab = 2;
				} else {
					return;
				}

				break;
			case R.id.keypad_icon:
				// Unlike the other tabs, the keypad leaves the bottom bar to the handler instead
				// of showing it directly.
				if (currentTab != 3) {
					phoneHandler.removeMessages(SHOW_BOTTOM_BAR);
					phoneHandler.sendEmptyMessage(HIDE_BOTTOM_BAR);
					toOtherActivity(PhonePadActivity.class);
					currentTab = 3;
				} else {
					return;
				}

				break;
			}
			// For back and search, previousTab equals currentTab, so the same tab is cleared and
			// highlighted again.
			tabs[previousTab].setBackgroundColor(Color.TRANSPARENT);
			tabs[currentTab].setBackgroundResource(R.drawable.back_bar_perss);
	}

	/**
	 * Requires the recognizer package and a network; without them it shows a toast or the network
	 * settings dialog instead. Before launching, it mutes audio: through the car Bluetooth helper
	 * with 0 when HomeMainActivity2.btConnectState is true, otherwise by muting the music stream.
	 */
	protected void showVoiceSearch() {
		if (!BelvefenApp.checkApkExist(this, "com.google.android.voicesearch")) {
			MToast.makeText(this, Toast.LENGTH_LONG,
					getString(R.string.no_voice_search_soft), Toast.LENGTH_LONG)
					.show();
		} else {
			if (BelvefenApp.checkNetwork(PhoneRootActivity.this)) {
				isInSearching = true;
				if (HomeMainActivity2.btConnectState) {
					CarBluetoothConnUtils.setMute(this, 0);
				} else {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				}
				startActivityForResult(getVoiceRecognitionIntent(),
						SEARCH_CONTACT);
			} else {
				showCheckNetworkDialog();
			}
		}
	}

	/**
	 * Offers two choices: item 0 opens Wi-Fi settings, and any other item opens mobile network
	 * settings. Each launch uses FLAG_ACTIVITY_NEW_TASK, and the dialog closes afterwards.
	 */
	private void showCheckNetworkDialog() {
		final MAlertDialog dialog = new MAlertDialog(
				PhoneRootActivity.this,
				2);
		dialog.setTitle(R.string.checking_network_title);
		String[] texts = {
				getString(R.string.checking_network_wifi),
				getString(R.string.checking_network_2g3g) };
		dialog.setSingleChoiceItems(texts, 0, new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(
							Settings.ACTION_WIFI_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					PhoneRootActivity.this.showFloatMore();
					dialog.dismiss();
				} else {
					try {
						// Targets the phone app's settings screen explicitly. If starting it
						// throws, for example because no such component exists, the catch opens
						// the general settings screen instead.
						Intent intent = new Intent(
								"android.settings.DATA_ROAMING_SETTINGS");
						ComponentName cName = new ComponentName(
								"com.android.phone",
								"com.android.phone.Settings");
						intent.setComponent(cName);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(
								"android.settings.SETTINGS");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						Log.v("PhoneRootActivity", "NOT FIND THE ACTIVITY"
								+ e.toString());
					}
					PhoneRootActivity.this.showFloatMore();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/** 启动语音识别 */
	private Intent getVoiceRecognitionIntent() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// 用于指定识别语言模型
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// 提示语音开始
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		return intent;
	}

	/**
	 * Undoes the mute from showVoiceSearch by passing 1 to the Bluetooth helper or unmuting the
	 * music stream. It reads btConnectState at call time, not at mute time.
	 */
	private void cancelMuteVoice() {
		if (HomeMainActivity2.btConnectState) {
			CarBluetoothConnUtils.setMute(this, 1);
		} else {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled recognizer or missing data must still restore audio and schedule the end of
		// the searching state; other request codes are ignored.
		if (resultCode == RESULT_CANCELED || data == null) {
			if (requestCode == SEARCH_CONTACT) {
				cancelMuteVoice();
				// The 500 ms delay keeps isInSearching true briefly after the recognizer returns.
				phoneHandler.sendEmptyMessageDelayed(QUIT_VOICE_SEARCH, 500);
				return;
			} else {
				return;
			}
		}
		switch (requestCode) {
		case SEARCH_CONTACT:
			cancelMuteVoice();
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Null or empty results skip the dialog and toast, but audio has already been restored
			// above; the toast shows the top match.
			if (matches != null && matches.size() != 0) {
				showRecognizerText(matches);
				MToast.makeText(this, Toast.LENGTH_LONG, matches.get(0),
						Toast.LENGTH_LONG).show();
			}
			phoneHandler.sendEmptyMessageDelayed(QUIT_VOICE_SEARCH, 500);
			break;
		}
	}

	/**
	 * Lists every recognized phrase; picking one searches contacts with it. A null result means no
	 * match, exactly one contact is dialed at once, and several open a chooser. A non-null empty
	 * list matches no branch, so the dialog just closes.
	 */
	private void showRecognizerText(ArrayList<String> matches) {
		final MAlertDialog recognizerTexts = new MAlertDialog(this,
				0);
		recognizerTexts.setTitle(getString(R.string.select_voice_contact));
		final String[] str = matches.toArray(new String[matches.size()]);
		recognizerTexts.setSingleChoiceItems(str, 0, new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<ContentValues> numbers = DBOperation.getContactsByLike(
						PhoneRootActivity.this, str[position]);
				if (numbers == null) {
					MToast.makeText(PhoneRootActivity.this, Toast.LENGTH_LONG,
							getString(R.string.no_match_contact),
							Toast.LENGTH_LONG).show();
				} else if (numbers != null && numbers.size() == 1) {
					dialNumber(numbers.get(0).getAsString("number"));
				} else if (numbers != null && numbers.size() > 1) {
					selectContactDialog(numbers);
				}
				recognizerTexts.dismiss();
			}
		});
		recognizerTexts.show();
	}

	private void dialNumber(String number) {
		if (number == null || "".equals(number)) {
			return;
		}
		// Keeps '+' and '*' literal and percent-encodes other characters; for example, "+1 555"
		// becomes "tel:+1%20555". ACTION_CALL places the call directly instead of opening the
		// dialer.
		Uri uri = Uri.parse("tel:" + Uri.encode(number, "+*"));
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}

	private void selectContactDialog(final ArrayList<ContentValues> numbers) {
		final MAlertDialog dialog = new MAlertDialog(this,
				2);
		dialog.setTitle(getString(R.string.select_voice_contact));
		// The click handler uses the row position directly as an index into numbers.
		dialog.setAdapter(new ContactVoiceAdapter(numbers, this),
				new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialNumber(numbers.get(position).getAsString("number"));
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the background on each configuration change, then broadcasts a custom action
		// with no extras.
		root.setBackgroundDrawable(BelvefenApp
				.getBelvefenBg(PhoneRootActivity.this));
		Intent intent = new Intent("com.quanevio.configuration");
		sendBroadcast(intent);
	}

	/**
	 * Removes the previous child's view first so the container holds only one window. It then
	 * starts the child through the local activity manager, keyed by its class name, and adds the
	 * returned window's decor view.
	 */
	private void toOtherActivity(Class activity) {
		container.removeAllViews();
		Intent intent = new Intent(this, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = this.getLocalActivityManager().startActivity(
				activity.getName(), intent);
		container.addView(window.getDecorView());
	}
}
