/*
 * Shows the music library in four tabs (songs, artists, albums and recently played) and lets the
 * user pick a track by touch, by a side scroll bar or by codes from a car head unit. Each tab's
 * content is built on demand in createTabContent, which starts a loader task that reports its list
 * back through the static handler. The handler then builds the adapter, sets the scroll bar range
 * and scrolls to the playing item. A broadcast receiver keeps the highlighted song, artist and
 * album in step with the playing track once all three lists have loaded. Head-unit codes arriving
 * on the handler move the highlight within the current tab, switch tabs, open the detail screen or
 * start playback; while MusicShowItemActivity has a handler, most codes are forwarded to it
 * instead.
 */
package com.belvefen.beta.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.music.adapter.AlbumListAdapter;
import com.belvefen.beta.music.adapter.AllMusicListAdapter;
import com.belvefen.beta.music.adapter.ArtistAdapter;
import com.belvefen.beta.music.adapter.RecentAdapter;
import com.belvefen.beta.music.baseview.DefineTabView;
import com.belvefen.beta.music.baseview.OnScrollBarChangeListener;
import com.belvefen.beta.music.baseview.OnTabViewChangeListener;
import com.belvefen.beta.music.baseview.ScrollBar;
import com.belvefen.beta.music.baseview.ScrollDialog;
import com.belvefen.beta.music.bean.AlbumBean;
import com.belvefen.beta.music.bean.MediaBean;
import com.belvefen.beta.music.bean.ServiceBean;
import com.belvefen.beta.music.tools.AlbumLoaderTask;
import com.belvefen.beta.music.tools.AllMusicLoaderTask;
import com.belvefen.beta.music.tools.AllRecordLoaderTask;
import com.belvefen.beta.music.tools.ArtistLoaderTask;
import com.belvefen.beta.phone.baseview.LetterView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Music list screen with songs, artists, albums and recent tabs.
 */
public class MusicListActivity extends BelvefenActivity implements TabHost.TabContentFactory, AbsListView.OnScrollListener,OnScrollBarChangeListener{

	private DefineTabView defineTabView = null;

	/**
	 * Extra key under which the current tab tag is passed to MusicShowItemActivity.
	 */
	public final static String CURRENT_TAB_TAG = "current_tab_tag";
	/**
	 * Extra key carrying the chosen artist or album name to MusicShowItemActivity.
	 */
	public final static String ARTIST_OR_ALBUM = "artist_or_album";

	private static final String TAG = "MusicListActivity";
	
	private LinearLayout root;

	/**
	 * Static so loader tasks and other classes can post to this screen. It is created in
	 * initHandler and set to null in onDestroy, so callers must check it for null.
	 */
	public static Handler handler;

	/**
	 * Request code for MusicShowItemActivity. The quit code also uses it to close that screen
	 * through finishActivity.
	 */
	private static final int SHOW_ITEM_REQUEST_CODE = 50;

	/**
	 * Handler message that shows the tab view's bottom bar. It is posted with a delay after
	 * scrolling stops or after a head-unit code arrives.
	 */
	public static final int SHOW_BOTTOM_BAR = 10;

	/**
	 * Used both as view IDs and as result codes. When MusicShowItemActivity returns either one,
	 * this screen finishes too; see onActivityResult.
	 */
	public static final int HOME_BTN_ID = 200;
	public static final int PLAY_BTN_ID = 201;
	
	/**
	 * Head-unit control codes handled by into2WayMusicCon. QUIT shares the value 0 with
	 * HEAD_UNIT_CON, and only codes from QUIT through BACK are accepted.
	 */
	private static final int HEAD_UNIT_CON = 0x000;
	private static final int LIST_SCROLL_CON = 0x001;
	private static final int MUSIC_CON_NEXT_OPTION = 0x002;
	private static final int MUSIC_CON_PREV_OPTION = 0x003;
	private static final int MUSIC_CON_NEXT_SONG  = 0x004;
	private static final int MUSIC_CON_PREV_SONG  = 0x005;
	private static final int MUSIC_CON_ENTER  = 0x006;
	private static final int MUSIC_CON_BACK  = 0x007;
	private static final int MUSIC_CON_QUIT  = 0x000;

	
	//歌曲
	private ListView songsListView;
	//专辑
	private ListView albumsListView;
	//艺术家
	private ListView artistsListView;
	//最近播放
	private ListView recentListView;

	private AllMusicLoaderTask allMusicTask;
	private ArrayList<MediaBean> mediaBeans;
	private AllMusicListAdapter allMusicAdapter;

	private RecentAdapter recentAdapter;
	private ArrayList<MediaBean> recentMedias;
	
	private ScrollBar scrollBarSongs,scrollBarArtists,scrollBarAlbums;

	private ArrayList<AlbumBean> albumBeans;
	private AlbumListAdapter albumAdapter;
	
	private ScrollDialog dialog;

	private LinearLayout defineRightHead;
	/**
	 * Tab indexes follow the order set in initTabHost: songs 0, artists 1, albums 2, recent 3.
	 * Each case jumps to the adapter's current position and then eases the list toward its top, so
	 * rows above the playing item come into view. The casts require each list's adapter to be of
	 * the matching type. The recent tab has no current position, so it only scrolls.
	 */
	private OnTabViewChangeListener tabViewChangeListener = new OnTabViewChangeListener() {

		@Override
		public void onTabChanged(int currentTabIndex) {

			switch (currentTabIndex) {
			case 0:
				if (songsListView!=null) {
					ListAdapter listAdapter = songsListView.getAdapter();
					if (listAdapter!=null) {
						songsListView.setSelection(((AllMusicListAdapter)listAdapter).getCurrentPos());
						songsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
					}
				}
				break;
			case 1:
				if (artistsListView!=null) {
					ListAdapter listAdapter = artistsListView.getAdapter();
					if (listAdapter!=null) {
						artistsListView.setSelection(((ArtistAdapter)listAdapter).getCurrentPos());
						artistsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
					}
				}
				break;
			case 2:
				if (albumsListView!=null) {
					ListAdapter listAdapter = albumsListView.getAdapter();
					if (listAdapter!=null) {
						albumsListView.setSelection(((AlbumListAdapter)listAdapter).getCurrentPos());
						albumsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
					}
				}
				break;
			case 3:
				if (recentListView!=null) {
					recentListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * A negative distance scrolls toward the start of the list. Every smoothScrollBy call in this
	 * class uses it together with LISTVIEW_DURATION, given in milliseconds.
	 */
	private static final int LISTVIEW_DISTANCE = -200;
	private static final int LISTVIEW_DURATION = 2000;


	private ArrayList<String> artists;
	private ArtistAdapter artistAdapter;
	private int[] albumsCounts;

	/**
	 * Localised tab titles loaded in onCreate. They double as tab tags, so createTabContent and
	 * the head-unit handling compare tags against them, and they must be set before initTabHost
	 * runs.
	 */
	public static String SONGS;
	public static String ARTISTS;
	public static String ALBUMS;
	public static String RECENT;

	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.v(TAG,"get action is:"+action);

			if ("com.belvefen.beta.music.to.activity.INFO".equals(action)) {
				// Acts only once songs, artists and albums have all arrived, because each position
				// lookup searches one of those lists.
				if (mediaBeans!=null && artists!=null && albumBeans!=null) {
					ServiceBean mediaBean = (ServiceBean) intent.getSerializableExtra("service_media_info");
					if (mediaBean!=null) {

						int currentPos = countPosition(mediaBean.getMusicID());
						allMusicAdapter.setCurrentPos(currentPos);
						allMusicAdapter.notifyDataSetChanged();
						// Leaves three rows above the playing song. Position 10 selects row 7.
						// Position 3 gives 0 and position 2 gives -1; neither is positive, so the
						// playing row itself is selected.
						int currentCount = currentPos-3;
						songsListView.setSelection((currentCount>0)?currentCount:currentPos);

						int currentArtistPos = countArtistPos(mediaBean.getMusicArtist());
						artistAdapter.setCurrentPos(currentArtistPos);
						artistAdapter.notifyDataSetChanged();
						int currentArtistCount = currentArtistPos-3;
						artistsListView.setSelection((currentArtistCount>0)?currentArtistCount:currentArtistPos);

						if (albumBeans!=null) {
							int currentAlbumPos = countAlbumsPos(mediaBean.getMusicAlbum());
							albumAdapter.setCurrentPos(currentAlbumPos);
							// The albums list is selected without the three-row offset used for
							// songs and artists.
							albumsListView.setSelection(currentAlbumPos);
						}

					}
				}
			}
		}
	};

	/**
	 * Prints the touched letter to standard output. Every view ID goes to the default branch.
	 */
	private LetterView.OnTouchingLetterChangedListener letterListener = new LetterView.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(LetterView letter, String s) {
			switch (letter.getId()) {
			default:
				System.out.println(s);
				break;
			}
		}
	};

	/**
	 * Adds the four tabs in a fixed order: songs, artists, albums, recent. This order is the index
	 * order used by onTabChanged and by the list and scroll bar IDs. This activity is the content
	 * factory for every tab.
	 */
	public void initTabHost() {
		defineTabView.addTab(defineTabView.newTabSpec(SONGS)
				.setIndicator(SONGS, getResources().getDrawable(R.drawable.songs_icon32)).setContent(this));
		defineTabView.addTab(defineTabView
				.newTabSpec(ARTISTS).setIndicator(ARTISTS, getResources().getDrawable(R.drawable.artists_icon32))
				.setContent(this));
		defineTabView.addTab(defineTabView
				.newTabSpec(ALBUMS).setIndicator(ALBUMS, getResources().getDrawable(R.drawable.albums_icon32))
				.setContent(this));
		defineTabView.addTab(defineTabView.newTabSpec(RECENT)
				.setIndicator(RECENT, getResources().getDrawable(R.drawable.music_history)).setContent(this));
		// Trims one pixel from the bottom padding and keeps the other sides unchanged.
		defineTabView.setPadding
		(defineTabView.getPaddingLeft(), defineTabView.getPaddingTop(), defineTabView.getPaddingRight(),defineTabView.getPaddingBottom()-1);
		defineTabView.setOnTabChangeListener(tabViewChangeListener);
		defineTabView.setBackButtonListener(this);
		//记录上次播放的页面为默认的播放页面
		int tab = MusicSharePre.getMusicListTab();
		defineTabView.setCurrentTab(tab);
		// Called directly so the restored tab's list is positioned the same way as after a user
		// tab switch.
		tabViewChangeListener.onTabChanged(tab);
		
		defineRightHead = (LinearLayout) findViewById(R.id.ll_head);
		defineRightHead.setOrientation(LinearLayout.HORIZONTAL);
		
		IntentFilter musicFilter = new IntentFilter();
		musicFilter.addAction("com.belvefen.beta.music.to.activity.INFO");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(musicReceiver, musicFilter);
		// MODE is reset to 0 in onDestroy.
		MODE = 2;
		// Tells the head unit which tab is current.
		CarBluetoothConnUtils.setMusicListControlTitle(MusicListActivity.this, defineTabView.getCurrentTabIndex());
	}
	
	



	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.music_list_tabhost);
		
		// The tab names must exist before initTabHost, because they are the tags createTabContent
		// matches.
		SONGS = getString(R.string.music_list_song);
		ARTISTS = getString(R.string.music_list_artist);
		ALBUMS = getString(R.string.music_list_album);
		RECENT = getString(R.string.music_list_recent);

		// The handler must exist before the tabs are created, because createTabContent hands it to
		// each loader task.
		initHandler();

		root = (LinearLayout) this.findViewById(R.id.root);
		defineTabView = (DefineTabView) this.findViewById(R.id.tabhost);
		initTabHost();
		// refreshLayout touches all three scroll bars, so it depends on the song, artist and album
		// tab contents already existing.
		refreshLayout();
	}


	/**
	 * Builds one tab's view and starts that tab's loader; the results come back on the handler.
	 * Songs, artists and albums inflate the shared list layout with a scroll bar. In each, the
	 * list and its bar get the same ID (0, 1 or 2) so scroll-bar callbacks can tell the lists
	 * apart. Recent gets a plain list with ID 3 and no scroll bar. An unknown tag returns the
	 * empty RelativeLayout.
	 */
	@Override
	public View createTabContent(String tag) {

		RelativeLayout listLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		listLayout.removeAllViews();
		
		View view = listLayout;
		if (tag.equals(SONGS)) {
			// Kept in a field so that a song click can cancel it.
			allMusicTask = new AllMusicLoaderTask(this,handler);
			allMusicTask.execute();
			view = LayoutInflater.from(this).inflate(R.layout.music_list_tab_item, null);
			songsListView = (ListView) view.findViewById(R.id.list_view);
			songsListView.setDivider(getResources().getDrawable(R.drawable.line_480));
			scrollBarSongs = (ScrollBar) view.findViewById(R.id.scrollBar);
			scrollBarSongs.setActivity(this);
			scrollBarSongs.setOnScrollBarListener(this);
			scrollBarSongs.setId(0);
			songsListView.setId(0);
			songsListView.setOnItemClickListener(this);
			songsListView.setOnScrollListener(this);
			
		}else if (tag.equals(ARTISTS)){

			ArtistLoaderTask task = new ArtistLoaderTask(this,handler);
			task.execute();
			view = LayoutInflater.from(this).inflate(R.layout.music_list_tab_item, null);
			artistsListView = (ListView) view.findViewById(R.id.list_view);
			artistsListView.setDivider(getResources().getDrawable(R.drawable.line_480));
			scrollBarArtists = (ScrollBar) view.findViewById(R.id.scrollBar);
			scrollBarArtists.setActivity(this);
			scrollBarArtists.setOnScrollBarListener(this);;
			scrollBarArtists.setId(1);
			artistsListView.setId(1);
			artistsListView.setOnItemClickListener(this);
			artistsListView.setOnScrollListener(this);

		}else if (tag.equals(ALBUMS)){
			// Albums are loaded only while albumBeans is still null.
			if (albumBeans==null) {
				AlbumLoaderTask task = new AlbumLoaderTask(handler);
				task.execute(this);
			}
			view = LayoutInflater.from(this).inflate(R.layout.music_list_tab_item, null);
			scrollBarAlbums = (ScrollBar) view.findViewById(R.id.scrollBar);
			scrollBarAlbums.setActivity(this);
			scrollBarAlbums.setOnScrollBarListener(this);;
			scrollBarAlbums.setId(2);
			albumsListView = (ListView) view.findViewById(R.id.list_view);
			albumsListView.setDivider(getResources().getDrawable(R.drawable.line_480));
			albumsListView.setId(2);
			albumsListView.setOnItemClickListener(this);
			albumsListView.setOnScrollListener(this);
		}else if (tag.equals(RECENT)){
			AllRecordLoaderTask task = new AllRecordLoaderTask(handler);
			task.execute(this);
			// getNewListView already attaches the click and scroll listeners for this list.
			recentListView = getNewListView(3);
			recentListView.setLayoutParams(listParams);
			recentListView.setDivider(getResources().getDrawable(R.drawable.line_480));
			listLayout.addView(recentListView,listParams);
			view = listLayout;
		}

		return view;
	}

	private void initHandler(){
		// A Handler built with no looper binds to the creating thread, here the UI thread in
		// onCreate, so the cases below may touch views directly.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				//--------define tabview----------------
				case SHOW_BOTTOM_BAR:
					defineTabView.showBottomBar();
					break;

				// Song list. It is stored before anything else because countPosition searches
				// mediaBeans. The adapter is built only on the first delivery; a later delivery
				// replaces mediaBeans but keeps the existing adapter.
				case 302:
					if (msg.obj!=null) {
						mediaBeans = (ArrayList<MediaBean>) msg.obj;
						if (allMusicAdapter==null) {
							long currentMusicID = MusicSharePre.getPlayingMusicID();
							int currentPos = countPosition(currentMusicID);
							// The scroll bar runs up to the last index, so its progress can be
							// used as a list index.
							scrollBarSongs.setMax(mediaBeans.size() - 1);
							allMusicAdapter = new AllMusicListAdapter(MusicListActivity.this, mediaBeans,currentPos);
							songsListView.setAdapter(allMusicAdapter);
							// Uses the same three-row offset as the broadcast receiver.
							int currentCount = currentPos-3;
							songsListView.setSelection((currentCount>0)?currentCount:currentPos);
							songsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);

						}
					}
					break;
				// Album list. It is assigned before countAlbumsPos, which reads albumBeans. With
				// no saved album, position 0 is highlighted.
				case 303:
					if(msg.obj!=null){

						albumBeans = (ArrayList<AlbumBean>) msg.obj;
						int currentPos = 0;
						String playingAlbum = MusicSharePre.getPlayingMusicAlbum();
						if (playingAlbum!=null) {
							currentPos = countAlbumsPos(playingAlbum);
						}
						scrollBarAlbums.setMax(albumBeans.size() - 1);
						albumAdapter = new AlbumListAdapter(MusicListActivity.this, albumBeans,currentPos);
						albumsListView.setAdapter(albumAdapter);
						albumsListView.setSelection(currentPos);
						albumsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);

					}
					break;
				// Recent list. It passes -1 where the other adapters receive the playing item's
				// position.
				case 311:
					if(msg.obj!=null){

						recentMedias = (ArrayList<MediaBean>) msg.obj;
						recentAdapter = new RecentAdapter(MusicListActivity.this, recentMedias,-1);
						recentListView.setAdapter(recentAdapter);

					}
					break;
				// Artist list. It is assigned before countArtistPos, which returns 0 while artists
				// is null.
				case 312:
					if (msg.obj!=null) {
						artists = (ArrayList<String>) msg.obj;
						String playingArtist = MusicSharePre.getPlayingMusicArtist();
						int artistPos = 0;
						if (playingArtist!=null) {
							artistPos = countArtistPos(playingArtist);
						}
						scrollBarArtists.setMax(artists.size() - 1);
						artistAdapter = new ArtistAdapter(MusicListActivity.this, artists, artistPos);
						artistsListView.setAdapter(artistAdapter);
						artistsListView.setSelection(artistPos);
						artistsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);

					}
					break;
				case 69:
					// head unit control code
					Integer controlCode = (Integer)msg.obj;
					// Hides the bottom bar while the head unit drives the list, then restarts a
					// single 3-second timer to show it again. Removing the pending message first
					// means a burst of codes keeps the bar hidden until 3 s after the last one.
					defineTabView.invisibleBottomBar();
					into2WayMusicCon(controlCode);
					handler.removeMessages(SHOW_BOTTOM_BAR);
					handler.sendEmptyMessageDelayed(SHOW_BOTTOM_BAR, 3000);
					
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Linear search for the index of the song with this ID, and it requires mediaBeans to be set.
	 * The first match wins, and a miss returns 0, so the first song is highlighted. For IDs [5, 9,
	 * 12], an ID of 9 gives 1 and an ID of 7 gives 0.
	 */
	private int countPosition(long musicID){

		int size = mediaBeans.size();
		for (int i=0;i<size;i++) {
			long currentID = mediaBeans.get(i).getMusicID();
			if (musicID == currentID) {
				return i;
			}
		}
		return 0;

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case HOME_BTN_ID:
			// Result code HOME_BTN_ID tells the calling screen to close as well; onActivityResult
			// here passes it upward the same way.
			this.setResult(HOME_BTN_ID);
			finish();
			break;
		case PLAY_BTN_ID:
			finish();
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a list in code with this activity as its click and scroll listener. It takes no focus
	 * and uses a transparent cache colour hint, so the background stays visible while scrolling.
	 */
	private ListView getNewListView(int id){
		ListView mediaList = new ListView(this);
		mediaList.setHeaderDividersEnabled(true);
		mediaList.setId(id);
		mediaList.setOnItemClickListener(this);
		mediaList.setOnScrollListener(this);
		mediaList.setFocusable(false);
		mediaList.setCacheColorHint(Color.TRANSPARENT);
		return mediaList;
	}

	/**
	 * Dispatches on the clicked adapter's item ID, so each adapter's getItemId must return its own
	 * ID constant for these cases to match. Songs stop their loader before playing, albums and
	 * artists open the detail screen, and recent plays the chosen record.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		super.onItemClick(adapter, view, position, id);
		Adapter currentAdapter = adapter.getAdapter();
		int itemID = (int) currentAdapter.getItemId(position);
		switch (itemID) {
		case AllMusicListAdapter.ID:
			allMusicTask.cancel(true);
			allMusicItemClick(position);
			break;
		case AlbumListAdapter.ID:
			AlbumBean selectedAlbum = (AlbumBean) albumAdapter.getItem(position);
			albumItemClick(selectedAlbum.getAlbumName(),position);
			break;
		case RecentAdapter.ID:
			recentItemClick(recentMedias.get(position));
			break;
		case ArtistAdapter.ID:
			artistItemClick((String) currentAdapter.getItem(position));
			break;
		default:
			break;
		}
	}

	/**
	 * Tells the playback service which song to play, records the song as recently played, and
	 * closes the list.
	 */
	private void allMusicItemClick(int position){
		Intent intent = new Intent();

		intent.setAction("com.belvefen.beta.list.to.service.SELECTED_ID");
		intent.putExtra("com.belvefen.beta.list.to.service.SELECTED_ID",mediaBeans.get(position).getMusicID());
		sendBroadcast(intent);

		DBOperation.updateRecentMedia(mediaBeans.get(position).getMusicID(),this);
		finish();

	}

	/**
	 * A null or empty name is ignored, so nothing opens.
	 */
	private void artistItemClick(String artistName){
		if (artistName!=null && !artistName.equals("")) {
			Intent toItemActivity = new Intent(this,MusicShowItemActivity.class);
			toItemActivity.putExtra(ARTIST_OR_ALBUM, artistName);
			toItemActivity.putExtra(CURRENT_TAB_TAG, defineTabView.getCurrentTabTag());
			// Opened for a result, so a home or play result from the detail screen closes this
			// screen too.
			startActivityForResult(toItemActivity,SHOW_ITEM_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Works like allMusicItemClick but uses the SELECTED_RECENT action with the same SELECTED_ID
	 * extra key. The database is updated before the broadcast is sent.
	 */
	private void recentItemClick(MediaBean recentMedia){
		DBOperation.updateRecentMedia(recentMedia.getMusicID(),this);
		Intent recentIntent = new Intent();
		recentIntent.setAction("com.belvefen.beta.list.to.service.SELECTED_RECENT");
		recentIntent.putExtra("com.belvefen.beta.list.to.service.SELECTED_ID",recentMedia.getMusicID());
		this.sendBroadcast(recentIntent);
		this.finish();
	}

	/**
	 * Also passes the row position under the extra "position", which the artist path does not
	 * send.
	 */
	private void albumItemClick(String albumName,int position){

		Intent toItemActivity = new Intent(this,MusicShowItemActivity.class);
		toItemActivity.putExtra(ARTIST_OR_ALBUM, albumName);
		toItemActivity.putExtra("position", position);
		toItemActivity.putExtra(CURRENT_TAB_TAG, defineTabView.getCurrentTabTag());
		startActivityForResult(toItemActivity,SHOW_ITEM_REQUEST_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Walks artists with an iterator while counting the index. The first match wins; a null name,
	 * an unloaded list or no match gives 0.
	 */
	private int countArtistPos(String artistName){
		if (artistName!=null && artists!=null) {
			int size = artists.size();
			Iterator<String> iterator = artists.iterator();
			for (int i=0;i<size;i++) {
				String artist = iterator.next();
				if (artistName.equals(artist)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * A null or empty name gives 0 without reading albumBeans, but any other name needs albumBeans
	 * to be loaded. The first match wins, so duplicate album names resolve to the earliest row.
	 */
	private int countAlbumsPos(String albumName){
		if (albumName!=null && !albumName.equals("")) {
			int i=0,size=albumBeans.size();
			for (i=0;i<size;++i) {
				if(albumName.equals(albumBeans.get(i).getAlbumName())){
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the background and scroll bar visibility for the new configuration.
		refreshLayout();
	}

	/**
	 * Hides the scroll bars in landscape and shows them in portrait. The background comes from
	 * BelvefenApp for this context.
	 */
	private void refreshLayout(){
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));

		if (BelvefenApp.isLandscape(this)) {
			scrollBarSongs.setVisibility(View.INVISIBLE);
			scrollBarArtists.setVisibility(View.INVISIBLE);
			scrollBarAlbums.setVisibility(View.INVISIBLE);
		}else {
			scrollBarSongs.setVisibility(View.VISIBLE);
			scrollBarArtists.setVisibility(View.VISIBLE);
			scrollBarAlbums.setVisibility(View.VISIBLE);
		}

	}



	/**
	 * Passes closing up from the detail screen. A home result is handed on to this screen's caller
	 * before finishing; a play result just finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == HOME_BTN_ID) {
			this.setResult(HOME_BTN_ID);
			finish();
		}else if (resultCode == PLAY_BTN_ID) {
			finish();
		}
	}

	/**
	 * Sends an intent that carries only the action.
	 */
	private void sendBroadcast(String action){
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	@Override
	public void onStartTrackingScrollBar(ScrollBar scrollBar) {
		// A new dialog is created for each drag, and it shows the first letter of the item under
		// the bar.
		dialog = new ScrollDialog(this, R.style.new_dialog);
		dialog.show();
	}

	@Override
	public void onProgressChanged(ScrollBar scrollBar, int progress) {

		// Updates only while the drag dialog is showing.
		if (dialog!=null && dialog.isShowing()) {
			String text = null;
			switch (scrollBar.getId()) {
			case 0:
				// Progress indexes the list directly. The bar's max is set to the list's last index
				// when the data arrives.
				if (mediaBeans!=null)text = mediaBeans.get(progress).getMusicTitle();
				break;
			case 2:
				if (albumBeans!=null)text = albumBeans.get(progress).getAlbumName();
				break;
			case 1:
				if (artists!=null)text = artists.get(progress);
				break;
			case 3:
				if (recentMedias!=null)text = recentMedias.get(progress).getMusicTitle();
				break;

			default:
				break;
			}
			// Shows only the first character. A null or empty name leaves the previous letter in
			// place.
			if(text!=null && !text.equals(""))
				dialog.setText(text.charAt(0)+"");

		}
	}

	/**
	 * On release, the matching list jumps to the bar's progress, eases toward its top, and the
	 * dialog closes. Nothing moves if the dialog was not showing.
	 */
	@Override
	public void onStopTrackingScrollBar(ScrollBar scrollBar) {

		if (dialog!=null && dialog.isShowing()) {

			switch (scrollBar.getId()) {
			case 0:
				songsListView.setSelection(scrollBar.getProgress());
				songsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
				break;
			case 1:
				artistsListView.setSelection(scrollBar.getProgress());
				artistsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
				break;
			case 2:
				albumsListView.setSelection(scrollBar.getProgress());
				albumsListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
				break;
			case 3:
				recentListView.setSelection(scrollBar.getProgress());
				recentListView.smoothScrollBy(LISTVIEW_DISTANCE, LISTVIEW_DURATION);
				break;
			default:
				break;
			}
			dialog.dismiss();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			break;

		// Shows the bottom bar 2 s after scrolling settles.
		case SCROLL_STATE_IDLE:
			if (handler!=null) {
				handler.sendEmptyMessageDelayed(SHOW_BOTTOM_BAR, 2000);
			}
			break;
		// Touch scrolling cancels any pending show, hides the bar, and re-sends the tab title to
		// the head unit.
		case SCROLL_STATE_TOUCH_SCROLL:
			if (handler!=null) {
				handler.removeMessages(SHOW_BOTTOM_BAR);
				defineTabView.invisibleBottomBar();
				CarBluetoothConnUtils.setMusicListControlTitle(MusicListActivity.this, defineTabView.getCurrentTabIndex());
			}
			
		default:
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		

	}
	
	/**
	 * While the detail screen's handler exists, every code except quit is forwarded to it. Quit is
	 * always handled here and closes both screens. Otherwise, next and previous option switch
	 * tabs, and next and previous song move the current tab's highlight and send its name to the
	 * head unit. Enter acts on the highlighted item, and back finishes the screen.
	 */
	private void into2WayMusicCon(int code){
		
		// Only head-unit codes 0 to 7 are acted on, and only after the songs adapter exists.
		// Anything else, or anything that arrives before songs load, is dropped. A move or enter
		// on the artists or albums tab before that tab has loaded does nothing.
		if(code>=MUSIC_CON_QUIT && code <=MUSIC_CON_BACK && allMusicAdapter!=null){
			if (MusicShowItemActivity.handler!=null && code!=MUSIC_CON_QUIT) {
				MusicShowItemActivity.handler.sendEmptyMessage(code);
			}else {
				String currentTabTag = defineTabView.getCurrentTabTag();
				Log.v(TAG, "msg what ="+code);
				switch (code) {
			
				case MUSIC_CON_QUIT:
					// Closes any detail screen started with SHOW_ITEM_REQUEST_CODE before this
					// screen finishes.
					finishActivity(SHOW_ITEM_REQUEST_CODE);
					finish();
					return;
				case MUSIC_CON_NEXT_OPTION:
	
					defineTabView.nextTab();
					
					break;
				case MUSIC_CON_PREV_OPTION:
	
					defineTabView.prevTab();
					
					break;
				case MUSIC_CON_NEXT_SONG:
					if (currentTabTag.equals(SONGS)) {
						
						int currentNext = allMusicAdapter.nextCurrentPos();
						// Songs, artists and recent keep two rows above the highlight. A new
						// position of 5 selects row 3; a position of 2 gives 0, which is not
						// positive, so row 2 is selected.
						songsListView.setSelection((currentNext-2)>0?(currentNext-2):currentNext);
						CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), allMusicAdapter.getCurrentFileName());
						return;
						
					}else if (currentTabTag.equals(ARTISTS) && artistAdapter!=null) {
						
						int currentNext = artistAdapter.nextCurrentPos();
						artistsListView.setSelection((currentNext-2)>0?(currentNext-2):currentNext);
						CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), artistAdapter.getArtistName());
						return;
						
					}else if (currentTabTag.equals(ALBUMS) && albumAdapter!=null) {
						
						int currentNext = albumAdapter.nextCurrentPos();
						// Albums keep only one row above the highlight: position 4 selects row 3,
						// and position 1 selects row 1.
						albumsListView.setSelection((currentNext-1)>0?(currentNext-1):currentNext);
						CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), albumAdapter.getAlbumName());
						return;
						
					}else if (currentTabTag.equals(RECENT)) {
						if (recentAdapter!=null) {
							
							int currentNext = recentAdapter.nextCurrentPos();
							recentListView.setSelection((currentNext-2)>0?(currentNext-2):currentNext);
							CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), recentAdapter.getCurrentFileName());
							return;
							
						}
					}
					break;
					
				case MUSIC_CON_PREV_SONG:
					if (currentTabTag.equals(SONGS)) {
						
						
						int currentPre = allMusicAdapter.preCurrentPos();
						songsListView.setSelection((currentPre-2)>0?(currentPre-2):currentPre);
						
						CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), allMusicAdapter.getCurrentFileName());
						
						return;
					}else if (currentTabTag.equals(ARTISTS) && artistAdapter!=null) {
						
						int currentPre = artistAdapter.preCurrentPos();
						artistsListView.setSelection((currentPre-2)>0?(currentPre-2):currentPre);
						CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), artistAdapter.getArtistName());
						
						return;
					}else if (currentTabTag.equals(ALBUMS) && albumAdapter!=null){
						
						int currentPre = albumAdapter.preCurrentPos();
						albumsListView.setSelection((currentPre-1)>0?(currentPre-1):currentPre);
						CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), albumAdapter.getAlbumName());
						
						return;
					}else if (currentTabTag.equals(RECENT)) {
						if (recentAdapter!=null) {
							
							int currentPre = recentAdapter.preCurrentPos();
							recentListView.setSelection((currentPre-2)>0?(currentPre-2):currentPre);
							CarBluetoothConnUtils.sendFileName(this, defineTabView.getCurrentTabIndex(), recentAdapter.getCurrentFileName());
							
							return;
						}
					}
					break;
					
				case MUSIC_CON_BACK:
	
					finish();
					
					return;
				case MUSIC_CON_ENTER:
					dealEnterCode();
					return;
				default:
					break;
				}
				// Reached after a tab switch, or after a song move whose tab had no loaded
				// adapter. The head unit is then sent the current tab title.
				CarBluetoothConnUtils.setMusicListControlTitle(MusicListActivity.this, defineTabView.getCurrentTabIndex());
			}
		}
		
	}


	/**
	 * Acts on the highlighted item of the current tab. For songs and recent, it opens the music
	 * home screen. If the service is not running, it starts the service with the item's ID and
	 * finishes. If it is running, it sends the same selection broadcast as a click. Artists and
	 * albums open the detail screen, but only once their adapter has loaded.
	 */
	private void dealEnterCode() {
		
		String currentTabTag = defineTabView.getCurrentTabTag();
		if (currentTabTag.equals(SONGS)) {
			
			BelvefenApp.startToMusicHome(this);
			if(!BelvefenApp.isServiceRunning(this, "com.belvefen.beta.music.service.MusicService")) {
				
				int pos = allMusicAdapter.getCurrentPos();
				BelvefenApp.startMusicService(this, mediaBeans.get(pos).getMusicID());
				finish();
				
			}else {
				
				allMusicItemClick(allMusicAdapter.getCurrentPos());
				
			}
			
			
		}else if (currentTabTag.equals(ARTISTS) && artistAdapter!=null) {
			artistItemClick(artistAdapter.getArtistName());
			
		}else if (currentTabTag.equals(ALBUMS) && albumAdapter!=null) {
			albumItemClick(albumAdapter.getCurrentAlbum().getAlbumName(), albumAdapter.getCurrentPos());
			
		}else if (currentTabTag.equals(RECENT)) {
			
			if(recentAdapter!=null){
				BelvefenApp.startToMusicHome(this);
				if (!BelvefenApp.isServiceRunning(this, "com.belvefen.beta.music.service.MusicService")) {
					
					BelvefenApp.startMusicService(this, recentAdapter.getCurrentRecentMedia().getMusicID());
					finish();
					
				}else {
					
					recentItemClick(recentAdapter.getCurrentRecentMedia());
					
				}
				
			}
			
		}
		
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the list with the slide-down animation, and the key is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Saves a tab index derived from the current one, which initTabHost reads on the next
		// visit.
		MusicSharePre.saveMusicListTab(defineTabView.getCurrentTabIndex()-1);
		// Tells the head unit that the list screen has quit.
		CarBluetoothConnUtils.setQuit(this);
		unregisterReceiver(musicReceiver);
		// Cleared so classes holding the static reference stop posting here; onScrollStateChanged
		// checks it for null.
		handler = null;
		MODE = 0;
	}
	
	@Override
	protected void homeKeyDown() {
		// Tells the head unit the list has quit before finishing and handing on to the superclass.
		CarBluetoothConnUtils.setQuit(this);
		finish();
		super.homeKeyDown();
	}
}
