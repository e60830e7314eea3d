package com.belvefen.beta;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.belvefen.beta.home.VolumeActivity;
import com.quanevio.BtMedia.BtMediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import carunit.CarHeadUnit;

import static org.robolectric.Shadows.shadowOf;

/** Host setup shared by the tests: what a device gives and Robolectric does not. */
public final class TestHost {
	private TestHost() {
	}

	/**
	 * Lets LocalActivityManager embed child activities and MediaPlayer play any source; each test
	 * starts with the car link down and the car unit as new, as after a restart.
	 */
	public static void setUp() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		// A unit saved by an earlier test is auto-connected at start: let that finish first.
		idle();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BtMediaService.BT_DISCONNECT_REQ));
		idle();
		CarHeadUnit.reset();
		VolumeActivity.isMute = false;
	}

	public static <T extends Activity> T start(Class<T> cls) {
		ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
		idle();
		return controller.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
