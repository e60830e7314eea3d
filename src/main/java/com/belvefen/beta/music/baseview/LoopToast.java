/*
 * Toast whose view is inflated from music_loop_toast, with the message placed in that layout's
 * message text view. makeText mirrors Toast.makeText but returns this type. setPosition then pins
 * the toast near a given view.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

/**
 * 自定义相对特定的控件定位
 *
 */
public class LoopToast extends Toast {
	public static final int SHORT_LONG = 0;
	public static final int MIDDLE_LONG = 1;
	public static final int LENGTH_LONG = 2;
	private Context mContext = null;
	private LayoutInflater inflater = null;

	public LoopToast(Context context, String message , int duration) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.music_loop_toast, null);
		MyTextView tv = (MyTextView) view.findViewById(R.id.message);
		tv.setText(message);
		setDuration(duration);
		setView(view);
	}
	
	public static LoopToast makeText(Context context, String text, int duration) {
		return new LoopToast(context, text.toString(), duration);
	}
	
	public void setPosition(View view){
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int width = view.getWidth();
		int height = view.getHeight();
		// Anchors the toast's top-left corner a sixth of the way across and three quarters of the
		// way down the view: a 60x40 view at (100, 200) gives (110, 230).
		this.setGravity(Gravity.TOP|Gravity.LEFT, location[0]+width/6, location[1]+3*height/4);
	}
}
