/*
 * Shows the device contacts in a list with an A–Z letter strip for jumping, and either calls the
 * tapped contact or returns the chosen name and number to the activity that started it. onCreate
 * wires the list and letter strip, creates the handler, adds a floating overlay window, then
 * passes the handler to GetMedia.getAllContacts; the handler's case 300 hands the contact list to
 * setAdapter, which builds alphaIndex. Letter touches read alphaIndex to scroll the list and show
 * the overlay, which the handler hides after a delay. In landscape the scroll listener hides and
 * reshows PhoneRootActivity's bottom bar, refreshView hides the letter strip, and onDestroy
 * removes the overlay window.
 */
package com.belvefen.beta.phone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.GetMedia;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.phone.adapter.ContactAdapter;
import com.belvefen.beta.phone.baseview.LetterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 通讯录界面
 */
public class ContactActivity extends BelvefenActivity {


	private static final int OVERLAY_MESSAGE_WHAT = 100;
	
	private Handler handler;
	private ListView personList;
	private LetterView letterListView; // A-Z listview
	
	/**
	 * Stays null until a non-empty contact list arrives and again after onDestroy, so the letter
	 * listener must check it first.
	 */
	private HashMap<String, Integer> alphaIndex; // 存放存在的汉语拼音首字母和与之对应的列表位置
	private MyTextView overlay;

	private WindowManager windowManager;

	/**
	 * Set when the starting intent carries FavoriteActivity.REQUIRE_NUMBER; a tap then returns the
	 * contact instead of dialing.
	 */
	private boolean isGetNumber = false;// 区分是点击拨打电话还是回调电话
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_contact_activity);
		personList = (ListView) findViewById(R.id.list_view);
		personList.setOnItemClickListener(this);
		personList.setOnScrollListener(scroll);
		
		letterListView = (LetterView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// Must run before GetMedia.getAllContacts, which receives this handler; a null handler
		// there would lose the loaded list.
		initHandler();

		// Creates the overlay before any letter touch can call setText on it.
		initOverlay();

		int requireCode = getIntent().getIntExtra(FavoriteActivity.REQUIRE_NUMBER,-1);
		if (requireCode != -1) {
			isGetNumber = true;
		}

		GetMedia.getAllContacts(handler, this);
		
		refreshView();
		
	}
	
	private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {

		// True only between a finger-started scroll and the next idle state, so onScroll hides the
		// bar only while the user is dragging or the resulting fling is running.
		boolean touchFlag = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (BelvefenApp.isLandscape(ContactActivity.this)) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					touchFlag = true;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Reshows the bottom bar 1500 ms after scrolling stops; the removeMessages in
					// onScroll cancels this if scrolling resumes first.
					PhoneRootActivity.phoneHandler.sendEmptyMessageDelayed(PhoneRootActivity.SHOW_BOTTOM_BAR, 1500);
					touchFlag = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (BelvefenApp.isLandscape(ContactActivity.this)) {

				if (touchFlag) {
					PhoneRootActivity.phoneHandler.removeMessages(PhoneRootActivity.SHOW_BOTTOM_BAR);
					PhoneRootActivity.phoneHandler.sendEmptyMessage(PhoneRootActivity.HIDE_BOTTOM_BAR);
				}
			}
		}
	};
	
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 联系人读取完成
				case 300:
					if (msg.obj != null) {
						setAdapter((ArrayList<ContentValues>) msg.obj);
					}
					break;

				case OVERLAY_MESSAGE_WHAT:
					overlay.setVisibility(View.INVISIBLE);
					break;

				default:
					break;
				}

			}

		};
	}
	
	private void setAdapter(ArrayList<ContentValues> list) {
		if(list == null || list.size()==0){
			return ;
		}
		
		// alphaIndex maps each first letter to the position where it first appears, relying on the
		// list being sorted by sort_key. For sort keys "Amy", "Anna", "Bob", "Chen" it holds A→0,
		// B→2, C→3; a letter that reappears after another letter is overwritten by the later
		// position.
		alphaIndex = new HashMap<String, Integer>();

		for (int i = 0; i < list.size(); i++) {
			// 当前首字母
			String currentStr = getAlpha(list.get(i).getAsString("sort_key"));
			// 上一个首字母，如果不存在为" "
			String previousStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getAsString("sort_key")) : " ";

			if (!previousStr.equals(currentStr)) {
				alphaIndex.put(currentStr, i);
			}
		}

		personList.setAdapter(new ContactAdapter(this, list));
	}
	
	/**
	 * Returns the upper-cased first non-blank character when it is an ASCII letter, else "#".
	 * Example: "  zhang san" gives "Z"; null, "   " or a key starting with a digit or Chinese
	 * character gives "#".
	 */
	public static String getAlpha(String sortKey) {
		String str = null;
		if (sortKey == null || sortKey.trim().length() == 0) {
			str = "#";
		}
		else{
			char firstChar = sortKey.trim().charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(firstChar + "").matches()) {
				str = (firstChar + "").toUpperCase();
			} else {
				str = "#";
			}			
		}

		return str;
	}
	
	private void initOverlay() {

		// The overlay is added directly to the WindowManager so it floats above the layout; the
		// not-focusable and not-touchable flags let touches pass through to the list beneath.
		overlay = (MyTextView) LayoutInflater.from(this).inflate(R.layout.phone_overlay, null);
		overlay.setBackgroundResource(R.drawable.scroll_text_bg);
		overlay.setVisibility(View.INVISIBLE);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	/** 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Each adapter item is read as ContentValues with "name" and "number" keys.
		ContentValues contact = (ContentValues) parent.getAdapter().getItem(position);
		String name = contact.getAsString("name");
		String number = contact.getAsString("number");

		if (isGetNumber) {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("number", number);
			// The result code is REQUIRE_NUMBER_CODE rather than RESULT_OK. The caller checks only
			// the request code and whether data is present.
			setResult(FavoriteActivity.REQUIRE_NUMBER_CODE, intent);
			ContactActivity.this.finish();
		} else {
			dialNumber(number);
		}
	}
	
	private void dialNumber(String number) {
		if(number != null && !"".equals(number)) {
			// Uri.encode leaves "+" and "*" unescaped so international prefixes and service codes
			// reach the dialer; ACTION_CALL places the call without a confirmation screen.
			Uri uri = Uri.parse("tel:" + Uri.encode(number, "+*"));
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	   // Rechecks orientation so the letter strip is hidden in landscape and shown in portrait
	   // after rotation.
	   refreshView();
	}

	private void refreshView(){
		if(BelvefenApp.isLandscape(this)){
			letterListView.setVisibility(View.GONE);
		}else{
			letterListView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(alphaIndex != null){
			alphaIndex.clear();
			alphaIndex = null;
		}
		
		if(overlay != null && windowManager != null){
			// The overlay window belongs to this activity's WindowManager and must be removed here
			// or the window would leak after the activity is destroyed.
			windowManager.removeView(overlay);
		}
	}
	
	private class LetterListViewListener implements LetterView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(LetterView v, final String letter) {
			if (alphaIndex != null) {
				// Letters with no contact have no entry and are ignored, leaving the list and
				// overlay unchanged.
				if (alphaIndex.get(letter) != null && personList != null) {
					int position = alphaIndex.get(letter);
					personList.setSelection(position);
					overlay.setText(letter);
					overlay.setVisibility(View.VISIBLE);

					// The overlay hides 1500 ms after the latest touch; hides queued by earlier
					// touches are removed.
					handler.removeMessages(OVERLAY_MESSAGE_WHAT);
					handler.sendEmptyMessageDelayed(OVERLAY_MESSAGE_WHAT, 1500);
				}
			}

		}

	}
}
