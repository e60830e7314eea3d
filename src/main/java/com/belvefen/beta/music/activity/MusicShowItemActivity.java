/*
 * Lists the songs of one artist or album named by intent extras, loads them through DBOperation
 * and picks an adapter class for the tab. The static handler drives the screen. A delayed message
 * attaches the adapter with a slide-in animation. Scroll callbacks hide the bottom bar and show it
 * again two seconds after scrolling stops. Car control codes 4 to 7 move the current song, start
 * playback or close the screen. Tapping a song broadcasts its music ID, records it as recent and
 * finishes with result 201; the enter code takes that path, or starts the service directly when it
 * is not running.
 */
package com.belvefen.beta.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.adapter.ShowMusicListAdapter;
import com.belvefen.beta.music.adapter.ShowMusicListAdapter1;
import com.belvefen.beta.music.adapter.ShowMusicListAdapter2;
import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.tools.AlbumCoverLoaderTask;

import java.util.ArrayList;

public class MusicShowItemActivity extends BelvefenActivity implements
		AbsListView.OnScrollListener {
	private static final String TAG = "[MusicShowItemActivity]";
	private ListView mediaList;
	private MyTextView title, albumName, artistName;
	private ArrayList<AlbumBean> mediaBeans;
	private ImageView back, albumIcon;
	private ShowMusicListAdapter adapter;
	private String currentTabTag, artistOrAlbum;
	/**
	 * Static and set to null in onDestroy; the scroll callbacks check it for null before posting.
	 */
	public static Handler handler;
	/**
	 * Screen messages 10 and 11 share this handler with the control codes 4 to 7, so any new
	 * message code must avoid all these values.
	 */
	private static final int MESSAGE_SHOW_BOTTOM_BAR = 11;
	private static final int MESSAGE_SHOW_DETAIL = 10;
	private RelativeLayout bottom;
	/**
	 * Passed to sendFileName: 2 for artists, 3 for albums, and 0 if the tag matches neither.
	 */
	private int tabIndex = 0;

	/***
	 * 音乐音频互联码
	 */
	private static final int MUSIC_CON_QUIT = 0x00;
	private static final int MUSIC_CON_NEXT_SONG = 0x04;
	private static final int MUSIC_CON_PREV_SONG = 0x05;
	private static final int MUSIC_CON_ENTER = 0x06;
	private static final int MUSIC_CON_BACK = 0x07;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_show_item);
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.quanevio);
		lay.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (MyTextView) findViewById(R.id.title);

		mediaList = (ListView) findViewById(R.id.show_item_listview);
		mediaList.setDivider(getResources().getDrawable(R.drawable.line_480));

		albumName = (MyTextView) findViewById(R.id.album);
		artistName = (MyTextView) findViewById(R.id.artist);

		albumIcon = (ImageView) findViewById(R.id.albumIcon);
		int size = BelvefenApp.getScreenHeight(7.0f);
		albumIcon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		albumIcon.setScaleType(ImageView.ScaleType.FIT_XY);

		currentTabTag = getIntent().getStringExtra("current_tab_tag");

		if (currentTabTag != null) {
			title.setText(currentTabTag);
			artistOrAlbum = getIntent().getStringExtra("artist_or_album");
			albumName.setText(artistOrAlbum);

			// The tag chooses both the query and the adapter class. Artist lists also get a 35
			// text size for the name (30 plus 5).
			if (currentTabTag.equals(MusicListActivity.ARTISTS)) {
				albumName.setTextSize(30f + 5);
				mediaBeans = DBOperation
						.getMediasByArtist(artistOrAlbum, this);
				tabIndex = 2;
				// countPosition searches mediaBeans, so the query has to run before the adapter is
				// built.
				adapter = new ShowMusicListAdapter1(this, mediaBeans,
						countPosition(MusicSharePre.getPlayingMusicID()));
			} else if (currentTabTag.equals(MusicListActivity.ALBUMS)) {
				mediaBeans = DBOperation.getMediasByAlbum(artistOrAlbum, this);
				tabIndex = 3;
				adapter = new ShowMusicListAdapter2(this, mediaBeans,
						countPosition(MusicSharePre.getPlayingMusicID()));
				// The caller's list position goes to AlbumCoverLoaderTask together with the first
				// song's album ID.
				int position = getIntent().getIntExtra("position", 0);
				AlbumCoverLoaderTask albumIconTask = new AlbumCoverLoaderTask(this,
						albumIcon, position);
				albumIconTask.execute(mediaBeans.get(0).getAlbumID());
				artistName.setVisibility(View.VISIBLE);
				artistName.setText(mediaBeans.get(0).getArtistName());
			}
		}
		// Must run before the delayed send below, since the handler is created here.
		initHandler();
		mediaList.setCacheColorHint(Color.TRANSPARENT);
		mediaList.setOnItemClickListener(this);
		mediaList.setOnScrollListener(this);
		// The adapter is attached 800 ms later in the MESSAGE_SHOW_DETAIL case, together with the
		// slide-in.
		handler.sendEmptyMessageDelayed(MESSAGE_SHOW_DETAIL, 800);
	};

	@Override
	protected void onResume() {
		super.onResume();

	};

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_SHOW_DETAIL:
					mediaList.setAdapter(adapter);

					// Starts offset by the list's content width and slides to 0. For example, a
					// 480-pixel list with 10-pixel side padding starts 460 pixels to the right.
					TranslateAnimation ta = new TranslateAnimation(
							mediaList.getWidth() - mediaList.getPaddingLeft()
									- mediaList.getPaddingRight(), 0, 0, 0);
					ta.setDuration(500);
					ta.setRepeatMode(Animation.RESTART);
					// A repeat count of 0 plays the slide once, so the restart mode never applies.
					ta.setRepeatCount(0);
					ta.setInterpolator(AnimationUtils.loadInterpolator(
							MusicShowItemActivity.this,
							android.R.anim.decelerate_interpolator));
					mediaList.startAnimation(ta);
					break;
				case MESSAGE_SHOW_BOTTOM_BAR:
					bottom.setVisibility(View.VISIBLE);
					break;
				// 车机交互
				case MUSIC_CON_PREV_SONG:
					// The adapter moves its own current position and returns the new index.
					int preIndex = adapter.preCurrentPos();
					// Past index 3, the list keeps two rows above the current song. Index 10
					// selects 8 and index 4 selects 2, while index 3 (3 - 3 = 0, not above 0)
					// selects 3 itself.
					mediaList.setSelection(preIndex - 3 > 0 ? preIndex - 2
							: preIndex);
					// Reports the new song's file name with tabIndex after each move.
					CarBluetoothConnUtils.sendFileName(MusicShowItemActivity.this, tabIndex,
							adapter.getCurrentFileName());
					break;
				case MUSIC_CON_NEXT_SONG:
					int nextIndex = adapter.nextCurrentPos();
					mediaList.setSelection(nextIndex - 3 > 0 ? nextIndex - 2
							: nextIndex);
					CarBluetoothConnUtils.sendFileName(MusicShowItemActivity.this, tabIndex,
							adapter.getCurrentFileName());
					break;
				case MUSIC_CON_ENTER:
					BelvefenApp.startToMusicHome(MusicShowItemActivity.this);
					// Without a running service, playback starts directly from the current song.
					// Otherwise the same path as a tap is used. Either way only if a song is selected.
					if (!BelvefenApp.isServiceRunning(MusicShowItemActivity.this,
							"com.belvefen.beta.music.service.MusicService")) {
						int currentPos = adapter.getCurrentPos();
						if (currentPos != -1) {
							BelvefenApp.startMusicService(
									MusicShowItemActivity.this,
									mediaBeans.get(currentPos).getMusicID());
							setResult(201);
							finish();
						}
					} else {
						int position = adapter.getCurrentPos();
						if (position != -1) {
							// onItemClick below reads only the position, so null parent and view
							// are passed.
							onItemClick(null, null, position, 0);
						}
					}
					break;
				case MUSIC_CON_BACK:
					finish();
					// Uses the same right-push transition as the back key and the back button.
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					break;
				}
			}

		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent();
		// The action selects the artist or album broadcast; the music ID and artistOrAlbum are
		// sent with either one.
		if (currentTabTag.equals(MusicListActivity.ARTISTS)) {
			intent.setAction("com.belvefen.beta.list.to.service.SELECTED_ARTIST");
		} else if (currentTabTag.equals(MusicListActivity.ALBUMS)) {
			intent.setAction("com.belvefen.beta.list.to.service.SELECTED_ALBUM");
		}
		intent.putExtra("com.belvefen.beta.list.to.service.SELECTED_ID",
				mediaBeans.get(position).getMusicID());
		intent.putExtra("artist_or_album", artistOrAlbum);
		sendBroadcast(intent);
		DBOperation.updateRecentMedia(mediaBeans.get(position).getMusicID(),
				this);
		// 201 is the same result the enter code returns when it starts the service directly.
		setResult(201);
		CarBluetoothConnUtils.setQuit(this);
		finish();
	}

	private int countPosition(long currentId) {
		// Returns the first matching index, or -1 when the playing ID is absent or the list is
		// empty.
		int position = -1;
		int size = mediaBeans.size();
		for (int i = 0; i < size; i++) {
			if (currentId == mediaBeans.get(i).getMusicID()) {
				return i;
			}
		}
		return position;
	}

	@Override
	protected void homeKeyDown() {
		finish();
		super.homeKeyDown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the scroll callbacks, which check for null, stop posting after the screen is
		// gone.
		handler = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide transition, but the event still goes to super, whose result
		// is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.back) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Flinging is not handled, so a bar hidden by touch scrolling stays hidden until the list
		// is idle.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (handler != null) {
				// Each idle state queues another show message, and the bar reappears two seconds
				// after scrolling stops.
				handler.sendEmptyMessageDelayed(MESSAGE_SHOW_BOTTOM_BAR, 2000);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (handler != null) {
				// Drops any pending show message so the bar does not reappear during the scroll.
				handler.removeMessages(MESSAGE_SHOW_BOTTOM_BAR);
				bottom.setVisibility(View.GONE);
			}
			break;
		}
	}

}
