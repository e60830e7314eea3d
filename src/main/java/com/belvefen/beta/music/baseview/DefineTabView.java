/*
 * Tab host built from an inflated layout: a header strip of TabViewSpec tabs separated by divider
 * images, a body holding each tab's content view, and a bottom bar with a back button and a title.
 * Callers create each tab with newTabSpec, which records its tag in order, then pass it to addTab.
 * A tag's position in mTags is that tab's index everywhere else, and header views are found again
 * through findViewWithTag. Every switch goes through changeSpec, which pauses and hides the old
 * tab, builds or resumes the new one and tells the listener; before attachment, selection calls
 * only store the index, and onAttachedToWindow then shows it.
 */
package com.belvefen.beta.music.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;

import java.util.ArrayList;

public class DefineTabView extends LinearLayout {
	private Context mContext;
	// Tab切换部分
	private LinearLayout mHeadCon;
	private LinearLayout mBodyCon;
	// 背景颜色
	public static final int THEME_NORMAL = 0;
	public static final int THEME_BLUE = 1;
	private int mThemeType;
	/**
	 * Passed to every TabViewSpec made by newTabSpec; the default 1 equals TYPE_FILL, and setType
	 * affects only tabs created afterwards.
	 */
	private int mType = 1;
	/**
	 * Filled in addTab order, while nextTab and prevTab index it with positions taken from mTags,
	 * so newTabSpec and addTab must be called in the same tab order.
	 */
	private ArrayList<TabViewSpec> tabSpecs;
	private ArrayList<String> mTags;

	// | View.OnClickListener:切换点击监听
	private View.OnClickListener mOnClickListener;
	// 当前Tab索引
	 private int mCurrentTabIndex;

	// 绑定activity时标签
	private boolean mIsAttached;
	// 第一次打开
	private boolean mIsNotFirstTab = false;
	// 监听器
	protected OnTabViewChangeListener mOnTabViewChangeListener;
	// 背景切换
	// ------------------------------------------------------------------------------------
	private int[] mContentBg;
	// ------------------------------------------------------------------------------------
	public static float mDensity;
	public static final int TYPE_WRAP = 0;
	public static final int TYPE_FILL = 1;
	/**
	 * Set by setCurrentTab(int, boolean) just before changeSpec, which clears it at its end; while
	 * true, the switch runs even if the tab is already current.
	 */
	private boolean forceChange;
	// bottom view
	private ImageView bottomBack;
	private TextView bottomText;
	private RelativeLayout bottomBar;
	public DefineTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public DefineTabView(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * Adds the header and then a divider, so n tabs put 2n children in the head strip. A content
	 * view that already has a parent is detached first, since a view can have only one parent; it
	 * then fills the body and stays hidden until its tab is selected.
	 */
	public void addTab(TabViewSpec tabSpec) {
		if (tabSpecs == null)
			tabSpecs = new ArrayList<TabViewSpec>();
		tabSpecs.add(tabSpec);

		tabSpec.setOnClickListener(mOnClickListener);
		ImageView divider = new ImageView(mContext);
		divider.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		divider.setImageResource(R.drawable.bar_line);
		mHeadCon.addView(tabSpec);
		mHeadCon.addView(divider);
		if (tabSpec.view != null) {
			if(tabSpec.view.getParent() != null){
				((ViewGroup)tabSpec.view.getParent()).removeView(tabSpec.view);
			}
			mBodyCon.addView(tabSpec.view, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tabSpec.view.setVisibility(View.GONE);
		}
	}

	/**
	 * Call once per tab, before addTab and in display order, because the tag's position in mTags
	 * becomes that tab's index.
	 */
	public TabViewSpec newTabSpec(String tag) {

		mTags.add(tag);
		return new TabViewSpec(mContext, mType, tag);

	}

	// 设置类型
	public void setType(int type) {
		mType = type;
	}
	// 设置主题
	public void setTheme(int theme) {
		// Read only in onAttachedToWindow, so it must be set before the view is attached;
		// THEME_NORMAL and THEME_BLUE index the two-entry mContentBg array.
		mThemeType = theme;
	}

	// 设置当前tabh的标签
	public void setCurrentTabTag(int index) {

		// Before attachment there is nothing to switch, so only the index is stored for
		// onAttachedToWindow to show.
		if (mIsAttached) {
			TabViewSpec spec = ((TabViewSpec) findViewWithTag(mTags
					.get(index)));
			changeSpec(spec);
		} else
			mCurrentTabIndex = index;
	}
	public void updateAllTabBg(){
		for (int i = 0; i < mTags.size(); i++) {
			if (mCurrentTabIndex == i) {
			} else {
				TabViewSpec spec = ((TabViewSpec) findViewWithTag(mTags
						.get(i)));
			}
		}
	}

	// 获取当前标签
	public String getCurrentTabTag() {
		return mTags.get(mCurrentTabIndex);
	}
	public int getCurrentTabIndex(){
		// One-based, unlike mCurrentTabIndex: the first tab reports 1. The header click listener
		// passes this value on.
		return mCurrentTabIndex + 1;
	}
	// 选择tab标签
	public void setCurrentTab(int index, boolean forceChange) {
		if (mIsAttached) {
			TabViewSpec spec = ((TabViewSpec) findViewWithTag(mTags
					.get(index)));
			// Stored for changeSpec, which resets it; with false, reselecting the tab that is
			// already current does nothing.
			this.forceChange = forceChange;
			changeSpec(spec);
		} else
			mCurrentTabIndex = index;
	}
	// 选择下一个标签
	public void nextTab() {
		int nSize = mTags.size();
		// Wraps around: with three tabs, index 2 moves to (2 + 1) % 3 = 0. No forced change, so
		// with a single tab nothing happens, and at least one tag is needed for the modulo.
		int nNextNo = (mCurrentTabIndex + 1) % nSize;
		changeSpec(tabSpecs.get(nNextNo));
	}
	// 选择前一个标签
	public void prevTab() {
		int nSize = mTags.size();
		// Index 0 wraps to the last tab, nSize - 1.
		int nPrevNo = (mCurrentTabIndex - 1) < 0 ? nSize - 1
				: (mCurrentTabIndex - 1);
		changeSpec(tabSpecs.get(nPrevNo));
	}
	public void setCurrentTab(int index) {
		// Always forces the switch. The title update covers the unattached case, where changeSpec
		// does not run; once attached it repeats what changeSpec already set.
		setCurrentTab(index, true);
		if(bottomText != null)
			bottomText.setText(mTags.get(mCurrentTabIndex));
	}
	// 设置监听器
	public void setOnTabChangeListener(OnTabViewChangeListener listener) {
		this.mOnTabViewChangeListener = listener;
}

	// 当连接窗口时
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Without tabs there is nothing to show and the view stays unattached for selection
		// purposes.
		if (mTags.size() == 0)
			return;
			// Entry 0 of mContentBg is never assigned, so THEME_NORMAL uses the array default 0,
			// while THEME_BLUE gets the opaque colour set in initTheme.
			mBodyCon.setBackgroundColor(mContentBg[mThemeType]);
		TabViewSpec spec = ((TabViewSpec) findViewWithTag(mTags
				.get(mCurrentTabIndex)));
		spec.setBackgroundDrawable(getHeadItemPressBg());
		spec.addView(new SurfaceView(mContext), new LinearLayout.LayoutParams(0,0));
		// The index stored while unattached is shown here: its content is built on first use
		// through addSpec, otherwise it is only made visible again.
		if (!spec.isInit) {
			addSpec(spec);
		} else {
			spec.view.setVisibility(View.VISIBLE);
		}
		// From now on, selection calls switch at once instead of storing the index.
		mIsAttached = true;
	}

	// 初始化点击监听事件
	private void initClickListener() {
		mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches first, so the index sent on is already that of the clicked tab.
				changeSpec(v);
				CarBluetoothConnUtils.setMusicListControlTitle(mContext, DefineTabView.this.getCurrentTabIndex());
			}
		};
	}

	/**
	 * 切换tab标签
	 * 
	 * @param view
	 */
	private void changeSpec(View view) {
		// Selecting the current tab again is ignored unless forceChange was set for this call.
		if (mTags.indexOf(view.getTag()) == mCurrentTabIndex && !forceChange)
			return;

		TabViewSpec currentSpec = ((TabViewSpec) findViewWithTag(mTags
				.get(mCurrentTabIndex)));
		// The outgoing tab's embedded activities are paused, its content is hidden and its header
		// background is cleared.
		if (currentSpec.mLocalActivityManager != null)
			currentSpec.mLocalActivityManager.dispatchPause(false);
		if (currentSpec.view != null)
			currentSpec.view.setVisibility(View.GONE);
		currentSpec.setBackgroundColor(Color.TRANSPARENT);
		// 设置背景, after the old header is cleared, as that may be this same header
		view.setBackgroundDrawable(getHeadItemPressBg());

		// The clicked view's tag must be in mTags; otherwise indexOf gives -1 and the
		// mTags.get(-1) below throws.
		mCurrentTabIndex = mTags.indexOf(view.getTag());

		TabViewSpec spec = ((TabViewSpec) findViewWithTag(mTags
				.get(mCurrentTabIndex)));
		if(bottomText != null)
			bottomText.setText(mTags.get(mCurrentTabIndex));
		// Content is built lazily: a tab never shown before is initialised through addSpec, while
		// one shown before is resumed and made visible.
		if (!spec.isInit) {
			addSpec(spec);
		} else {
			if (spec.mLocalActivityManager != null)
				spec.mLocalActivityManager.dispatchResume();
			if (spec.view != null)
				spec.view.setVisibility(View.VISIBLE);
		}

		// The listener receives the zero-based index, unlike getCurrentTabIndex.
		if (mOnTabViewChangeListener != null)
			mOnTabViewChangeListener.onTabChanged(mCurrentTabIndex);
		// Resetting here makes a forced switch apply to this one call only.
		forceChange = false;
	}

	private void addSpec(TabViewSpec spec) {
		// spec.initView is expected to create spec.view, which is then moved into the body after
		// being detached from any other parent.
		spec.initView();
		if (spec.view != null) {
			if(spec.view.getParent() != null){
				((ViewGroup)spec.view.getParent()).removeView(spec.view);
			}
			mBodyCon.addView(spec.view, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * 初始化视图
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		mContext = context;
		initClickListener();
		// 获取密度
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// The cast means the context must be an Activity. mDensity is static, so each new instance
		// overwrites the value shared by all instances.
		mDensity = metrics.density;

		Log.v("TEST", "The mDensity is:" + mDensity + "" + "The width is:"
				+ metrics.widthPixels + ";" + "and the height is:"
				+ metrics.heightPixels);
		// 设置tab标签
		mTags = new ArrayList<String>();
		// 初始化布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with attachToRoot true, so the ids looked up below are children of this
		// LinearLayout.
		inflater.inflate(R.layout.define_tab_view, this, true);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(params);
		mHeadCon = (LinearLayout) findViewById(R.id.ll_head);

		mBodyCon = (LinearLayout) findViewById(R.id.ll_body);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom);
		// Being clickable, the bar consumes taps on its own area instead of letting them reach
		// views beneath it.
		bottomBar.setClickable(true);
		bottomBack = (ImageView) findViewById(R.id.back);
		bottomText = (TextView) findViewById(R.id.title);
		initTheme();
	}
	public void invisibleBottomBar(){
		if(bottomBar != null)
			bottomBar.setVisibility(GONE);
	}
	public void showBottomBar(){
		if(bottomBar != null)
			bottomBar.setVisibility(VISIBLE);
	}
	public void setBackButtonListener(OnClickListener listener){
		if(bottomBack != null){
			bottomBack.setOnClickListener(listener);
		}
	}
	private void initTheme() {
		// Two entries, indexed by THEME_NORMAL and THEME_BLUE; only THEME_BLUE gets an explicit
		// opaque colour.
		int[] ContentBg = new int[2];
		ContentBg[1] = 0xffd8e5ff;
		mContentBg = ContentBg;
	}
	private Drawable getHeadItemNormalBg(){
		Drawable drawable = getResources().getDrawable(R.drawable.music_tab_port_normal);
		// Alpha 200 out of 255 leaves the normal tab background slightly see-through.
		drawable.setAlpha(200);
		return drawable;
	}
	private Drawable getHeadItemPressBg(){
		return getResources().getDrawable(R.drawable.back_bar_perss);
	}
}
