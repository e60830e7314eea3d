/*
 * Plays music in the background through one MediaPlayer, stepping through a play list of media IDs
 * that GetMedia or AllRecordIDsLoaderTask load in the background and hand back as handler
 * messages. Commands arrive as broadcasts from the activity, the list screens, the car link and
 * telephony. The receiver changes the play type, position or loop mode and queues a song through
 * play1Music; after 500 ms the handler asks GetMedia for that song's bean (message 305), and
 * playMusicByID then prepares and starts it. State goes out as broadcasts and through
 * CarBluetoothConnUtils. Play type, position, song ID, loop mode and progress are read from
 * MusicSharePre in onCreate and written back as songs load and in onDestroy.
 */
package com.belvefen.beta.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.db.GetMedia;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.music.bean.ServiceBean;
import com.belvefen.beta.music.tools.AllRecordIDsLoaderTask;
import com.belvefen.beta.music.tools.MusicTools;

import java.io.IOException;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

	public final static String TAG = "MusicService";
	private MediaPlayer mediaPlayer;

	public static final int NOTIFICATION_FLAG_ID = 3;

	/**
	 * Each play type picks the source initMusicData loads the ID list from; playType holds one and
	 * is stored in MusicSharePre so a restart reloads the same kind of list.
	 */
	public static final int PLAY_TYPE_ALL = 0;
	public static final int PLAY_TYPE_ARTIST = 1;
	public static final int PLAY_TYPE_ALBUM = 2;
	public static final int PLAY_TYPE_RECENT = 3;

	/**
	 * Set only by the handler's 305 case, so it stays null until the first song has loaded; status
	 * and head-unit messages are skipped while it is null.
	 */
	private ServiceBean currentMediaBean = null;
	private int playType;
	/**
	 * Null until the first 304 message arrives; the receiver drops every broadcast until then.
	 */
	private long[] playListID;
	/**
	 * Created without a Looper argument from onCreate, so its messages run on the thread that ran
	 * onCreate, the same one that prepares and starts the player.
	 */
	private Handler musicServiceHandler = null;
	/**
	 * Compared with MusicTools.REPEAT_ONE, REPEAT_ALL and SHUFFLE; any other value makes
	 * musicCompletion do nothing.
	 */
	private int loopMode = 0;
	/**
	 * Zero-based index into playListID; users and the car see it plus one, so index 2 of 10 songs
	 * shows as "3/10".
	 */
	private int currentPosition = 0;
	/** True while a call has paused the music: the call's end plays it again. */
	private boolean pausedByCall = false;
	public static final int VOICE_SELECTED_SONG = 4;
	/**
	 * Handler message codes, kept apart from 0 (progress tick), 304 (list loaded) and 305 (song
	 * loaded).
	 */
	private static final int PLAY_1_MUSIC = 5;
	private static final int LOOP_MODE_DELAY = 6;
	private AudioManager audioManager;

	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.v(TAG, "current action is:" + action);

			// Commands sent during startup, before the first list loads, are dropped here, not
			// queued.
			if (playListID != null) {
				if (!action.equals("com.belvefen.beta.activity.to.service.to.LIST")) {
					if (action.equals("com.belvefen.beta.activity.to.service.NEXT")
							|| action.equals("com.belvefen.beta.activity.to.service.UP")) {
						musicCompletion(action);
					} else if (action.equals("com.belvefen.beta.list.to.service.SELECTED_ID")) {
						long musicID = intent.getLongExtra("com.belvefen.beta.list.to.service.SELECTED_ID", -1);
						// Leaving another play type reloads every song's ID, and the 304 reply
						// finds musicID's position; within the all-songs list the current array is
						// searched directly.
						if (playType != PLAY_TYPE_ALL) {
							playType = PLAY_TYPE_ALL;
							GetMedia.getAllMusicID(musicServiceHandler, MusicService.this, musicID);
						} else {
							currentPosition = confirmCurrentPos(musicID);
						}
						play1Music(musicID);
					} else if (action.equals("com.belvefen.beta.list.to.service.SELECTED_ARTIST")) {
						// Stored so initMusicData can rebuild the same artist or album list after
						// a restart.
						String artistOrAlbum = intent.getStringExtra("artist_or_album");
						MusicSharePre.saveArtistOrAlbum(artistOrAlbum);
						long musicID = intent.getLongExtra("com.belvefen.beta.list.to.service.SELECTED_ID", -1);
						play1Music(musicID);
						// Unlike the all-songs case, the list is always reloaded, because a
						// different artist may have been chosen while the type stays the same.
						if (playType != PLAY_TYPE_ARTIST) {
							playType = PLAY_TYPE_ARTIST;
						}
						GetMedia.getMediasByArtist(musicServiceHandler, MusicService.this, artistOrAlbum, musicID);
					} else if (action.equals("com.belvefen.beta.list.to.service.SELECTED_ALBUM")) {
						String artistOrAlbum = intent.getStringExtra("artist_or_album");
						MusicSharePre.saveArtistOrAlbum(artistOrAlbum);
						long musicID = intent.getLongExtra("com.belvefen.beta.list.to.service.SELECTED_ID", -1);
						play1Music(musicID);
						if (playType != PLAY_TYPE_ALBUM) {
							playType = PLAY_TYPE_ALBUM;
						}
						GetMedia.getMediasByAlbum(musicServiceHandler, MusicService.this, artistOrAlbum, musicID);
					} else if (action.equals("com.belvefen.beta.list.to.service.SELECTED_RECENT")) {
						long musicID = intent.getLongExtra("com.belvefen.beta.list.to.service.SELECTED_ID", -1);
						if (playType != PLAY_TYPE_RECENT) {
							playType = PLAY_TYPE_RECENT;
							// The cast to int matches the 304 handler, which compares the list
							// against msg.arg1.
							new AllRecordIDsLoaderTask(musicServiceHandler, (int) musicID).execute(MusicService.this);
						} else {
							currentPosition = confirmCurrentPos(musicID);
						}
						play1Music(musicID);
					} else if (action.equals("com.belvefen.beta.activity.to.service.START_AND_PAUSE")) {
						// Toggles the player and tells the UI which way it went, so the UI state
						// follows the player and not the button.
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();

							Intent intentPAUSE = new Intent("com.belvefen.beta.service.to.activity.PAUSE");
							sendBroadcast(intentPAUSE);
						} else {
							mediaPlayer.start();

							Intent intentSTART = new Intent("com.belvefen.beta.service.to.activity.START");
							sendBroadcast(intentSTART);
						}
					} else if (action.equals("com.belvefen.beta.activity.to.service.START")) {
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.start();

							Intent intentSTART = new Intent("com.belvefen.beta.service.to.activity.START");
							sendBroadcast(intentSTART);
						}
					} else if (action.equals("com.belvefen.beta.activity.to.service.PAUSE")) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();

							Intent intentPAUSE = new Intent("com.belvefen.beta.service.to.activity.PAUSE");
							sendBroadcast(intentPAUSE);
						}
					} else if (action.equals("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS")) {
						// The extra is in milliseconds, the unit MediaPlayer.seekTo takes; -1
						// means the extra was missing, and seeking is skipped while paused.
						int progress = intent.getIntExtra("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS", -1);
						if (mediaPlayer.isPlaying() && progress != -1) {
							mediaPlayer.seekTo(progress);
						}
					} else if (action.equals("com.belvefen.beta.activity.to.service.CHANGE_LOOP_MODE")) {
						// The activity has already stored the new mode, so it is read back here
						// and pushed to the car: shuffle sends setUsbShuffle with the fixed value
						// 3, and any other mode is passed as the repeat value.
						loopMode = MusicSharePre.getLoopMode();
                        if (loopMode == MusicTools.SHUFFLE) {
                            CarBluetoothConnUtils.setUsbShuffle(MusicService.this, 3);
                        } else {
                            CarBluetoothConnUtils.setUsbRepeat(MusicService.this, loopMode);
                        }
					} else if (action.equals("com.belvefen.beta.car.to.service.CHANGE_LOOP_MODE")) {
						// A change made in the car is stored and the activity is told to refresh;
						// it is not sent back to the car.
						int loop_mode = intent.getIntExtra("com.belvefen.beta.car.to.service.CHANGE_LOOP_MODE", -1);
						if (loop_mode != -1) {
							MusicSharePre.saveLoopMode(loop_mode);
							loopMode = loop_mode;
							Intent loopModeIntent = new Intent("com.belvefen.beta.music.to.activity.CHANGE_LOOP_MODE");
							sendBroadcast(loopModeIntent);
						}
					} else if (action.equals("com.belvefen.beta.list.to.service.VOICE_SONG")) {

					} else if (action.equals("com.belvefen.beta.activity.to.service.MUSIC_DATA_TO_HEADUNIT")) {
						// The track number sent to the head unit is the one-based position.
						if (currentMediaBean != null) {
							CarBluetoothConnUtils.sendMusicMsg(MusicService.this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(),
									currentMediaBean.getMusicArtist(), currentPosition + 1);
						}
					}else if(action.equals("android.intent.action.PHONE_STATE")){
						
					   TelephonyManager phoneStateMger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						Log.v(TAG, "phone state :" + phoneStateMger.getCallState());
						// Ringing or off-hook pauses only music that is playing and sets
						// pausedByCall; idle resumes only when that flag is set, so a song the
						// user paused before the call stays paused, and the flag is cleared either
						// way.
						switch (phoneStateMger.getCallState()) {
						case TelephonyManager.CALL_STATE_IDLE://挂机
							if(pausedByCall && !mediaPlayer.isPlaying()){
								Log.v(TAG,"music to start now");
							    mediaPlayer.start();
    							sendBroadcast(new Intent("com.belvefen.beta.service.to.activity.START"));
							}
							pausedByCall = false;
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK://摘机
						case TelephonyManager.CALL_STATE_RINGING://响铃
							if(mediaPlayer.isPlaying()){
								Log.v(TAG,"music to pause");
								mediaPlayer.pause();
								pausedByCall = true;
							}
							break;
						default:
							break;
						}
										
					}else if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
						TelephonyManager phoneStateMger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						// With no SIM card an outgoing call does not pause playback.
						if(phoneStateMger.getSimState() == TelephonyManager.SIM_STATE_ABSENT){
							Log.v(TAG,"phone have no sim card");
						}else if(mediaPlayer.isPlaying()){
							Log.v(TAG,"music to pause");
							mediaPlayer.pause();
							pausedByCall = true;
							sendBroadcast(new Intent("com.belvefen.beta.service.to.activity.PAUSE"));
						}
					}else if(action.equals("com.belvefen.beta.activity.to.service.RESEND_ID3_TO_HEADUNIT")){
						Log.v(TAG,"music sevice resend id3 to head unit");
						
						if (currentMediaBean != null) {
							CarBluetoothConnUtils.sendMusicMsg(MusicService.this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(),
									currentMediaBean.getMusicArtist(), currentPosition + 1);
						}
					}
				}
			}
		}
	};
	/**
	 * Losing focus or being asked to duck lowers the volume to 20% instead of pausing, and gaining
	 * focus restores full volume; both act only while playing, and other focus changes leave the
	 * volume as it is.
	 */
	private AudioManager.OnAudioFocusChangeListener audioListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(1.0f, 1.0f);
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.setVolume(0.2f, 0.2f);
				}
				break;
			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "into " + TAG + " onBind method");
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "into " + TAG + " onCreate method");
		super.onCreate();
		System.out.println("MusicService thread id= " + Thread.currentThread().getId());
		// The service is its own completion listener, so the end of each song goes through
		// onCompletion and the loop mode.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);

		initHandler();

		// 获取循环模式
		loopMode = MusicSharePre.getLoopMode();
		playType = MusicSharePre.getPlayType();
		currentPosition = MusicSharePre.getPlayingPosition();
		long musicID = MusicSharePre.getPlayingMusicID();
		// -1 means no song was saved; otherwise its bean is loaded (message 305) and starts
		// playing while the list loads.
		if (musicID != -1) {
			GetMedia.getMusicByID(musicServiceHandler, this, musicID);
		}

		// The list is loaded even when no song was saved; the 304 case then plays the list's first
		// song.
		initMusicData(musicID);

		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction("com.belvefen.beta.music.to.activity.ALL_MEDIA");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.NEXT");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.UP");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.START_AND_PAUSE");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.START");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.PAUSE");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.UPDATE_PROGRESS");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.CHANGE_LOOP_MODE");
		serviceFilter.addAction("com.belvefen.beta.car.to.service.CHANGE_LOOP_MODE");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.MUSIC_DATA_TO_HEADUNIT");
		serviceFilter.addAction("com.belvefen.beta.list.to.service.SELECTED_ID");
		serviceFilter.addAction("com.belvefen.beta.list.to.service.SELECTED_ARTIST");
		serviceFilter.addAction("com.belvefen.beta.list.to.service.SELECTED_ALBUM");
		serviceFilter.addAction("com.belvefen.beta.list.to.service.SELECTED_RECENT");
		serviceFilter.addAction("com.belvefen.beta.list.to.service.VOICE_SONG");
		serviceFilter.addAction("com.belvefen.beta.activity.to.service.RESEND_ID3_TO_HEADUNIT");
		serviceFilter.addAction("android.intent.action.PHONE_STATE");
		serviceFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		// The highest priority makes this receiver one of the first to get ordered broadcasts.
		serviceFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(serviceReceiver, serviceFilter);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        
        // The loop mode is sent to the car one second after startup through LOOP_MODE_DELAY.
        musicServiceHandler.sendEmptyMessageDelayed(LOOP_MODE_DELAY, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "into " + TAG + " onStart method");
		super.onStart(intent, startId);
		// currentPosition comes from MusicSharePre here; sendCurrentMusicToUI also starts the
		// player when a song is loaded.
		if (currentPosition != -1) {
			sendCurrentMusicToUI();
		}
		// Not recreated by the system if killed; a new start command is needed.
		return START_NOT_STICKY;
	}

	/**
	 * Each branch passes the handler so the result comes back as a message; the 304 case reads the
	 * ID array from obj and the requested ID from arg1.
	 */
	private void initMusicData(long musicID) {
		if (playType == PLAY_TYPE_ALL) {
			GetMedia.getAllMusicID(musicServiceHandler, this, musicID);
		} else if (playType == PLAY_TYPE_ALBUM) {
			GetMedia.getMediasByAlbum(musicServiceHandler, this, MusicSharePre.getArtistOrAlbum(), musicID);
		} else if (playType == PLAY_TYPE_ARTIST) {
			GetMedia.getMediasByArtist(musicServiceHandler, this, MusicSharePre.getArtistOrAlbum(), musicID);
		} else if (playType == PLAY_TYPE_RECENT) {
			new AllRecordIDsLoaderTask(musicServiceHandler, (int) musicID).execute(this);
		}
	}

	/**
	 * Also resumes the player, then broadcasts the bean with its play type and a number such as
	 * "3/10", and sends the same details to the car.
	 */
	private void sendCurrentMusicToUI() {
		if (currentMediaBean != null) {
			if( mediaPlayer != null){
				mediaPlayer.start();
			}
			Intent intent = new Intent();
			intent.setAction("com.belvefen.beta.music.to.activity.INFO");
			currentMediaBean.setPlayType(playType);
			if (playListID != null) {
				currentMediaBean.setMusicNumber((currentPosition + 1) + "/" + playListID.length);
			}
			intent.putExtra("service_media_info", currentMediaBean);
			sendBroadcast(intent);

			CarBluetoothConnUtils.sendMusicMsg(this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(),
					currentMediaBean.getMusicArtist(), currentPosition + 1);
		}
	}

	private void sendProgressToUI() {
		// Removing pending ticks first keeps only one tick chain running, however often a song
		// starts.
		musicServiceHandler.removeMessages(0);
		musicServiceHandler.sendEmptyMessageDelayed(0, 1 * 1000);
	}

	private void initHandler() {
		final Intent intent = new Intent();
		intent.setAction("com.belvefen.beta.music.to.activity.CURRENT_PROGRESS");
		try {
			if (musicServiceHandler == null) {
				musicServiceHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);

						switch (msg.what) {
						// Ticks every 900 ms while the service runs; the UI gets milliseconds and
						// the car whole seconds, so 65432 ms is sent as 65.
						case 0:
							int time = mediaPlayer.getCurrentPosition();
							intent.putExtra("com.belvefen.beta.music.to.activity.CURRENT_PROGRESS", time);
							sendBroadcast(intent);
							musicServiceHandler.removeMessages(0);
							musicServiceHandler.sendEmptyMessageDelayed(0, 900);
                            CarBluetoothConnUtils.setSendPlayTime(MusicService.this, time / 1000);
							break;

						case 304:// play list IDs loaded
							playListID = (long[]) msg.obj;
							// confirmCurrentPos returns 0 when arg1 is not in the list, which the
							// check below relies on.
							currentPosition = confirmCurrentPos(msg.arg1);

							// With nothing to play in the all-songs list the service stops; for
							// any other type it falls back to all songs with the saved ID, which
							// brings another 304 message.
							if (playListID == null || playListID.length == 0) {
								if (playType == PLAY_TYPE_ALL) {
									sendBroadcast(new Intent("com.belvefen.beta.music.to.activity.NO_PLAY_MUSIC"));
									MusicService.this.stopSelf();
									return;
								} else {
									long musicID = MusicSharePre.getPlayingMusicID();
									playType = PLAY_TYPE_ALL;
									MusicSharePre.savePlayType(playType);
									initMusicData(musicID);
									return;
								}

							} else {
								updateSongNumber(currentPosition, playListID.length);
							}

							// The id asked for is in the list: it is already being played. Otherwise
							// (none saved, or no longer there) the list's first song plays.
							if (!mediaPlayer.isPlaying() && playListID[currentPosition] != msg.arg1) {
								// play1Music shows the number before currentPosition is reset to
								// 0, so that broadcast carries the old position.
								play1Music(playListID[0]);
								currentPosition = 0;
							}

							break;
						case 305:// single music loaded by ID
							// The ID, artist and album are saved as soon as the song loads, so a
							// restart resumes this song even if onDestroy never runs.
							currentMediaBean = (ServiceBean) msg.obj;
							if (currentMediaBean != null) {
								MusicSharePre.savePlayingMusicID(currentMediaBean.getMusicID());
								MusicSharePre.savePlayingMusicArtist(currentMediaBean.getMusicArtist());
								MusicSharePre.savePlayingMusicAlbum(currentMediaBean.getMusicAlbum());
								playMusicByID();
							}

							break;
						case PLAY_1_MUSIC:
							// Runs 500 ms after the last play1Music call and loads the bean, which
							// returns as message 305.
							long id = (Long) msg.obj;
							GetMedia.getMusicByID(musicServiceHandler, MusicService.this, id);
							break;
						case LOOP_MODE_DELAY:
							if (loopMode == MusicTools.SHUFFLE) {
								CarBluetoothConnUtils.setUsbShuffle(MusicService.this, 3);
							} else {
								CarBluetoothConnUtils.setUsbRepeat(MusicService.this, loopMode);
							}
							break;
						default:
							break;
						}

					}
				};
			}
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}

	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field.
	 */
	private void updateSongNumber(int currentPosition, int length) {
		Intent intent = new Intent("com.belvefen.beta.music.to.activity.UPDATE_SONG_NUMBER");
		intent.putExtra("song_number", (currentPosition + 1) + "/" + length);
		sendBroadcast(intent);
		if (currentMediaBean != null) {

			CarBluetoothConnUtils.sendMusicMsg(this, currentMediaBean.getMusicTitle(), currentMediaBean.getMusicAlbum(),
					currentMediaBean.getMusicArtist(), currentPosition + 1);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.v(TAG, "onCompletion " + mp);
		// Calling start on a player that finished plays the same song again from the start, with
		// no reload.
		if (MusicTools.REPEAT_ONE == loopMode) {
			mediaPlayer.start();

			Intent intentSTART = new Intent("com.belvefen.beta.service.to.activity.START");
			sendBroadcast(intentSTART);
		} else {
			musicCompletion("com.belvefen.beta.activity.to.service.NEXT");
		}
	}

	/**
	 * The 500 ms delayed message replaces any pending one, so NEXT pressed three times within half
	 * a second loads only the third song; -1, the missing-extra value, is ignored.
	 */
	private void play1Music(long id) {

		if (id != -1) {
			if (playListID != null) {
				Intent intent = new Intent("com.belvefen.beta.music.to.activity.UPDATE_SONG_NUMBER");
				intent.putExtra("song_number", (currentPosition + 1) + "/" + playListID.length);
				MusicService.this.sendBroadcast(intent);
			}
			musicServiceHandler.removeMessages(PLAY_1_MUSIC);
			musicServiceHandler.sendMessageDelayed(musicServiceHandler.obtainMessage(PLAY_1_MUSIC, id), 500);
		}
	}

	/**
	 * setDataSource and prepare run synchronously on the handler's thread; on IOException the
	 * player is left reset, and only the log shows it.
	 */
	public void playMusicByID() {

		if (mediaPlayer != null) {
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(currentMediaBean.getMusicPath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				// A saved progress is applied once and then set to -1, so later songs start at the
				// beginning.
				int progress = MusicSharePre.getMusicProgress();
				if (progress != -1) {
					mediaPlayer.seekTo(progress);
					MusicSharePre.saveMusicProgress(-1);
				}
				sendProgressToUI();
				sendCurrentMusicToUI();
			} catch (IOException e) {
				Log.v(TAG, e.toString());
			}

		}

	}

	public void musicCompletion(String type) {
		// An empty list is being replaced by all songs (message 304): there is no song to move to.
		if (playListID.length == 0) {
			return;
		}
		// REPEAT_ONE moves like REPEAT_ALL here, since only onCompletion repeats the song; shuffle
		// ignores the direction.
		switch (loopMode) {
		case MusicTools.REPEAT_ONE:// 单曲循环
		case MusicTools.REPEAT_ALL:// 全部循环
			if (type.equals("com.belvefen.beta.activity.to.service.NEXT")) {
				nextMusic();
			} else if (type.equals("com.belvefen.beta.activity.to.service.UP")) {
				upMusic();
			}
			break;
		case MusicTools.SHUFFLE:// 随机播放
			randomMusic();
			break;
		default:
			Log.v(TAG, "paly finish ,no match loopMoede");
			break;
		}

	}

	public void nextMusic() {
		// Wraps around: with 5 songs, position 4 goes to 0.
		if (currentPosition == playListID.length - 1) {
			currentPosition = 0;
		} else {
			currentPosition++;
		}

		play1Music(playListID[currentPosition]);
	}

	public void upMusic() {

		// Wraps backwards: from position 0 it goes to the last song.
		if (currentPosition == 0) {
			currentPosition = playListID.length - 1;
		} else {
			currentPosition--;
		}

		play1Music(playListID[currentPosition]);

	}

	public void randomMusic() {
		currentPosition = MusicTools.getRandomPosition(playListID.length);
		play1Music(playListID[currentPosition]);
	}

	/**
	 * Linear search giving the first matching index; a null list, an ID of -1 and an ID not in the
	 * list all give 0, which cannot be told apart from the first song.
	 */
	private int confirmCurrentPos(long id) {
		if (playListID != null && id != -1) {
			for (int i = 0; i < playListID.length; i++) {
				if (id == playListID[i]) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "into " + TAG + " onDestroy method");
		super.onDestroy();
		// State is saved only when a song has loaded; progress is in milliseconds and is applied
		// by the next playMusicByID.
		if (mediaPlayer != null && currentMediaBean != null) {
			MusicSharePre.saveMusicProgress(mediaPlayer.getCurrentPosition());
			MusicSharePre.savePlayingPosition(currentPosition);
			MusicSharePre.savePlayType(playType);
			mediaPlayer.release();
			mediaPlayer = null;
			musicServiceHandler.removeMessages(0);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The service gives up audio focus and stops receiving broadcasts before it sends the kill
		// broadcast.
		audioManager.abandonAudioFocus(audioListener);
		stopForeground(true);
		unregisterReceiver(serviceReceiver);
		Intent kill = new Intent("com.belvefen.beta.KILL_QUANEVIO_PROCESS");
		sendBroadcast(kill);
		this.stopSelf();
	}

}
