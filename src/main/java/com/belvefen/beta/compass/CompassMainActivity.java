/*
 * Shows a live compass: orientation-sensor readings arrive in onSensorChanged, which turns the
 * azimuth into a sector label plus degree text and animates the dial image toward the new angle.
 * The text reaches the screen through the Handler built in init, which also runs initLayout for
 * the delayed message posted in onCreate. initLayout and onSensorChanged share isLand and dataZ:
 * the sensor callback records the last roll value, initLayout uses its sign to pick a left or
 * right landscape image, and isLand makes later headings shift by 90 degrees. The listener is
 * registered in onResume and removed in onPause.
 */
package com.belvefen.beta.compass;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.List;

public class CompassMainActivity extends BelvefenActivity implements
        SensorEventListener {

    private MyTextView degreeText = null;
    /**
     * Width of one of 16 compass sectors (360 / 16), used by getDirection to turn a heading into
     * an index into directions.
     */
    private static final float DIVIDE_DEGREE = 22.5f;
    private String[] directions;
    /**
     * Angle the last rotation animation ended at, so each new animation starts where the previous
     * one stopped.
     */
    private float currentDegree = 0f;
    /**
     * Last values[2] reading from the orientation sensor; its sign selects the landscape image and
     * the direction of the 90 degree shift.
     */
    private float dataZ = 0f;
    private boolean isLand = false;
    private static final int UPDATE_DEGREE_FLAG = 1;
    private static final int UPDATE_COMPASS_BG = 2;
    private Handler handler;
    private ImageView compassImage;
    private RelativeLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_main);
        root = (RelativeLayout) findViewById(R.id.root);
        root.addView(getHeaderInstance());
        root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
        compassImage = (ImageView) findViewById(R.id.test);
        init();
        // initLayout runs about 500 ms later through the handler; until then isLand stays false,
        // so headings are shown without the landscape shift.
        handler.sendEmptyMessageDelayed(UPDATE_COMPASS_BG, 500);
    }

    private void init() {
        degreeText = (MyTextView) findViewById(R.id.degreeText);
        directions = getResources().getStringArray(R.array.direction_text);
        // Created before onResume registers the listener, so handler is already set when the first
        // sensor event posts to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case UPDATE_DEGREE_FLAG:
                    degreeText.setText(msg.obj.toString());
                    break;
                case UPDATE_COMPASS_BG:
                    initLayout();
                    break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 为系统的方向传感器注册监听器
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

        if (sensors == null || sensors.isEmpty()) {
            noSensorDialog();
        }
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 解除监听器注册
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Pairs with the registration in onResume so no readings arrive while the activity is
        // paused.
        sensorManager.unregisterListener(this);
    }

    /**
     * 没有方向传感器时提示并退出
     */
    private void noSensorDialog() {
        final MAlertDialog dialog = new MAlertDialog(this, 1);
        dialog.setTitle("");
        dialog.setMessage(getString(R.string.compass_no_sensor));
        dialog.setNegativeButton(R.string.exit_carstudio_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.show();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // values[0] is the azimuth in degrees; the cast truncates it, e.g. 123.9 becomes 123.
            int degree = (int) event.values[0];
            dataZ = event.values[2];
            int heading = degree;
            if (isLand) {
                if (dataZ > 0) {
                    System.out.println("dataZ > 0 temp = " + heading);
                    // Example: degree 300 with dataZ above zero gives (300 + 90) % 360 = 30.
                    heading = (heading + 90) % 360;
                } else {
                    System.out.println("dataZ < 0 temp = " + heading);
                    // Subtracting 90 wraps below zero: degree 45 gives -45, so heading becomes 360
                    // - 45 = 315, while degree 100 simply gives 10.
                    heading = (heading - 90) < 0 ? 360 + (heading - 90) : (heading - 90);
                }
            }
            int index = getDirection(heading);
            handler.obtainMessage(UPDATE_DEGREE_FLAG,
                    directions[index] + "\n" + heading + "°").sendToTarget();
            // The dial turns by the unshifted degree, negated so the image counter-rotates about
            // its own centre; only the text uses the landscape-adjusted heading.
            RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(200);
            compassImage.startAnimation(ra);
            currentDegree = -degree;
        }
    }

    public int getDirection(float degrees) {
        // Integer division into 22.5 degree sectors: 100 gives 4 and 359 gives 15; a heading of
        // 360 would give 16, which is folded back to 15 so the index stays within 0..15.
        int x = (int) (degrees / DIVIDE_DEGREE);
        if (x == 16) {
            x = 15;
        }
        return x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("navi:" + newConfig.navigation);
        initLayout();
    }

    private void initLayout() {
        // Landscape uses the smaller text size and an image chosen by the current dataZ sign;
        // portrait clears isLand so headings stop being shifted.
        if (BelvefenApp.isLandscape(this)) {
            degreeText.setTextSize(25);
            isLand = true;
            if (dataZ > 0) {
                compassImage.setImageResource(R.drawable.compass_img_land_right);
            } else {
                compassImage.setImageResource(R.drawable.compass_img_land_left);
            }
        } else {
            degreeText.setTextSize(35);
            isLand = false;
            compassImage.setImageResource(R.drawable.compass_img);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
