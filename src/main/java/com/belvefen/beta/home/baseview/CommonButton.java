/*
 * A view that draws one bitmap resource, scaled into a square and centred in a box sized from the
 * screen dimensions. The seven-argument constructor records alwaysLand, reads the display size,
 * sets width and height as the fractions nuW/demW and nuH/demH of the longer or shorter screen
 * side, and decodes the bitmap. onMeasure reports that box, and onDraw fits the bitmap into it.
 * The attribute constructor sets none of this, so initData has to run before the view is measured
 * or drawn.
 */
package com.belvefen.beta.home.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class CommonButton extends View {

	/**
	 * Shorter display side in pixels, and max below is the longer one; both are filled by
	 * initData.
	 */
	private int min;

	private int max;

	private int width;

	private int height;

	private Bitmap bitmap;
	
	/**
	 * When true, the size is always computed as in landscape, whatever the current orientation; it
	 * has to be set before initData runs.
	 */
	private boolean alwaysLand=false;
	
	/**
	 * Selects the smaller bitmap square in onDraw; setMiddleSize sets it.
	 */
	private boolean middleSize=false;

	public CommonButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonButton(Activity context, int src, int nuW, int demW, int nuH,
			int demH, boolean alwaysLand) {
		super(context);
		this.alwaysLand = alwaysLand;
		initData(context, src, nuW, demW, nuH, demH);
	}

	public void initData(Activity activity, int src, int nuW, int demW, int nuH,
			int demH) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		min = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		max = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		if(alwaysLand){
			alwaysLand(nuW,demW,nuH,demH);
		}else{
			initWidthAndHeight(nuW, demW, nuH, demH);
		}
		bitmap = BitmapFactory.decodeResource(getResources(), src);
	}

	/**
	 * Landscape takes width from the long side and height from the short one. Portrait swaps them:
	 * for a 1080x1920 screen with 1/4 and 1/10, width = 1080*1/4 = 270 and height = 1920*1/10 =
	 * 192. The multiplication comes before the division, so integer truncation happens once; demW
	 * and demH must not be zero.
	 */
	public void initWidthAndHeight(int nuW, int demW, int nuH, int demH) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = max * nuW / demW;
			height = min * nuH / demH;
		} else {
			width = min * nuW / demW;
			height = max * nuH / demH;
		}
	}
	
	/**
	 * Does not redraw; the smaller square appears on the next onDraw.
	 */
	public void setMiddleSize(){
		middleSize =true;
	}
	private void alwaysLand(int nuW, int demW, int nuH, int demH) {
			width = max * nuW / demW;
			height = min * nuH / demH;
	}

	/**
	 * Ignores alwaysLand and goes by the current orientation; the new size takes effect at the
	 * next measure pass.
	 */
	public void initWidthAndHeightRefresh(int nuW, int demW, int nuH, int demH) {
		initWidthAndHeight(nuW, demW, nuH, demH);
	}

	/**
	 * -1 leaves the icon unchanged, and so does a resource that fails to decode, since the old
	 * bitmap is kept unless the new one is non-null.
	 */
	public void setIconAndRefresh(int src) {
		if (src != -1) {
			Bitmap bitmapTemp = BitmapFactory.decodeResource(getResources(), src);
			if (bitmapTemp != null) {
				bitmap = bitmapTemp;
				invalidate();
			}

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		System.out.println("testing ++++++++++++++++++++");

		int centreX = width / 2;
		int centreY = height / 2;

		// The square side depends only on height: with height 192 it is 192*4/5 = 153, or 192*2/4
		// = 96 in middle size.
		int circleSide=0;
		if (middleSize) {
			 circleSide = height * 2/4;
		} else {
			 circleSide = height * 4/5;	
		}
		// left is applied as the x shift and top as the y shift; together they centre the square
		// in the view.
		int left= centreX-circleSide/2;
		int top =centreY-circleSide/2;
		
		canvas.translate(left, top);
		// The canvas is already shifted, so the rectangle starts at the origin; a null source
		// rectangle scales the whole bitmap into the square.
		Rect rect = new Rect(0, 0, circleSide, circleSide);
		canvas.drawBitmap(bitmap, null, rect, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored, so the view always takes the size computed from the
		// screen.
		setMeasuredDimension(width, height);
	}

}
