/*
 * Draws a row of seven dots in a fixed-size view and gives the first progress+1 dots a white ring.
 * setActivity must run before measuring or drawing, because it sizes the view from the screen and
 * builds the dot positions and paints. run is meant for a background thread: it posts a redraw
 * every 300 ms until stopLoadingBar clears the volatile flag.
 */
package com.belvefen.beta.music.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class LoadingBar extends View implements Runnable{
	
	private Point[] points;
	private int loadingW;
	private int loadingH;
	private int currentPoint = 0;
	private Paint normalPaint;
	private Paint selectedPaint;
	private volatile boolean isRunning = true;
	private Object lock = new Object();
	private byte progress;

	public LoadingBar(Context context) {
		super(context);
	}
	
	public LoadingBar(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	/**
	 * Clamps to 0..6, the indexes of the seven dots; progress 0 still rings the first dot.
	 */
	public void setProgress(byte value){
		if(value < 0){
			value = 0;
		}else if(value > 6){
			value = 6;
		}
		progress = value;
		invalidate();
	}
	
	public void setActivity(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int min = height < width ? height : width;
		// Width is two thirds and height a tenth of the shorter screen side; a 720 px side gives
		// 480 by 72.
		loadingW = min * 2 / 3;
		loadingH = (width >= height ? height : width) / 10;
		points = new Point[7];
		// Seven equal slots with each dot in the middle of its slot: spacing 68 places dots at x
		// 34, 102, … 442, all at y 36.
		int spacing = loadingW / points.length;
		int startX = spacing / 2;
		for(int i = 0;i < points.length;i++){
			points[i] = new Point();
			points[i].x = startX;
			points[i].y = loadingH / 2;
			startX += spacing;
		}
		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(Color.rgb(0, 147, 221));
		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(Color.WHITE);
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(loadingH / 7);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i = 0;i < points.length;i++){
			// Every dot is filled blue; those up to progress also get a white stroke ring of the
			// same radius, loadingH / 5 (14 px for a height of 72).
			if(i <= progress)
			{
				canvas.drawCircle(points[i].x, points[i].y, loadingH / 5, normalPaint);
				canvas.drawCircle(points[i].x, points[i].y, loadingH / 5, selectedPaint);
			}else{
				canvas.drawCircle(points[i].x, points[i].y, loadingH / 5, normalPaint);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		// Ignores the parent's constraints and always takes the size computed in setActivity.
		setMeasuredDimension(loadingW, loadingH);
	}

	public void run() {
		while(isRunning){
			synchronized (lock) {
				// postInvalidate, unlike invalidate, may be called off the UI thread.
				postInvalidate();
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopLoadingBar(){
		if(isRunning){
			isRunning = false;
		}
	}

}
