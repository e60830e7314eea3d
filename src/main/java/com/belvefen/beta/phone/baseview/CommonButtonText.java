/*
 * Draws a single centered text label on a button whose size is computed from screen dimensions and
 * weight fractions. initData, called by both programmatic constructors, sets the paint and reads
 * display metrics. It then sizes the view for a fixed or the current orientation, sets the
 * clickable background and resolves the label from a string or a string resource. Later setters
 * change the label, text size, background state or size, and onMeasure reports the stored size.
 */
package com.belvefen.beta.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.belvefen.beta.R;

public class CommonButtonText extends View {
    /**
     * Values for the alwaysLand argument: 1 forces landscape-shaped sizing, 2 portrait-shaped.
     */
    public static final int ALWAYS_LAND = 1;
    public static final int ALWAYS_PORT = 2;
    private int width;
    private int height;
    private Paint paint;
    /**
     * Label used until initData or a setter replaces it.
     */
    private String text = "FM";
    /**
     * Shorter and longer screen side in pixels, filled in by initData before any sizing call.
     */
    private int min;
    private int max;
    /**
     * Neither ALWAYS_LAND nor ALWAYS_PORT, so the default sizing follows the current orientation.
     */
    private int alwaysLand = 3;

    public CommonButtonText(Activity context, int text, int weightX,
            int weightY, int weightHeightX, int weightHeightY, int alwaysLand) {
        super(context);
        initData(context, text, weightX, weightY, weightHeightX, weightHeightY,
                alwaysLand);
    }

    public CommonButtonText(Activity context, String text, int weightX,
            int weightY, int weightHeightX, int weightHeightY, int alwaysLand) {
        super(context);
        initData(context, text, weightX, weightY, weightHeightX, weightHeightY,
                alwaysLand);
    }

    /**
     * Layout-inflated instances have no paint or size until initData is called.
     */
    public CommonButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * res must be a String or an Integer resource id; any other type fails the Integer cast.
     * Sizing needs min and max, so the metrics are read first.
     */
    public void initData(Activity activity, Object res, int weightX,
            int weightY, int weightHeightX, int weightHeightY, int alwaysLand) {
        this.alwaysLand = alwaysLand;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(getSize(25));
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        min = (dm.widthPixels) < (dm.heightPixels) ? (dm.widthPixels)
                : (dm.heightPixels);
        max = (dm.widthPixels) > (dm.heightPixels) ? (dm.widthPixels)
                : (dm.heightPixels);
        // ALWAYS_LAND takes width from the long side and ALWAYS_PORT from the short side. Any other
        // value uses the current orientation.
        if (alwaysLand == ALWAYS_LAND) {
            alwaysLand(weightX, weightY, weightHeightX, weightHeightY);
        } else if (alwaysLand == ALWAYS_PORT) {
            alwaysPort(weightX, weightY, weightHeightX, weightHeightY);
        } else {
            initWidthAndHeight(weightX, weightY, weightHeightX,
                    weightHeightY);
        }
        setHaveOnclickState();
        if (res instanceof String) {
            text = (String) res;
        } else
            text = getResources().getString((Integer) res);
    }

    public float getSize(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
    }

    public void initWidthAndHeight(int weightX, int weightY, int weightHeightX,
            int weightHeightY) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: 1280x720 in landscape with weights 1/4 and 1/6 gives 320x120; in portrait
            // the same weights give 180x213.
            width = ((max * weightX) / weightY);
            height = ((min * weightHeightX) / weightHeightY);

        } else {

            width = ((min * weightX) / weightY);
            height = ((max * weightHeightX) / weightHeightY);
        }
    }

    private void alwaysLand(int weightX, int weightY, int weightHeightX,
            int weightHeightY) {
        width = (max * weightX) / weightY;
        height = (min * weightHeightX) / weightHeightY;
    }

    private void alwaysPort(int weightX, int weightY, int weightHeightX,
            int weightHeightY) {
        width = (min * weightX) / weightY;
        height = (max * weightHeightX) / weightHeightY;
    }

    /**
     * Always follows the current orientation, even for an ALWAYS_LAND or ALWAYS_PORT button.
     * invalidate only redraws; the new size reaches onMeasure on the next layout pass.
     */
    public void initWidthAndHeightRefresh(int weightX, int weightY,
            int weightHeightX, int weightHeightY) {
        initWidthAndHeight(weightX, weightY, weightHeightX, weightHeightY);
        invalidate();
    }

    /**
     * Raises the current background's alpha to 200, more opaque than the 150 the other states use,
     * without swapping the drawable.
     */
    public void setSelectedState() {
        getBackground().setAlpha(200);
    }

    public void setNormalState() {
        setBackgroundResource(R.drawable.mbutton_bg_normal);
        getBackground().setAlpha(150);
    }

    public void setHaveOnclickState() {
        setBackgroundResource(R.drawable.mbutton_bg);
        getBackground().setAlpha(150);
    }

    public void setText(int resId) {
        setTextAndRefresh(resId);
    }

    public void setText(String text) {
        setTextAndRefresh(text);
    }

    /**
     * size is in sp; the label is not redrawn until the next invalidate.
     */
    public void setTextSize(int size) {
        paint.setTextSize(getSize(size));
    }

    /**
     * -1 leaves the label unchanged.
     */
    public void setTextAndRefresh(int resId) {
        if (resId != -1) {
            String newText = getResources().getString(resId);
            if (newText != null) {
                text = newText;
                invalidate();
            }
        }
    }

    public void setTextAndRefresh(String text) {
        if (text != null) {
            this.text = text;
            invalidate();
        }
    }

    /**
     * Same value as getText.
     */
    public String getCurrentText() {
        return text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewX = width / 2;
        // A baseline at 4/7 of the height puts the text slightly below the middle; e.g. height 140
        // gives y 80.
        int viewY = height * 4 / 7;
        canvas.drawText(text, viewX, viewY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
