/*
 * Runs the car unit's USB or SD-card player screen, which the phone controls over Bluetooth.
 * Button taps and the loop toggle send commands through CarBluetoothConnUtils, and incoming
 * Messages on the static subHandler are routed to dealMessage by their what code: progress, medium
 * presence, loop mode, track info, folder and file listings, and current time. Track info arrives
 * as bytes that getID3Info parses into a USBMedia. The cover then flips in two half rotations
 * while the text slides out, and animListener swaps in the pending values and slides them back in.
 * init must find the views before initLayout places the cover for the current orientation.
 */
package com.belvefen.beta.usb;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.baseview.DefineToggle;
import com.belvefen.beta.music.baseview.OnToggleStateChangeListener;
import com.belvefen.beta.music.baseview.Rotate360Anim;
import com.belvefen.beta.music.tools.ImageLoaderTask;
import com.belvefen.beta.music.tools.MusicTools;

public class USBMainActivity extends BelvefenActivity {
	/**
	 * Encoding codes that byte2String's switch matches; any other code value is decoded as GBK.
	 */
	private static final byte ISO8859 =  0x01;
	private static final byte UTF16 =  0x02;
	private static final byte UTF8 =  0x03;
	private static final byte UNICODE =  0x05;	
	
	public static final String TAG = "USBMainActivity";
	public static final int MESSAGE_USB_MODE_WHAT = 11;
	public static final int MESSAGE_SDCARD_MODE_WHAT = 12;
	public static final int MESSAGE_GET_CAR_VOLUME = 8;
	
	private static final int MESSAGE_UPDATE_PROGRESS_WHAT = 2;
	
	public static final int BROWSER_REQUEST_CODE = 50;

	/**
	 * Static so other classes can post to it; it is created in init and set to null in onDestroy,
	 * so it is non-null only while this screen is alive.
	 */
	public static Handler subHandler;
	
	/**
	 * Starts at 0 and becomes 2 once a track-info message has been parsed; while it is 2, previous
	 * and next keep the folder label instead of blanking it.
	 */
	private int curState = 0;
	/**
	 * Indexed by the toggle state 0..4 and passed to MToast together with the string at the same
	 * index of R.array.sdcard_loop, so state 2 shows type 9.
	 */
	private int[] toastType = {6, 7, 9, 8,
			10};
	public static final String MUTE_DIALOG_STATE = "mute_dialog_state";
			
	private RelativeLayout root;
	private RelativeLayout layoutGalleryRight;
	private LinearLayout layoutGalleryTop;
	private LinearLayout layoutTopCover;
	private LinearLayout layoutRightCover;
	private LinearLayout body;

	private ImageView albumCover;
	private RelativeLayout layoutInfo;
	private MyTextView folder;
	private MyTextView songNum;
	private View portLine;
	private MyTextView mSongName, mAlbumName, mArtistName, mStartTime2, mStartTime1,
			mStartTime4, mStartTime3;

	private SeekBar mSeekBar;
	private DefineToggle repeat;
	private ImageView mplayToPause;
	private ImageView musicUp;
	private ImageView musicNext;

	private ImageView browser;
	private Rotate360Anim startRotation;

	int type;

	private OnToggleStateChangeListener toggle = new OnToggleStateChangeListener() {

		@Override
		public void onStateChange(int viewID, boolean state, int currentStateID) {
			System.out.println("" + currentStateID);
			// States 0 to 2 match the repeat_all, repeat_one and repeat_folder drawables and go
			// out as repeat modes; 3 and 4 match the two random drawables and go out as shuffle
			// modes.
			if (currentStateID <= 2) {
				CarBluetoothConnUtils.setUsbRepeat(USBMainActivity.this, currentStateID);
			} else if (currentStateID == 3 || currentStateID == 4) {
				CarBluetoothConnUtils.setUsbShuffle(USBMainActivity.this, currentStateID);
			} 
			MToast.makeText(USBMainActivity.this, toastType[currentStateID],
					getResources().getStringArray(R.array.sdcard_loop)[currentStateID], Toast.LENGTH_SHORT).show();
		}
	};

    /**
     * Created once, on the first track-info message, from parent widths measured at that time,
     * because a view reports zero width before layout.
     */
    private Animation right2center;
    private Animation center2left;
    private Animation time2left;
    private Animation right2left;
	private Animation left2center;
	private Animation time2right;

	/**
	 * These hold the new track's text between the start of the slide-out and its end, where
	 * animListener writes them into the views.
	 */
	private String pendingSongName;
	private String pendingAlbum;
	private String pendingArtist;
	private String totalTime;
	
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
    	// Created on the first end and then reused, so its pivot is the cover size measured at
    	// that moment.
    	private Rotate360Anim endRotation;
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the first half rotation ends, so the cover art is replaced before the
			// second half turns it back into view.
			albumCover.setBackgroundResource(BelvefenApp.getRandomCDCoverID());
			String url = ((Rotate360Anim) animation).getImageUrl();
			if (url != null && !url.equals("")) {
				ImageLoaderTask task = new ImageLoaderTask(albumCover);
				task.execute(new String[] { url });
				albumCover.setBackgroundColor(Color.TRANSPARENT);
			}

			// The second half runs from 180 to 360, picking up where startRotation's 0 to 180
			// stops, and decelerates to mirror the accelerating first half.
			if (endRotation == null) {
				final float centerX = albumCover.getWidth() / 2.0f;
				final float centerY = albumCover.getHeight() / 2.0f;
				endRotation = new Rotate360Anim(180, 360, centerX,
						centerY, 310.0f, false);

				endRotation.setDuration(500);
				endRotation.setFillAfter(true);
				endRotation.setInterpolator(new DecelerateInterpolator());
			}
			albumCover.startAnimation(endRotation);
		}
	};
	
	/**
	 * Attached to center2left, time2left and time2right, so it runs when the old text and times
	 * have slid out.
	 */
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The literal "unknow" from the car is replaced by the localized unknown label before
			// display.
			if (pendingSongName.equals("unknow")) {
				pendingSongName = getString(R.string.music_unknow);
			}
			if (pendingAlbum.equals("unknow")) {
				pendingAlbum = getString(R.string.music_unknow);
			}
			if (pendingArtist.equals("unknow")) {
				pendingArtist = getString(R.string.music_unknow);
			} 
			mSongName.setText(pendingSongName);
			mAlbumName.setText(pendingAlbum);
			mArtistName.setText(pendingArtist);

			// The names enter from the right after right2left's 500 ms start offset. The total
			// time is written to mStartTime2 and mStartTime4 before they enter from the right.
			// mStartTime1 and mStartTime3 come back from the left with their old text until the
			// next time message updates them.
			mSongName.startAnimation(right2left);
			mAlbumName.startAnimation(right2left);
			mArtistName.startAnimation(right2left);
			mStartTime2.setText(totalTime);
			mStartTime4.setText(totalTime);
			mStartTime1.startAnimation(left2center);
			mStartTime3.startAnimation(left2center);
			mStartTime2.startAnimation(right2center);
			mStartTime4.startAnimation(right2center);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_main);
		init();
		// Reads a static flag kept by HomeMainActivity2; when it is false, the player is replaced
		// by the not-inserted notice before any reply is handled.
		if (!HomeMainActivity2.btConnectState) {
			showNotInsert();
		}
	}

	/** Opens the notice for the medium the user asked for instead of this player. */
	private void showNotInsert() {
		// finish() removes this player, so Back from the notice does not return to an empty
		// player.
		startActivity(new Intent(this, USBNotInsertActivity.class).putExtra("type", type));
		finish();
	}

	private void init() {
		// The no-argument Handler binds to the looper of the thread running init, which is the
		// main thread, so dealMessage can touch views directly.
		subHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dealMessage(msg);
			}
			
		};
		
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance());

		body = (LinearLayout) findViewById(R.id.body);
		layoutGalleryTop = (LinearLayout) findViewById(R.id.layout_gallery_top);
		layoutGalleryRight = (RelativeLayout) findViewById(R.id.layout_gallery_right);
		layoutTopCover = (LinearLayout) findViewById(R.id.layout_top_cover);
		layoutRightCover = (LinearLayout) findViewById(R.id.layout_right_cover);

		albumCover = (ImageView) findViewById(R.id.album_cover);
		// A type of 1 selects USB; any other value, including the default 0, selects SD card.
		// dealMessage also uses this value to choose between arg1 and arg2.
		type = getIntent().getIntExtra("type", 0);
		if(type == 1){
			albumCover.setImageResource(R.drawable.usb_indicator);
		}else {
			albumCover.setImageResource(R.drawable.sdcard_indictor);
		}
		albumCover.setBackgroundResource(BelvefenApp.getRandomCDCoverID());

		
		int albumItemHeight;
		// This portrait-sized cover is set before initLayout runs; initLayout sets the size again
		// for whichever orientation is current.
		albumItemHeight = BelvefenApp.getScreenHeight(4.5f);
		albumCover.setLayoutParams(new LinearLayout.LayoutParams(albumItemHeight,
				albumItemHeight));
		
		layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
		layoutInfo.setVisibility(View.VISIBLE);
		folder = (MyTextView) findViewById(R.id.folder);
		songNum = (MyTextView) findViewById(R.id.song_time);
		songNum.setVisibility(View.VISIBLE);
		mSongName = (MyTextView) findViewById(R.id.songName);
		mAlbumName = (MyTextView) findViewById(R.id.albumName);
		mArtistName = (MyTextView) findViewById(R.id.artistsName);
		portLine = findViewById(R.id.port_line);
		mStartTime2 = (MyTextView) findViewById(R.id.startTime2);
		mStartTime1 = (MyTextView) findViewById(R.id.startTime1);
		mStartTime3 = (MyTextView) findViewById(R.id.startTime3);
		mStartTime4 = (MyTextView) findViewById(R.id.startTime4);
		
		musicUp = (ImageView) findViewById(R.id.music_up);
		musicUp.setImageResource(R.drawable.music_pre_icon);
		musicUp.setOnClickListener(this);
		
		mplayToPause = (ImageView) findViewById(R.id.playToPause);
		mplayToPause.setImageResource(R.drawable.music_play_icon);
		mplayToPause.setOnClickListener(this);
		
		musicNext = (ImageView) findViewById(R.id.music_next);
		musicNext.setImageResource(R.drawable.music_next_icon);
		musicNext.setOnClickListener(this);
		
		browser = (ImageView) findViewById(R.id.browser);
		browser.setImageResource(R.drawable.music_info_icon);
		browser.setOnClickListener(this);
		
		mSeekBar = (SeekBar) findViewById(R.id.progress2);
		// The progress bar is display-only: swallow all touches
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		repeat = (DefineToggle) findViewById(R.id.repeat);
		int[] loopModes = new int[] { R.drawable.repeat_all,
				R.drawable.repeat_one, R.drawable.repeat_folder, R.drawable.random, 
				R.drawable.random_folder};
		// Starts the toggle at the loop mode last cached under "Repeat_Shuffle". When none is
		// cached it starts at 0, the repeat_all state.
		Integer loopMode = PhilipsCarDeviceInteraction.setToGetMap.get("Repeat_Shuffle");
		loopMode = (loopMode == null) ? 0 : loopMode;
		repeat.setDefineToggle(this, loopModes, loopMode);
		repeat.setOnToggleStateChangeListener(toggle);
		
		initLayout();
		
		// Sent last, after the handler and every view exist, so whatever dealMessage handles next
		// finds its fields already set.
		CarBluetoothConnUtils.getCdCardinfo(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
///////////////////////////////////////////////////////////////////////////// MUTE support
		case R.id.body:
			setToMute();
			break;
		case R.id.browser:
			// The browser is started with BROWSER_REQUEST_CODE, so finishActivity in the
			// track-info branch can close it once a new track starts.
			CarBluetoothConnUtils.setUsbCdCardFolderTOFileControl(this, 1);
			Intent intent = new Intent(this, USBSearchFolderActivity.class);
			intent.putExtra("type", true);
			
			startActivityForResult(intent, BROWSER_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			break;
		case R.id.music_up:
			CarBluetoothConnUtils.setControlMusic(USBMainActivity.this, 3);
			// Dashes stand in until the next track-info message fills in the real folder and song
			// number.
			if (curState != 2) {
				folder.setText("_ _");
			}
			songNum.setText("_ _ _ _");
			break;
		case R.id.playToPause:
			CarBluetoothConnUtils.setControlMusic(USBMainActivity.this, 0);
			break;
		case R.id.music_next:
			CarBluetoothConnUtils.setControlMusic(USBMainActivity.this, 2);
			if (curState != 2) {
				folder.setText("_ _");
			}
			songNum.setText("_ _ _ _");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Layout is rebuilt on a configuration change so the cover moves to the container for the
		// new orientation.
		initLayout();
	}

	public void initLayout(){
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		
		// For top cover and right cover
		layoutTopCover.removeAllViews();
		layoutRightCover.removeAllViews();
		if (BelvefenApp.isLandscape(USBMainActivity.this)) {
			layoutGalleryTop.setVisibility(View.GONE);
			layoutGalleryRight.setVisibility(View.VISIBLE);

			portLine.setVisibility(View.GONE);
			body.setOrientation(LinearLayout.HORIZONTAL);
			int albumItemHeight;
			albumItemHeight = BelvefenApp.getScreenHeight(5.5f);
			albumCover.setLayoutParams(new LinearLayout.LayoutParams(albumItemHeight,
					albumItemHeight));
			
			layoutRightCover.addView(albumCover);
			
			// Text sizes differ by screen size: landscape uses 22/20, or 42/40 on large screens,
			// and portrait uses 35/30, or 50/45.
			if (BelvefenApp.isLargeScreen()){
				mSongName.setTextSize(42);
				mArtistName.setTextSize(40);
				mAlbumName.setTextSize(40);
			} else {
				mSongName.setTextSize(22);
				mArtistName.setTextSize(20);
				mAlbumName.setTextSize(20);
			}
		} else {
			portLine.setVisibility(View.VISIBLE);
			layoutGalleryRight.setVisibility(View.GONE);
			layoutGalleryTop.setVisibility(View.VISIBLE);
			body.setOrientation(LinearLayout.VERTICAL);
			
			int albumItemHeight;
			albumItemHeight = BelvefenApp.getScreenHeight(4.5f);
			albumCover.setLayoutParams(new LinearLayout.LayoutParams(albumItemHeight,
					albumItemHeight));

			layoutTopCover.addView(albumCover);
			
			if (BelvefenApp.isLargeScreen()){
				mSongName.setTextSize(50);
				mArtistName.setTextSize(45);
				mAlbumName.setTextSize(45);
			} else {
				mSongName.setTextSize(35);
				mArtistName.setTextSize(30);
				mAlbumName.setTextSize(30);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so messages sent after this screen is gone are not delivered to a destroyed
		// activity.
		subHandler = null;
	}
	
	/**
	 * First half of the cover flip. It is built lazily from the cover's current size and
	 * accelerates from 0 to 180. The URL it carries is read by animationListener when it ends, to
	 * choose whether to load an image.
	 */
	private void startRotation(String url) {
		if (startRotation == null) {
			final float centerX = albumCover.getWidth() / 2.0f;
			final float centerY = albumCover.getHeight() / 2.0f;
			

			startRotation = new Rotate360Anim(0, 180, centerX,
					centerY, 310.0f, true);
			startRotation.setDuration(500);
			startRotation.setFillAfter(true);
			startRotation.setInterpolator(new AccelerateInterpolator());
			
			startRotation.setAnimationListener(animationListener);
		} 
		
		startRotation.setImageUrl(url);
		albumCover.startAnimation(startRotation);
		
	}
	/**
	 * Each slide distance is the parent's width minus its left and right padding. For example, a
	 * 600 px parent with 20 px padding on each side gives 560, so right2left moves text from x =
	 * 560 to 0 and center2left from 0 to -560. The name animations use mSongName's parent, and the
	 * time animations use mStartTime1's parent.
	 */
	private void initAnimation() {
		View targetParent = (View) mSongName.getParent();
		if (right2left == null) {
			right2left = new TranslateAnimation(targetParent.getWidth() - targetParent.getPaddingLeft() - targetParent.getPaddingRight(), 
					0, 0, 0);
			right2left.setDuration(500);
			// Delays the entry by 500 ms after it starts, leaving a pause between the slide-out
			// and the slide-in.
			right2left.setStartOffset(500);
			right2left.setRepeatMode(Animation.RESTART);
			right2left.setRepeatCount(0);
		    right2left.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		}

		if (center2left == null) {
			center2left = new TranslateAnimation(0, -(targetParent.getWidth() - targetParent.getPaddingLeft() - targetParent.getPaddingRight()), 
					0, 0);
			center2left.setDuration(500);
			center2left.setRepeatMode(Animation.RESTART);
			center2left.setRepeatCount(0);
			center2left.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
			center2left.setAnimationListener(animListener);
		}
		
		View timeParent = (View) mStartTime1.getParent();
		if (time2left == null) {
			time2left = new TranslateAnimation(0, -(timeParent.getWidth() - timeParent.getPaddingLeft() - timeParent.getPaddingRight()), 
					0, 0);
			time2left.setDuration(500);
			time2left.setRepeatMode(Animation.RESTART);
			time2left.setRepeatCount(0);
			time2left.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
			time2left.setAnimationListener(animListener);
		}
		
		if (left2center == null) {
			left2center = new TranslateAnimation(-(timeParent.getWidth() - timeParent.getPaddingLeft() - timeParent.getPaddingRight()), 
					0, 0, 0);
			left2center.setDuration(500);
			left2center.setRepeatMode(Animation.RESTART);
			left2center.setRepeatCount(0);
			left2center.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		}
		
		if (time2right == null) {
			time2right = new TranslateAnimation(0, timeParent.getWidth() - timeParent.getPaddingLeft() - timeParent.getPaddingRight(), 
					0, 0);
			time2right.setDuration(500);
			time2right.setRepeatMode(Animation.RESTART);
			time2right.setRepeatCount(0);
			time2right.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
			time2right.setAnimationListener(animListener);
		}
		
		if (right2center == null) {
			right2center = new TranslateAnimation(timeParent.getWidth() - timeParent.getPaddingLeft() - timeParent.getPaddingRight(), 
					0, 0, 0);
			right2center.setDuration(500);
			right2center.setRepeatMode(Animation.RESTART);
			right2center.setRepeatCount(0);
			right2center.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		}
	}

	
	/**
	 * Converts a text field with its encoding code. Codes 0x02 and 0x05 both use Java's UTF-16
	 * decoder, which honors a byte-order mark and otherwise reads big-endian. Unknown codes fall
	 * back to GBK. If decoding throws, the stack trace is printed and null is returned. Otherwise
	 * the result is trimmed.
	 */
	public static String byte2String(byte[] bytes, byte code) {
		String text = null;
		try {
			switch(code) {
				case ISO8859:
					text = new String(bytes, "ISO-8859-1");
					break;
				case UTF16:
					text = new String(bytes, "UTF-16");
					break;
				case UTF8:
					text = new String(bytes, "UTF-8");
					break;
				case UNICODE:
					text = new String(bytes, "UTF-16");
					break;
				default:
					text = new String(bytes, "GBK");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "code=" +code 
				   + " string=" + text
				   + ", code format=" + System.getProperty("file.encoding"));
		if (text != null) {
			text = text.trim();
		}
		return text;
	}
	
	// Text fields are: length byte (text length + 1), encoding byte, text bytes.
	// Numeric fields are two bytes, high byte first.
	private USBMedia getID3Info(byte[] bytes) {
		// Reading starts at index 3. Fields come in this order: track, album, artist, name, total
		// media, current number, folder name, total folder, current folder and total time. The
		// method returns null as soon as any field would run past the end of the array.
		USBMedia usbMedia = new USBMedia();
		
		int index = 3;
		if (!hasBytes(bytes, index, 1)) {
			return null;
		}
		// The length is a signed byte, so values above 127 become negative, and hasBytes rejects
		// them. A zero length marks an empty field that takes only this byte.
		int len = bytes[index];
		if (len != 0) {
			if (!hasBytes(bytes, index + 1, len)) {
				return null;
			}
			// Example: bytes[3] = 4 puts the encoding at index 4 and three text bytes at 5..7.
			// index then becomes 7, and the next ++index reads the following length at index 8.
			byte[] track = new byte[len - 1];
			System.arraycopy(bytes, index + 2, track, 0, len - 1);
			usbMedia.setMediaTrack(byte2String(track, bytes[index + 1]));
			index += len;
		}
		
		if (!hasBytes(bytes, index + 1, 1)) {
			return null;
		}
		len = bytes[++index];
		if (len != 0) {
			if (!hasBytes(bytes, index + 1, len)) {
				return null;
			}
			byte[] album = new byte[len - 1];
			System.arraycopy(bytes, index + 2, album, 0, len - 1);
			usbMedia.setMediaAlbum(byte2String(album, bytes[index + 1]));
			index += len;
		}
		
		if (!hasBytes(bytes, index + 1, 1)) {
			return null;
		}
		len = bytes[++index];
		if (len != 0) {
			if (!hasBytes(bytes, index + 1, len)) {
				return null;
			}
			byte[] artist = new byte[len - 1];
			System.arraycopy(bytes, index + 2, artist, 0, len - 1);
			usbMedia.setMediaArtist(byte2String(artist, bytes[index + 1]));
			index += len;
		}
		
		if (!hasBytes(bytes, index + 1, 1)) {
			return null;
		}
		len = bytes[++index];
		if (len != 0) {
			if (!hasBytes(bytes, index + 1, len)) {
				return null;
			}
			byte[] media = new byte[len - 1];
			System.arraycopy(bytes, index + 2, media, 0, len - 1);
			usbMedia.setMediaName(byte2String(media, bytes[index + 1]));
			index += len;
		}
		
		if (!hasBytes(bytes, index + 1, 2)) {
			return null;
		}
		// Java evaluates arguments from left to right, so the first ++index supplies the high byte
		// and the second the low byte.
		int totalMedia = bytesToInt(bytes[++index], bytes[++index]);
		usbMedia.setTotalMedia(totalMedia);
		
		if (!hasBytes(bytes, index + 1, 2)) {
			return null;
		}
		int curNumber = bytesToInt(bytes[++index], bytes[++index]);
		usbMedia.setCurNumber(curNumber);
		
		if (!hasBytes(bytes, index + 1, 1)) {
			return null;
		}
		len = bytes[++index];
		if (len != 0) {
			if (!hasBytes(bytes, index + 1, len)) {
				return null;
			}
			byte[] folder = new byte[len - 1];
			System.arraycopy(bytes, index + 2, folder, 0, len - 1);
			usbMedia.setFolderName(byte2String(folder, bytes[index + 1]));
			index += len;
		}
		
		if (!hasBytes(bytes, index + 1, 2)) {
			return null;
		}
		int totalFolder = bytesToInt(bytes[++index], bytes[++index]);
		usbMedia.setTotalFolder(totalFolder);
		
		if (!hasBytes(bytes, index + 1, 2)) {
			return null;
		}
		int curFolder = bytesToInt(bytes[++index], bytes[++index]);
		usbMedia.setCurFolder(curFolder);
		
		if (!hasBytes(bytes, index + 1, 2)) {
			return null;
		}
		int totalTime = bytesToInt(bytes[++index], bytes[++index]);
		usbMedia.setTotalTime(totalTime);
		
		return usbMedia;
	}
	
	/**
	 * Returns true only for a positive count whose range from..from+count-1 lies inside the array.
	 * Comparing against bytes.length - from avoids overflow in from + count. For example, with
	 * length 10, from 8 and count 2 it returns true, and with count 3 it returns false.
	 */
	private static boolean hasBytes(byte[] bytes, int from, int count) {
		return from >= 0 && count > 0 && count <= bytes.length - from;
	}
	
	/**
	 * Masking with 0xFF turns each signed byte into 0..255, so the result is in 0..65535. For
	 * example, 0x01 and 0x2C give 300, and two 0xFF bytes give 65535.
	 */
	public static int bytesToInt(byte highLevel, byte lowLevel) {
        final int BITS_PER_BYTE = 8;
        final int FF = 0xFF;        

        int unsignByte = 0;
        unsignByte = (unsignByte << BITS_PER_BYTE) | (highLevel & FF);
        unsignByte = (unsignByte << BITS_PER_BYTE) | (lowLevel & FF);
        return unsignByte;
    }

	private void dealMessage(Message msg) {
		Log.v(TAG, "msg what =" + msg.what);
		// 11 and 12 carry whether the car has a USB device (arg1) and an SD card (arg2).
		if ((msg.what == MESSAGE_USB_MODE_WHAT || msg.what == MESSAGE_SDCARD_MODE_WHAT)
				&& (type == 1 ? msg.arg1 : msg.arg2) == 0) {
			showNotInsert();
			return;
		}
		switch (msg.what) {
		case MESSAGE_UPDATE_PROGRESS_WHAT: {
			// msg.obj must be an Integer here. The elapsed text goes to both mStartTime1 and
			// mStartTime3.
			mSeekBar.setProgress((Integer) msg.obj);
			String progress = MusicTools.toTime((Integer) msg.obj);
			mStartTime1.setText(progress);
			mStartTime3.setText(progress);
			break;
		}
		case MESSAGE_USB_MODE_WHAT:
			albumCover.setImageResource(R.drawable.usb_indicator);
			break;
		case MESSAGE_SDCARD_MODE_WHAT:
			albumCover.setImageResource(R.drawable.sdcard_indictor);
			break;
		case 61:
			int loopMode = msg.arg1;
			// Only states 0 to 4 exist on the toggle, so higher values are ignored.
			if (loopMode < 5) {
				repeat.setCurrentState(loopMode);
			}
				
			break;
		case 71:
			// Malformed or missing track data leaves the screen unchanged. Animations are only
			// built once parsing has succeeded.
			if (msg.obj == null) {
				break;
			}
			USBMedia usbMedia = getID3Info((byte[]) msg.obj);
			if (usbMedia == null) {
				break;
			}
			initAnimation();
			startRotation(null);

			// A new track closes the browser opened with BROWSER_REQUEST_CODE and sends message 0
			// to the file list if one is open.
			finishActivity(BROWSER_REQUEST_CODE);
			if (USBSearchFileActivity.fileHandler != null) {
				USBSearchFileActivity.fileHandler.sendEmptyMessage(0);
			}
			curState = 2;
			
			pendingAlbum = usbMedia.getMediaAlbum();
			pendingArtist = usbMedia.getMediaArtist();
			pendingSongName = usbMedia.getMediaName();
			// Zero-pads to a width of 3 for the folder and 4 for the song number, with grouping
			// separators: folder 7 shows "007", and song 1234 shows "1,234" in a comma locale.
			folder.setText(String.format("%1$,03d", usbMedia.getCurFolder()));
			songNum.setText(String.format("%1$,04d", usbMedia.getCurNumber()));
			// The seek bar's maximum is the track's total time, and message 74 sets progress on
			// the same scale.
			mSeekBar.setMax(usbMedia.getTotalTime());
			
			totalTime = MusicTools.second2Time(usbMedia.getTotalTime());
			
			// Slides the current text out. When it ends, animListener fills in the pending fields set
			// above and slides them back in, so those fields must be assigned before this point.
			mSongName.startAnimation(center2left);
			mAlbumName.startAnimation(center2left);
			mArtistName.startAnimation(center2left);
			mStartTime1.startAnimation(time2left);
			mStartTime3.startAnimation(time2left);
			mStartTime2.startAnimation(time2right);
			mStartTime4.startAnimation(time2right);
			
			break;
			
		case 72:
			// The folder listing bytes go to the folder browser's handler if that browser is open.
			// Otherwise the browser is launched with the bytes as its init_info extra.
			if (USBSearchFolderActivity.folderHandler != null) {
				USBSearchFolderActivity.folderHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
				
			} else {
				Intent intent = new Intent(USBMainActivity.this, USBSearchFolderActivity.class);
				intent.putExtra("init_info", (byte[]) msg.obj);
				startActivityForResult(intent, BROWSER_REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
			break;
			
		case 73:
			// Same routing as the folder listing, but for the file browser and its fileHandler.
			if (USBSearchFileActivity.fileHandler == null) {
				Intent intent = new Intent(USBMainActivity.this, USBSearchFileActivity.class);
				intent.putExtra("init_info", (byte[]) msg.obj);
				startActivityForResult(intent, BROWSER_REQUEST_CODE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				USBSearchFileActivity.fileHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
			}
			break;
		
		case 74:
			int time = msg.arg1;
			Log.v(TAG, "current time " + time);
			
			// 0xFFFF means nothing is playing
			if (time == 0xFFFF) {
				// Leaves the time labels and the seek bar at their last values.
				mplayToPause.setImageResource(R.drawable.music_play_icon);
				break;
			}
			
			if (time != 0xFFFF) {
				// Any other value means playback is running, so the button shows pause.
				mplayToPause.setImageResource(R.drawable.music_pause_icon);
			}
			
			String timeText = MusicTools.second2Time(time);
			mStartTime1.setText(timeText);
			mStartTime3.setText(timeText);
			
			// Progress uses the same value as the labels above, matching the maximum set from the
			// track's total time.
			mSeekBar.setProgress(time);
			break;
		}
	}

}
