/*
 * Shows a live speedometer whose needle turns with GPS speed broadcasts and lets the user pick and
 * store a speed-limit warning threshold in mph or km/h. A broadcast receiver converts each
 * Location's m/s speed to a unit and hands the whole number to a Handler on the activity thread.
 * The Handler animates the needle from the previous speed to the new one. Global-layout listeners
 * measure the dial and needle once per orientation and cache the sizes in static fields, and
 * refreshLayout reuses them after later rotations. Two pickers, one shown per orientation, share
 * the same label arrays, and each pick is saved through MusicSharePre before the monitor view's
 * setWarningSpeed is called.
 */
package com.belvefen.beta.speed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.speed.adapter.LandscapeGalleryAdapter;
import com.belvefen.beta.speed.adapter.PortGalleryAdapter;
import com.belvefen.beta.speed.baseview.OnPortGalleryClickedListener;
import com.belvefen.beta.speed.baseview.OnPortGalleryScrollListener;
import com.belvefen.beta.speed.baseview.PortGalleryView;
import com.belvefen.beta.speed.baseview.SpeedGallery;
import com.belvefen.beta.speed.baseview.SpeedLimitView;
import com.belvefen.beta.speed.baseview.SpeedMonitorView;

/**
 * Registers itself as the horizontal gallery's selection listener and the vertical wheel's scroll
 * listener; the alert buttons and the unit icon also pass this activity to setOnClickListener, and
 * their clicks are handled in onClick below.
 */
public class SpeedMainActivity extends BelvefenActivity implements AdapterView.OnItemSelectedListener, OnPortGalleryScrollListener {

	private SpeedMonitorView speedMonitorView; // 测速
	private RelativeLayout root = null; // 背景
	private RelativeLayout speedViewLayout = null;// 仪
	private RelativeLayout speedTypeView = null;// 仪表盘
	private RelativeLayout alertInfoView = null;// 提醒
	private RelativeLayout speed_alert_view = null; // 提醒

	private LinearLayout speed_alert_view2 = null; // 提醒

	private ImageView speed_bg = null;// 仪表盘背景
	private ImageView speed_bg_center = null;// 仪表盘背景
	private ImageView speedTypeImg = null; // 仪表切换
	private SpeedLimitView speedLimitText = null;// 车速显示
	private ImageView speed_pointer = null;// 仪表盘指针

	private Button speed_alert_on = null;// 提醒开
	private Button speed_alert_off = null;// 提醒关
	private MyTextView speed_alert_title = null;// 提醒标题

	private SpeedGallery speedLimitGallery = null;// 速度阈值横屏
	private PortGalleryView speedLimitPortGallery = null;// 速度阈值竖屏

	public static final String SPEED_INFO = "com.quanevio.speed";
	
	/**
	 * Labels for the mph picker, 10 apart, so a stored mph limit divided by 10 is its index; for
	 * example 60 mph gives index 6.
	 */
	private static final String limitSpeedMPHStrs[] = new String[] { "0", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110",
			"120", "130" };
	/**
	 * The km/h labels are 20 apart and there are 14 of them, as in the mph array, so one index
	 * means the same position in either unit; 120 km/h / 20 = 6 lines up with 60 mph, matching the
	 * factor of 2 used when both limits are saved.
	 */
	private static final String limitSpeedKMStrs[] = new String[] { "0", "20", "40", "60", "80", "100", "120", "140", "160", "180", "200",
			"220", "240", "260" };
	private static final int SHOW_SPEED = 1;
	private static final int CLOSE_SPEED_ALERT = 2; // 提醒
	/**
	 * These static flags become true once the dial (portFirst/landFirst) or the needle
	 * (pointerPortFirst/pointerLandFirst) has been measured in that orientation; onCreate resets
	 * them, so each new instance measures again.
	 */
	private static boolean portFirst = false;// 是否第一次加载创建
	private static boolean landFirst = false;// 是否第一次加载创建
	private static boolean pointerPortFirst = false;// 是否第一次加载创建
	private static boolean pointerLandFirst = false;// 是否第一次加载创建

	LandscapeGalleryAdapter landAdapter = null;
	PortGalleryAdapter portAdapter = null;
	/**
	 * Cached per orientation: the dial side is the smaller of speed_bg's width and height, and
	 * half of the needle's width and height is the pivot for every needle rotation.
	 */
	private static int port_speed_bg_size = 0;
	private static int land_speed_bg_size = 0;
	private static int port_pointer_width = 0;
	private static int port_pointer_height = 0;
	private static int land_pointer_width = 0;
	private static int land_pointer_height = 0;
	Animation speedPointerAnimation = null;
	/**
	 * The last speed drawn, in the active unit; the next needle animation starts from its angle.
	 */
	private int startSpeed = 0;
	private int startAngle = 0;// 开始角度
	private int endAngle = 0;// 结束角度
	public static final String SPEED_ALERT_OFF = "com.quanevio.speed.alert";
	ViewTreeObserver.OnGlobalLayoutListener pointerListener = null;
	ViewTreeObserver.OnGlobalLayoutListener speedBgListener = null;
	/**
	 * These count the layout passes seen by the two listeners; refreshLayout sets them back to 0
	 * before adding a listener again.
	 */
	private int bgLayoutCount = 0;
	private int pointerLayoutCount = 0;
	

	/**
	 * Created as a field, so it uses the looper of the thread that builds the activity, and the
	 * receiver's messages are handled there, where the views may be changed; SHOW_SPEED carries
	 * the whole-number speed in arg1.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_SPEED:
				// The old startSpeed must be used before it is overwritten, because it sets the
				// start angle of the animation.
				setSpeedPointer(startSpeed, msg.arg1);
				startSpeed = msg.arg1;
				break;
			case CLOSE_SPEED_ALERT:
				// The alert-off broadcast only redraws the two buttons from the stored flag; the
				// flag itself is not written here.
				changeState();
				MToast.makeText(SpeedMainActivity.this, 5, getString(R.string.alert_off), Toast.LENGTH_SHORT).show();
			default:
			}
		}

	};
	private BroadcastReceiver mSpeedReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (SPEED_INFO.equals(action)) {
				Location mLocation = intent.getParcelableExtra("location");
				// The unit for the conversion comes from GPSInfo.speedLimitType, while the needle
				// mapping and the pickers read MusicSharePre.getSpeedLimitType().
				if (GPSInfo.speedLimitType == 0) {// Save in type zero MPH
					// getSpeed is in m/s; × 3.6 gives km/h and × 0.6214 gives mph. For example, 20
					// m/s → 72 km/h → 44.74 mph, which the int cast truncates to 44.
					float speed = mLocation.getSpeed() * 3.6f * 0.6214f;// m/s to mph
					myHandler.obtainMessage(SHOW_SPEED, (int) speed, 0).sendToTarget();
				} else {// Save in type one km/h
					float speed = mLocation.getSpeed() * 3.6f;// m/s to km/h
					myHandler.obtainMessage(SHOW_SPEED, (int) speed, 0).sendToTarget();
				}

			} else if (SPEED_ALERT_OFF.equals(action)) {
				myHandler.obtainMessage(CLOSE_SPEED_ALERT).sendToTarget();
			}
		}
	};


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_main);

		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance());

		// 初始化
		portFirst = false;
		// Clearing the flags makes refreshLayout attach the measuring listeners for this new
		// instance instead of trusting sizes left in the static fields.
		landFirst = false;
		pointerPortFirst = false;
		pointerLandFirst = false;

		// init must run first: refreshLayout uses the views it finds and the two layout listeners
		// it creates.
		init();
		refreshLayout();
		// Begin Speed
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(SPEED_INFO);
		mFilter.addAction(SPEED_ALERT_OFF);
		// One receiver handles both actions; it is unregistered in onDestroy.
		registerReceiver(mSpeedReceiver, mFilter);
		// When GPSInfo.isLocation is false, the failure text is sent through CarBluetoothConnUtils
		// and also shown as a toast; the screen still opens.
		if(!GPSInfo.isLocation){
			CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationFail));
			MToast.makeText(this, 11, getString(R.string.saveLocationFail), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings the alert buttons in line with the stored flag every time the screen comes back
		// to the front.
		changeState();
	}

	private void init() {
		speedViewLayout = (RelativeLayout) findViewById(R.id.speedViewLayout);
		speedTypeView = (RelativeLayout) findViewById(R.id.speedTypeView);
		alertInfoView = (RelativeLayout) findViewById(R.id.alertInfoView);

		speed_alert_view = (RelativeLayout) findViewById(R.id.speed_alert_view);
		speed_alert_view2 = (LinearLayout) findViewById(R.id.speed_alert_view2);

		speedLimitText = (SpeedLimitView) findViewById(R.id.speedLimitText);
		speedMonitorView = (SpeedMonitorView) findViewById(R.id.speed_panel);// 测速

		speed_alert_title = (MyTextView)findViewById(R.id.speed_alert_title);
		speed_alert_on = (Button) findViewById(R.id.speed_alert_on);
		speed_alert_off = (Button) findViewById(R.id.speed_alert_off);
		speed_alert_on.setOnClickListener(this);
		speed_alert_off.setOnClickListener(this);
		speed_alert_on.setTypeface(BelvefenApp.getTypeface(this));
		speed_alert_off.setTypeface(BelvefenApp.getTypeface(this));
		speedLimitGallery = (SpeedGallery) findViewById(R.id.gallery);
		speedLimitPortGallery = (PortGalleryView) findViewById(R.id.portGallery);
		speedLimitPortGallery.addScrollingListener(this);
		speedLimitGallery.setOnItemSelectedListener(this);
		// A tap on a wheel item selects it in both pickers and saves the limit in both units.
		speedLimitPortGallery.addClickingListener(
			new OnPortGalleryClickedListener() {

				@Override
				public void onItemClicked(PortGalleryView wheel, int itemIndex) {
					portAdapter.setSelectedID(itemIndex);
					speedLimitGallery.setSelection(itemIndex, true);
					speedLimitPortGallery.setCurrentItem(itemIndex);
					// The second unit is derived by a factor of 2: 50 mph also stores 100 km/h,
					// and 100 km/h also stores 50 mph.
					if (MusicSharePre.getSpeedLimitType() == 0) {
						MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[wheel.getCurrentItem()]));
						MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[wheel.getCurrentItem()]) * 2);
					} else {
						MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedKMStrs[wheel.getCurrentItem()]));
						MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedKMStrs[wheel.getCurrentItem()]) / 2);
					}
					// Called only after both limits are saved.
					speedMonitorView.setWarningSpeed();
				}

			});
		speed_bg = (ImageView) findViewById(R.id.speed_bg);
		speed_bg.setImageBitmap(BitmapCache.getInstance().getBitmap(getResources(), R.drawable.i_speed1));// 设置背景图
		speed_bg_center = (ImageView) findViewById(R.id.speed_bg_center);
		speed_bg_center.setImageBitmap(BitmapCache.getInstance().getBitmap(getResources(), R.drawable.i_speed1a));// 设置背景图
		speed_pointer = (ImageView) findViewById(R.id.speed_pointer);

		/**
		 * 监听指针布局
		 */
		pointerListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Post-increment compares 0 to 5 on calls 1 to 6, so the test is first true on the
				// seventh call.
				if (pointerLayoutCount++ > 5) {
					speed_pointer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (BelvefenApp.isLandscape(SpeedMainActivity.this)) {
						// 横屏
						land_pointer_width = speed_pointer.getWidth();
						land_pointer_height = speed_pointer.getHeight();
						pointerLandFirst = true;
					} else {
						port_pointer_width = speed_pointer.getWidth();
						port_pointer_height = speed_pointer.getHeight();
						pointerPortFirst = true;
					}
					speed_pointer.clearAnimation();
					// The sweep ends at -130°, the angle setSpeedPointer gives to speed 0, and
					// setFillAfter keeps the needle there.
					speedPointerAnimation = new RotateAnimation(130, -130, speed_pointer.getWidth() / 2, speed_pointer.getHeight() / 2);// 旋转动画
					speedPointerAnimation.setDuration(1000);
					speedPointerAnimation.setFillAfter(true);
					speed_pointer.startAnimation(speedPointerAnimation);
				}
			}
		};
		/**
		 * 监听背景界面
		 */
		speedBgListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int layoutWidth = speed_bg.getWidth();
				int layoutHeight = speed_bg.getHeight();
				int layout_min_size = 0;
				if (bgLayoutCount++ > 5) { // 多次布局后保存尺寸并移除监听
					speed_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					layout_min_size = layoutWidth < layoutHeight ? layoutWidth : layoutHeight;
					if (BelvefenApp.isLandscape(SpeedMainActivity.this)) {
						// 横屏
						land_speed_bg_size = layout_min_size;
						landFirst = true;
					} else {
						// 竖屏
						port_speed_bg_size = layout_min_size;
						portFirst = true;
					}
					freshSpeedView(layout_min_size);
				} else {
					// Until the size is cached, the dial is still resized on each pass, so it
					// follows the layout while it settles.
					layout_min_size = layoutWidth < layoutHeight ? layoutWidth : layoutHeight;
					freshSpeedView(layout_min_size);
				}
			}
		};

		speedTypeImg = (ImageView) findViewById(R.id.speedTypeImg);// 切换仪表
		// The icon shows the unit that a tap switches to: i_speed9 while in mph, i_speed8 while in
		// km/h, and onClick swaps them.
		if (MusicSharePre.getSpeedLimitType() == 0) {// mph
			speedTypeImg.setImageResource(R.drawable.i_speed9);
		} else {// km
			speedTypeImg.setImageResource(R.drawable.i_speed8);
		}
		speedTypeImg.setOnClickListener(this);
	}

	private void freshSpeedView(int sizes) {
		// The monitor view gets an eighth more than the dial, e.g. 400 → 450, while speedTypeView
		// becomes a centred 400 × 400 square.
		speedMonitorView.setActivity(getApplicationContext(), sizes + sizes / 8);
		speedLimitText.setActivity(getApplicationContext(), sizes);
		RelativeLayout.LayoutParams speedTypeViewParams = new RelativeLayout.LayoutParams(sizes, sizes);
		speedTypeViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);// 居中
		speedTypeView.setLayoutParams(speedTypeViewParams);
	}
	
	/**
	 * Replays the 130° to -130° zero sweep. The pivot comes from the needle size cached for the
	 * current orientation, so it depends on that size having been measured.
	 */
	private void freshSpeedPointer(){
		if (BelvefenApp.isLandscape(this)) {
			// 横屏
			speed_pointer.clearAnimation();
			speedPointerAnimation = new RotateAnimation(130, -130, land_pointer_width / 2, land_pointer_height / 2);// 旋转动画
			speedPointerAnimation.setDuration(1000);
			speedPointerAnimation.setFillAfter(true);
			speed_pointer.startAnimation(speedPointerAnimation);
		} else {
			// 竖屏
			speed_pointer.clearAnimation();// 为了刷新
			speedPointerAnimation = new RotateAnimation(130, -130, port_pointer_width / 2, port_pointer_height / 2);// 旋转动画
			speedPointerAnimation.setDuration(1000);
			speedPointerAnimation.setFillAfter(true);
			speed_pointer.startAnimation(speedPointerAnimation);
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity itself handles the rotation here, so the views are rearranged in place
		// rather than rebuilt.
		refreshLayout();
	}

	/**
	 * Arranges the views for the current orientation, measures or reuses the cached dial and
	 * needle sizes, then rebuilds both picker adapters from the stored limit.
	 */
	private void refreshLayout() {
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));

		if (BelvefenApp.isLandscape(this)) {
			// 横屏
			speedLimitGallery.setVisibility(View.GONE);
			speedLimitPortGallery.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams alertInfoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			alertInfoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 右靠
			alertInfoViewParams.addRule(RelativeLayout.CENTER_VERTICAL);// 居中
			alertInfoViewParams.addRule(RelativeLayout.BELOW, R.id.view);
			alertInfoView.setLayoutParams(alertInfoViewParams);
			speed_alert_title.setBackgroundResource(R.drawable.speed_alert_title);
			RelativeLayout.LayoutParams alertViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			alertViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			alertViewParams.addRule(RelativeLayout.BELOW, R.id.speed_alert_title);
			speed_alert_view.setLayoutParams(alertViewParams);
			speed_alert_view2.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout.LayoutParams speedViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The dial area is placed between the wheel on the left and the alert panel on the
			// right.
			speedViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.portGallery);
			speedViewParams.addRule(RelativeLayout.LEFT_OF, R.id.alertInfoView);
			speedViewParams.addRule(RelativeLayout.BELOW, R.id.view);
			speedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			speedViewLayout.setLayoutParams(speedViewParams);
			// No cached size for this orientation yet: reset the counter and let the listener
			// measure; otherwise resize at once from the cache.
			if (!landFirst) {
				// 第一次创建仪表
				bgLayoutCount = 0;
				speed_bg.getViewTreeObserver().addOnGlobalLayoutListener(speedBgListener);
			} else {
				freshSpeedView(land_speed_bg_size);
			}
			if (!pointerLandFirst) {
				// 第一次创建指针
				pointerLayoutCount = 0;
				speed_pointer.getViewTreeObserver().addOnGlobalLayoutListener(pointerListener);
			} else {
				freshSpeedPointer();
			}
		} else {
			// 竖屏
			speedLimitPortGallery.setVisibility(View.GONE);
			speedLimitGallery.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams alertInfoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			alertInfoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 靠底
			alertInfoView.setLayoutParams(alertInfoViewParams);
			speed_alert_title.setBackgroundResource(R.drawable.speed_alert_title2);
			RelativeLayout.LayoutParams alertViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			alertViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			alertViewParams.addRule(RelativeLayout.BELOW, R.id.speed_alert_title);
			alertViewParams.setMargins(10, 0, 10, 0);
			speed_alert_view.setLayoutParams(alertViewParams);
			speed_alert_view2.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams speedViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// In portrait the dial area sits between the gallery above and the alert panel below.
			speedViewParams.addRule(RelativeLayout.BELOW, R.id.gallery);
			speedViewParams.addRule(RelativeLayout.ABOVE, R.id.alertInfoView);
			speedViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			speedViewLayout.setLayoutParams(speedViewParams);

			if (!portFirst) {
				// 第一次创建仪表
				bgLayoutCount = 0;
				speed_bg.getViewTreeObserver().addOnGlobalLayoutListener(speedBgListener);
			} else {
				freshSpeedView(port_speed_bg_size);
			}
			if (!pointerPortFirst) {
				// 第一次创建指针
				pointerLayoutCount = 0;
				speed_pointer.getViewTreeObserver().addOnGlobalLayoutListener(pointerListener);
			} else {
				freshSpeedPointer();
			}
		}

		// Both adapters are rebuilt on every call; for example a stored 120 km/h selects index 6
		// in both pickers.
		if (MusicSharePre.getSpeedLimitType() == 0) {
			landAdapter = new LandscapeGalleryAdapter(this, limitSpeedMPHStrs, MusicSharePre.getMPHSpeedLimit() / 10);
			speedLimitGallery.setAdapter(landAdapter);
			speedLimitGallery.setSelection(MusicSharePre.getMPHSpeedLimit() / 10);
			portAdapter = new PortGalleryAdapter(this, limitSpeedMPHStrs, MusicSharePre.getMPHSpeedLimit() / 10);
			speedLimitPortGallery.setViewAdapter(portAdapter);
			speedLimitPortGallery.setCurrentItem(MusicSharePre.getMPHSpeedLimit() / 10);
			landAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
			portAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
		} else {
			landAdapter = new LandscapeGalleryAdapter(this, limitSpeedKMStrs, MusicSharePre.getKMSpeedLimit() / 20);
			speedLimitGallery.setAdapter(landAdapter);
			speedLimitGallery.setSelection(MusicSharePre.getKMSpeedLimit() / 20);
			portAdapter = new PortGalleryAdapter(this, limitSpeedKMStrs, MusicSharePre.getKMSpeedLimit() / 20);
			speedLimitPortGallery.setViewAdapter(portAdapter);
			speedLimitPortGallery.setCurrentItem(MusicSharePre.getKMSpeedLimit() / 20);
			landAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
			portAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
		}

	}

	/**
	 * The button for the stored state gets its plain drawable and the other gets its _bg variant.
	 */
	private void changeState() {
		if (MusicSharePre.getSpeedAlert()) {
			speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on);
			speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off_bg);
		} else {
			speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on_bg);
			speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.speed_alert_on: {
			// The flag is saved before changeState so that the redraw reads the new value.
			MusicSharePre.saveSpeedAlert(true);
			changeState();
			MToast.makeText(SpeedMainActivity.this, 0, getString(R.string.alert_on), Toast.LENGTH_SHORT).show();
			if (MusicSharePre.getSpeedAlert()) {
				speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on);
				speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off_bg);
			} else {
				speed_alert_on.setBackgroundResource(R.drawable.speed_alert_on_bg);
				speed_alert_off.setBackgroundResource(R.drawable.speed_alert_off);
			}
			break;
		}

		case R.id.speed_alert_off: {
			MusicSharePre.saveSpeedAlert(false);
			changeState();
			MToast.makeText(SpeedMainActivity.this, 5, getString(R.string.alert_off), Toast.LENGTH_SHORT).show();
			break;
		}

		// Toggles the unit: resets the needle, flips the stored type, swaps the labels in both
		// adapters, and reselects the position of the stored limit in the new unit. If alerts are
		// on, it passes that limit to setSpeedText.
		case R.id.speedTypeImg:
			// 切换类型
			// 这里重新填入速度
			freshSpeedPointer();
			if (MusicSharePre.getSpeedLimitType() == 0) {
				speedTypeImg.setImageResource(R.drawable.i_speed8);
				MusicSharePre.saveSpeedLimitType(1);
				// Called after the new type is saved, so it runs under the new unit.
				speedMonitorView.setWarningSpeed();
				landAdapter.setStrs(limitSpeedKMStrs);
				portAdapter.setStrs(limitSpeedKMStrs);

				// 100 km/h stored gives index 5 in the km/h labels.
				landAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
				portAdapter.setSelectedID(MusicSharePre.getKMSpeedLimit() / 20);
				speedLimitGallery.setSelection(MusicSharePre.getKMSpeedLimit() / 20);
				speedLimitPortGallery.setCurrentItem(MusicSharePre.getKMSpeedLimit() / 20);
				if (MusicSharePre.getSpeedAlert()) {
					setSpeedText("" + MusicSharePre.getKMSpeedLimit());
				}
			} else {
				speedTypeImg.setImageResource(R.drawable.i_speed9);
				MusicSharePre.saveSpeedLimitType(0);
				speedMonitorView.setWarningSpeed();
				landAdapter.setStrs(limitSpeedMPHStrs);
				portAdapter.setStrs(limitSpeedMPHStrs);

				landAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
				portAdapter.setSelectedID(MusicSharePre.getMPHSpeedLimit() / 10);
				speedLimitGallery.setSelection(MusicSharePre.getMPHSpeedLimit() / 10);
				speedLimitPortGallery.setCurrentItem(MusicSharePre.getMPHSpeedLimit() / 10);
				if (MusicSharePre.getSpeedAlert()) {
					setSpeedText("" + MusicSharePre.getMPHSpeedLimit());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A pick in the horizontal gallery saves the limit in both units, using the same factor of 2
	 * as the wheel tap, and passes the label to setSpeedText only when alerts are on.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		landAdapter.setSelectedID(position);
		if (MusicSharePre.getSpeedLimitType() == 0) {
			MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[position]));
			MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[position]) * 2);
			if (MusicSharePre.getSpeedAlert()) {
				setSpeedText("" + limitSpeedMPHStrs[position]);
			}
		} else {
			MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedKMStrs[position]));
			MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedKMStrs[position]) / 2);
			if (MusicSharePre.getSpeedAlert()) {
				setSpeedText("" + limitSpeedKMStrs[position]);
			}
		}
		speedMonitorView.setWarningSpeed();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onScrollingStarted(PortGalleryView wheel) {

	}

	@Override
	public void onScrollingFinished(PortGalleryView wheel) {
		// When the wheel stops, the horizontal gallery is moved to the same index, and only the
		// active unit's limit is saved.
		portAdapter.setSelectedID(wheel.getCurrentItem());
		speedLimitGallery.setSelection(wheel.getCurrentItem(), true);
		if (MusicSharePre.getSpeedLimitType() == 0) {
			MusicSharePre.saveMPHSpeedLimit(Integer.parseInt(limitSpeedMPHStrs[wheel.getCurrentItem()]));
		} else {
			MusicSharePre.saveKMSpeedLimit(Integer.parseInt(limitSpeedKMStrs[wheel.getCurrentItem()]));
		}
		speedMonitorView.setWarningSpeed();
	}

	/**
	 * Converts both speeds to angles clamped to [-130°, 130°], with 0° at mid-scale. In mph it is
	 * 2° per mph around 65: 40 mph → -50° and 100 mph → 70°. In km/h it is 1° per km/h around 130:
	 * 100 km/h → -30° and 300 km/h clamps to 130°.
	 */
	private void setSpeedPointer(int speed, int newSpeed) {
		// startAngle 是开始角度，endAngle是结束角度

		if (MusicSharePre.getSpeedLimitType() == 0) {
			if (speed >= 0 && speed <= 65) {
				startAngle = -(65 - speed) * 2;
			} else if (speed > 65 && speed <= 130) {
				startAngle = (speed - 65) * 2;
			} else if (speed < 0) {
				startAngle = -130;
			} else if (speed > 130) {
				startAngle = 130;
			}

			if (newSpeed >= 0 && newSpeed <= 65) {
				endAngle = -(65 - newSpeed) * 2;
			} else if (newSpeed > 65 && newSpeed <= 130) {
				endAngle = (newSpeed - 65) * 2;
			} else if (newSpeed < 0) {
				endAngle = -130;
			} else if (newSpeed > 130) {
				endAngle = 130;
			}
		} else {
			// The km/h scale spans 0 to 260, twice the mph range, so one degree stands for 1 km/h.
			if (speed >= 0 && speed <= 130) {
				startAngle = -(130 - speed);
			} else if (speed > 130 && speed <= 260) {
				startAngle = speed - 130;
			} else if (speed < 0) {
				startAngle = -130;
			} else if (speed > 260) {
				startAngle = 130;
			}

			if (newSpeed >= 0 && newSpeed <= 130) {
				endAngle = -(130 - newSpeed);
			} else if (newSpeed > 130 && newSpeed <= 260) {
				endAngle = newSpeed - 130;
			} else if (newSpeed < 0) {
				endAngle = -130;
			} else if (newSpeed > 260) {
				endAngle = 130;
			}
		}
		// Rotates from the old angle to the new one in 10 ms around the cached needle centre for
		// this orientation; setFillAfter keeps the needle at the new angle until the next speed
		// arrives.
		if (BelvefenApp.isLandscape(this)) {
			// 横屏
			speedPointerAnimation = new RotateAnimation(startAngle, endAngle, land_pointer_width / 2, land_pointer_height / 2);// 旋转动画
			speedPointerAnimation.setDuration(10);
			speedPointerAnimation.setFillAfter(true);
			speed_pointer.startAnimation(speedPointerAnimation);
		} else {
			// 竖屏
			speed_pointer.clearAnimation();// 为了刷新
			speedPointerAnimation = new RotateAnimation(startAngle, endAngle, port_pointer_width / 2, port_pointer_height / 2);// 旋转动画
			speedPointerAnimation.setDuration(10);
			speedPointerAnimation.setFillAfter(true);
			speed_pointer.startAnimation(speedPointerAnimation);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver in onCreate.
		super.onDestroy();
		// End Speed
		unregisterReceiver(mSpeedReceiver);
	}



}
