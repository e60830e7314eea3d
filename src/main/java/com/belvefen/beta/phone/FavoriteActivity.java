/*
 * Shows a list of speed-dial slots read from DBOperation.getAllCustomPhone, dialing a filled slot
 * on tap and filling an empty one by starting ContactActivity for a result. clickedSlot records
 * which slot the user acted on, and onActivityResult stores the returned name and number under
 * that slot's id. A long press opens a dialog to delete or replace the slot. After each database
 * write, myHandler message 1 reloads the list into the adapter 30 ms later. In landscape, the
 * scroll listener hides and reshows PhoneRootActivity's bottom bar while the user scrolls.
 */
package com.belvefen.beta.phone;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.db.DBOperation;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.phone.adapter.FavoriteAdapter;

/**
 * 快速拨打界面
 */
public class FavoriteActivity extends BelvefenActivity {
	
	/**
	 * Intent extra key that ContactActivity checks to decide whether a tap returns the contact
	 * instead of dialing.
	 */
	public static final String REQUIRE_NUMBER = "get_number";
	/**
	 * Used both as the extra value and as the request code that onActivityResult matches.
	 */
	public static final int REQUIRE_NUMBER_CODE = 5;
	
	private ListView favoriteList;
	private FavoriteAdapter favoriteAdapter = null;
	/**
	 * List position of the slot being filled or edited; it is stored as the row "id", so list
	 * position and slot id must agree.
	 */
	private int clickedSlot = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phone_favorite_activity);

		favoriteList = (ListView) findViewById(R.id.list_view);
		favoriteAdapter = new FavoriteAdapter(this, DBOperation.getAllCustomPhone(this));
		favoriteList.setAdapter(favoriteAdapter);
		favoriteList.setOnItemClickListener(this);
		favoriteList.setOnItemLongClickListener(this);
		favoriteList.setOnScrollListener(scroll);
	}

	/** 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		MyTextView name = (MyTextView) view.findViewById(R.id.favoriteName);
		MyTextView number = (MyTextView) view.findViewById(R.id.favoriteNumber);

		// A slot counts as empty when its name view has no text; its position is saved before
		// ContactActivity starts because the result arrives later in onActivityResult.
		if(name.getText() == null || name.getText().length() == 0){
			clickedSlot = position;
			Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra(REQUIRE_NUMBER, REQUIRE_NUMBER_CODE);
            this.startActivityForResult(intent, REQUIRE_NUMBER_CODE);
		}else{
			Intent intent = getDialIntent(number.getText().toString());
			// A slot with a name but no number dials nothing.
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemLongClick(parent, view, position, id);
		// Only rows carrying a view tag open the dialog; returning true consumes every long press
		// so no click fires afterwards.
		if(view.getTag() != null){
			clickedSlot = position;
			getEntryDialog(clickedSlot);
		}
		return true;
	}
	
	/**
	 * Option 0 deletes the slot; any other option picks a replacement contact, which
	 * onActivityResult writes using clickedSlot set by the long press.
	 */
	private void getEntryDialog(final  int whichButton){
		final MAlertDialog entryDialog = new MAlertDialog(this, 2);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item,getResources().getStringArray(R.array.derect_call_messages));
		entryDialog.setTitle(getString(R.string.direct_call));
		entryDialog.setAdapter(adapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position == 0){
					 DBOperation.deleteCustomPhone(FavoriteActivity.this, whichButton);
					 // Reloads the list 30 ms after the delete through myHandler message 1.
					 myHandler.sendEmptyMessageDelayed(1, 30);
				}else{
					Intent intent = new Intent(FavoriteActivity.this, ContactActivity.class);
		            intent.putExtra(FavoriteActivity.REQUIRE_NUMBER, FavoriteActivity.REQUIRE_NUMBER_CODE);
		            FavoriteActivity.this.startActivityForResult(intent, REQUIRE_NUMBER_CODE);
				}
				entryDialog.dismiss();
			}
			
		});
		entryDialog.show();
	}
	
	private Intent getDialIntent(String number) {
		Intent intent = null;
		if(number != null && !"".equals(number)) {
			Uri uri = Uri.parse("tel:" + Uri.encode(number, "+*"));
			intent = new Intent(Intent.ACTION_CALL, uri);
		}
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The result code is ignored; leaving ContactActivity without choosing a contact yields
		// null data, so nothing is saved.
		if(requestCode == REQUIRE_NUMBER_CODE && data != null){
			String name = data.getStringExtra("name");
			String number = data.getStringExtra("number");
			
			ContentValues values = new ContentValues();
			values.put("id", clickedSlot);
			values.put("phone_number", number);
			// A contact without a name shows its number as the display name.
			if(name == null){
				values.put("phone_contact_name", number);
			}else{
				values.put("phone_contact_name", name);
			}
			DBOperation.insertCustomPhone(this, values);
			myHandler.sendEmptyMessageDelayed(1, 30);
		}
		
	}

	private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {

		boolean touchFlag = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (BelvefenApp.isLandscape(FavoriteActivity.this)) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					touchFlag = true;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Reshows the bottom bar 1500 ms after scrolling stops; onScroll cancels the
					// pending show while a touch-started scroll continues.
					PhoneRootActivity.phoneHandler.sendEmptyMessageDelayed(PhoneRootActivity.SHOW_BOTTOM_BAR, 1500);
					touchFlag = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (BelvefenApp.isLandscape(FavoriteActivity.this)) {

				if (touchFlag) {
					PhoneRootActivity.phoneHandler.removeMessages(PhoneRootActivity.SHOW_BOTTOM_BAR);
					PhoneRootActivity.phoneHandler.sendEmptyMessage(PhoneRootActivity.HIDE_BOTTOM_BAR);
				}
			}
		}
	};
	
	/**
	 * Message 1 rereads every custom phone row and gives the list to the adapter, so the screen
	 * reflects the latest insert or delete.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				favoriteAdapter.refresh(DBOperation.getAllCustomPhone(FavoriteActivity.this));
				break;
			default:
				break;
			}
		}

	};

	
}
