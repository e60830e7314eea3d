/*
 * Shows the call log in a list and dials the number of a tapped row. The list is filled when
 * GetMedia, given this activity's handler, sends a message with code 301 carrying the entries. In
 * landscape, a touch scroll hides the host screen's bottom bar through
 * PhoneRootActivity.phoneHandler, and the bar reappears 1.5 seconds after scrolling stops.
 */
package com.belvefen.beta.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.db.GetMedia;
import com.belvefen.beta.phone.adapter.RecentAdapter;

import java.util.ArrayList;

public class RecentActivity extends BelvefenActivity {

	private ListView recentList;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_recent_activity);
		recentList = (ListView) findViewById(R.id.list_view);
		recentList.setOnItemClickListener(this);
		recentList.setOnScrollListener(scroll);
		initHandler();
		// Must follow initHandler, since the handler is passed in here.
		GetMedia.getAllCallLogs(handler, this);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 301: call log list loaded
				if (msg.what == 301) {
					// A null list leaves any earlier adapter in place.
					if (msg.obj == null) {
						return;
					}
					RecentAdapter adapter = new RecentAdapter(
							RecentActivity.this, (ArrayList) msg.obj);
					recentList.setAdapter(adapter);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Takes the adapter's item to be the number string itself; a null or empty number does
		// nothing in dialNumber.
		String number = (String) parent.getAdapter().getItem(position);
		dialNumber(number);
	}

	private void dialNumber(String number) {
			if (number == null || "".equals(number)) {
				return;
			}
			// Uses the same encoding as PhoneRootActivity.dialNumber, keeping only '+' and '*'
			// literal.
			Uri uri = Uri.parse("tel:" + Uri.encode(number, "+*"));
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
	}

	private AbsListView.OnScrollListener scroll = new OnScrollListener() {
		// True only between a finger-driven scroll and the next idle state, so onScroll calls from
		// layout or flings that began without a touch do not hide the bar.
		boolean touchFlag = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (!BelvefenApp.isLandscape(RecentActivity.this)) {
				return;
			}
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				touchFlag = true;
			}
			// Idle posts a delayed show even if no touch started the scroll; this relies on the
			// host having created phoneHandler.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				PhoneRootActivity.phoneHandler.sendEmptyMessageDelayed(
						PhoneRootActivity.SHOW_BOTTOM_BAR, 1500);
				touchFlag = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!BelvefenApp.isLandscape(RecentActivity.this)) {
				return;
			}
			// Each scroll event cancels the pending show, so the 1.5 second delay restarts from
			// the last idle state.
			if (touchFlag) {
				PhoneRootActivity.phoneHandler
						.removeMessages(PhoneRootActivity.SHOW_BOTTOM_BAR);
				PhoneRootActivity.phoneHandler
						.sendEmptyMessage(PhoneRootActivity.HIDE_BOTTOM_BAR);
			}
		}
	};
}
