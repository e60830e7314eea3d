/*
 * Checks the compass screen against Robolectric's sensor manager. A heading from an orientation
 * sensor becomes a direction letter and degrees. With no such sensor, the screen shows a message
 * dialog whose cancel button closes it.
 */
package com.belvefen.beta.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompassMainActivityTest {

	private ShadowSensorManager sensors;

	@Before
	public void setUp() {
		TestHost.setUp();
		// Shadow of the application's sensor manager, where tests add sensors and send events.
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	@Test
	public void headingOf90ShowsEast() {
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// Added before the screen starts, so its lookup of the orientation sensor finds it.
		sensors.addSensor(orientation);
		CompassMainActivity compass = TestHost.start(CompassMainActivity.class);
		// values[0] of 90 is the heading, shown as "E" and "90°" on two lines.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 90f, 0f, 0f }).build());
		TestHost.idle();
		assertEquals("E\n90°", ((TextView) compass.findViewById(R.id.degreeText)).getText().toString());
	}

	@Test
	public void noSensorSaysSoAndItsButtonCloses() {
		// No sensor was added, so the screen opens its no-sensor dialog.
		CompassMainActivity compass = TestHost.start(CompassMainActivity.class);
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals(compass.getString(R.string.compass_no_sensor), message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertTrue(compass.isFinishing());
	}
}
