/*
 * Draws a labeled entry tile: a text line across the middle and an icon bitmap scaled below it, on
 * a semi-transparent background. setActivity, called by the programmatic constructor, decodes the
 * icon, reads screen metrics, sizes the tile by orientation, sets the paint and default text, and
 * fits the icon to the size. A radio mode resizes the tile from the short screen side and moves
 * the icon lower. onMeasure reports whichever size was last computed.
 */
package com.belvefen.beta.phone.baseview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;

public class EntryView extends View {
    private int width;
    private int height;
    private Bitmap icon;
    private Paint textPaint;
    private String text;
    private static final int TEXT_SIZE = 25;
    private static final String DEFAULT_TEXT = "EMPTY";
    /**
     * Icon drawing size, iconX wide and iconY tall, derived from the tile height and the bitmap's
     * aspect ratio.
     */
    private int iconX;
    private int iconY;
    /**
     * centerX is the left offset that centers the icon horizontally.
     */
    private int centerX;
    private int centerY;
    private int min;
    private int max;
    private boolean isRadioFlag = false;
    
    public EntryView(Activity context,  int resId) {
        super(context);
        setActivity(context, resId);
    }
    
    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The icon must be decoded and width and height set before initImageSize, which divides by the
     * bitmap height and scales from the tile height.
     */
    public void setActivity(Activity context,  int resId) {
        System.out.println("EntryView init now");
        icon = BitmapFactory.decodeResource(getResources(), resId);
        
        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        min = (dm.widthPixels) < (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        max = (dm.widthPixels) > (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        initWidthAndHeight();
        
        textPaint = new Paint();  
        textPaint.setAntiAlias(true);  
        textPaint.setColor(Color.WHITE);  
        textPaint.setTextSize(getSize(TEXT_SIZE));
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTypeface(BelvefenApp.getTypeface(context));
        
        text = DEFAULT_TEXT;
        setBackgroundResource(R.drawable.number_bg);
        getBackground().setAlpha(150);  
        
        initImageSize();
    }
   
    /**
     * Example: a 150 px tall tile and a 60x40 bitmap give iconY 50 and iconX 75.
     */
    private void initImageSize(){
        iconY = (height / 3);
        iconX = (iconY * icon.getWidth()) / (icon.getHeight());
        centerX = (width - iconX) / 2;
        centerY = (height - iconY) / 2;
    }
    
    /**
     * Example on 1280x720: landscape gives 365x132, portrait 332x160.
     */
    public void initWidthAndHeight() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("land");
            width = ((max * 2) / 7);
            height = ((min * 11) / 60);
        } else {
            System.out.println("port");
            width = ((min * 6) / 13);
            height = ((max * 1) / 8);
        }
    }
    
    /**
     * Radio sizing uses only the short side; with min 720 the tile is 216x180 and the icon 45 px
     * tall.
     */
    public void setRadioSize() {
        isRadioFlag = true;
        width =  ((min * 3) / 10);
        height = ((min * 1) / 4);
        iconY = height / 4;
        iconX = (iconY * icon.getWidth()) / (icon.getHeight());
        centerX = (width - iconX) / 2;
        centerY = (height - iconY) / 2;
    }
    
    public void setRadioSize(int w1, int w2, int h1, int h2) {
        isRadioFlag = true;
        width =  ((min * w1) / w2);
        height = ((min * h1) / h2);
        iconY = height / 4;
        iconX = (iconY * icon.getWidth()) / (icon.getHeight());
        centerX = (width - iconX) / 2;
        centerY = (height - iconY) / 2;
    }
    
    /**
     * Recomputes only width and height from the orientation; icon size and offset keep their
     * earlier values and no redraw is requested.
     */
    public  void refreshSize() {
        initWidthAndHeight();
    }
    
    private float getSize(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources()  
                .getDisplayMetrics());
    } 
    
    /**
     * Numbers over nine characters keep their first nine plus an ellipsis; null is ignored and
     * nothing is redrawn.
     */
    public void setNumber(String number) {
        if (number != null) {
            int len = number.length();
            text = len > 9 ? number.substring(0, 9) + "…" : number;
        }
    }

    public void setNumberAndRefresh(String number) {
        if (number != null) {
            int len = number.length();
            text = len > 9 ? number.substring(0, 9) + "…" : number;
            invalidate();
        }
    }
    
    public void clearEntryInfo() {
        text = DEFAULT_TEXT;
        invalidate();
    }
    
    /**
     * The new bitmap is drawn into the existing iconX by iconY rectangle, which is not recomputed
     * for its aspect ratio.
     */
    public void setBgNumber(int resId) {
        icon = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect iconRect = new Rect(0, 0, iconX, iconY);
        // The text baseline is at half the height; the icon's top then sits at half the height, or
        // at two thirds in radio mode.
        canvas.drawText(text, width / 2, height * 1 /2 , textPaint);
        if (isRadioFlag)
            canvas.translate(centerX, (height * 2) / 3);
        else canvas.translate(centerX, (height / 2));
        canvas.drawBitmap(icon, null, iconRect, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    
}
