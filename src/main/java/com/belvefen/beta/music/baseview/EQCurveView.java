/*
 * Draws a five-point equaliser curve over a rounded translucent band with seven horizontal guide
 * lines. setActivity must run first: it reads the screen size, fixes the band height at an eighth
 * of the screen height, and places or rescales the points. changePoint moves one point's height
 * from a value and redraws, and onDraw joins the points with cubic segments.
 */
package com.belvefen.beta.music.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/*
 * 在这里初始化白点的坐标，得到白点的坐标之后，在在onDraw（）中画线，画点，画背景颜色矩形
 * 然后再调整点的坐标，
 */
public class EQCurveView extends View {

    private Paint bgLine;

    private Paint pointLine;

    private int curveHeight;

    private int screenWidth;

    private int screenHeight;

    private Paint bgPaint;
  
    private Paint curvePaint;

    /**
     * Five points once setActivity has run; x values are pointOffset apart starting at 20, and y
     * is measured downwards from the band top.
     */
    private Point[] pointArray;

    private short pointOffset;

    private float radius;

    private final static int pointRadius = 3;

    private Path path;
    
    private static final  int sizeUnit = TypedValue.COMPLEX_UNIT_SP;
    public EQCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EQCurveView(Context context) {
        super(context);
        init();
    }

    public void init() {
        setFocusable(false);
        path = new Path();

        bgLine = new Paint();
        bgLine.setAntiAlias(true);
        bgLine.setStyle(Paint.Style.FILL);
        bgLine.setStrokeWidth(1);
        bgLine.setColor(Color.rgb(28, 28, 28));

        pointLine = new Paint();
        pointLine.setAntiAlias(true);
        pointLine.setStyle(Paint.Style.FILL);
        pointLine.setStrokeWidth(1);
        pointLine.setColor(Color.WHITE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.rgb(37, 150, 252));
        bgPaint.setAlpha(50);

        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeWidth(2);
        curvePaint.setColor(Color.GRAY);
        // Scaled pixels, so radius is 3 sp.
        radius = TypedValue.applyDimension(sizeUnit, pointRadius, getResources()
                .getDisplayMetrics());
        setPadding(0, 10, 0, 10);
    }
    public void setActivity(Activity activity) {
    	int oldScreenHeight = screenHeight;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        curveHeight = screenHeight / 8;        
        // Example: a 1080 x 1920 screen gives curveHeight 240 and pointOffset (1080 - 40) / 4 =
        // 260, so the points sit at x = 20, 280, 540, 800 and 1060, leaving 20 px at each side.
        pointOffset = (short)((screenWidth - 40) / 4);
        short pointX = 20;
        // On the first call every point starts mid-band, at 120 for a 240 band.
        if (null == pointArray) {
        	 pointArray = new Point[5];
             for (int i = 0; i < pointArray.length; i++) {
                 Point point = new Point();
                 point.y = curveHeight / 2;
                 point.x = pointX;
                 pointArray[i] = point;                
                 pointX = (short)(pointX + pointOffset);
             }
		} else {
			for (int i = 0; i < pointArray.length; i++) {
				// Later calls keep each point's relative height by scaling y from the old band
				// height (oldScreenHeight / 8) to curveHeight - 12.
				short pointY = (short)((curveHeight - 12) * pointArray[i].y / (oldScreenHeight / 8));
                pointArray[i].y = pointY;
                pointArray[i].x = pointX;
                pointX = (short)(pointX +pointOffset);
            }
		}       
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DARKEN);
        RectF backF = new RectF(0, 0, canvas.getWidth(), curveHeight);
        canvas.drawRoundRect(backF, 20, 20, bgPaint);        
        int lineY = 0;
        // Each spacing is an eighth of the band, so seven lines split the 240 band of a 1920
        // screen into eight 30 px strips.
        int lineSpacing = screenHeight / 64;        
        for (int i = 0; i < 7; i++) {
            lineY += lineSpacing;
            canvas.drawLine(0, lineY, screenWidth, lineY, bgLine);
        }
        // The curve is drawn 6 px lower than the band and the guide lines.
        canvas.translate(0, 6);
        drawCurve(canvas);
    }

    public void drawQpath(Canvas canvas) {
        path.reset();
        for (int i = 0; i < pointArray.length - 1; i++) {
            path.moveTo(pointArray[i].x, pointArray[i].y);
            final int controlX = (pointArray[i].x + pointArray[i + 1].x) / 2;
            final int controlY;
            if (i % 2 == 0) {
                controlY = (pointArray[i].y - pointArray[i + 1].y) / 2;
            } else {
                controlY = (pointArray[i + 1].y - pointArray[i].y) / 2;
            }
            path.quadTo(controlX, controlY, pointArray[i + 1].x,
                    pointArray[i + 1].y);
            canvas.drawPath(path, pointLine);
        }
    }

    public void drawCurve(Canvas canvas) {
        path.reset();
        // Control points sit one third and two thirds of the way across each segment, at the start
        // and end heights, so every segment leaves and arrives horizontally and neighbouring
        // segments join smoothly.
        int cubicX = pointOffset / 3;
        // path is reset only before the loop, so each drawPath strokes every segment added so far.
        for (int i = 0; i < pointArray.length - 1; i++) {
            path.moveTo(pointArray[i].x, pointArray[i].y);           
            path.cubicTo(pointArray[i].x + cubicX, pointArray[i].y,
                    pointArray[i].x + cubicX * 2, pointArray[i + 1].y,
                    pointArray[i + 1].x, pointArray[i + 1].y);
            canvas.drawPath(path, curvePaint);
        }
    }

    /**
     * Joins neighbouring points with straight lines in pointLine's white.
     */
    public void drawLine(Canvas canvas) {
        for (int i = 0; i < pointArray.length - 1; i++) {
            canvas.drawLine(pointArray[i].x, pointArray[i].y,
                    pointArray[i + 1].x, pointArray[i + 1].y, pointLine);
        }
    }

    public void changePoint(int which, short value) {
        // value is scaled so that 200 maps to curveHeight - 12, then clamped to 0..curveHeight;
        // with a 240 band, 100 gives 114 and any negative value gives 0. Larger values lie lower
        // because canvas y grows downwards. which must be 0 to 4.
        short pointY = (short)((curveHeight - 12) * value / 200);       
        if (pointY < 0) {
            pointY = 0;
        } else if (pointY > curveHeight) {
            pointY =(short) curveHeight;
        }       
        pointArray[which].y = pointY;
        invalidate();
    }

    // 固定View的大小
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is fixed to curveHeight, which stays 0 until setActivity runs.
        setMeasuredDimension(widthMeasureSpec, curveHeight);
    }   

    public void destroyView(){
    	// Nulls state that onDraw and changePoint use, so the view must not be drawn or changed
    	// afterwards; a later setActivity rebuilds only the points.
    	pointArray = null;    	
    	bgLine = null;
    	pointLine = null;
    }
}
