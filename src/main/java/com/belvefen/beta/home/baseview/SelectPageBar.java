/*
 * A page indicator drawing one dot per page, with the current page's dot ringed in blue. init has
 * to run before measuring or drawing. It sizes the bar to half the short screen side by a twelfth
 * of it, and lays the dots out centred. setCurrentPage clamps the page number and redraws.
 */
package com.belvefen.beta.home.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class SelectPageBar extends View {
	private int currentPoint = 0;

	private int loadingW;

	private int loadingH;

	private Paint normalPaint;

	private Paint selectedPaint;

	private Point[] points;

	/**
	 * pageSize is not used here; init has to be called to build the dots.
	 */
	public SelectPageBar(Activity activity, int pageSize) {
		super(activity);

	}

	public SelectPageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clamps into range: with 5 pages, 7 becomes 4 and -1 becomes 0. points must already exist, so
	 * init comes first.
	 */
	public void setCurrentPage(int num) {
		if (num < 0) {
			num = 0;
		} else if (num >= points.length) {
			num = points.length - 1;
		}
		this.currentPoint = num;
		invalidate();
	}

	public void init(Activity activity, int pageSize) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// For 1080x1920 the bar is 540 by 90 pixels.
		loadingW = (width < height) ? width / 2 : height / 2;
		loadingH = (width < height) ? width / 12 : height / 12;
		points = new Point[pageSize];

		// Dots sit a sixth of the bar width apart: 90 px for a 540-wide bar.
		int spacing = loadingW / 6;

		int startW = 0;
		int mod = pageSize % 2;
		// centreX holds the horizontal centre of the bar.
		int centreX = loadingW / 2;

		// centre the row of dots horizontally
		if (mod == 0) {
			// Even count, worked: 4 pages with centre 270 and spacing 90 start at 270 - 45 - 90 =
			// 135, giving dots at 135, 225, 315 and 405 around 270.
			startW = centreX - spacing / 2 - ((pageSize / 2) - 1) * spacing;
		} else {
			// Odd count puts the middle dot on the centre: 3 pages start at 270 - 90 = 180.
			startW = centreX - pageSize / 2 * spacing;
		}

		for (int i = 0; i < points.length; i++) {
			points[i] = new Point();
			points[i].x = startW;
			points[i].y = loadingH / 2;
			startW += spacing;
		}

		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(Color.WHITE);

		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(Color.parseColor("#0C98DE"));
		selectedPaint.setStyle(Paint.Style.STROKE);
		// The ring width is a seventh of the bar height, 12 px for height 90.
		selectedPaint.setStrokeWidth(loadingH / 7);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < points.length; i++) {
			// The current dot is filled white, then the blue ring is drawn over it at the same
			// radius of loadingH/5.
			if (i == currentPoint) {
				canvas.drawCircle(points[i].x, points[i].y, loadingH / 5,
						normalPaint);

				canvas.drawCircle(points[i].x, points[i].y, loadingH / 5,
						selectedPaint);

			} else {
				canvas.drawCircle(points[i].x, points[i].y, loadingH / 5,
						normalPaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from init and ignores the parent's measure specs.
		setMeasuredDimension(loadingW, loadingH);
	}
}
