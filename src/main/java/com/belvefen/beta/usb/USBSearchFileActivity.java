/*
 * Shows the file currently reached while browsing a USB medium: its position, the total count and
 * its name. onCreate finds the views, builds the slide-in animation and creates the static
 * handler. It then lays out for the current orientation and posts the intent's init_info bytes to
 * the handler as message 73. Later messages to fileHandler refresh the same views, or close the
 * screen when what is 0, while the buttons send music control codes through CarBluetoothConnUtils.
 */
package com.belvefen.beta.usb;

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

public class USBSearchFileActivity extends BelvefenActivity{
	
	private RelativeLayout root;
	
	private LinearLayout body;
	
	private LinearLayout bodyTop;
	
	private LinearLayout bodyBottom;
	
	private ImageView cover;
	
	private ImageView browser;
	
	private ImageView pre,next,confirm;
	
	private Animation right2left;	
	
	private TextView number,total,searchName;
	
	private View line;

	/**
	 * Static so that other classes can post to it while this screen is open. It is assigned in
	 * initHandler and set back to null in onDestroy, so senders must check it for null.
	 */
	public static Handler fileHandler;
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
		// The cover is forced into a square whose side comes from
		// BelvefenApp.getScreenHeight(4.5f).
		int coverSize = BelvefenApp.getScreenHeight(4.5f);
		cover.setLayoutParams(new LinearLayout.LayoutParams(coverSize, coverSize));
		browser = (ImageView) findViewById(R.id.browser);
		browser.setOnClickListener(this);
		
		cover.setImageResource(R.drawable.cover_file);
		browser.setImageResource(R.drawable.usb_search_file);
		
		pre = (ImageView) findViewById(R.id.music_up);
		pre.setOnClickListener(this);
		next = (ImageView) findViewById(R.id.music_next);
		next.setOnClickListener(this);
		confirm = (ImageView) findViewById(R.id.playToPause);
		confirm.setOnClickListener(this);
		
		// Order matters: the animation needs the searchName view found above, and the handler must
		// exist before the message below is posted to it.
		initAnimation();
		initHandler();
		refreshLayout();
		
		// If the extra is absent this is null; the handler then skips the update, and the texts
		// keep their layout values.
		byte[] initInfo = getIntent().getByteArrayExtra("init_info");
		
		// sendToTarget only queues the message, so it is handled on the main thread after onCreate
		// returns.
		fileHandler.obtainMessage(73, initInfo).sendToTarget();
	}	
	
	private void initHandler(){
		fileHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 73:
					if (msg.obj!=null){
						byte[] data = (byte[]) msg.obj;
						FileInfo fileInfo = getFileInfo(data);
						// Counts are zero-padded to four digits; for example, 7 of 125 shows as
						// 0007 / 0125.
						number.setText(String.format("%04d", fileInfo.getNumberMediaInFolder()));
						total.setText(" / "+String.format("%04d", fileInfo.getTotalMediaInFolder()));
						
						if (fileInfo.getMediaName()==null){
							searchName.setText(getString(R.string.music_unknow));
						}else{						
							searchName.setText(fileInfo.getMediaName().trim());
						}
						
						searchName.setAnimation(right2left);
					}					
					break;
				// A message with what 0 closes the screen.
				case 0:					
					finish();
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
			// The animation starts offset to the right by 480 pixels minus the container's
			// horizontal padding and slides to 0. With 20 px of padding on each side, it starts at
			// x = 440.
			right2left = new TranslateAnimation(480-titleContainer.getPaddingLeft()-titleContainer.getPaddingRight(), 0, 0, 0);
    		// Runs for 500 ms after a 500 ms delay and plays once.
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
	 * Rebuilds body on each call, removing every child first so the same views can be added again.
	 * Landscape places bottom, then top, side by side with no divider; portrait stacks top,
	 * divider and bottom.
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
		// Codes sent: 3 for the previous button, 2 for next, and 0 for the confirm button, which
		// also closes the screen.
		switch (v.getId()) {
		case R.id.browser:
			finish();			
			break;	
		case R.id.music_up:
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
	 * Reads this layout: bytes 0 to 4 are skipped, then come three two-byte counts at 5, 7 and 9,
	 * and a length byte at 11. That length covers one encoding byte plus the name. With a length
	 * of 5 the buffer needs at least 17 bytes: the encoding is at 12, and the name is bytes 13 to
	 * 16.
	 */
	private FileInfo getFileInfo(byte[] data){
		// two-byte fields start at offset 5
		int index = 5;
		FileInfo fileInfo = new FileInfo();
		// Fewer than 11 bytes returns zero counts and a null name, which display as 0000 / 0000
		// and the unknown string.
		if (data.length < index + 6){
			return fileInfo;
		}
		fileInfo.setTotalMediaInFolder(USBMainActivity.bytesToInt(data[index++], data[index++]));
		fileInfo.setNumberMediaInFolder(USBMainActivity.bytesToInt(data[index++], data[index++]));
		fileInfo.setTemp(USBMainActivity.bytesToInt(data[index++], data[index++]));
		// Exactly 11 bytes has no length byte, so the counts are kept and the name stays null.
		if (index >= data.length){
			return fileInfo;
		}
		int nameLen = data[index++] & 0xFF;
		
		// A zero length, or a name that would run past the end of the buffer, leaves the name
		// null.
		if (nameLen!=0 && index + nameLen <= data.length){
			// the byte after the length is the encoding, followed by the name
			byte[] nameByte = new byte[nameLen - 1];
			System.arraycopy(data, index + 1, nameByte, 0, nameLen - 1);
			
			fileInfo.setMediaName(USBMainActivity.byte2String(nameByte, data[index]));
			
			index+=nameLen;
		}
		return fileInfo;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps later messages from reaching this destroyed screen's
		// views.
		fileHandler = null;
	}
}
