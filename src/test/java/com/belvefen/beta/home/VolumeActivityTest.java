/*
 * Starts the volume overlay and drives its knob with press-and-lift touches, checking the music
 * stream's volume and mute state on the AudioManager the overlay holds. It also checks that the
 * balance icon opens the sound tabs and that the overlay closes itself when left idle.
 */
package com.belvefen.beta.home;

import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belvefen.beta.R;
import com.belvefen.beta.TestHost;
import com.belvefen.beta.home.baseview.VolumeView;
import com.belvefen.beta.music.activity.MusicEQRootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumeActivityTest {

	@Before
	public void setUp() {
		TestHost.setUp();
		// The overlay keeps its AudioManager in a static; take this test's.
		ReflectionHelpers.setStaticField(VolumeActivity.class, "audioManager", null);
	}

	private static void touch(VolumeView knob, float x, float y) {
		// Press and lift share one spot 10 ms apart, so each call is a tap at (x, y).
		long t = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		TestHost.idle();
	}

	@Test
	public void knobSetsTheMusicVolumeAndItsCentreMutes() {
		VolumeActivity volume = TestHost.start(VolumeActivity.class);
		// Read after start, once the overlay has filled its static field again.
		AudioManager audio = ReflectionHelpers.getStaticField(VolumeActivity.class, "audioManager");
		VolumeView knob = (VolumeView) volume.findViewById(R.id.volumeView);
		float centre = knob.getWidth() / 2f;
		// A tap straight above the centre, at 0.7 of the half-width.
		touch(knob, centre, centre - centre * 0.7f);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Half the stream's range by integer division; with a maximum of 15, 15 * 28 / 56 = 7.
		assertEquals(max * 28 / 56, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A tap on the centre toggles mute both on the stream and in the static isMute flag.
		touch(knob, centre, centre);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(VolumeActivity.isMute);
		// Turning the knob unmutes, and the next centre tap mutes again.
		touch(knob, centre, centre - centre * 0.7f);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(VolumeActivity.isMute);
		assertEquals(volume.getString(R.string.music_vol_text),
				((android.widget.TextView) volume.findViewById(R.id.title)).getText().toString());
		touch(knob, centre, centre);
		assertTrue(VolumeActivity.isMute);
		// A second centre tap in a row unmutes.
		touch(knob, centre, centre);
		assertFalse(VolumeActivity.isMute);
	}

	@Test
	public void iconsOpenTheSoundTabsAndIdleCloses() {
		VolumeActivity volume = TestHost.start(VolumeActivity.class);
		volume.findViewById(R.id.balance_icon).performClick();
		Intent eq = shadowOf(volume).getNextStartedActivity();
		assertEquals(MusicEQRootActivity.class.getName(), eq.getComponent().getClassName());
		// The balance icon opens the equaliser screen on tab 3 and closes the overlay.
		assertEquals(3, eq.getIntExtra("tab", 0));
		assertTrue(volume.isFinishing());

		VolumeActivity idle = TestHost.start(VolumeActivity.class);
		// 21 s of fake clock with no touches lets the overlay close itself.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
		assertTrue(idle.isFinishing());
	}
}
