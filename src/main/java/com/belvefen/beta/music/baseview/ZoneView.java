/*
 * Draws a four-frame animated marker at one intersection of a grid of points laid out as a
 * widening trapezoid, and lets callers move that marker by row and column. doInit works out the
 * view size and every grid point, then starts a thread that calls postInvalidate every 200 ms.
 * Each onDraw then translates to the current point and draws the next frame. Rows (curPointx) are
 * exposed as the fader and columns (curPointy) as the balance. doInit must run before the view is
 * measured or drawn, and destroyView ends the redraw thread.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

public class ZoneView extends View implements Runnable{
	/**
	 * curPointx indexes the row of points and curPointy the column, and both start at the centre
	 * of the grid.
	 */
	private int curPointx,curPointy;
	private PointF[][] points;
	private Bitmap[] zoneBit;
	private int wPoints,hPoints;
	private boolean isRunning = true;
	/**
	 * Starts at -1 so that the first getDrawBit call returns frame 0.
	 */
	private int index = -1;
	private Paint paint;
	private float thumbOffset;
	private Rect rect;
	private int width, height;
	private Thread thread; 
	private int tempx,tempy;
	public ZoneView(Context context) {
		super(context);
	}

	public ZoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ZoneView(Context context,int wPoints,int hPoints){
		super(context);
		doInit(wPoints,hPoints);
	}
	public void doInit(int wPoints,int hPoints){
		this.setPadding(10, 10, 10, 10);
		this.wPoints = wPoints;
		this.hPoints = hPoints;
		curPointx = wPoints/2;
		curPointy = hPoints/2;
		init();
		if(thread == null || !thread.isAlive()){
			thread = new Thread(this);
			thread.start();
		}
	}
	
	private void init() {
		// Example: screenMin 480 and screenMax 800 give 0.6, which matches neither ratio, so width
		// is 336 and height is 336*220/406 = 182.
		final float screenRatio = (float) (BelvefenApp.screenMin) / BelvefenApp.screenMax;
		if(screenRatio == 0.75f){
			width = (BelvefenApp.screenMin * 5) / 10;
		}else if(screenRatio == 0.66666667f){
			width = (BelvefenApp.screenMin * 3) / 5;
		}else{
			width = (BelvefenApp.screenMin * 7) / 10;
		}
		height = width * 220 / 406;
		// Must run before the grid loop, because that loop reads rect.bottom and rect.right.
		defaultInit(); //默认的参数、资源初始化
		final float upWidth = width * 250 / 406; //顶上的长度
		final float gridHeight = height - rect.bottom;
		final float sideGap = (width - upWidth) / 2; //中间的空隙
		// Each later row starts this much further left and spreads over twice this much more
		// width, so the grid widens toward the bottom.
		final float sideGapOffset = 7 * sideGap / ((wPoints - 1) * 15);
		final float rowSpacing = gridHeight / (wPoints + 10); 
		final float rowSpacingOffset = 2 * rowSpacing / (wPoints - 1);
		//初始化所有交点坐标
		points = new PointF[wPoints][hPoints];
		for (int i = 0; i < wPoints; i++) {
			final float offsetX = (upWidth + sideGapOffset * 2 * i) / (wPoints - 1);//X坐标偏移量
			final float srcX = sideGap - sideGapOffset * i;
			float srcY;
			// Rows after 12 add a growing multiple of rowSpacingOffset, so the gap between rows
			// gets larger near the bottom.
			if(i <= 12){
				srcY = i * rowSpacing + i * rowSpacingOffset; 
			}else{
				if(i == 13){
					srcY = i * rowSpacing + i * 2 * rowSpacingOffset; 
				}else if(i == 14){
					srcY = i * rowSpacing + i * 3 * rowSpacingOffset; 
				}else if(i == 15){
					srcY = i * rowSpacing + i * 4 * rowSpacingOffset; 
				}else {
					srcY = i * rowSpacing + i * 5 * rowSpacingOffset; 
				}
			}
			for (int j = 0; j < hPoints; j++) {
				// Subtracting half the marker width centres the marker horizontally on the point.
				final float destX = srcX + j * offsetX - rect.right/2;
				points[i][j] = new PointF(destX, srcY);
			}
		}
	}
	//一些默认的资源的初始化
	private void defaultInit() {
		zoneBit = new Bitmap[4];
		zoneBit[0] = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.zone_fb_p1);
		zoneBit[1] = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.zone_fb_p2);
		zoneBit[2] = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.zone_fb_p3);
		zoneBit[3] = BitmapCache.getInstance().getBitmap(getResources(), R.drawable.zone_fb_p4);
		final int bitmapWidth = zoneBit[0].getWidth();
		final int bitmapHeight = zoneBit[0].getHeight();
		final int markerHeight = bitmapHeight * width / (5 * bitmapWidth);
		rect = new Rect(0, 0, width/5, markerHeight);
		this.setBackgroundResource(R.drawable.i_zone);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	/**
	 * Moves the origin to the current point so that rect, which sits at 0,0, is drawn there.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.DARKEN);
		canvas.translate(points[curPointx][curPointy].x, points[curPointx][curPointy].y);
		canvas.drawBitmap(getDrawBit(), null, rect, paint);
	}
	/**
	 * Row 0 reads as fader 24 and row 24 reads as fader 0, the inverse of setFader.
	 */
	public int getFader(){
		return 24 - curPointx;
	}
	public void setFader(int value){
		// Values outside 0..24 are ignored and leave the position unchanged.
		if(value > -1 && value < 25){
			curPointx = 24 - value;
		}
	}
	public int getBalance(){
		 return curPointy;
	}
	public void setBalance(int value){
		if(value > -1 && value < 25){
			 curPointy = value;
		}
	}
	/**
	 * Ignores the parent's constraints and reports the size computed in init, which is 0 by 0 if
	 * doInit has not run.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	private void getRect(){
	}
	/**
	 * Redraws about five times a second. The flag is checked only after each sleep, so the loop
	 * can run one more cycle after destroyView.
	 */
	public void run() {
		while(true){
			try {
				postInvalidate();
				Thread.sleep(200);
			} catch (Exception e) {
			}
			if(!isRunning){
				break;
			}
		}
	}
	/**
	 * Cycles through 0, 1, 2, 3, 0 across calls, so each redraw shows the next frame.
	 */
	private Bitmap getDrawBit(){
		index++;
		index %= 4;
		return zoneBit[index];
	}
	public void moveToLeft(){ 
		if(curPointy - 1 >= 0){
			curPointy = curPointy - 1;
		}
	}
	/**
	 * Clamps at the last column, while moveToLeft simply stops at column 0.
	 */
	public void moveToRight(){
		if(curPointy + 1 > hPoints - 1){
			curPointy = hPoints - 1;
		}else{
			curPointy = curPointy + 1;
		}
	}
	public void moveToTop(){
		if(curPointx - 1 >= 0){
			curPointx = curPointx - 1;
		}
	}
	public void moveToBottom(){
		if(curPointx + 1 > wPoints - 1){
			curPointx = wPoints - 1;
		}else{
			curPointx = curPointx + 1;
		}
	}
	public void destroyView(){
		this.isRunning = false;
		zoneBit = null;
	}
}
