/*
 * Custom view that draws a compass dial rotated against the current heading, with an arrow bitmap
 * drawn on top that stays upright. The view is square with side viewSize, taken from the screen's
 * smaller dimension; init, setDefaultSize and setSmallSize set that size and call initArrow to
 * refit the dial bounds and the arrow rectangle, and setCompassDegree stores a new heading and
 * redraws.
 */
package com.belvefen.beta.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

public class CompassPanel extends View {
    private static final float DIVIDE_DEGREE = 22.5f;

    private Drawable compassPanel;
    private Bitmap arrowBitmap;
    private float compassDegree = -1;

    private RectF rectf;
    private int viewSize;
    private int compassSizes;
    private Paint paint;

    public CompassPanel(Context context) {
        super(context);
    }

    // 布局时调用
    public CompassPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Integer math: a screenMin of 480 gives 480 * 10 / 9 = 533 pixels.
        viewSize = BelvefenApp.screenMin * 10 / 9;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.BLUE);
        compassPanel = getResources().getDrawable(R.drawable.compass_img);
        arrowBitmap = BitmapCache.getInstance().getBitmap(getResources(),
                R.drawable.car_compass);
        initArrow();
    }

    public void setCompassDegree(float compassDegree) {
        this.compassDegree = compassDegree;
        invalidate();
    }

    public void initArrow() {
        if (this.compassPanel != null) {
            compassSizes = viewSize;
            compassPanel.setBounds(0, 0, compassSizes, compassSizes);
        }
        // The arrow rectangle is half the dial wide and keeps the bitmap's aspect ratio: for a 540
        // dial and a 100 x 200 bitmap it is 270 wide and 200 * 540 / 2 / 100 = 540 high.
        this.rectf = new RectF(0, 0, compassSizes / 2, arrowBitmap.getHeight()
                * compassSizes / 2 / arrowBitmap.getWidth());
    }

    public int getDirection(float degrees) {
        int x = (int) (degrees / DIVIDE_DEGREE);
        // Returns -1 when the given degrees are within 1 of the stored heading; otherwise the
        // sector index, with 16 folded to 15.
        if (Math.abs(compassDegree - degrees) < 1) {
            x = -1;
        } else if (x == 16) {
            x = 15;
        }
        return x;
    }

    public void setDefaultSize() {
        viewSize = BelvefenApp.screenMin * 10 / 9;
        initArrow();
        invalidate();
    }

    public void setSmallSize() {
        viewSize = BelvefenApp.screenMin * 4 / 5;
        initArrow();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is first rotated by -compassDegree about the dial's centre, so the dial turns
        // against the heading.
        if (compassPanel != null) {
            // 画罗盘
            canvas.rotate((int) -compassDegree, compassSizes / 2, compassSizes / 2);
            compassPanel.draw(canvas);
            // 指针
            canvas.rotate((int) compassDegree, compassSizes / 2, compassSizes / 2);
            // The second rotate undoes the dial rotation so the arrow is drawn upright; this
            // translate then centres the half-width rectangle horizontally and vertically.
            canvas.translate(compassSizes / 4, viewSize / 2 - rectf.bottom / 2);
            canvas.drawBitmap(arrowBitmap, null, rectf, null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored: the view is always viewSize square.
        setMeasuredDimension(viewSize, viewSize);
    }

}
