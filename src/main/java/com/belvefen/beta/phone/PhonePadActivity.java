/*
 * A phone keypad screen that builds a number from key presses and dials it. Portrait and landscape
 * keypads both sit in one layout, and refreshLayout shows one body and hides the other. It runs on
 * resume and whenever the CONFIGURATION broadcast arrives, which the receiver passes through the
 * handler. Every key press reaches onClick or onLongClick, which edit the shared inputNumBuffer
 * and copy it into both number views, so either layout shows the same number after a switch. The
 * call key hands the buffer to dialNumber, and the voice key posts a message to
 * PhoneRootActivity's handler.
 */
package com.belvefen.beta.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;

public class PhonePadActivity extends BelvefenActivity {

	/********************************************************************************
	 * 常量
	 ********************************************************************************/
	/** 配置 **/
	public static final String CONFIGURATION = "com.quanevio.configuration";
	
	/********************************************************************************
	 * 变量
	 ********************************************************************************/
	/** 显示对象 **/
	private DisplayMetrics dm;
	/** 布局 **/
	private LinearLayout portBody;
	/**
	 * Both bodies stay in the view tree and only their visibility changes, so switching
	 * orientation needs no rebuild and loses no input.
	 */
	private LinearLayout landBody;
	/** 显示输入号 **/
	private MyTextView numbers;
	/**
	 * Landscape twin of numbers; each edit of the buffer writes the same text into both views.
	 */
	private MyTextView l_numbers;
	/**
	 * Wraps the portrait number display; addNumber scrolls it after each key.
	 */
	private ScrollView numbersScrollView;
	/** 키패드 -竖屏 **/
	private ArrayList<Button> p_numberButtons;
	/**
	 * Kept as separate fields as well as in the list because key 11 is addressed directly for its
	 * tag and long press.
	 */
	private Button p_number1;
	private Button p_number2;
	private Button p_number3;
	private Button p_number4;
	private Button p_number5;
	private Button p_number6;
	private Button p_number7;
	private Button p_number8;
	private Button p_number9;
	private Button p_number10;
	private Button p_number11;
	private Button p_number12;
	/** 키패드 -횡屏 **/
	private ArrayList<Button> l_numberButtons;
	private Button l_number1;
	private Button l_number2;
	private Button l_number3;
	private Button l_number4;
	private Button l_number5;
	private Button l_number6;
	private Button l_number7;
	private Button l_number8;
	private Button l_number9;
	private Button l_number10;
	private Button l_number11;
	private Button l_number12;
	/** 호출 -竖屏 **/
	private ImageButton callPort;
	private ImageButton voicePort;
	private ImageButton delPort;
	/** 호출 -횡屏 **/
	private ImageButton callLand;
	private ImageButton voiceLand;
	private ImageButton delLand;
	/** 입력 번호 **/
	private StringBuffer inputNumBuffer = new StringBuffer();
	/** 핸들러 **/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message's what value is never read, so any message triggers a refresh; posting
			// through a handler built on the activity's thread keeps the view changes on that
			// thread.
			refreshLayout();
		}
	};
	/** 리시버 **/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CONFIGURATION.equals(action)) {
				// The broadcast can arrive while the activity is in the background, so the refresh
				// is queued rather than run inside onReceive.
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	
	
	/********************************************************************************
	 * 代码块
	 ********************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Must come before the findViewById calls below, which return null until the layout is
		// set.
		setContentView(R.layout.phone_keyboard);
		
		/** 显示区域 **/
		dm = new DisplayMetrics();
	    // Read once here and never updated; later code uses the larger or smaller of width and
	    // height, so the result does not depend on which way the device was turned at this moment.
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    /** 显示界面布局 **/
	    portBody = (LinearLayout)this.findViewById(R.id.portBody);
	    landBody = (LinearLayout)this.findViewById(R.id.landBody);
	    
	    /** 显示号码 **/
	    numbers = (MyTextView)this.findViewById(R.id.numbers);
		l_numbers = (MyTextView)this.findViewById(R.id.l_numbers);
		numbersScrollView = (ScrollView)this.findViewById(R.id.numbersScrollView);
		
	    /** 키패드 */
	    p_numberButtons = new ArrayList<Button>(12);
		// The add order fixes each button's index, and the loop below derives label and tag from
		// that index.
		p_number1 = (Button)this.findViewById(R.id.p_number_01);
		p_numberButtons.add(p_number1);
		p_number2 = (Button)this.findViewById(R.id.p_number_02);
		p_numberButtons.add(p_number2);
		p_number3 = (Button)this.findViewById(R.id.p_number_03);
		p_numberButtons.add(p_number3);
		p_number4 = (Button)this.findViewById(R.id.p_number_04);
		p_numberButtons.add(p_number4);
		p_number5 = (Button)this.findViewById(R.id.p_number_05);
		p_numberButtons.add(p_number5);
		p_number6 = (Button)this.findViewById(R.id.p_number_06);
		p_numberButtons.add(p_number6);
		p_number7 = (Button)this.findViewById(R.id.p_number_07);
		p_numberButtons.add(p_number7);
		p_number8 = (Button)this.findViewById(R.id.p_number_08);
		p_numberButtons.add(p_number8);
		p_number9 = (Button)this.findViewById(R.id.p_number_09);
		p_numberButtons.add(p_number9);
		p_number10 = (Button)this.findViewById(R.id.p_number_10);
		p_numberButtons.add(p_number10);
		p_number11 = (Button)this.findViewById(R.id.p_number_11);
		p_numberButtons.add(p_number11);
		p_number12 = (Button)this.findViewById(R.id.p_number_12);
		p_numberButtons.add(p_number12);
		
		l_numberButtons = new ArrayList<Button>(12);
		l_number1 = (Button)this.findViewById(R.id.l_number_01);
		l_numberButtons.add(l_number1);
		l_number2 = (Button)this.findViewById(R.id.l_number_02);
		l_numberButtons.add(l_number2);
		l_number3 = (Button)this.findViewById(R.id.l_number_03);
		l_numberButtons.add(l_number3);
		l_number4 = (Button)this.findViewById(R.id.l_number_04);
		l_numberButtons.add(l_number4);
		l_number5 = (Button)this.findViewById(R.id.l_number_05);
		l_numberButtons.add(l_number5);
		l_number6 = (Button)this.findViewById(R.id.l_number_06);
		l_numberButtons.add(l_number6);
		l_number7 = (Button)this.findViewById(R.id.l_number_07);
		l_numberButtons.add(l_number7);
		l_number8 = (Button)this.findViewById(R.id.l_number_08);
		l_numberButtons.add(l_number8);
		l_number9 = (Button)this.findViewById(R.id.l_number_09);
		l_numberButtons.add(l_number9);
		l_number10 = (Button)this.findViewById(R.id.l_number_10);
		l_numberButtons.add(l_number10);
		l_number11 = (Button)this.findViewById(R.id.l_number_11);
		l_numberButtons.add(l_number11);
		l_number12 = (Button)this.findViewById(R.id.l_number_12);
		l_numberButtons.add(l_number12);
		
		// Index to label: 0..8 give "1".."9", 9 gives "*", 10 gives the zero key's label and 11
		// gives "#"; the same string becomes the tag that onClick types.
		for(int idx=0;idx<p_numberButtons.size();idx++){
			String str=String.valueOf(idx+1);
			if(idx==9){
				str="*";
			}else if(idx==10){
				// The zero key's displayed label carries extra characters, so its tag is replaced
				// with a plain "0" after the loop.
				str="  0\ufe62";
			}else if(idx==11){
				str="#";
			}
			
			p_numberButtons.get(idx).setTag(str);
			p_numberButtons.get(idx).setText(str);
			p_numberButtons.get(idx).setTextColor(Color.DKGRAY);
			p_numberButtons.get(idx).setTypeface(BelvefenApp.getTypeface(this));
			if(BelvefenApp.isLargeScreen()){
				p_numberButtons.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(18));
			} else {
				p_numberButtons.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(26));
			}
			p_numberButtons.get(idx).setBackgroundResource(R.drawable.i_key_bg);
			// The activity itself is the listener; number keys have no case of their own in
			// onClick and fall to its default branch.
			p_numberButtons.get(idx).setOnClickListener(this);
			
			l_numberButtons.get(idx).setTag(str);
			l_numberButtons.get(idx).setText(str.toString());
			l_numberButtons.get(idx).setTextColor(Color.DKGRAY);
			l_numberButtons.get(idx).setTypeface(BelvefenApp.getTypeface(this));
			if(BelvefenApp.isLargeScreen()){
				l_numberButtons.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(15));
			} else {
				l_numberButtons.get(idx).setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(18));
			}
			l_numberButtons.get(idx).setBackgroundResource(R.drawable.i_key_bg);
			l_numberButtons.get(idx).setOnClickListener(this);
			
		}
		// Without this reset a short press on zero would append the whole label instead of one
		// digit.
		p_number11.setTag("0");
		l_number11.setTag("0");
		// A long press on zero types "+" instead, handled in onLongClick.
		p_number11.setOnLongClickListener(this);
		l_number11.setOnLongClickListener(this);
		
		/** 전화걸기 **/
		callLand = (ImageButton)this.findViewById(R.id.call_land);
		callLand.setBackgroundResource(R.drawable.i_call_bg);
		callLand.setImageResource(R.drawable.call_icon);
		callLand.setOnClickListener(this);
		/** 숫자 지움 **/
		delLand = (ImageButton)this.findViewById(R.id.del_land);
		delLand.setBackgroundResource(R.drawable.i_voice_bg);
		delLand.setImageResource(R.drawable.del_icon);
		// Long press clears the whole number; a short press removes one character.
		delLand.setOnLongClickListener(this);
		delLand.setOnClickListener(this);
		/** 음성 버튼 **/
		voiceLand = (ImageButton)this.findViewById(R.id.voice_land);
		voiceLand.setBackgroundResource(R.drawable.i_del_bg);
		voiceLand.setImageResource(R.drawable.i_vo);
		voiceLand.setOnClickListener(this);
		
		/** 전화걸기 **/
		callPort = (ImageButton)this.findViewById(R.id.call_port);
		callPort.setBackgroundResource(R.drawable.i_call_bg);
		callPort.setImageResource(R.drawable.call_icon);
		callPort.setOnClickListener(this);
		/** 숫자 지움 **/
		delPort = (ImageButton)this.findViewById(R.id.del_port);
		delPort.setBackgroundResource(R.drawable.i_voice_bg);
		delPort.setImageResource(R.drawable.del_icon);
		delPort.setOnClickListener(this);
		delPort.setOnLongClickListener(this);
		/** 음성 버튼 **/
		voicePort = (ImageButton)this.findViewById(R.id.voice_port);
		voicePort.setBackgroundResource(R.drawable.i_del_bg);
		voicePort.setImageResource(R.drawable.i_vo);
		voicePort.setOnClickListener(this);
		
		/** 리시버 등록 **/
		IntentFilter mFilter= new IntentFilter();
		mFilter.addAction(CONFIGURATION);
		// Registered for the whole activity lifetime, not only while visible, and released in
		// onDestroy.
		this.registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Brings the shown body in line with the current orientation each time the activity comes
		// to the front.
		refreshLayout();
	}
	
	/********************************************************************************
	 * 메소드
	 ********************************************************************************/
	private void refreshLayout() {
		// Landscape only resizes the number text; its size does not depend on the number's length.
		if (BelvefenApp.isLandscape(this)) {// 横屏
			
			/** 숫자 사이즈 **/
			l_numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(30));
			
			landBody.setVisibility(LinearLayout.VISIBLE);
			portBody.setVisibility(LinearLayout.GONE);
		} else {// 竖屏
			
			/** 显示号码 **/
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ((dm.widthPixels>dm.heightPixels)? dm.widthPixels:dm.heightPixels)/6);
			numbers.setLayoutParams(param);
			if(BelvefenApp.isLargeScreen()){
				// Choosing the size from the current length keeps a long number small after a
				// refresh; the threshold of 8 matches addNumber and the delete key.
				numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(inputNumBuffer.length()>8 ? 25 : 28));
			} else {
				numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(inputNumBuffer.length()>8 ? 30 : 38));
			}
			
			portBody.setVisibility(LinearLayout.VISIBLE);
			landBody.setVisibility(LinearLayout.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Delete, voice and call keys have their own cases; any other clicked view is treated as a
		// keypad key.
		switch (v.getId()) {
			case R.id.del_land:
			case R.id.del_port:
				/** 숫자 지움 **/
				if (inputNumBuffer.length() != 0) {
					// Removes the last character, e.g. "123456789" becomes "12345678", whose
					// length of 8 sends the portrait text back to the large size below.
					inputNumBuffer.deleteCharAt(inputNumBuffer.length() - 1);
					
					// Landscape text size is left as refreshLayout set it.
					if (!BelvefenApp.isLandscape(this)){
						if(inputNumBuffer.length()<=8){
							if(BelvefenApp.isLargeScreen()){
								numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(28));
							} else {
								numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(38));
							}
						}
					}
					numbers.setText(inputNumBuffer.toString());
					l_numbers.setText(inputNumBuffer.toString());
					
				}
				break;
			case R.id.voice_land:
			case R.id.voice_port:
				/** 음성 버튼 **/
				PhoneRootActivity.phoneHandler.sendEmptyMessage(PhoneRootActivity.SHOW_VOICE_SEARCH);
				break;
			case R.id.call_land:
			case R.id.call_port:
				/** 전화걸기 **/
				dialNumber(inputNumBuffer.toString());
				break;
			default:
				/** 번호누르기 **/
				String number = (String)v.getTag();
				if (number != null) {
					addNumber(number);
				}
				break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		super.onLongClick(v);
		
		// Only the two delete keys and the two zero keys have long-click listeners set in
		// onCreate.
		switch (v.getId()) {
			case R.id.del_land:
			case R.id.del_port:
				if (inputNumBuffer.length() != 0) {
					/** 전체 숫자 지움 **/
					inputNumBuffer.delete(0, inputNumBuffer.length());
					
					numbers.setText("");
					l_numbers.setText("");
					// In portrait the size goes straight back to the large value because the
					// number is now empty.
					if (!BelvefenApp.isLandscape(this)) {
						if(BelvefenApp.isLargeScreen()){
							numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(28));
						} else {
							numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(38));
						}
					}
				}
				break;
			case R.id.p_number_11:
			case R.id.l_number_11:
				/** + 누르기 **/
				addNumber("+");
				break;
		}
		// True is returned for every view, so a handled long press never falls through to a click.
		return true;
	}
	
	private void addNumber(String number) {
		/** 숫자 추가 **/
		inputNumBuffer.append(number);
		if (!BelvefenApp.isLandscape(this)) {
			// The size test sees the buffer just extended, as the delete key's test does: more than
			// 8 characters show small.
			if(inputNumBuffer.length()>8){
				if(BelvefenApp.isLargeScreen()){
					numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(25));
				}else{
					numbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(30));
				}
			}
		}
		
		numbers.setText(inputNumBuffer.toString());
		l_numbers.setText(inputNumBuffer.toString());
		// Scrolls by the shorter screen side, e.g. 720 on a 1280 x 720 screen; the ScrollView
		// clamps this to its content, so a number that wraps shows its newest digits.
		numbersScrollView.scrollTo(0, (dm.widthPixels<dm.heightPixels)? dm.widthPixels:dm.heightPixels);
	}
	
	private void dialNumber(String number) {
		// An empty number starts no call. ACTION_CALL dials directly and needs the CALL_PHONE
		// permission. "#" is encoded, so it and the digits after it are not taken as a fragment.
		if (number != null && !"".equals(number)) {
			// Uri.encode keeps "+" and "*" as they are and percent-encodes "#", e.g. "*31#"
			// becomes "tel:*31%23".
			Uri uri = Uri.parse("tel:" + Uri.encode(number, "+*"));
			Intent dialIntent = new Intent(Intent.ACTION_CALL, uri);
			this.startActivity(dialIntent);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; a receiver still registered when the activity is
		// destroyed would keep the activity alive and be reported as leaked.
		super.onDestroy();
		/** 반납리시버 **/
		this.unregisterReceiver(mReceiver);
	}
}
