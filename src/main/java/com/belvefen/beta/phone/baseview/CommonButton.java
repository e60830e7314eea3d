/*
 * Draws a square icon bitmap centered in a view whose size is computed from screen dimensions and
 * integer weight fractions rather than from layout. The programmatic constructor reads display
 * metrics, sizes the view by orientation or forced landscape, sets the clickable background and
 * decodes the icon. onMeasure then reports that fixed size, and onDraw scales the icon to a share
 * of the height. Other methods can reapply sizing or swap the background and icon afterward.
 */
package com.belvefen.beta.phone.baseview;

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

import com.belvefen.beta.R;

public class CommonButton extends View {
    private int width;
    private int height;
    private Bitmap bitmap;
    private boolean alwaysLand = false;
    private boolean middleSize = false;
    /**
     * Shorter and longer screen side in pixels; set in initData and used by every sizing method.
     */
    private int min;
    private int max;
    
    public CommonButton(Activity context, int resId, int weightX, int weightY, int weightHeightX, int weightHeightY, boolean alway) {
        super(context);
        alwaysLand = alway;
        initData(context, resId, weightX, weightY, weightHeightX, weightHeightY);
    }
    
    /**
     * Layout-inflated instances get no size or icon until initData is called, so width and height
     * stay 0 up to then.
     */
    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Metrics must be read before sizing because the sizing methods scale min and max by the given
     * weights; weightY and weightHeightY must not be zero.
     */
    public void initData(Activity activity, int resId, int weightX, int weightY, int weightHeightX, int weightHeightY) {
        DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        min = (dm.widthPixels) < (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        max = (dm.widthPixels) > (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        // alwaysLand always uses landscape-shaped sizing; otherwise the current configuration
        // decides.
        if (alwaysLand) {
            alwaysLand(weightX, weightY, weightHeightX, weightHeightY);
        }
        else {
            initWidthAndHeight(weightX, weightY, weightHeightX, weightHeightY);
        }
        setHaveOnclickState();
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
    }
    
    public void initWidthAndHeight(int weightX, int weightY, int weightHeightX, int weightHeightY) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example on a 1280x720 landscape screen with weights 1/4 and 1/5: width 320, height
            // 144.
            width = ((max * weightX) / weightY);
            height = ((min * weightHeightX) / weightHeightY);
            
        } else {
            
            width = ((min * weightX) / weightY);
            height = ((max * weightHeightX) / weightHeightY);
        }
    }
    
    public void initLandButton(int weightX, int weightY, int weightHeightX, int weightHeightY) {
        width = ((max * weightX) / weightY);
        height = ((min * weightHeightX) / weightHeightY);
        
        
    }
    
    public void initPortButton(int weightX, int weightY, int weightHeightX, int weightHeightY) {
        width = ((min * weightX) / weightY);
        height = ((max * weightHeightX) / weightHeightY);
    }
    
    public void setMiddleSize() {
        middleSize = true;
    }
    
    private void alwaysLand(int weightX, int weightY, int weightHeightX, int weightHeightY) {
        width = (max * weightX) / weightY;
        height = (min * weightHeightX) / weightHeightY;
    }
    
    /**
     * Only recomputes width and height; it neither redraws nor requests a layout, so the new size
     * applies at the next measure pass.
     */
    public void initWidthAndHeightRefresh(int weightX, int weightY, int weightHeightX, int weightHeightY) {
        initWidthAndHeight(weightX, weightY, weightHeightX, weightHeightY);      
    }
    
    public void setSelectedState() {
        setBackgroundResource(R.drawable.mbutton_bg_press);
        getBackground().setAlpha(150);
    }
    
    public void setNormalState() {
        setBackgroundResource(R.drawable.mbutton_bg_normal);
        getBackground().setAlpha(150);
    }
    
    public void setHaveOnclickState() {
        setBackgroundResource(R.drawable.number_bg);
        getBackground().setAlpha(150);
    }
    
    /**
     * -1 keeps the current icon, as does a resource that fails to decode.
     */
    public void setIconAndRefresh(int resId) {
        if (resId != -1) {
            Bitmap newIcon = BitmapFactory.decodeResource(getResources(), resId);
            if (newIcon != null) {
                bitmap = newIcon;
                invalidate();
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewX = width / 2;
        int viewY = height / 2;
        // Icon side is four fifths of the height, or half in middle size; e.g. height 100 gives 80
        // or 50, centered on the view's midpoint.
        int iconX = (middleSize == true) ? (height * 2 / 4) : (height * 4 / 5);
        int x = viewX - iconX /2;
        int y = viewY - iconX / 2;
        canvas.translate(x, y);
        Rect iconRect = new Rect(0, 0, iconX, iconX);
        canvas.drawBitmap(bitmap, null, iconRect, null);
    }
    
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
        // The parent's measure specs are overridden; the view reports the precomputed size.
        setMeasuredDimension(width, height); 
    }
}
