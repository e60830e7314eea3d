/*
 * Listens to some other animation of an ImageView and, once that animation ends, posts a runnable
 * to the image that starts a Rotate360Anim on it. The runnable builds the rotation on its first
 * run, with the image's centre as pivot, and caches it in a field that later runs reuse.
 */
package com.belvefen.beta.radio.baseview;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.belvefen.beta.music.baseview.Rotate360Anim;

public class RadioNextView implements Animation.AnimationListener {
	private ImageView image;
	private Rotate360Anim endRotation;

	public RadioNextView(ImageView image) {
		this.image = image;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting defers starting the next animation until this callback returns, on the image's
		// thread.
		image.post(new SwapViews(image));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private final class SwapViews implements Runnable {
		private ImageView imageView;

		public SwapViews(ImageView imageView) {
			this.imageView = imageView;
		}

		public void run() {

			final float centerX = imageView.getWidth() / 2.0f;
			final float centerY = imageView.getHeight() / 2.0f;

			// Built only once, so the pivot keeps the centre measured then: a 120x120 image gives
			// 60, 60.
			if (endRotation == null) {
				endRotation = new Rotate360Anim(180, 360,
						centerX, centerY, 310.0f, false);

				endRotation.setDuration(500);
				// Leaves the image in the rotation's end state once it finishes.
				endRotation.setFillAfter(true);
				endRotation.setInterpolator(new DecelerateInterpolator());
			}

			imageView.startAnimation(endRotation);
		}
	}
}
