/*
 * Lists saved camera records from the database and lets the user delete them or open one in the
 * maps app. onCreate loads the records into recordList, and the list adapter holds that same list
 * object, so removing an entry from recordList is what shrinks the adapter. A long press stores
 * the row's id text in deleteId and refreshes, and getView then shows the delete button only on
 * the row whose id matches; a short press hides or clears it. Pressing delete removes the row from
 * the database and from recordList, and shows the empty-state layout once nothing is left.
 */
package com.belvefen.beta.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;
import java.util.Map;

public class CameraMainActivity extends BelvefenActivity{
	
	/**
	 * Receives the header view and the app background; refreshLayout sets the background again on
	 * each configuration change.
	 */
	private RelativeLayout root = null;
	
	private ArrayList<Map<String, Object>> recordList = null;
	private ListView cameraRecordListView = null;
	private CameraRecordListAdapter adapter = null;
	private RelativeLayout noCameraRecord = null;
	private ImageView cameraRecordIcon = null;
	/**
	 * Id text of the row whose delete button is shown, or null when none is; getView compares each
	 * row's id against it while rebinding.
	 */
	private String deleteId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.camera_main);
		root = (RelativeLayout)findViewById(R.id.root);
		root.addView(getHeaderInstance(HEAD_HAVE_HOME, getString(R.string.camera_record_title), HEAD_NO_RIGHT));

		init();
		refreshLayout();
		// Records are read after init so that the empty-state view and the list view have already
		// been found; with no records the adapter is never created and the empty-state layout is
		// shown instead.
		recordList = DBOperation.getCameraRecords(this);
		if(recordList.size() == 0){
			noCameraRecord.setVisibility(View.VISIBLE);
		}
		else{
			adapter = new CameraRecordListAdapter(this, recordList);
			cameraRecordListView.setAdapter(adapter);
		}
		cameraRecordListView.setOnItemLongClickListener(this);
		cameraRecordListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
			long id) {
		super.onItemClick(adapterView, itemView, position, id);
		Button deleteButton = (Button) itemView.findViewById(R.id.delete);
		// A visible button is hidden on this row directly; otherwise deleteId is cleared and every
		// row is rebound, which hides a button left showing on another row.
		if(deleteButton.getVisibility() == View.VISIBLE){
			deleteButton.setVisibility(View.GONE);
		}else{
			deleteId = null;
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View itemView,
			int position, long id) {
		super.onItemLongClick(adapterView, itemView, position, id);
		MyTextView cameraIdView = (MyTextView)itemView.findViewById(R.id.cameraId);
		Button deleteButton = (Button) itemView.findViewById(R.id.delete);
		deleteButton.setVisibility(View.VISIBLE);
		// The id is read back from the row's text view, so it is the record's "id" value as
		// getView wrote it, for example "7".
		deleteId = cameraIdView.getText().toString();
		adapter.notifyDataSetChanged();
		// Returning true consumes the long press so it is not also delivered as a click.
		return true;
	}
	
	/**
	 * Caches a row's child views in the row's tag so a recycled view skips the findViewById
	 * lookups.
	 */
	static class ViewHolder{
		ImageView cameraIcon;
		MyTextView cameraId;
		MyTextView cameraDate;
		MyTextView cameraAddress;
		MyTextView cameraLongitude;
		MyTextView cameraLatitude;
		Button deleteBtn;
		public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		}
		
	}

	private void init() {
		noCameraRecord = (RelativeLayout) findViewById(R.id.noCameraRecord);
		cameraRecordIcon = (ImageView) findViewById(R.id.cameraRecordIcon);
		// Dims the empty-state icon; this setAlpha takes 0 to 255, so 120 is a little under half
		// opacity.
		cameraRecordIcon.setAlpha(120);
		cameraRecordListView = (ListView)findViewById(R.id.cameraRecordListView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayout();
	}
	
	private void refreshLayout(){
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
	}
	
	private class CameraRecordListAdapter extends BaseAdapter{

		/**
		 * Same list object as the activity's recordList, so removals made through recordList are
		 * seen by getCount.
		 */
		ArrayList<Map<String, Object>> mRecordList;
		private Bitmap mIcon;
		private LayoutInflater mInflater;

		public CameraRecordListAdapter(Context context, ArrayList<Map<String, Object>> recordList){
			mRecordList = recordList;
			mInflater = LayoutInflater.from(context);
			mIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_mark);
		}
		
		@Override
		public int getCount() {
			return mRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record; rows read their data from
			// mRecordList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.camera_item, null);
				holder = new ViewHolder();
				holder.cameraIcon = (ImageView) convertView.findViewById(R.id.cameraImage);
				holder.cameraId = (MyTextView) convertView.findViewById(R.id.cameraId);
				holder.cameraDate = (MyTextView) convertView.findViewById(R.id.cameraDate);
				holder.cameraAddress = (MyTextView) convertView.findViewById(R.id.cameraAddress);
				holder.cameraLongitude = (MyTextView)convertView.findViewById(R.id.cameraLongitude);
				holder.cameraLatitude = (MyTextView)convertView.findViewById(R.id.cameraLatitude);
				holder.deleteBtn = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Each record map needs id, date, address, longitude and latitude entries; a missing
			// key fails on toString.
			holder.cameraId.setText(mRecordList.get(position).get("id").toString());
			holder.cameraDate.setText(getString(R.string.date) + mRecordList.get(position).get("date").toString());
			holder.cameraAddress.setText(getString(R.string.address) + mRecordList.get(position).get("address").toString());
			holder.cameraLongitude.setText(getString(R.string.longitude) + mRecordList.get(position).get("longitude").toString());
			holder.cameraLatitude.setText(getString(R.string.latitude) + mRecordList.get(position).get("latitude").toString());
			// Coordinates are shown only for an unknown address: an address value of "<unknow>"
			// makes the text equal the address label plus "<unknow>", so both coordinate rows
			// become visible, while any other address hides them.
			if(holder.cameraAddress.getText().toString().equals(getString(R.string.address) + "<unknow>")){
				holder.cameraLongitude.setVisibility(View.VISIBLE);
				holder.cameraLatitude.setVisibility(View.VISIBLE);
			}else{
				holder.cameraLongitude.setVisibility(View.GONE);
				holder.cameraLatitude.setVisibility(View.GONE);
			}
			holder.cameraIcon.setImageBitmap(mIcon);
			holder.cameraIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without the maps package installed, a toast is shown and no intent is sent.
					if(!BelvefenApp.checkApkExist(CameraMainActivity.this, "com.google.android.apps.maps")){
						MToast.makeText(CameraMainActivity.this, 1, getString(R.string.phone_no_map), Toast.LENGTH_SHORT).show();
						return;
					}
					showFloatMore();
					// The query is latitude,longitude followed by the encoded address in brackets,
					// for example 22.5,114.0(address). The intent targets the maps activity class
					// directly.
					Intent intent = new Intent("android.intent.action.VIEW", 
							Uri.parse("http://ditu.google.cn/maps?hl=en&mrt=loc&q=" +
									mRecordList.get(position).get("latitude").toString() + "," +
									mRecordList.get(position).get("longitude").toString() + "(" +
									Uri.encode(mRecordList.get(position).get("address").toString()) + ")"));
					intent.addFlags(0);
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					startActivity(intent);
				}
			});
			
			// Visibility is set in both branches because a recycled row view keeps whatever state
			// it had for its previous position.
			if(deleteId != null && holder.cameraId.getText().toString().equals(deleteId)){
				holder.deleteBtn.setVisibility(View.VISIBLE);
			}else{
				holder.deleteBtn.setVisibility(View.GONE);
			}
			final ViewHolder finalHolder = holder;
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finalHolder.deleteBtn.setVisibility(View.GONE);
					deleteId = null;
					// The id text must parse as an int; the record is removed from storage by that
					// number.
					DBOperation.delete(CameraMainActivity.this, Integer.parseInt(finalHolder.cameraId.getText().toString()));
					// position was captured when this row was bound; notifyDataSetChanged rebinds
					// every row so the rows after it pick up their shifted positions.
					recordList.remove(position);
					notifyDataSetChanged();
					// The count already reflects the removal just made, since the adapter reads
					// the same list.
					if(adapter.getCount()==0){
						noCameraRecord.setVisibility(View.VISIBLE);
					}
					MToast.makeText(CameraMainActivity.this, 0, getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
				}
			});
			
			return convertView;
		}
	}
}
