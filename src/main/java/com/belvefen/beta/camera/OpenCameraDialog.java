/*
 * Saves the current position as a camera point, or toggles the camera alert setting, through a
 * two-item dialog. init reads the last known location; with launch mode 1 the save starts at once,
 * and the dialog is still built and shown after that. A save shows a loading dialog through
 * myHandler, looks the location up on a worker thread, posts the record back to the main thread,
 * and saveCamera chooses between success, already-exists and failure, each reported by toast and
 * through CarBluetoothConnUtils before the activity finishes. onDestroy sets destroyed so that a
 * lookup finishing later does nothing.
 */
package com.belvefen.beta.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.camera.bean.GeoPointInfo;
import com.belvefen.beta.camera.bean.PointerInfo;
import com.belvefen.beta.camera.bean.RecordInfo;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.common.MLoadingDialog;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.db.MusicSharePre;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.speed.GPSInfo;
import com.belvefen.beta.speed.GPSTools;

public class OpenCameraDialog extends BelvefenActivity{
	/**
	 * Obtained in init and used only to read a provider location once.
	 */
	private LocationManager mLocationManager;
	/**
	 * Assigned only in init, so every save in this activity uses that same location.
	 */
	private Location mLocation = null;
	/**
	 * Replaced by each setAddressByGeoPoint call; the worker thread reads this field when its
	 * lookup ends.
	 */
	private OnGetLocalOkListener mLocalOkListener = null;
	private MLoadingDialog mProgressDialog = null;
	/**
	 * Bound to the main looper so results from the worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int launchMode = 1;
	/** Set in onDestroy; a lookup that ends later saves nothing. */
	private boolean destroyed = false;
	MAlertDialog cameraDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init must run first, because it sets mLocation, which the immediate-save branch below
		// reads.
		init();
		Intent intent = this.getIntent();
		// The intent's "flag" extra is the launch mode (0 without it) and overwrites the initial 1.
		launchMode = intent.getIntExtra("flag", 0);
		System.out.println("flag = " + launchMode);
		// 启动标志为1时直接保存定位信息
		if(launchMode == 1){
			// Without a fix, the failure is sent over Bluetooth and shown as a toast, and the
			// activity closes without saving.
			if(GPSInfo.isLocation){
				GPSTools.addCameraNotify(this);
				// The dialog below is still built and shown after this call; saveCamera finishes
				// the activity when the lookup completes.
				setAddressByGeoPoint(GPSTools.getGeoByLocation(mLocation));
			}else{
				// 蓝牙提示信息
				CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationFail));
				MToast.makeText(this, 4, getString(R.string.saveLocationFail), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		if(cameraDialog==null){
			cameraDialog = new MAlertDialog(this,2);
		}
		cameraDialog.setTitle(getString(R.string.speed_camera));
		// The position switch below assumes the save_location strings are ordered save first,
		// alert toggle second.
		cameraDialog.setAdapter(new SpeedCameraAdapter(this, getResources().getStringArray(R.array.save_location)), new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				RadioButton alertRadioButton = (RadioButton) view.findViewById(R.id.alertRadioButton);
				switch (position) {
				case 0:
					// With GPS off, openGPSDialog2 is called and the activity finishes without
					// saving.
					if(!BelvefenApp.isGPSOpen(OpenCameraDialog.this)){
						openGPSDialog2();
						finish();
						break;				
					}
					if(GPSInfo.isLocation){
						GPSTools.addCameraNotify(OpenCameraDialog.this);
						setAddressByGeoPoint(GPSTools.getGeoByLocation(mLocation));
					}else{
						// 蓝牙提示信息
						CarBluetoothConnUtils.setCameraSendInfo(OpenCameraDialog.this, 1, getString(R.string.saveLocationFail));
						MToast.makeText(OpenCameraDialog.this, 4, getString(R.string.saveLocationFail), Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				case 1:
					// The radio button shows the stored alert state as the adapter bound it, so a
					// checked button turns the alert off and an unchecked one turns it on.
					if(alertRadioButton.isChecked()){
						MusicSharePre.saveCameraAlert(false);
						MToast.makeText(OpenCameraDialog.this, 5, getString(R.string.alert_off), Toast.LENGTH_SHORT).show();
					}else{
						MusicSharePre.saveCameraAlert(true);
						MToast.makeText(OpenCameraDialog.this, 0, getString(R.string.alert_on), Toast.LENGTH_SHORT).show();
					}
					finish();
					break;
				}
			}
			
		});
		cameraDialog.setNegativeButton(R.string.exit_carstudio_cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(!cameraDialog.isShowing()){
			cameraDialog.show();
		}
		cameraDialog.setOnKeyListener(new DialogOnKeyListener());
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog windows do not outlive the activity.
		if(cameraDialog!=null){
			cameraDialog.dismiss();
		}
		destroyed = true;
		// Drops a queued show-loading message so that no loading dialog is created after
		// destruction.
		myHandler.removeMessages(1);
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void init() {
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		mLocation = GPSTools.getProviderLocation(mLocationManager);
	}
	/**
	 * Shows the loading dialog, then looks up gp on a worker thread. The result, or null on any
	 * exception, is posted to the main thread and saved unless the activity is destroyed by then.
	 */
	private void setAddressByGeoPoint(final GeoPointInfo gp){
		// The message is queued rather than handled here, so the loading dialog appears on a later
		// pass of the main loop.
		myHandler.sendEmptyMessage(1);
		setOnGetLocalOkListener(new OnGetLocalOkListener(){

			// Runs on the worker thread; record is null when the lookup threw.
			public void onGetOk(final RecordInfo record){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked inside the posted runnable, on the main thread, where onDestroy
						// also sets it.
						if(destroyed){
							return;
						}
						// Dismisses the loading dialog if it is up and drops any further queued
						// show message.
						if(mProgressDialog != null && mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
							myHandler.removeMessages(1);
						}
						saveCamera(record);
					}
				});
			}
		});
		new Thread(new Runnable(){
			public void run(){
				try {
					RecordInfo record = GPSTools.getRecordByGeoPoint(gp);
					// The listener is read from the field at completion time, so it is whichever
					// one was set last.
					mLocalOkListener.onGetOk(record);
				} catch(Exception e){
					mLocalOkListener.onGetOk(null);
				}
			}
		}).start();
	}
	
	private void saveCamera(RecordInfo recordInfo){
		boolean isToSave;
		// A null record becomes empty strings here, so it takes the failure branch below.
		PointerInfo curLocationInfo = this.getPointerInfo(recordInfo);
		if(!curLocationInfo.getLongitude().equals("")&&!curLocationInfo.getLatitude().equals("")
				&&curLocationInfo.getLongitude().length()>0&&curLocationInfo.getLatitude().length()>0){
			// true from queryCameraInfos leads to saving; false gives the already-exists message.
			isToSave = this.checkLocationInfo(curLocationInfo);
			if(isToSave){
				DBOperation.saveCamera(this,recordInfo);
				// 蓝牙发送提示信息
				CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationSuccess));
				MToast.makeText(this, 3, getString(R.string.saveLocationSuccess) + "!", Toast.LENGTH_SHORT).show();
			}else{
				// 蓝牙发送提示信息
				CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationExists));
				MToast.makeText(this, 4, getString(R.string.saveLocationExists) + "!", Toast.LENGTH_SHORT).show();
			}
		}else{
			// 蓝牙提示信息
			CarBluetoothConnUtils.setCameraSendInfo(this, 1, getString(R.string.saveLocationFail));
			MToast.makeText(this, 4, getString(R.string.saveLocationFail), Toast.LENGTH_SHORT).show();
		}
		// Every branch ends the activity.
		finish();
	}
	private PointerInfo getPointerInfo(RecordInfo recordInfo){
		String longitude = "";
		String latitude = "";
		if(recordInfo!=null){
			longitude = recordInfo.getLongitude();
			latitude = recordInfo.getLatitude();
		}
		return new PointerInfo(longitude,latitude);
	}
	private boolean checkLocationInfo(PointerInfo info){
		boolean result = false;
		// A coordinate equal to "<unknow>" skips the query and returns false, which saveCamera
		// reports as already existing.
		if(info!=null&&!info.getLongitude().equals("<unknow>")&&!info.getLatitude().equals("<unknow>")){
			result = DBOperation.queryCameraInfos(this,info);
		}
		return result;
	}

	public void setOnGetLocalOkListener(OnGetLocalOkListener listener) {
		mLocalOkListener = listener;
	}public interface OnGetLocalOkListener {
		public void onGetOk(RecordInfo record);
	}
	
	/**
	 * Created during construction on the main thread, so it handles messages there; message 1
	 * builds a fresh loading dialog and keeps it in mProgressDialog for later dismissal.
	 */
	Handler myHandler=new Handler(){  
        public void handleMessage(Message msg) {     
             switch (msg.what) {   
                  case 1: 
                	  mProgressDialog = new MLoadingDialog(OpenCameraDialog.this);
                	  mProgressDialog.setMessage(R.string.camera_loading);
                	  mProgressDialog.show();
                       break;   
             } 
             super.handleMessage(msg);   
        }      
   }; 
   
   class DialogOnKeyListener implements DialogInterface.OnKeyListener{

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down, not to auto-repeat; returning
		// false leaves the key to the dialog's own handling as well.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
		}
		return false;
	}
	   
   }
   
   private class SpeedCameraAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		String[] items;
		public SpeedCameraAdapter(Context context, String[] array) {
			mInflater = LayoutInflater.from(context);
			items = array;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.speed_camera_item, null);
			}
			MyTextView camera_type = (MyTextView) convertView.findViewById(R.id.camera_type);
			RadioButton alertRadioButton = (RadioButton) convertView.findViewById(R.id.alertRadioButton);
			camera_type.setText(items[position]);
			// Row 0 (save) has no toggle, and INVISIBLE keeps its space so the rows stay aligned;
			// other rows show the stored alert state. Both branches set visibility because a
			// recycled view may come from the other kind of row.
			if(position == 0){
				alertRadioButton.setVisibility(View.INVISIBLE);
			}else{
				alertRadioButton.setVisibility(View.VISIBLE);
				alertRadioButton.setChecked(MusicSharePre.getCameraAlert());
			}
			return convertView;
		}
   	}
}
