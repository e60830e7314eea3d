/*
 * Turns horizontal flings into track-change messages for the main music screen's Handler; short or
 * mostly vertical flings send nothing.
 */
package com.belvefen.beta.music.tools;

import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belvefen.beta.music.activity.MusicMainActivity;

public class ChangeGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private Handler musicMainHandler;
    MusicMainActivity activity ;
    
    public ChangeGestureDetector(Handler musicMainHandler){
    	this.musicMainHandler = musicMainHandler;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    		float velocityY) {
    	Log.v("[ChangeGestureDetector]", "----------MotionEvent is null------------");
    	// Both events are needed to measure the distance; if either is missing, the fling is
    	// ignored and reported as not consumed.
    	if(e1!=null&&e2!=null){ 
	    	// right to left swipe
	    	if (e1.getX() - e2.getX() > 50
	    			&& Math.abs(velocityX) > 50){
	    		// A fling needs more than 50 px of travel and more than 50 px/s horizontal speed.
	    		// For example, e1.x 300 to e2.x 200 at -800 px/s gives 100 and 800, so the UP
	    		// message is sent.
	    		musicMainHandler.obtainMessage(MusicMainActivity.MESSAGE_UP_MUSIC_WHAT).sendToTarget();
	    	}
	    	// left to right swipe
	    	else if (e2.getX() - e1.getX() > 50
	    			&& Math.abs(velocityX) > 50 ){
	    		musicMainHandler.obtainMessage(MusicMainActivity.MESSAGE_NEXT_MUSIC_WHAT).sendToTarget();
	    	}
	    	return super.onFling(e1, e2, velocityX, velocityY);
    	}else{
    		Log.v("[ChangeGestureDetector]", "----------MotionEvent is null------------");
    		return false;
    	}
    }
}
