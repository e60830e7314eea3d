/*
 * Shows the fader and balance of a car audio zone, each as a value offset by 12, and keeps them
 * matched to the car. A click on one of the four NumberButtons moves the ZoneView one notch, shows
 * its new value, sends it through CarBluetoothConnUtils and highlights the matching row;
 * broadcasts from the car update the same views. The static handler reshows the bottom bar,
 * switches the highlight and ends the touchFlag guard, which drops broadcasts that arrive just
 * after a click. onStop clears the handler, onRestart makes a new one, and onDestroy unregisters
 * the receiver.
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
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.bluetooth.CarBluetoothConnUtils;
import com.belvefen.beta.bluetooth.PhilipsCarDeviceInteraction;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;
import com.belvefen.beta.music.baseview.ZoneView;
import com.belvefen.beta.phone.baseview.NumberButton;

public class MusicCarSeatActivity extends Activity implements View.OnClickListener {

    private MyTextView faderValue;
    private MyTextView balanceValue;

    private LinearLayout layoutFader;
    private LinearLayout layoutBalance;
    private LinearLayout body;

    /**
     * The names do not match what the buttons do: balanceF and balanceR move the zone up and down
     * and change the fader, while faderL and faderR move it sideways and change the balance.
     */
    private NumberButton balanceF;
    private NumberButton balanceR;
    private NumberButton faderL;
    private NumberButton faderR;
    private ImageView back;
    private ZoneView carSeatView;
    /**
     * Static so that other screens can post 3 or 4 to switch the highlight. It is null from onStop
     * until onRestart, so anything posting to it must check for null.
     */
    public static Handler handler;

    private RelativeLayout bottomBar;

    private boolean touchFlag = false; // 触摸条时的标志位，为保证显示时时拖动数量条时先不刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_car_seat);
        body = (LinearLayout) findViewById(R.id.body);
        layoutFader = (LinearLayout) findViewById(R.id.layout_fader);
        layoutFader.setOnClickListener(this);
        layoutBalance = (LinearLayout) findViewById(R.id.layout_balance);
        layoutBalance.setOnClickListener(this);
        carSeatView = (ZoneView) findViewById(R.id.zone_view);
        carSeatView.doInit(25, 25);

        bottomBar = (RelativeLayout) findViewById(R.id.bottom);

        balanceF = (NumberButton) findViewById(R.id.balancef);
        balanceF.setOnClickListener(this);
        balanceF.initData(this, R.drawable.fader_w1, 1, 5, 1, 10);
        balanceR = (NumberButton) findViewById(R.id.balancer);
        balanceR.setOnClickListener(this);
        balanceR.initData(this, R.drawable.fader_w2, 1, 5, 1, 10);

        faderL = (NumberButton) findViewById(R.id.faderl);
        faderL.setOnClickListener(this);
        faderL.initData(this, R.drawable.balanc_w1, 1, 5, 1, 10);
        faderR = (NumberButton) findViewById(R.id.faderr);
        faderR.setOnClickListener(this);
        faderR.initData(this, R.drawable.balanc_w2, 1, 5, 1, 10);
        faderValue = (MyTextView) findViewById(R.id.fader_value);
        faderValue.setSingleLine();
        balanceValue = (MyTextView) findViewById(R.id.balance_value);
        balanceValue.setSingleLine();
        // Stored values are shown minus 12, so a stored 12 reads 0 and a stored 20 reads 8, while
        // the ZoneView takes the raw value. A key missing from the map leaves both views at their
        // defaults; the keys are case-sensitive and are the same names onReceive reads as extras.
        Integer storedFader = PhilipsCarDeviceInteraction.setToGetMap.get("fader");
        if (storedFader != null) {
            faderValue.setFaderText(storedFader - 12);
            carSeatView.setFader(storedFader);
        }
        Integer storedBalance = PhilipsCarDeviceInteraction.setToGetMap.get("Balance");
        if (storedBalance != null){
            balanceValue.setBalanceText(storedBalance-12);
            carSeatView.setBalance(storedBalance);
        }
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Type 4 highlights the balance row, and any other value, or no extra at all, highlights
        // the fader row; handler messages 3 and 4 use the same meaning.
        if (getIntent().getIntExtra("type", 3) == 4) {
            updateState(true);
        } else {
            updateState(false);
        }
        initLayout();
        initHandler();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.philip.audio.balance");
        mFilter.addAction("com.philip.audio.fader");
        registerReceiver(mReceiver, mFilter);
    }

    private void initHandler() {
        // Each call puts a new Handler for this instance into the static field; messages already
        // queued on a replaced handler are still delivered to that handler.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 shows the bottom bar, 3 and 4 highlight fader and balance, and 5 ends
                // the touchFlag guard; any other code is ignored.
                switch (msg.what) {
                case 0:
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    updateState(false);
                    break;
                case 4:
                    updateState(true);
                    break;
                case 5:
                    touchFlag = false;
                    break;
                }
            };
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Back is only forwarded as BACK and is skipped when eqHandler is null; it leaves the
            // bottom bar and the guard untouched.
            if (MusicEQRootActivity.eqHandler != null)
                MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.BACK);
        } else {
            // onStop clears the handler and onRestart makes it again; it is made here if missing
            if (handler == null)
                initHandler();
            // A pending show is cancelled and the bar is hidden only in landscape; the show posted
            // at the end of the method runs 2000 ms after the latest click.
            handler.removeMessages(0);
            if (BelvefenApp.isLandscape(this))
                bottomBar.setVisibility(View.GONE);
            // The guard starts on every click, including the row clicks that send nothing, and
            // ends 500 ms after the last click or the last broadcast it dropped.
            touchFlag = true;
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 500);
            switch (v.getId()) {
            case R.id.layout_fader:
                updateState(false);
                break;
            case R.id.layout_balance:
                updateState(true);
                break;
            case R.id.balancef:
                // Each button moves the ZoneView first and then reads the value back from it, so
                // the text and the value sent to the car always agree; a fader of 13, for example,
                // reads 1 and sends 13.
                carSeatView.moveToTop();
                faderValue.setFaderText(carSeatView.getFader() - 12);
                CarBluetoothConnUtils.setFader(this, carSeatView.getFader());
                updateState(false);
                MusicEQRootActivity.quitOnTime();
                break;
            case R.id.balancer:
                carSeatView.moveToBottom();
                faderValue.setFaderText(carSeatView.getFader() - 12);
                CarBluetoothConnUtils.setFader(this, carSeatView.getFader());
                updateState(false);
                MusicEQRootActivity.quitOnTime();
                break;
            case R.id.faderl:
                carSeatView.moveToLeft();
                balanceValue.setBalanceText(carSeatView.getBalance() - 12);
                CarBluetoothConnUtils.SetBalance(this, carSeatView.getBalance());
                updateState(true);
                MusicEQRootActivity.quitOnTime();
                break;
            case R.id.faderr:
                carSeatView.moveToRight();
                balanceValue.setBalanceText(carSeatView.getBalance() - 12);
                CarBluetoothConnUtils.SetBalance(this, carSeatView.getBalance());
                updateState(true);
                MusicEQRootActivity.quitOnTime();
                break;
            default:
                break;
            }
            handler.sendEmptyMessageDelayed(0, 2000);
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null){
                // Each broadcast during the guard is dropped and pushes the reset 500 ms later.
                // A click starts the same 500 ms, so the guard ends even when no echo comes.
                if (touchFlag) {
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 500);
                } else {
                    String action = intent.getAction();
                    if ("com.philip.audio.fader".equals(action)) {
                        // A missing extra reads as 0 and is shown as -12. Each broadcast also
                        // moves the highlight to the row it changed.
                        int value = intent.getIntExtra("fader", 0);
                        faderValue.setFaderText(value - 12);
                        carSeatView.setFader(value);
                        updateState(false);
                    } else if ("com.philip.audio.balance".equals(action)) {
                        int value = intent.getIntExtra("Balance", 0);
                        balanceValue.setBalanceText(value - 12);
                        carSeatView.setBalance(value);
                        updateState(true);
                    }
                    MusicEQRootActivity.quitOnTime();
                }
            }
            
        }
    };

    private void updateState(boolean highlightBalance) {
        if (highlightBalance) {
            layoutBalance.setBackgroundResource(R.drawable.blue_selected_bg);
            layoutFader.setBackgroundColor(Color.TRANSPARENT);
        } else {
            layoutFader.setBackgroundResource(R.drawable.blue_selected_bg);
            layoutBalance.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();
    }

    /**
     * Landscape lays out body's children in a row with no margin, and portrait stacks them with 65
     * sp free at the bottom. The params object is changed in place and set back so the new margins
     * take effect.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) body
                .getLayoutParams();
        if (BelvefenApp.isLandscape(this)) {
            params.setMargins(0, 0, 0, 0);
            body.setLayoutParams(params);
            body.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            params.setMargins(0, 0, 0, (int) getSize(65));
            body.setLayoutParams(params);
            body.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * Converts sp to pixels with the display metrics, so 65 at a scaled density of 2 gives 130;
     * the cast in initLayout drops any fraction.
     */
    private float getSize(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate does not run again on a restart, so the handler cleared in onStop is recreated
        // here.
        initHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, onReceive drops broadcasts until onRestart recreates the handler. Values
        // dropped in that time are not reapplied.
        handler = null;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ZoneView, stops broadcasts to this instance and leaves the static handler
        // null for the other screens.
        if (carSeatView != null)
            carSeatView.destroyView();
        unregisterReceiver(mReceiver);
        handler = null;
    }
}
