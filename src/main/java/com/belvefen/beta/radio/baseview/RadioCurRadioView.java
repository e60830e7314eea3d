/*
 * Listens to some other animation of a TextView and, once that animation ends, posts a runnable to
 * the view that starts a Rotate360Anim on the same TextView. The runnable builds the rotation on
 * its first run, with its pivot at the view's centre, and keeps it in a field to reuse later.
 */
package com.belvefen.beta.radio.baseview;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.belvefen.beta.music.baseview.Rotate360Anim;

public class RadioCurRadioView implements Animation.AnimationListener {
	private TextView tv;
	private Rotate360Anim endRotation;

	public RadioCurRadioView(TextView textView) {
		this.tv = textView;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting defers the next animation until this callback has returned, running it later on
		// the view's thread.
		tv.post(new SwapViews(tv));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private final class SwapViews implements Runnable {
		private TextView tv;

		public SwapViews(TextView textView) {
			this.tv = textView;
		}

		public void run() {

			final float centerX = tv.getWidth() / 2.0f;
			final float centerY = tv.getHeight() / 2.0f;

			// The rotation is built once, so its pivot stays at the centre measured on the first
			// run: a 200x80 view gives 100, 40.
			if (endRotation == null) {
				endRotation = new Rotate360Anim(180, 360,
						centerX, centerY, 310.0f, false);

				endRotation.setDuration(500);
				// Keeps the view in the rotation's end state after it finishes.
				endRotation.setFillAfter(true);
				endRotation.setInterpolator(new DecelerateInterpolator());
			}

			tv.startAnimation(endRotation);
		}
	}
}
