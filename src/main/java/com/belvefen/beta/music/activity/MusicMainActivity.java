/*
 * Runs the music player screen. A broadcast receiver takes song info, progress, play or pause
 * state, loop mode and song number from the music service, and either updates the play button at
 * once or posts the message to musicMainHandler, whose dealMessage updates the views. Taps, seeks
 * and swipes go back to the service as broadcasts. New song info starts two chained animations:
 * the title labels slide out and back in with text held in the pending fields, and the album cover
 * flips in two halves, with the new image loaded between them. The handler must exist before the
 * receiver is registered, and the service is started by a delayed message one second after init.
 */
package com.belvefen.beta.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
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
import android.widget.TextView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.baseview.DefineText;
import com.belvefen.beta.music.baseview.Rotate360Anim;
import com.belvefen.beta.music.bean.ServiceBean;
import com.belvefen.beta.music.service.MusicService;
import com.belvefen.beta.music.tools.ChangeGestureDetector;
import com.belvefen.beta.music.tools.ImageLoaderTask;
import com.belvefen.beta.music.tools.MusicTools;

/**
 * Implements the seek bar listener so slider moves by the user reach the service; onClick
 * overrides BelvefenActivity's and calls it first.
 */
public class MusicMainActivity extends BelvefenActivity implements
        SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "MusicMainActivity";

    /**
     * Message codes for musicMainHandler, routed by the switch in dealMessage; a code with no case
     * there is ignored.
     */
    private static final int MESSAGE_UPDATE_PROGRESS_WHAT = 2;
    private static final int MESSAGE_MUSIC_INFO_WHAT = 3;
    public static final int MESSAGE_NEXT_MUSIC_WHAT = 4;
    public static final int MESSAGE_UP_MUSIC_WHAT = 5;
    public static final int MESSAGE_NO_PLAY_MUSIC_WHAT = 6;
    public static final int MESSAGE_GET_CAR_VOLUME = 8;
    public static final int MESSAGE_UPDATE_SONG_NUM = 9;
    public static final int MESSAGE_UPDATE_VOL = 10;
    public static final int MESSAGE_DELAY_BEGIN = 11;

    private MyTextView musicNumber;

    private DefineText songTime;
    private LinearLayout body;

    /**
     * Random and repeat loop mode buttons, in the top (portrait) and right (landscape) galleries
     */
    private ImageView mRepeatRight, mRandomRight, mRepeatTop, mRandomTop;

    private ImageView mplayToPause;

    private MyTextView mArtistName, mAlbumName, mSongName;

    /**
     * Duration of the current song from the last info message; it stays 0 until one arrives, and
     * progress messages are not shown while it is 0.
     */
    long totalTime = 0;

    private SeekBar mSeekBar;

    private ImageView musicNext;

    private ImageView musicUp;

    private RelativeLayout root;

    /**
     * Side of the square cover set in init; initLayout then sets its own size for each
     * orientation.
     */
    private int albumItemHeight;

    private Handler musicMainHandler;

    private View portLine;

    // Bottom control bar
    private ImageView browser;

    private Animation right2left;

    /**
     * Registered in init, so it runs on the main thread. START and PAUSE change the play icon
     * directly; the other actions are forwarded to musicMainHandler, so their view updates all
     * happen in dealMessage.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v(TAG, "get action is:" + action);
            if ("com.belvefen.beta.music.to.activity.INFO".equals(action)) {// 音乐信息
                musicMainHandler
                        .obtainMessage(
                                MESSAGE_MUSIC_INFO_WHAT,
                                intent.getSerializableExtra("service_media_info"))
                        .sendToTarget();
            } else if ("com.belvefen.beta.music.to.activity.CURRENT_PROGRESS"
                    .equals(action)) {// 播放进度
                // A missing extra gives progress 0.
                musicMainHandler
                        .obtainMessage(
                                MESSAGE_UPDATE_PROGRESS_WHAT,
                                intent.getIntExtra(
                                        "com.belvefen.beta.music.to.activity.CURRENT_PROGRESS",
                                        0)).sendToTarget();
            } else if ("com.belvefen.beta.music.to.activity.NO_PLAY_MUSIC"
                    .equals(action)) {
                musicMainHandler.obtainMessage(MESSAGE_NO_PLAY_MUSIC_WHAT)
                        .sendToTarget();
            } else if ("com.belvefen.beta.service.to.activity.START"
                    .equals(action)) {// 开始
                mplayToPause.setImageResource(R.drawable.music_pause_icon);
                // Start passes 0 and pause passes 1; the same 0 is also sent when new song info
                // arrives.
                CarBluetoothConnUtils.setControlMusic(MusicMainActivity.this,
                        0);
            } else if ("com.belvefen.beta.service.to.activity.PAUSE"
                    .equals(action)) {// 暂停
                mplayToPause.setImageResource(R.drawable.music_play_icon);
                CarBluetoothConnUtils.setControlMusic(MusicMainActivity.this,
                        1);
            } else if ("com.belvefen.beta.music.to.activity.CHANGE_LOOP_MODE"
                    .equals(action)) {
                // Redraws the mode buttons with a toast from the saved mode; updateRepeatUI also
                // saves it again and sends its change broadcast to the service.
                int loopMode = MusicSharePre.getLoopMode();
                updateRepeatUI(loopMode, 1);
            } else if ("com.belvefen.beta.music.to.activity.UPDATE_SONG_NUMBER"
                    .equals(action)) {
                String songNum = intent.getStringExtra("song_number");
                // A missing song number leaves the label unchanged.
                if (songNum != null) {
                    musicMainHandler.obtainMessage(MESSAGE_UPDATE_SONG_NUM,
                            songNum).sendToTarget();
                }
            }
        }

    };
    private RelativeLayout layoutGalleryRight;
    private LinearLayout layoutGalleryTop;
    private LinearLayout layoutTopCover;
    private LinearLayout layoutRightCover;
    private ImageView albumCover;
    private Rotate360Anim startRotation;
    private Animation center2left;
    /**
     * Text for the three labels, held until the slide-out ends so the old text stays visible while
     * it moves away.
     */
    private String pendingSongName;
    private String pendingAlbum;
    private String pendingArtist;

    private Animation.AnimationListener animListener = (new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Runs when center2left finishes: swaps in the pending text, then slides the labels back
        // in from the right, with right2left waiting 500 ms before it moves.
        @Override
        public void onAnimationEnd(Animation animation) {
            mSongName.setText(pendingSongName);
            mAlbumName.setText(pendingAlbum);
            mArtistName.setText(pendingArtist);
            mSongName.startAnimation(right2left);
            mAlbumName.startAnimation(right2left);
            mArtistName.startAnimation(right2left);
        }
    });

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        private Rotate360Anim endRotation;

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Second step of the cover flip. At the halfway point the cover gets a new random
        // background, and if the first half carried a non-empty URL, an ImageLoaderTask is given
        // the cover and that URL; then the 180 to 360 degree half plays with deceleration.
        @Override
        public void onAnimationEnd(Animation animation) {
            albumCover.setBackgroundResource(BelvefenApp.getRandomCDCoverID());
            String url = ((Rotate360Anim) animation).getImageUrl();
            if (url != null && !url.equals("")) {
                ImageLoaderTask task = new ImageLoaderTask(albumCover);
                task.execute(url);
            }
            // Built once on first use, with the pivot at the cover's centre as measured at that
            // moment.
            if (endRotation == null) {
                float centerX = albumCover.getWidth() / 2.0f;
                float centerY = albumCover.getHeight() / 2.0f;
                float depthZ = 310.0f;
                endRotation = new Rotate360Anim(180f, 360f, centerX, centerY,
                        depthZ, false);
                endRotation.setDuration(500);
                endRotation.setFillAfter(true);
                endRotation.setInterpolator(new DecelerateInterpolator());
            }
            albumCover.startAnimation(endRotation);
        }
    };


    /**
     * Attached to right2left; it takes no action on any event.
     */
    private Animation.AnimationListener rollListener = (new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    });


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.music_main);
        init();
        System.out.println("MusicMainActivity thread id= "
                + Thread.currentThread().getId());
        // Starts the gradual volume raise only when the music stream is below half its maximum.
        // For example, with a maximum of 30 and a current volume of 10, stepping starts and ends
        // at 15; with a current volume of 15 nothing is sent, as 15 is not below 15.
        AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = myAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        if (current < max / 2) {
            musicMainHandler.sendEmptyMessage(MESSAGE_UPDATE_VOL);
        }
    }

    private void init() {

        // Created first because the gesture detector, the receiver and the delayed start below all
        // post to it; made on the main thread, it handles messages there, so dealMessage may touch
        // views.
        musicMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dealMessage(msg);
            }
        };

        root = (RelativeLayout) findViewById(R.id.root);
        root.addView(getHeaderInstance());

        body = (LinearLayout) findViewById(R.id.body);
        // A swipe on the body goes to the next or previous song (messages 4 and 5), a tap mutes.
        final GestureDetector gestureDetector = new GestureDetector(this,
                new ChangeGestureDetector(musicMainHandler) {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return body.performClick();
                    }
                });
        body.setOnClickListener(this);
        // Returning true consumes every touch, so the body never produces a click of its own; a
        // tap reaches onClick only through performClick in onSingleTapUp above.
        body.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        layoutGalleryTop = (LinearLayout) findViewById(R.id.layout_gallery_top);
        layoutGalleryRight = (RelativeLayout) findViewById(R.id.layout_gallery_right);
        layoutTopCover = (LinearLayout) findViewById(R.id.layout_top_cover);
        layoutRightCover = (LinearLayout) findViewById(R.id.layout_right_cover);

        albumCover = (ImageView) findViewById(R.id.album_cover);
        albumCover.setBackgroundResource(BelvefenApp.getRandomCDCoverID());
        albumCover.setImageResource(R.drawable.cover_music);
        albumItemHeight = BelvefenApp.getScreenHeight(4.5f);
        albumCover.setLayoutParams(new LinearLayout.LayoutParams(
                albumItemHeight, albumItemHeight));

        musicNumber = (MyTextView) findViewById(R.id.folder);
        Drawable musicIcon = getResources().getDrawable(R.drawable.i_file);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; updatePlayType does the same for its icons.
        musicIcon.setBounds(0, 0, musicIcon.getMinimumWidth(), musicIcon.getMinimumHeight());
        musicNumber.setCompoundDrawables(musicIcon, null, null, null);
        songTime = (DefineText) findViewById(R.id.song_time);

        mSongName = (MyTextView) findViewById(R.id.songName);
        mAlbumName = (MyTextView) findViewById(R.id.albumName);
        mArtistName = (MyTextView) findViewById(R.id.artistsName);

        portLine = findViewById(R.id.port_line);

        // top bar
        mRepeatTop = (ImageView) findViewById(R.id.startTime2);
        mRandomTop = (ImageView) findViewById(R.id.startTime1);
        mRandomRight = (ImageView) findViewById(R.id.startTime3);
        mRepeatRight = (ImageView) findViewById(R.id.startTime4);
        mRepeatTop.setOnClickListener(this);
        mRandomTop.setOnClickListener(this);
        mRandomRight.setOnClickListener(this);
        mRepeatRight.setOnClickListener(this);
        // Draws the saved loop mode without a toast; this also saves it again and tells the
        // service.
        updateRepeatUI(MusicSharePre.getLoopMode(), 0);

        // middle bar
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
        browser.setImageResource(R.drawable.music_browser);
        browser.setOnClickListener(this);

        mSeekBar = (SeekBar) findViewById(R.id.progress2);
        mSeekBar.setOnSeekBarChangeListener(this);

        // Each action here needs a matching branch in musicReceiver to have any effect.
        IntentFilter musicFilter = new IntentFilter();
        musicFilter.addAction("com.belvefen.beta.music.to.activity.INFO");
        musicFilter
                .addAction("com.belvefen.beta.music.to.activity.CURRENT_PROGRESS");
        musicFilter
                .addAction("com.belvefen.beta.music.to.activity.NO_PLAY_MUSIC");

        musicFilter.addAction("com.belvefen.beta.service.to.activity.START");
        musicFilter.addAction("com.belvefen.beta.service.to.activity.PAUSE");

        musicFilter
                .addAction("com.belvefen.beta.music.to.activity.CHANGE_LOOP_MODE");
        musicFilter
                .addAction("com.belvefen.beta.music.to.activity.UPDATE_SONG_NUMBER");

        registerReceiver(musicReceiver, musicFilter);

        // The service is started one second later through the handler, by an intent limited to
        // this app's package.
        musicMainHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_BEGIN, 1000);
        // Places the cover and sets sizes for the current orientation; it is run again on
        // configuration change.
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the loop mode, notifies the service and updates the mode buttons.
     * @param loopMode 0 once, 1 repeat, 2 random
     * @param showToast non-zero to show a toast naming the mode
     */
    private void updateRepeatUI(int loopMode, int showToast) {

        // save Loop Mode, send broadcast
        MusicSharePre.saveLoopMode(loopMode);
        // The broadcast carries no extra; the chosen mode is recorded by the save above.
        Intent intent = new Intent(
                "com.belvefen.beta.activity.to.service.CHANGE_LOOP_MODE");
        sendBroadcast(intent);

        // The random and repeat buttons mirror each other: shuffle lights random and dims repeat,
        // and either repeat mode dims random and shows repeat or repeat1. Both galleries are
        // updated, so the hidden one is already right when the orientation changes.
        switch (loopMode) {
            case MusicTools.REPEAT_ALL:
                mRandomTop.setImageResource(R.drawable.new_random_off);
                mRandomRight.setImageResource(R.drawable.new_random_off);
                mRepeatTop.setImageResource(R.drawable.new_repeat);
                mRepeatRight.setImageResource(R.drawable.new_repeat);
                break;
            case MusicTools.REPEAT_ONE:
                mRandomTop.setImageResource(R.drawable.new_random_off);
                mRandomRight.setImageResource(R.drawable.new_random_off);
                mRepeatTop.setImageResource(R.drawable.new_repeat1);
                mRepeatRight.setImageResource(R.drawable.new_repeat1);
                break;
            case MusicTools.SHUFFLE:
                mRandomTop.setImageResource(R.drawable.new_random);
                mRandomRight.setImageResource(R.drawable.new_random);
                mRepeatTop.setImageResource(R.drawable.new_repeat_off);
                mRepeatRight.setImageResource(R.drawable.new_repeat_off);
                break;
        }

        // loopMode indexes both the three-entry array and the music_loop string array, so when a
        // toast is shown it must be 0, 1 or 2.
        if (showToast != 0) {
            int text[] = new int[]{6, 7, 8};
            String textString = getResources().getStringArray(R.array.music_loop)[loopMode];
            MToast.makeText(this, text[loopMode], textString, Toast.LENGTH_SHORT).show();
        }
    }

    private void dealMessage(Message msg) {
        switch (msg.what) {
            // Raises the music stream one step per second, stopping once it reaches 15, or the
            // stream's maximum where that is lower. For example, a current volume of 3 takes 12
            // messages to reach 15.
            case MESSAGE_UPDATE_VOL:
                AudioManager myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int current = myAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (current < Math.min(15, myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))) {
                    current = current + 1;
                    myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            current, 0);
                    musicMainHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_VOL,
                            1000);
                } else {
                    // Clears any queued step once the target is reached.
                    musicMainHandler.removeMessages(MESSAGE_UPDATE_VOL);
                }
                break;
            case MESSAGE_UPDATE_SONG_NUM:
                musicNumber.setText((String) msg.obj);
                break;
            case MESSAGE_UPDATE_PROGRESS_WHAT: {
                int nowTime = (Integer) msg.obj;
                // A progress of 65535 is skipped, as is any progress before totalTime is known.
                // Otherwise the label shows the time left: with totalTime 240000 and nowTime
                // 60000, toTime gets 180000, and the result is shown after a minus sign.
                if (nowTime != 65535) {
                    if (totalTime != 0) {
                        String time = MusicTools.toTime(totalTime
                                - nowTime);
                        songTime.setText("-" + time);
                        mSeekBar.setProgress(nowTime);
                    }
                }
            }
            break;
            //接收到更新界面的信息.
            case MESSAGE_MUSIC_INFO_WHAT: {
                // Sets up the new song in order: icons, then the lazily built animations (needed
                // before center2left starts), pending text, duration and seek range, the cover
                // flip, and finally the pause icon.
                final ServiceBean mediaBean = (ServiceBean) msg.obj;
                if (mediaBean != null) {
                    updatePlayType(mediaBean.getPlayType());
                    initAnimation();
                    // An empty number keeps the previous label.
                    if (!"".equals(mediaBean.getMusicNumber())) {
                        musicNumber.setText(mediaBean.getMusicNumber());
                    }
                    // A leading space is added to each label; the text reaches the views only when
                    // center2left ends.
                    this.pendingSongName = " " + mediaBean.getMusicTitle();
                    this.pendingAlbum = " " + mediaBean.getMusicAlbum();
                    this.pendingArtist = " " + mediaBean.getMusicArtist();
                    mSongName.startAnimation(center2left);
                    mAlbumName.startAnimation(center2left);
                    mArtistName.startAnimation(center2left);

                    totalTime = mediaBean.getMusicDuration();
                    songTime.setText("-00:00");
                    // The seek range and totalTime come from the same duration, so progress values
                    // map straight onto the bar.
                    mSeekBar.setMax((int) mediaBean.getMusicDuration());
                    startRotation(mediaBean.getWrapperUri());
                    CarBluetoothConnUtils.setControlMusic(this, 0);
                    mplayToPause.setImageResource(R.drawable.music_pause_icon);
                }
            }
            break;

            case MESSAGE_NO_PLAY_MUSIC_WHAT:
                // No song to play: a long toast is shown, then this screen closes.
                MToast.makeText(this, 1,
                        getString(R.string.music_no_song_message),
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case MESSAGE_NEXT_MUSIC_WHAT:
                // Same actions as the music_next and music_up buttons in onClick.
                sendBroadcast("com.belvefen.beta.activity.to.service.NEXT");
                break;
            case MESSAGE_UP_MUSIC_WHAT:
                sendBroadcast("com.belvefen.beta.activity.to.service.UP");
                break;

            case MESSAGE_DELAY_BEGIN:
                Intent startMusicService = new Intent();
                startMusicService
                        .setAction("com.belvefen.beta.music.START_MUSIC_SERVICE");
                startMusicService.setPackage(getPackageName());
                startService(startMusicService);
                break;
        }
    }

    /**
     * Builds the two title animations once, sized from the labels' parent width less its
     * horizontal padding. For example, a width of 600 with padding of 20 on each side gives 560:
     * center2left moves the text from 0 to -560, and right2left from 560 back to 0. Because they
     * are cached, a later change of width doesn't alter these distances.
     */
    private void initAnimation() {
        final View targetParent = (View) mSongName.getParent();

        if (this.right2left == null) {
            this.right2left = new TranslateAnimation(targetParent.getWidth()
                    - targetParent.getPaddingLeft()
                    - targetParent.getPaddingRight(),
                    0,
                    0, 0);
            this.right2left.setDuration(500);
            this.right2left.setStartOffset(500);
            this.right2left.setRepeatMode(TranslateAnimation.RESTART);
            this.right2left.setRepeatCount(0);
            this.right2left.setInterpolator(AnimationUtils.loadInterpolator(
                    this, android.R.anim.decelerate_interpolator));
            this.right2left.setAnimationListener(rollListener);
        }
        if (center2left == null) {
            center2left = new TranslateAnimation(0,
                    -(targetParent.getWidth()
                            - targetParent.getPaddingLeft() - targetParent
                            .getPaddingRight()), 0, 0);
            center2left.setDuration(500);
            center2left.setRepeatMode(TranslateAnimation.RESTART);
            center2left.setRepeatCount(0);
            center2left
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.anim.decelerate_interpolator));
            center2left.setAnimationListener(animListener);
        }
    }

    /**
     * Highlights the current play list type: the matching one of song, artist, album or recent
     * gets its "on" icon and the rest keep their plain ones. The four icons go on the three title
     * labels and the song number label.
     */
    private void updatePlayType(int playType) {
        Drawable song = null;
        Drawable artist = null;
        Drawable album = null;
        Drawable recent = null;
        if (playType == MusicService.PLAY_TYPE_ALL) {
            song = getResources().getDrawable(R.drawable.icon_song_on);
            artist = getResources().getDrawable(R.drawable.icon_artist);
            album = getResources().getDrawable(R.drawable.icon_album);
            recent = getResources().getDrawable(R.drawable.i_file);
        } else if (playType == MusicService.PLAY_TYPE_ARTIST) {
            song = getResources().getDrawable(R.drawable.icon_song);
            artist = getResources().getDrawable(R.drawable.icon_artist_on);
            album = getResources().getDrawable(R.drawable.icon_album);
            recent = getResources().getDrawable(R.drawable.i_file);
        } else if (playType == MusicService.PLAY_TYPE_ALBUM) {
            song = getResources().getDrawable(R.drawable.icon_song);
            artist = getResources().getDrawable(R.drawable.icon_artist);
            album = getResources().getDrawable(R.drawable.icon_album_on);
            recent = getResources().getDrawable(R.drawable.i_file);
        } else if (playType == MusicService.PLAY_TYPE_RECENT) {
            song = getResources().getDrawable(R.drawable.icon_song);
            artist = getResources().getDrawable(R.drawable.icon_artist);
            album = getResources().getDrawable(R.drawable.icon_album);
            recent = getResources().getDrawable(R.drawable.icon_fav_on);
        }
        song.setBounds(0, 0, song.getMinimumWidth(), song.getMinimumHeight());
        artist.setBounds(0, 0, artist.getMinimumWidth(), artist.getMinimumHeight());
        album.setBounds(0, 0, album.getMinimumWidth(), album.getMinimumHeight());
        recent.setBounds(0, 0, recent.getMinimumWidth(), recent.getMinimumHeight());
        mSongName.setCompoundDrawables(song, null, null, null);
        mArtistName.setCompoundDrawables(artist, null, null, null);
        mAlbumName.setCompoundDrawables(album, null, null, null);
        musicNumber.setCompoundDrawables(recent, null, null, null);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.body:
                this.setToMute();
                break;
            // Both random buttons toggle: shuffle goes back to repeat all, and any other mode goes
            // to shuffle.
            case R.id.startTime1:
                // random change to other.
            case R.id.startTime3:
                if (MusicSharePre.getLoopMode() == MusicTools.SHUFFLE) {
                    updateRepeatUI(MusicTools.REPEAT_ALL, 1);
                } else {
                    updateRepeatUI(MusicTools.SHUFFLE, 1);
                }
                break;
            // Both repeat buttons toggle: repeat one goes to repeat all, and any other mode,
            // shuffle included, goes to repeat one.
            case R.id.startTime2:
                // repeat change to other.
            case R.id.startTime4:
                if (MusicSharePre.getLoopMode() == MusicTools.REPEAT_ONE) {
                    updateRepeatUI(MusicTools.REPEAT_ALL, 1);
                } else {
                    updateRepeatUI(MusicTools.REPEAT_ONE, 1);
                }
                break;
            case R.id.browser:
                // Opens the song list with a slide-up transition; this screen is not finished, so
                // it stays underneath.
                Intent listActivity = new Intent(this, MusicListActivity.class);
                startActivity(listActivity);
                overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
                break;
            case R.id.music_up:
                sendBroadcast("com.belvefen.beta.activity.to.service.UP");
                break;
            case R.id.playToPause:
                // One action toggles playback; the icon is changed when the service answers with
                // START or PAUSE, not here.
                sendBroadcast(new Intent("com.belvefen.beta.activity.to.service.START_AND_PAUSE"));
                break;
            case R.id.music_next:
                sendBroadcast("com.belvefen.beta.activity.to.service.NEXT");
                break;
        }
    }

    /**
     * Called instead of recreating the activity when it handles the change itself, so views,
     * cached animations and handler state survive and only the layout is redone.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        initLayout();
    }

    /**
     * Clearing both cover containers detaches the album cover from whichever held it, so it can be
     * added to the one for the current orientation. Landscape shows the right gallery with a
     * horizontal body and a cover sized by getScreenHeight(5.5f); portrait shows the top gallery
     * and the divider line, with getScreenHeight(4.5f).
     */
    public void initLayout() {

        root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
        layoutTopCover.removeAllViews();
        layoutRightCover.removeAllViews();

        if (BelvefenApp.isLandscape(this)) {
            layoutGalleryTop.setVisibility(View.GONE);
            layoutGalleryRight.setVisibility(View.VISIBLE);
            portLine.setVisibility(View.GONE);
            body.setOrientation(LinearLayout.HORIZONTAL);

            int width = BelvefenApp.getScreenHeight(5.5f);

            albumCover.setLayoutParams(new LinearLayout.LayoutParams(
                    width, width));
            layoutRightCover.addView(albumCover);
            // Text sizes depend on orientation and screen size; setTextSize with a bare number
            // takes them in sp.
            if (BelvefenApp.isLargeScreen()) {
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

            int width = BelvefenApp.getScreenHeight(4.5f);
            albumCover.setLayoutParams(new LinearLayout.LayoutParams(
                    width, width));
            layoutTopCover.addView(albumCover);

            if (BelvefenApp.isLargeScreen()) {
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

    /**
     * Overload for actions that need no extras.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 200 from an activity started for a result also closes this screen.
        if (resultCode == 200) {
            finish();
        }
    }

    /**
     * Sends the new position to the service when the user moves the slider.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only drags by the user are sent, so setProgress calls made from progress messages are
        // not echoed back to the service.
        if (fromUser) {
            Intent progressIntent = new Intent();
            progressIntent
                    .setAction("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS");
            progressIntent
                    .putExtra("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS",
                            progress);
            sendBroadcast(progressIntent);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Sends the final position once more when the finger lifts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intent progressIntent = new Intent();
        progressIntent
                .setAction("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS");
        progressIntent
                .putExtra("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS",
                        seekBar.getProgress());
        sendBroadcast(progressIntent);
    }

    public static final String MUTE_DIALOG_STATE = "mute_dialog_state";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(musicReceiver);
        // Drops queued volume steps and the delayed service start, so they can't run after the
        // activity is gone.
        musicMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * First half of the cover flip, 0 to 180 degrees with acceleration. The URL rides on the
     * animation so animationListener can load it at the halfway point. The animation is built
     * once, with the pivot at the cover's centre as measured at the first song.
     */
    private void startRotation(String url) {
        if (this.startRotation == null) {
            float centerX = albumCover.getWidth() / 2.0f;
            float centerY = albumCover.getHeight() / 2.0f;
            float depthZ = 310.0f;
            this.startRotation = new Rotate360Anim(0f, 180f, centerX, centerY,
                    depthZ, true);
            this.startRotation.setDuration(500);
            this.startRotation.setFillAfter(true);
            this.startRotation.setInterpolator(new AccelerateInterpolator());
            this.startRotation.setAnimationListener(animationListener);
        }
        // With no URL, the default cover image is set before the flip; with a URL, the current
        // image is kept here and loading starts at the halfway point.
        if (url == null) {
            albumCover.setImageResource(R.drawable.cover_music);
        }
        this.startRotation.setImageUrl(url);
        albumCover.startAnimation(this.startRotation);
    }

    /**
     * Scrolls a label from an offset of ten pixels per character beyond 15 back to 0, restarting
     * every six seconds without end. For example, a 25-character string starts 100 pixels to the
     * left; text shorter than 15 characters gives a positive start, so it slides in from the
     * right.
     */
    private void initSongNameAnim(TextView name, String textString) {

        int textLen = textString.length() - 15;
        TranslateAnimation textAnim = new TranslateAnimation(-textLen * 10, 0,
                0, 0);
        textAnim.setDuration(6000);
        textAnim.setRepeatMode(TranslateAnimation.RESTART);
        textAnim.setRepeatCount(Animation.INFINITE);
        textAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
                android.R.anim.accelerate_interpolator));

        name.startAnimation(textAnim);
    }
}
