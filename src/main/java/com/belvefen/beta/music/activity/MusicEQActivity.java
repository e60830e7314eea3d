/*
 * Lists the EQ items and keeps the chosen index matched to the car. The starting index comes from
 * the stored "DSC" value; clicks send the position through CarBluetoothConnUtils and mark it in
 * the EQAdapter, and broadcasts from the car move the mark and scroll to it. A scroll listener
 * hides the bottom bar of MusicEQRootActivity while the user drags the list and asks for it again
 * 1.5 s after scrolling stops.
 */
package com.belvefen.beta.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.music.adapter.EQAdapter;

public class MusicEQActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView listview;
    private EQAdapter eqAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listview = new ListView(this);
        listview.setCacheColorHint(Color.TRANSPARENT);
        setContentView(listview);
        // A missing value defaults to index 0. The adapter, setSelection, item clicks and the
        // broadcast's "DSC" extra all use this same index.
        Integer initeq = PhilipsCarDeviceInteraction.setToGetMap.get("DSC");
        System.out.println("new oncreate="+initeq);
        if (initeq == null) {
            initeq = 0;
        }
        eqAdapter = new EQAdapter(this, initeq);
        listview.setAdapter(eqAdapter);
        listview.setVerticalScrollBarEnabled(false);
        listview.setOnItemClickListener(this);
        listview.setDivider(null);
        listview.setOnScrollListener(scroll);
        listview.setSelection(initeq);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.philip.radio.eq.item");
        registerReceiver(mReceiver, mFilter);
        // Runs after the adapter is created because initLayout calls into it.
        initLayout();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            System.out.println("CARSTUDIO_RADIO_EQ_ITEM=");
            if ("com.philip.radio.eq.item".equals(action)) {
                int eqValue = intent.getIntExtra("DSC", 0);
                eqAdapter.setSelectItem(eqValue);
                eqAdapter.notifyDataSetChanged();
                listview.setSelection(eqValue);
            }
        }
    };

    private AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener() {
        // Set only by touch scrolls, so scrolling caused by setSelection or by layout never hides
        // the bar; it stays set through a fling until the list goes idle.
        boolean touchFlag = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                touchFlag = true;
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Each idle posts its own show 1.5 s later, even after a scroll that was not
                // started by touch; a later drag cancels any pending show in onScroll.
                MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR, 1500);
                touchFlag = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (touchFlag) {
                MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
                MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.HIDE_BOTTOM_BAR);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        MusicEQRootActivity.quitOnTime();
        // The list position is sent as the value and marked at once, without waiting for the car's
        // broadcast.
        CarBluetoothConnUtils.setDigitalSoundControl(this, position);
        eqAdapter.setSelectItem(position);
        eqAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    private void initLayout() {
        if (BelvefenApp.isLandscape(this))
            eqAdapter.setPortrait(false);
        else
            eqAdapter.setPortrait(true);
    } 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

}
