/*
 * Application subclass that sets up process-wide state at launch and offers static helpers to the
 * rest of the app. onCreate first initialises the shared preferences wrapper and records the
 * screen's long and short sides. It then loads the per-orientation backgrounds from the database
 * or from resources, starts the Bluetooth car link and GPS, and takes the screen wake lock if the
 * always-on setting is set. The other static methods either read or change that shared state
 * (backgrounds, wake lock, click-sound player) or wrap system services: running tasks and
 * services, brightness, full-screen flags, the music service, GPS, airplane mode, vibration and
 * fonts. Several helpers read settings through MusicSharePre, so they rely on onCreate having run
 * first.
 */
package com.belvefen.beta.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.ControlBluetoothCarConn;
import com.belvefen.beta.camera.OpenCameraDialog;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.HomeMainActivity2;
import com.belvefen.beta.music.activity.MusicMainActivity;
import com.belvefen.beta.speed.GPSInfo;
import com.quanevio.BtMedia.BtMediaService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BelvefenApp extends Application{
	private static final String TAG = "BelvefenApp";
	
	
	/**
	 * Longer and shorter side of the display in pixels, whatever the orientation at launch; set
	 * once in onCreate, so a 720x1280 screen gives 1280 here and 720 below.
	 */
	public static int screenMax;// 最大屏幕参数
	public static int screenMin;// 最小屏幕参数
	/**
	 * Shared backgrounds for each orientation, filled in onCreate and replaceable through
	 * setBelvefenBG.
	 */
	private static Drawable BELVEFEN_BG_PORT;
	private static Drawable BELVEFEN_BG_LAND;
	
	public static final String POWER_LOCK_NAME = "carstudio_lock_name";
	/**
	 * Shared across the process; null means no lock is held, which neverScreenOff and
	 * cancelScreenOff check so the lock is taken once and released once.
	 */
	public static PowerManager.WakeLock wakeLock;
	
	//个人设置动态
	private static final long	VIBRATOR_TIME      	= 200L;
	/**
	 * One MediaPlayer that playClickVoice reuses for every click, resetting it rather than making
	 * a new one.
	 */
	public static MediaPlayer	mp					= null;

	
	/**
	 * Full class name in the form that isServiceRunning compares against a running service's class
	 * name.
	 */
	public static final String MUSIC_SERVICE_NAME= "com.belvefen.beta.music.service.MusicService";
	public static final String ABOUT_MAIN_NAME = "com.belvefen.beta.home.AboutActivity";
	/**
	 * Both getRandomCDCoverID overloads index this array, so its length sets their range.
	 */
	private static int[] cdCovers = {R.drawable.cover01,
		R.drawable.cover02,
		R.drawable.cover03,
		R.drawable.cover04,
		R.drawable.cover05};
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first because MusicSharePre is read later in this method (getSettingAlwaysOn) and
		// by the static helpers.
		MusicSharePre.initSharePre(getApplicationContext());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenMax = Math.max(dm.widthPixels, dm.heightPixels);
		screenMin = Math.min(dm.widthPixels, dm.heightPixels);
		
		//在application中保存用户自定义的图片
		ContentValues cvs = DBOperation.getDefineBG(this);
		//数据库如果有自定义BG,更新，否则，读取默认
		if(cvs != null){
			// Both arrays are decoded at full size; alpha 100 of 255 makes the custom images
			// partly transparent, while the default resources set in the else branch keep their
			// own alpha.
			byte[] port_bg = cvs.getAsByteArray("port_bg");
			byte[] land_bg = cvs.getAsByteArray("land_bg");
			BELVEFEN_BG_PORT = new BitmapDrawable(BitmapFactory.decodeByteArray(port_bg,0,port_bg.length));
			BELVEFEN_BG_PORT.setAlpha(100);//默认透明度为100
			BELVEFEN_BG_LAND = new BitmapDrawable(BitmapFactory.decodeByteArray(land_bg,0,land_bg.length));
			BELVEFEN_BG_LAND.setAlpha(100);//默认透明度为100
		}else{
			setDefaultBG(BelvefenApp.this);
		}
		ControlBluetoothCarConn.init(this);
		GPSInfo.start(this);
		if (MusicSharePre.getSettingAlwaysOn()) {
			neverScreenOff(this);
		}
	}
	
	public static Drawable getBelvefenBg(Context mContext){
		// Orientations other than landscape, including undefined or square, get the portrait
		// background, because isLandscape then returns false.
		return isLandscape(mContext) ? BELVEFEN_BG_LAND : BELVEFEN_BG_PORT ;
	}
	public static void setBelvefenBG(Drawable bg_port,Drawable bg_land){
		// A null argument leaves that orientation's current background as it is, so one side can
		// be replaced alone.
		if(bg_port != null){
			BELVEFEN_BG_PORT = bg_port;
			BELVEFEN_BG_PORT.setAlpha(100);//默认透明度为100
		}
		if(bg_land != null){
			BELVEFEN_BG_LAND = bg_land;
			BELVEFEN_BG_LAND.setAlpha(100);//默认透明度为100
		}
	}
	public static void setDefaultBG(Context mContext){
		BELVEFEN_BG_PORT = mContext.getResources().getDrawable(R.drawable.belvefen_background_port);
		BELVEFEN_BG_LAND = mContext.getResources().getDrawable(R.drawable.belvefen_background_land);
	}
	
	public static boolean isLandscape(Context mContext){
		boolean landscape = false;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.v(TAG, "current screen is ORIENTATION_LANDSCAPE");
			landscape = true;
		}  
		else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.v(TAG, "current screen is ORIENTATION_PORTRAIT");
			landscape = false;
		}
		return landscape;
	}
	
	public static int getScreenHeight(float f){
		// Treats the long side as the height, so the result fits a portrait layout: screenMax 1280
		// with f 2 gives 640, truncated toward zero.
		return (int)(screenMax/f);
	}
	
	public static int getScreenWidth(float f ){
		// Same with the short side as the width: screenMin 720 with f 3 gives 240.
		return (int)(screenMin/f);
	}
	public static boolean getBTState(){
		// True only when BtMediaService reports status 1; every other status counts as not
		// connected.
		return 	 BtMediaService.getStatus()==1 ? true : false;
	}
	
	/**
	 * 检查手机网络连接状态
	 * @param context
	 * @return true 有网络连接， false为没有网络连接
	 */
	public static boolean checkNetwork(Context context) {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo(); 
			// No active network (null) or any state other than CONNECTED, such as CONNECTING,
			// leaves the result false.
			if(info!=null&&info.getState() == NetworkInfo.State.CONNECTED)
				connected = true;
		}
		return connected;
	}
	/**
	 * 检查是否有该包名应用程序存在
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean checkApkExist(Context context, String pkgName) {

        try {
            // The flag widens the lookup to packages that were uninstalled but kept their data;
            // NameNotFoundException is the not-installed answer.
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
	public static boolean isBelvefenTop(Context mContext){
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
		// Only the most recent task is read; the app counts as on top when that task's root
		// activity belongs to this package, whatever its top activity is, which is only logged.
		List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if(tasksInfo != null && tasksInfo.size() > 0){
			Log.v(TAG, tasksInfo.get(0).topActivity.getClassName());//当前栈顶的activity的类名
			if(tasksInfo.get(0).baseActivity.getPackageName().equals(mContext.getPackageName())){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isBelvefenForeground(Context context){
		ActivityManager am=(ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list.size() != 0) {
			for (RunningAppProcessInfo process : list) {
				// Matches a process named exactly as the package, so only the app's default
				// process counts, and only at foreground importance.
				if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				 && process.processName.equals(context.getPackageName()))
				 {
					return true;
				}
			}
		}
		return false;
	}
	public static String hasMusicPlayerRunning(Context context,ArrayList<String> pkgs){
		ActivityManager am=(ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Walks up to 50 tasks in the order the system gives them and returns the first listed
		// package found as a task root, so task order, not the order of pkgs, decides between two
		// matches; null when none match.
		List<RunningTaskInfo> list = am.getRunningTasks(50);
		if (list.size() != 0) {
			for (RunningTaskInfo task : list) {
				String packageName = task.baseActivity.getPackageName();
				Log.v(TAG, "background running task package name="+packageName);
				for(String pkgName:pkgs){
				if(pkgName.equals(packageName)){
					return pkgName;
					}
				 }
			}
		}
		return null;
	}
	public static boolean hasMusicPlayerServiceRunning(Context context,String[] pkgs){
		ActivityManager am=(ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Like the task scan, but over up to 100 running services, and it only reports whether any
		// service belongs to one of pkgs.
		List<RunningServiceInfo> list = am.getRunningServices(100);
		if (list.size() != 0) {
			for (RunningServiceInfo serviceInfo : list) {
				String packageName = serviceInfo.service.getPackageName();
				Log.v(TAG, "background running service package name="+packageName);
				for(String pkgName:pkgs){
					if(pkgName.equals(packageName)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static boolean isServiceRunning(Context mContext,String className){
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 40 running services are checked, by exact full class name, e.g.
		// MUSIC_SERVICE_NAME.
		List<RunningServiceInfo> infos = activityManager.getRunningServices(40);
		for (RunningServiceInfo info : infos) {
			if (info.service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	public static void addCameraRecord(Context mContext){
		// The two camera entry points differ in the dialog's "flag" extra (its mode): none here, 0.
		Intent intent = new Intent(mContext, OpenCameraDialog.class);
		// Clearing all flags means no new task is started, so mContext needs to be an Activity; a
		// non-activity context would make startActivity throw.
		intent.setFlags(0);
		mContext.startActivity(intent);
	}
	
	public static void addCameraRecordByCar(Context mContext){
		Intent intent = new Intent(mContext, OpenCameraDialog.class);
		intent.putExtra("flag", 1);
		// Started from the car link's receiver, outside any activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	/**
	 * @param mContext
	 * @param musicID
	 * 保存要播放的音乐ID并将播放进度归零，然后启动MusicService
	 */
	public static void startMusicService(Context mContext,long musicID){
		MusicSharePre.savePlayingMusicID(musicID);
		MusicSharePre.saveMusicProgress(0);
		startMusicService(mContext);
	}
	/**
	 * 创建MusicService的实例
	 * @param mContext
	 * 在其他地方click事件中，需要创建MusicService实例时的调用
	 */
	public static void startMusicService(Context mContext){
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.belvefen.beta.music.START_MUSIC_SERVICE");
		// Naming the package turns the action into an intent resolved only inside this app, which
		// newer Android versions require for startService.
		serviceIntent.setPackage(mContext.getPackageName());
		mContext.startService(serviceIntent);
	}
	/**
	 * 由通知启动回到前台
	 * @param context
	 */
	public static Intent goNotificationIntent(Activity context){
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		// getLocalClassName is the class name relative to the package, so MusicMainActivity in
		// com.belvefen.beta.music.activity rebuilds as
		// com.belvefen.beta.music.activity.MusicMainActivity; this works only for activities under
		// the app's package.
		intent.setComponent(new ComponentName(context.getPackageName(),context.getPackageName() + "." + context.getLocalClassName()));
		// NEW_TASK lets the intent be started from outside an activity, for example through a
		// notification.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	/**
	 * 获取栈顶的activity 
	 * @param mContext
	 * @return
	 */
	public static ComponentName getTopActivity(Context mContext){
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
		// Scans up to 100 tasks and returns the top activity of the first whose root belongs to
		// this app; if none does, HomeMainActivity2 is the fallback.
		List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(100);
		for(RunningTaskInfo task:tasksInfo){
			if(task.baseActivity.getPackageName().equals(mContext.getPackageName())){
				Log.v("tttt", task.topActivity.toString());
				return task.topActivity;
			}
		}
		return new ComponentName(mContext, HomeMainActivity2.class);
	}
	//获取电源锁，保持屏幕常亮
	public static void neverScreenOff(Context mContext) {
		// Acquired once; later calls do nothing while the lock is held, and cancelScreenOff must
		// run before a new lock can be taken.
		if (wakeLock == null) {
			//获取电源管理器对象 
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while it is held.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, POWER_LOCK_NAME);
			wakeLock.acquire();
		}
	}
	//释放设备电源锁
	public static void cancelScreenOff(Context mContext) {
		if (wakeLock != null) {
			wakeLock.release();
			// Clearing the field lets a later neverScreenOff acquire a fresh lock.
			wakeLock = null;
		}
	}
	
	public static void startToMusicHome(BelvefenActivity mActivity){
		// Opens MusicMainActivity only when the calling activity reports it is not already open,
		// so repeated taps do not stack copies.
		if(!mActivity.isActivityHaveOpen(MusicMainActivity.class)){
			mActivity.startActivity(new Intent(mActivity, MusicMainActivity.class));
		}
	}
	/**
     * 设置屏幕的亮度
     * @param 亮度参数
     */
    private static void setScreenBright(Activity activity,int bright) {
    	// Values above 255 are capped, and the window takes the 0..1 fraction, so 149 gives about
    	// 0.58.
    	bright= bright>255 ? 255 : bright;
    	WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = Float.valueOf(bright) * (1f / 255f);
		activity.getWindow().setAttributes(params);
    	Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
    	// Besides this window, the system brightness setting is written and observers of its URI
    	// are notified, so the value outlasts the activity.
    	android.provider.Settings.System.putInt(
    			activity.getContentResolver(), "screen_brightness", bright);
    	// 这个是保存数值，等下次进入时可以直接获取上次的保存值
    	activity.getContentResolver().notifyChange(uri, null);
    }
    public static int getScreenBrightness(Context context) {
        ContentResolver cr = context.getContentResolver();
        int brightness = 0;
        try {
          brightness = android.provider.Settings.System.getInt(cr, "screen_brightness");
          // The stored value minus 30 is bucketed: stored 149 gives 119, level 2; stored 43 gives
          // 13, level 0; a value at or below 30, or a missing setting, also gives 0.
          brightness -= 30;
        } catch (SettingNotFoundException e) {
          Log.v("", e.toString());
        }
        int level = 0;
        if(brightness > 0 && brightness <= 43) {
          level = 0; //默认亮度级别
        }else if (brightness > 43 && brightness <= 96) {
        	level = 1;
		}else if (brightness > 96 && brightness <= 149) {
			level = 2;
		}else if (brightness > 149 && brightness <= 202) {
			level = 3;
		}else if (brightness > 202 && brightness <= 255) {
			level = 4;
		}
        return level;
    }
    /**
     * 停止自动亮度调节
     */
    public static void stopAutoBrightness(Context context)  {
    	Settings.System.putInt(context.getContentResolver(),  
    	Settings.System.SCREEN_BRIGHTNESS_MODE,  
    	Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);  
    }  

	/**
     * 是否开启了自动亮度调节
     */

    public static boolean isAutoBrightness(Context context)  {
    	// 100 is the fallback when the setting is missing; it matches neither mode, so that case
    	// reads as manual.
    	int isAuto = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 100);
    	return isAuto == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    	}
    
    /**
     * 开启亮度自动调节
     */

    public static void startAutoBrightness(Context context)  {
    	Settings.System.putInt(context.getContentResolver(),  
    	Settings.System.SCREEN_BRIGHTNESS_MODE,  
    	Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);  
    }
    
    public static void saveBright(Activity activity,int progress){
    	// Auto mode is turned off first so that the manual brightness written next is the one the
    	// system uses.
    	if(isAutoBrightness(activity)){
    		stopAutoBrightness(activity);
    	}
		// progress is folded to 0..4 and mapped to 43, 96, 149, 202 or 255; for example, progress
		// 2 gives 2*53+43 = 149.
		int currentBright=progress%5;
		currentBright=currentBright*53+43;
		setScreenBright(activity,currentBright);
	}
	public static void setFullScreen(Activity activity) {		
		WindowManager.LayoutParams params = activity.getWindow().getAttributes(); 
		// FLAG_FULLSCREEN hides the status bar, and LAYOUT_NO_LIMITS lets the window extend
		// outside the screen.
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(params);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	}

	public static void cancelFullScreen(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes(); 
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		activity.getWindow().setAttributes(params); 
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	public static void fullScreenChange(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// The saved setting, not the window's current flags, decides which way to go, and each
		// call flips both the window and the setting.
		if (MusicSharePre.getSettingFullScreen()) {
			// set cancel fullScreen
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setAttributes(params);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			MusicSharePre.saveSettingFullScreen(false);
		} else {
			// set fullScreen
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(params);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			MusicSharePre.saveSettingFullScreen(true);
		}
	}
	/**
	 * set application's typeface . use typeface configed in setting
	 * @param mContext
	 * @return Typeface
	 */
	public static Typeface getTypeface(Context mContext) {
		Typeface typeface;
		int fontCheck = MusicSharePre.getFont();
		// Stored values 0, 1 and 2 select the default, bold and serif faces; any other value falls
		// back to the default.
		switch (fontCheck) {
		case 0:
			typeface = Typeface.DEFAULT;
			break;
		case 1:
			typeface = Typeface.DEFAULT_BOLD;
			break;
		case 2:
			typeface = Typeface.SERIF;
			break;
		default:
			typeface = Typeface.DEFAULT;
			break;
		}
		return typeface;
	}
	public static int getRandomCDCoverID(int pos) {
		// pos must be non-negative because Java's % keeps the sign; pos 7 gives index 2, the third
		// cover.
		return cdCovers[pos % cdCovers.length];
	}
	public static int getRandomCDCoverID(){
		// Math.random lies in [0,1), so the index runs from 0 to length-1 and never reaches
		// length.
		int index=(int)((cdCovers.length)*Math.random());
		return cdCovers[index];
	}
	/**
	 * 判断gps是否打开
	 * @param context
	 * @return
	 */
	public static boolean isGPSOpen(Context context){
		LocationManager locationManager	= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnabled) {
			return true;
		}
		return false;
	}
	/**
	 * 打开GPS
	 * @param context
	 */
	public static void openGPS(Context context) {
		Intent gpsIntent = new Intent();
		// Sends a broadcast to the system settings widget provider through a pending intent; a
		// cancelled intent is only logged.
		gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
		} catch (CanceledException e) {
			e.printStackTrace();
		}
	}
	public static float getSize(Context context,float fontSize){
		// Converts sp to pixels with the display's scale, e.g. 16 sp at a scaled density of 2
		// gives 32 px.
		return TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_SP,fontSize,
        		context.getResources().getDisplayMetrics());
	}
	/**
	 * 启动Music Service
	 * @param context
	 */
	public static void startMusicPlayer(Context context) {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.belvefen.beta.music.START_MUSIC_SERVICE");
		// Sends the same intent as startMusicService(Context).
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
	}
	
	/**
	 * 判断Airplane是否已开启
	 * @param context
	 * @return
	 */
	public static boolean isPlaneState(Context context) {
		// A missing setting reads as 0, so only a stored 1 means on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)== 1;
	}
	
	/**
	 * 关闭airplane mode
	 */
	public static void closeAirplaneMode(Context context) {
		// 关闭airplane mode
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		// 发出广播
		Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		// The broadcast goes out after the setting is written, so receivers see the new value.
		intent.putExtra("state", false);
		context.sendBroadcast(intent);
	}

	/**
	 * 震动限制（使用个人设置动态）
	 */
	public static void philipsVibrator(Context context) {
		// Vibrates for VIBRATOR_TIME, 200 ms, only when vibration is turned on in settings.
		if (MusicSharePre.getSettingVibration()) {
			// 震动提醒
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATOR_TIME);
		}
	}
	/**
	 * 播放按钮点击声音
	 */
	public static void playClickVoice(Context context) {
		
		int streamType;

		boolean settingSound = MusicSharePre.getSettingSound();
		 try {
		 // The sound setting is checked before the player is touched, so with sounds off mp stays
		 // as it was.
		 if (!settingSound) {
		 return;
		 }
		 if (mp != null) {
		 // reset returns an existing player to its idle state so that a new data source can be
		 // set.
		 mp.reset();
		 } else {
		 mp = new MediaPlayer();
		 }
		 AssetFileDescriptor afd = context.getResources()
		 .openRawResourceFd(R.raw.button_click_voice);
		
		 if (afd == null) {
		
		 return;
		 }
		 // 设置资源路径
		 mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
		 afd.getLength());
		
		 // Closed once the player has been given the raw resource's descriptor, offset and length.
		 afd.close();
		
		 // With Bluetooth connected and currentMode other than 5, the ringer is forced to normal
		 // and the notification volume to its maximum, and the click plays on the notification
		 // stream; otherwise it plays on the music stream.
		 if (HomeMainActivity2.btConnectState && HomeMainActivity2.currentMode != 5) {
		 // 蓝牙已连接
	
		 // 当系统处于静音模式，将铃声更改成普通模式（非静音模式）。并且设置铃声大小
		
		 AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		
		 audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		 audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
		 audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),
		 AudioManager.FLAG_VIBRATE);
		
		 // 通知铃声
		 streamType = AudioManager.STREAM_NOTIFICATION;
		
		 } else {
		 streamType = AudioManager.STREAM_MUSIC;
		 }
		 // The stream type has to be set before prepare for it to apply.
		 mp.setAudioStreamType(streamType);
		
		 mp.prepare();
		
		 } catch (IllegalStateException e) {
		 e.printStackTrace();
		 } catch (IOException e) {
		 e.printStackTrace();
		 }
		
		 mp.start();

	}
	/**
	 * 检测是否为大屏
	 * @return
	 */
	public static boolean isLargeScreen(){
		// Large means the longer side exceeds 1000 px, so 1280x720 counts and 960x540 does not.
		return screenMax > 1000 ? true : false;
	}
}
