/*
 * Shows the folder currently reached while browsing: its position, the total number of folders and
 * its name. onCreate builds the views, the animation and the static handler, then posts the
 * intent's init_info bytes as message 72. The browser button asks the device, through
 * CarBluetoothConnUtils, to switch from folder to file browsing, then opens USBSearchFileActivity
 * and closes this screen. The other buttons send music control codes.
 */
package com.belvefen.beta.usb;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;

public class USBSearchFolderActivity extends BelvefenActivity{
	
	private RelativeLayout root;
	
	private LinearLayout body;
	
	private LinearLayout bodyTop;
	
	private LinearLayout bodyBottom;
	
	private ImageView cover;
	
	private ImageView browser;
	
	private ImageView pre,next,confirm;
	
	private Animation right2left;	
	
	private TextView number,total,searchName;
	
	/**
	 * Static so that other classes can post folder updates while this screen is open. It is
	 * assigned in initHandler and cleared in onDestroy, so senders must check it for null.
	 */
	public static Handler folderHandler;
	
	private View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_search_folder);
		
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance());
		
		body = (LinearLayout) findViewById(R.id.body);
		bodyTop = (LinearLayout) findViewById(R.id.body_top);
		bodyBottom = (LinearLayout) findViewById(R.id.body_bottom);
		number = (TextView) findViewById(R.id.fileNumber);
		total = (TextView) findViewById(R.id.fileTotal);
		searchName = (TextView) findViewById(R.id.search_name);
		line = findViewById(R.id.port_line);
		cover = (ImageView) findViewById(R.id.cover);
		cover.setOnClickListener(this);
		int coverSize = BelvefenApp.getScreenHeight(4.5f);
		cover.setLayoutParams(new LinearLayout.LayoutParams(coverSize, coverSize));
		browser = (ImageView) findViewById(R.id.browser);
		browser.setOnClickListener(this);
		
		// Uses the same layout as the file screen; only these two images differ.
		cover.setImageResource(R.drawable.cover_folder);
		browser.setImageResource(R.drawable.usb_search_folder);
		
		pre = (ImageView) findViewById(R.id.music_up);
		pre.setOnClickListener(this);
		next = (ImageView) findViewById(R.id.music_next);
		next.setOnClickListener(this);
		confirm = (ImageView) findViewById(R.id.playToPause);
		confirm.setOnClickListener(this);
		
		// The animation needs searchName found above, and the handler must exist before message 72
		// is queued below.
		initAnimation();
		initHandler();
		refreshLayout();
		
		// A missing extra gives null, which the handler ignores, leaving the layout's texts in
		// place.
		byte[] initInfo = getIntent().getByteArrayExtra("init_info");
		
		folderHandler.obtainMessage(72, initInfo).sendToTarget();
	}	
	
	
	private void initHandler(){
		folderHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 72:
					if (msg.obj!=null){
						byte[] data = (byte[]) msg.obj;
						FolderInfo folderInfo = getFolderInfo(data);
						// Padded to three digits; for example, 12 of 150 shows as 012 / 150, and
						// values above 999 print in full.
						number.setText(String.format("%03d", folderInfo.getFolderNumber()));
						total.setText(" / "+String.format("%03d", folderInfo.getTotalFolder()));	
						if (folderInfo.getFolderName()==null){
							searchName.setText(getString(R.string.music_unknow));
						}else{
							searchName.setText(folderInfo.getFolderName().trim());
						}							
						// startAnimation replays the slide-in, so the name moves in again every
						// time a folder message arrives.
						searchName.startAnimation(right2left);
					}					
					break;
				default:
					break;
				}
			}
			
		};
	}
	private void initAnimation(){
		// 标题容器控件
        View titleContainer = (View) searchName.getParent(); 
		if (right2left==null){
			// The animation slides from 480 pixels minus the container's horizontal padding to 0;
			// with 20 px on each side it starts at x = 440, runs for 500 ms and begins after a 500
			// ms delay.
			right2left = new TranslateAnimation(480-titleContainer.getPaddingLeft()-titleContainer.getPaddingRight(), 0, 0, 0);
    		right2left.setDuration(500);	
    		right2left.setStartOffset(500);
    		right2left.setRepeatMode(Animation.RESTART);
    		right2left.setRepeatCount(0);
    		right2left.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		}		
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayout();
	}
	
	/**
	 * Every child is removed before being re-added in the order for the current orientation.
	 * Landscape puts bottom before top with no divider; portrait stacks top, divider and bottom.
	 */
	private void refreshLayout(){
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		body.removeAllViews();
		if (BelvefenApp.isLandscape(this)){
			body.setOrientation(LinearLayout.HORIZONTAL);
			body.addView(bodyBottom);
			body.addView(bodyTop);
			line.setVisibility(View.INVISIBLE);
		}else{
			body.setOrientation(LinearLayout.VERTICAL);
			body.addView(bodyTop);
			body.addView(line);
			body.addView(bodyBottom);
			line.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {			
		case R.id.browser:
			// Code 2 is sent before the file screen opens. No init_info extra is added, so that
			// screen receives null and keeps its layout texts until its handler gets a message 73.
			CarBluetoothConnUtils.setUsbCdCardFolderTOFileControl(this, 2);
			Intent intent = new Intent(this,USBSearchFileActivity.class);
			intent.putExtra("type", false);
			startActivityForResult(intent, USBMainActivity.BROWSER_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
			break;		
		case R.id.music_up:
			// Codes sent: 3 for the previous button, 2 for next, and 0 for the confirm button,
			// which also closes this screen.
			CarBluetoothConnUtils.setControlMusic(this, 3);
			break;
		case R.id.playToPause:
			CarBluetoothConnUtils.setControlMusic(this, 0);
			finish();
			break;
		case R.id.music_next:
			CarBluetoothConnUtils.setControlMusic(this, 2);
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Same layout as the file message: bytes 0 to 4 are skipped, then come counts at 5, 7 and 9, a
	 * length byte at 11, an encoding byte, and the name. A length of 4 needs at least 16 bytes and
	 * yields a 3-byte name taken from bytes 13 to 15.
	 */
	private FolderInfo getFolderInfo(byte[] data){
		// two-byte fields start at offset 5
		int index = 5;
		FolderInfo folderInfo = new FolderInfo();
		// Under 11 bytes returns zeros and a null name, shown as 000 / 000 and the unknown string.
		if (data.length < index + 6){
			return folderInfo;
		}
		folderInfo.setTotalFolder(USBMainActivity.bytesToInt(data[index++], data[index++]));
		folderInfo.setFolderNumber(USBMainActivity.bytesToInt(data[index++], data[index++]));
		folderInfo.setMediaTotal(USBMainActivity.bytesToInt(data[index++], data[index++]));
		// A buffer of exactly 11 bytes ends before the length byte, so only the counts are filled.
		if (index >= data.length){
			return folderInfo;
		}
		int nameLen = data[index++] & 0xFF;
		
		// A zero length, or a length reaching past the buffer, leaves the name null.
		if (nameLen!=0 && index + nameLen <= data.length){
			// the byte after the length is the encoding, followed by the name
			byte[] nameByte = new byte[nameLen - 1];
			System.arraycopy(data, index + 1, nameByte, 0, nameLen - 1);
			
			folderInfo.setFolderName(USBMainActivity.byte2String(nameByte, data[index]));
			
			index+=nameLen;
		}
		return folderInfo;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops later folder messages from touching this destroyed
		// screen.
		folderHandler = null;
	}
}
