/*
 * Second half of a flip: when the first animation ends, the ImageView gets a random CD cover, an
 * optional image load from the stored URL, and a rotation from 180 to 360 degrees about its
 * centre.
 */
package com.belvefen.beta.music.baseview;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.music.tools.ImageLoaderTask;

public class DisplayNextView implements Animation.AnimationListener {

    private ImageView image;
    private Rotate360Anim endRotation;
    // 要显示的图片
    private String url;

    public DisplayNextView(String url, ImageView imageView) {
    	this.url = url;
        image = imageView;
    }
    public void setImageUrl(String url) {
    	this.url = url;
    }
    public void onAnimationEnd(Animation animation) {
        // Posts the swap to the view's queue with the URL current at this moment, so a later
        // setImageUrl does not change a swap already posted.
        image.post(new SwapViews(url, image));
    }

    public void onAnimationRepeat(Animation animation) {
    }

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

    private final class SwapViews implements Runnable {

        private final String url;
        private ImageView image;

        public SwapViews(String url, ImageView image) {
        	this.url = url;
            this.image = image;
        }

        public void run() {
            image.setBackgroundResource(BelvefenApp.getRandomCDCoverID());
            // With a non-empty URL, the loader task starts and the background becomes a
            // transparent colour, replacing the random cover just set.
            if (url != null && !url.equals("")) {
            	ImageLoaderTask task = new ImageLoaderTask(image);
            	 task.execute(url);
            	 image.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
            // Built once and reused, so the pivot uses the view's size at the first swap; it lasts
            // 500 ms, decelerates and holds its end frame.
            if (endRotation == null) {
            	final float centerX = image.getWidth() / 2f;
            	final float centerY = image.getHeight() / 2f;
            	endRotation = new Rotate360Anim(180, 360, centerX,
            			centerY,  310.0f, false);
            	endRotation.setDuration(500);
            	endRotation.setFillAfter(true);
            	endRotation.setInterpolator(new DecelerateInterpolator());
            }
            image.startAnimation(endRotation);
        }

    }

}
