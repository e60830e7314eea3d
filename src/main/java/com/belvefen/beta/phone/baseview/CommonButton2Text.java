/*
 * Draws a two-line text button: a small index label near the bottom and a larger number or preset
 * text above it. setActivity, called by the programmatic constructor, computes the size from
 * screen dimensions and weight fractions and also sets both paints and the initial texts. The
 * setters change the upper text and shorten long values. onMeasure reports the precomputed size
 * regardless of layout.
 */
package com.belvefen.beta.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.belvefen.beta.R;

public class CommonButton2Text extends View {
    private int width;
    private int height;
    private Paint textPaint1;
    private Paint textPaint2;
    /**
     * Lower label, the decimal form of the which argument.
     */
    private String text1;
    /**
     * Upper label: a number, or DEFAULT_TEXT when none is set.
     */
    private String text2;
    /**
     * Both text sizes are in sp and are converted to pixels by getSize.
     */
    private static final int TEXT_SIZE1 = 20;
    private static final int TEXT_SIZE2 = 25;
    private static final String DEFAULT_TEXT = "Preset";
    
    public CommonButton2Text(Activity context,  int which, 
            String number,int weightX, int weightY, int weightHeightX, int weightHeightY,
            boolean alwaysLand) {
        super(context);
        setActivity(context, which,  number, weightX, weightY, weightHeightX, weightHeightY, alwaysLand);
    }

    /**
     * This constructor leaves texts, paints and size unset until setActivity runs.
     */
    public CommonButton2Text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity context,  int which,
            String number,int weightX, int weightY, int weightHeightX, int weightHeightY,
            boolean alwaysLand) {
        System.out.println("EntryView init now");
        int min;
        int max;
        text1 = (which) + "";
        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        min = (dm.widthPixels) < (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        max = (dm.widthPixels) > (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        // alwaysLand gives landscape-shaped sizing. Otherwise sizing is always portrait-shaped and
        // the current orientation is not checked. Example on 1280x720 with weights 1/4 and 1/3:
        // 320x240 versus 180x426.
        if (alwaysLand) {
            width = (max * weightX) / weightY;
            height = ((min * weightHeightX) / weightHeightY);
        }
        else {
            width = ((min * weightX) / weightY);
            height = ((max * weightHeightX) / weightHeightY);
        }
        textPaint1 = new Paint();  
        textPaint1.setAntiAlias(true);  
        textPaint1.setColor(Color.WHITE);  
        textPaint1.setTextSize(getSize(TEXT_SIZE1));
        textPaint1.setTextAlign(Align.CENTER);
        
        textPaint2 = new Paint();  
        textPaint2.setAntiAlias(true);  
        textPaint2.setColor(Color.WHITE);  
        textPaint2.setTextSize(getSize(TEXT_SIZE2));
        textPaint2.setTextAlign(Align.CENTER);
        
        if (number == null) {
            text2 = DEFAULT_TEXT;
        }
        else {
            text2 = number;
        }
        
        setBackgroundResource(R.drawable.mbutton_bg);
        getBackground().setAlpha(150);
    }
   
    /**
     * Converts scaled pixels to screen pixels; at a scaled density of 2.0, 20 sp gives 40 px.
     */
    private float getSize(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources()  
                .getDisplayMetrics());
    } 
    
    public void setNormalState() {
        setBackgroundResource(R.drawable.mbutton_bg);
       getBackground().setAlpha(150);
    }
    
    /**
     * Only sets the alpha on whatever background is current; it does not swap drawables the way
     * setNormalState does.
     */
    public void setSelectedState() {
        getBackground().setAlpha(150);
    }
    
    /**
     * Texts longer than eight characters keep their first seven plus an ellipsis, so a 10-digit
     * number becomes 8 characters. No redraw is requested, and null is ignored.
     */
    public void setText(String text) {
        if (text != null) {
            if (text.length() > 8)
                text2 = text.substring(0, 7) + "…";
                else text2 = text;
        }
    }

    public void setTextAndRefresh(String number) {
        if (number != null) {
            if (number.length() > 8)
                text2 = number.substring(0, 7) + "…";
            else
                text2 = number;
            invalidate();
        }
    }
    
    public void clearEntryInfo() {
        text2 = DEFAULT_TEXT;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baselines sit at 5/6 and 5/12 of the height; e.g. height 240 puts the index at y 200 and
        // the number at y 100, both centered horizontally by the CENTER alignment.
        canvas.drawText(text1, width / 2, height * 5 /6 , textPaint1);
        canvas.drawText(text2, width / 2, height * 5 /12, textPaint2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
        System.out.println("width+ "+width);
    }
    
    
}
