/*
 * Vertical track with a short draggable thumb whose offset maps to a progress value from 0 to max.
 * setActivity sets the track length and the vibrator and must run before measuring. setProgress
 * and getProgress convert between progress and the thumb offset. A drag that starts near the thumb
 * moves it with the finger, firing onStartTrackingScrollBar on press, onProgressChanged on each
 * move and onStopTrackingScrollBar on release. setNoItem silences these callbacks, but dragging
 * still works.
 */
package com.belvefen.beta.music.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ScrollBar extends View {

	private int scrollWidth = 12;
	private int thumbWidth = 10;
	private int scrollHeight;
	private int thumbHeight = 10;
	private Paint bgPaint;
	private Paint thumbPaint;
	/**
	 * Only y is used: it is the thumb's top offset along the track, from 0 to scrollHeight −
	 * 2·thumbHeight.
	 */
	private PointF currentPoint;
	/**
	 * startPoint.y and the downY field hold the thumb offset and the finger y at press, so later
	 * moves apply the finger's delta instead of jumping to it; in ACTION_DOWN a local variable
	 * shadows the field, hence this.downY.
	 */
	private PointF startPoint;
	private boolean isDownLegal  = false;
	private float downY;
	private Vibrator vibrator;
	private OnScrollBarChangeListener scrollbarChangeListener;
	private int max = 100;
	private int halfThumbWidth;
	private int halfThumbHeight;
	private int fullScrollHeight;
	private boolean hasItem = true;
	
	public ScrollBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public ScrollBar(Context context) {
		super(context);
		init();
	}

	private void init(){
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.WHITE);
		bgPaint.setStyle(Paint.Style.STROKE);
		bgPaint.setStrokeWidth(getSize(1));
    	bgPaint.setStrokeCap(Paint.Cap.ROUND);
    	
    	
    	thumbPaint = new Paint();
    	thumbPaint.setAntiAlias(true);
    	thumbPaint.setColor(Color.WHITE);
    	thumbPaint.setStyle(Paint.Style.FILL);
    	thumbPaint.setStrokeWidth(thumbWidth);
    	thumbPaint.setStrokeCap(Paint.Cap.ROUND);
    	
    	currentPoint = new PointF();
    	startPoint = new PointF();
    	
    	setFocusable(true);
	}
	
	/**
	 * Must be called before measuring, because scrollHeight is 0 until then. The track is the
	 * shorter screen side less 83 sp, and fullScrollHeight keeps that length for changeHeight.
	 */
	public void setActivity(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		vibrator =(Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int min = width >= height ? height : width;
		scrollHeight = (int) (min - getSize(83));
		fullScrollHeight = scrollHeight;
		halfThumbHeight = thumbHeight / 2;
		halfThumbWidth = thumbWidth / 2;
		currentPoint.x = 0;
		currentPoint.y = 0;
	}
	
	
	public float getSize(float size){
		// Scaled pixels, so sizes follow the font scale.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,size, getResources().getDisplayMetrics());
	}
	
	public void setOnScrollBarListener(OnScrollBarChangeListener l){
		scrollbarChangeListener = l;
	}
	
	public void setMax(int maxProgress){
		max = maxProgress;
	}
	
	public void setProgress(int progress){
		if(progress > max){
			progress = max;
		}else if(progress < 0){
			progress = 0;
		}
		// Maps progress onto 0..scrollHeight−2·thumbHeight. A track of 400 with max 100 and
		// progress 50 gives 190.
		currentPoint.y = (scrollHeight - thumbHeight * 2) * progress / max;
		invalidate();
	}
	
	public int getProgress(){
		// Inverse of setProgress, truncated and clamped: offset 190 on a 400 track with max 100
		// gives 50.
		int progress = (int)(currentPoint.y * max / (scrollHeight - thumbHeight * 2));
		if(progress > max){
			progress = max;
		}else if(progress < 0){
			progress = 0;
		}
		return progress;
	}
	
	public void changeHeight(int num){
		// Shortens the track to num quarters of the length from setActivity: a full length of 600
		// with num 2 gives 300.
		scrollHeight = fullScrollHeight * num / 4;
		invalidate();
	}
	
	public void setNoItem(){
		hasItem = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action){
			case MotionEvent.ACTION_DOWN:
				float downY = event.getY();
				// A press counts only within four thumb heights (40 px) of the thumb offset;
				// otherwise returning false drops the rest of this gesture.
				if(downY > (currentPoint.y - 4 * thumbHeight) && downY < (currentPoint.y + 4 * thumbHeight)){
					if(vibrator != null){
						vibrator.vibrate(40);
					}
					startPoint.y = currentPoint.y;
					this.downY = downY;
					isDownLegal = true;
					if(scrollbarChangeListener != null && hasItem){
						scrollbarChangeListener.onStartTrackingScrollBar(this);
					}
					break;
				}else{
					isDownLegal = false;
					return false;
				}
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(isDownLegal){
					// The thumb follows the finger's offset from the press, clamped to the track;
					// CANCEL moves it too but fires no callback.
					currentPoint.y = startPoint.y + event.getY() - this.downY;
					if(currentPoint.y > scrollHeight - 2*thumbHeight){
						currentPoint.y = scrollHeight - 2*thumbHeight;
					}else if(currentPoint.y < 0){
						currentPoint.y = 0;
					}
					if(scrollbarChangeListener != null && action == MotionEvent.ACTION_UP && hasItem){
						scrollbarChangeListener.onStopTrackingScrollBar(this);
					}
					if(scrollbarChangeListener != null && action == MotionEvent.ACTION_MOVE && hasItem){
						scrollbarChangeListener.onProgressChanged(this, getProgress());
					}
				}else{
					return false;
				}
				break;
		}
		invalidate();
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Shifts right by half the measured width, then draws the track outline 12 px wide; the
		// thumb is a round-capped line thumbHeight long, inset by half the thumb size.
		canvas.translate((scrollWidth + scrollHeight / 7) / 2,0);
		RectF rectf = new RectF(1, 2, scrollWidth - 2,scrollHeight);
		canvas.drawRoundRect(rectf, halfThumbWidth, halfThumbHeight, bgPaint);
		canvas.translate(halfThumbWidth, halfThumbHeight);
		canvas.drawLine(currentPoint.x, currentPoint.y, currentPoint.x,currentPoint.y+thumbHeight, thumbPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		// Width grows with the track: a scrollHeight of 560 gives 92 by 562.
		setMeasuredDimension(scrollWidth + scrollHeight / 7, scrollHeight + 2); 
	}
}
