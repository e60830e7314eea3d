/*
 * Circular dial with steps 0 to 14, shown by a glowing dot that turns around the centre together
 * with a ring and a mask bitmap. getAngle and whichPoint turn a touch into a step, which is
 * stored, redrawn and reported. The listener gets onStartRegulator on a press inside the dial,
 * onRegulatorChange on each new step and onStopRegulator on release. The square size is fixed in
 * init from the app's screen bounds and overrides the parent's constraints.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

public class RegulatorView extends View {

	private OnRegulatorListener listener;
	
	private float centerX;
	private float centerY;
	private PointF srcPoint;
	private float pointRadius;
	private float circleRadius;
	private Paint pointPaint;
	private Paint paint;
	private int width;
	private int height;
	private Bitmap bitmap;
	private Rect rect;
	private int step;
	
	
	public RegulatorView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	private void init(){
		float screenRatio = 0.0f;
		// Sizes the dial by screen aspect: exactly 3:4 takes 3/7 of the shorter side, 2:3 takes
		// 18/35, and any other ratio 4/7; 720x1280 gives 411.
		screenRatio =  (float)(BelvefenApp.screenMin)/BelvefenApp.screenMax;
		if(screenRatio==0.75f){
			width = 3*BelvefenApp.screenMin/7;
		}
		else if(screenRatio ==0.6666667f)
		{
			width = BelvefenApp.screenMin*18/35;
		}
		else{
			width = BelvefenApp.screenMin*4/7;
		}
		height = width;
		centerX = width/2;
		centerY = width/2;
		pointPaint = new Paint();
		pointPaint.setAntiAlias(true);
		pointPaint.setColor(Color.WHITE);
		pointPaint.setStyle(Paint.Style.FILL);
		pointPaint.setShadowLayer(5, 0, 0, Color.CYAN);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(BelvefenApp.getSize(getContext(), 4));
		paint.setShadowLayer(5, 0, 0, Color.CYAN);
		// Before rotation the dot sits straight below the centre; a width of 411 puts it at (205,
		// 319) with a ring radius of 142.
		srcPoint = new PointF(width/2,width*77/99);
		pointRadius = BelvefenApp.getSize(getContext(), 5);
		circleRadius = width*9/26;
		setBackgroundResource(R.drawable.i_tone);
		bitmap = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.i_tone_mask);
		rect = new Rect(0,0,width,width);
	}
	
	public void setProgress(int progress){
		step = progress;
		invalidate();
	}
	
	public void setOnRegulatorListener(OnRegulatorListener listener){
		this.listener = listener;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Turns the canvas clockwise by 40 + 20·step degrees, so step 0 is 40° left of straight
		// down, step 7 is at the top and step 14 is 40° right, matching whichPoint's sectors.
		canvas.rotate(step*20+40, centerX, centerY);
		canvas.drawCircle(srcPoint.x, srcPoint.y, pointRadius, pointPaint);
		canvas.drawCircle(centerX, centerY, circleRadius, paint);
		canvas.drawBitmap(bitmap, null, rect, null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				float downX = event.getX();
				float downY = event.getY();
				// Presses outside the circle of radius centerX are ignored, though the event is
				// still consumed.
				if(isLegalPoint(downX,downY)){
					if(listener!=null){
						listener.onStartRegulator(this);
					}
					int newStep = whichPoint(downX, downY);
					if(newStep != -1 && newStep != step){
						
						step = newStep;
						if(listener != null){
							listener.onRegulatorChange(this, newStep);
						}
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int newStep = whichPoint(event.getX(), event.getY());
				// Blocks jumps across the gap at the bottom: from step 0 a move cannot reach the
				// right half (above 7), and from 14 it cannot reach the left half.
				if(newStep != -1 && newStep != step && !(step == 0 && newStep>7) && !(step == 14 && newStep<7)){
					step = newStep;
					if(listener != null){
						listener.onRegulatorChange(this, newStep);
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(listener!=null){
					listener.onStopRegulator(this);
				}
				break;
		}
		return true;
	}
	
	private boolean isLegalPoint(float pointX,float pointY){
		double distanceSquared = Math.pow((pointX - centerX),2) + Math.pow((pointY - centerY),2);
		if(distanceSquared <= Math.pow(centerX, 2)){
			return true;
		}
		return false;
	}
	
	private double getAngle(float touchX,float touchY) {  
		
		// A second point at the same distance straight below the centre makes the midpoint lie
		// r·cos(θ/2) from the centre, so 2·acos of that ratio is θ, the angle from straight down
		// in 0..π. A touch directly right gives 90° and directly above gives 180°; a touch at the
		// exact centre gives NaN.
		double radius = Math.sqrt((touchX - centerX) * (touchX - centerX) + (touchY - centerY) * (touchY - centerY));
		float belowX = centerX;
		float belowY = (float) (centerY + radius);
        float midX = (touchX + belowX) / 2;
        float midY = (touchY + belowY) / 2;
        
        return 2 * Math.acos(Math.sqrt((midX - centerX) * (midX - centerX) + (midY - centerY) * (midY - centerY)) / radius);  
    } 
	
	private int whichPoint(float downX,float downY){
		double angle = getAngle(downX, downY);
		angle = Math.toDegrees(angle);
		// 20° sectors from 30° to 170°: touches at or left of the centre count 0..6 upward, those
		// to the right count 14..8, and 170..180 is step 7. Below 30°, and for NaN, it returns -1;
		// 80° on the right gives 12.
		if(angle>30.0 && angle<50.0){
			if(downX > centerX){
				return 14;
			}else{
				return 0;
			}
		}else if(angle>50.0 && angle<=70.0){
			if(downX > centerX){
				return 13;
			}else{
				return 1;
			}
		}else if(angle>70.0 && angle<=90.0){
			if(downX > centerX){
				return 12;
			}else{
				return 2;
			}
		}else if(angle>90.0&&angle<=110.0){
			if(downX > centerX){
				return 11;
			}else{
				return 3;
			}
		}else if(angle>110.0&&angle<=130.0){
			if(downX > centerX){
				return 10;
			}else{
				return 4;
			}
		}else if(angle>130.0&&angle<=150.0){
			if(downX > centerX){
				return 9;
			}else{
				return 5;
			}
		}else if(angle>150.0&&angle<=170.0){
			if(downX > centerX){
				return 8;
			}else{
				return 6;
			}
		}else if(angle>170.0&&angle<=180.0){
			return 7;
		}
		return -1;
	}
	
	/**
	 * Unselected drops the dot's glow and turns the ring blue.
	 */
	public void setSelectedState(boolean isSelected){
		if(isSelected){
			paint.setColor(Color.WHITE);
			pointPaint.setShadowLayer(5, 0, 0, Color.CYAN);
		}else{
			paint.setColor(Color.parseColor("#18a0e2"));
			pointPaint.setShadowLayer(0, 0, 0, Color.CYAN);
		}
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
