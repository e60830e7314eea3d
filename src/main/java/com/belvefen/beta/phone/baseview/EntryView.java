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

/**
 * Tile with a centered text label and a bitmap icon below it. The size is computed from the
 * screen, not from the layout.
 */
public class EntryView extends View {
    private int width;
    private int height;
    private Bitmap text1;
    private Paint textPaint2;
    private String text2;
    private static final int TEXT_SIZE2 = 25;
    private static final String DEFUALT_TEXT = "EMPTY";
    private int iconX;
    private int iconY;
    private int centerX;
    private int centerY;
    private int min;
    private int max;
    private boolean isRadioFlag = false;
    
    public EntryView(Activity context,  int which) {
        super(context);
        setActivity(context, which);
    }
    
    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity context,  int which) {
        System.out.println("EntryView init now");
        // Decoded first because initImageSize divides by this bitmap's height.
        text1 = BitmapFactory.decodeResource(getResources(), which);
        
        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        min = (dm.widthPixels) < (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        max = (dm.widthPixels) > (dm.heightPixels) ? (dm.widthPixels) : (dm.heightPixels);
        // The tile size must exist before initImageSize, which derives the icon from height.
        initWidthAndHeight();
        
        textPaint2 = new Paint();  
        textPaint2.setAntiAlias(true);  
        textPaint2.setColor(Color.WHITE);  
        textPaint2.setTextSize(getSize(TEXT_SIZE2));
        textPaint2.setTextAlign(Align.CENTER);
        textPaint2.setTypeface(BelvefenApp.getTypeface(context));
        
        text2 = DEFUALT_TEXT;
        setBackgroundResource(R.drawable.number_bg);
        getBackground().setAlpha(150);  
        
        initImageSize();
    }
   
    private void initImageSize(){
        // The icon is a third of the tile height and keeps the bitmap's aspect ratio. Example:
        // height 120 and a 60x30 bitmap give iconY 40 and iconX 80.
        iconY = (height / 3);
        iconX = (iconY * text1.getWidth()) / (text1.getHeight());
        centerX = (width - iconX) / 2;
        centerY = (height - iconY) / 2;
    }
    
    public void initWidthAndHeight() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            System.out.println("land");
            // On 1280x720, landscape gives 365x132 (2/7 of 1280, 11/60 of 720) and portrait gives
            // 332x160 (6/13 of 720, 1/8 of 1280).
            width = ((max * 2) / 7);
            height = ((min * 11) / 60);
        } else {
            System.out.println("port");
            width = ((min * 6) / 13);
            height = ((max * 1) / 8);
        }
    }
    
    /**
     * Radio sizing uses only the short side. The icon is a quarter of the height and is drawn at
     * 2/3 of the height.
     */
    public void setRadioSize() {
        isRadioFlag = true;
        width =  ((min * 3) / 10);
        height = ((min * 1) / 4);
        iconY = height / 4;
        iconX = (iconY * text1.getWidth()) / (text1.getHeight());
        centerX = (width - iconX) / 2;
        centerY = (height - iconY) / 2;
    }
    
    public void setRadioSize(int x, int y, int p, int q) {
        isRadioFlag = true;
        width =  ((min * x) / y);
        height = ((min * p) / q);
        iconY = height / 4;
        iconX = (iconY * text1.getWidth()) / (text1.getHeight());
        centerX = (width - iconX) / 2;
        centerY = (height - iconY) / 2;
    }
    
    /**
     * Recomputes only the tile size. Icon size, centering and the radio flag stay as they were.
     */
    public  void refleshSize() {
        initWidthAndHeight();
    }
    
    private float getSize(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources()  
                .getDisplayMetrics());
    } 
    
    public void setNumber(String number) {
        if (number != null) {
            int len = number.length();
            // More than 9 characters keeps 9 plus an ellipsis. Null is ignored. setNumber does not
            // redraw.
            text2 = len > 9 ? number.substring(0, 9) + "…" : number;
        }
    }

    public void setNumberAndReflesh(String number) {
        if (number != null) {
            int len = number.length();
            text2 = len > 9 ? number.substring(0, 9) + "…" : number;
            invalidate();
        }
    }
    
    public void clearEntryInfo() {
        text2 = DEFUALT_TEXT;
        invalidate();
    }
    
    /**
     * The new bitmap is drawn into the existing icon rectangle; iconX is not recomputed.
     */
    public void setBgNumber(int resId) {
        text1 = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect iconRect = new Rect(0, 0, iconX, iconY);
        // Text is drawn before the translate, so only the icon is shifted.
        canvas.drawText(text2, width / 2, height * 1 /2 , textPaint2);
        if (isRadioFlag)
            canvas.translate(centerX, (height * 2) / 3);
        else canvas.translate(centerX, (height / 2));
        canvas.drawBitmap(text1, null, iconRect, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
    
}
