/*
 * Draws a circular volume dial and turns touches on it into a step from 0 to 56, which is reported
 * to an OnVolumeListener after scaling by max. setDefaultSize or setSmallSize fixes a square width
 * and rebuilds all geometry from it, and onMeasure reports that width. onDraw paints a 280° grey
 * track, a progress arc of step × 5 degrees, and a marker and bitmap rotated to the step.
 * onTouchEvent sorts each point into the central mute disc, the dial disc or outside, and
 * whichPoint maps a dial point to a step through getAngle.
 */
package com.belvefen.beta.home.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

public class VolumeView extends View {

    private OnVolumeListener listener;

    private Path triangle;

    private Bitmap bitmap;

    private PointF arcCenter;// 大的弧形矩形框的左上角偏移
    private RectF rectf;// 大的弧形的矩形框
    private Rect rect;

    private PointF srcPoint;// 圆点小图标的中心点

    private float centerX;
    private float centerY;

    /**
     * Scales the value sent to the listener: step s is sent as max * s / 56 with integer division,
     * so max 30 and step 28 send 15. It does not affect drawing, and until setMax is called every
     * value sent is 0.
     */
    private int max;

    /**
     * Each step is 5 degrees, so step 56 fills the whole 280° track.
     */
    private int step = 0;// 滑动的刻度

    private Paint arcPaint;
    private Paint arcBgPaint;
    private Paint pointPaint;
    private int width;

    // 初始化加载的时候就初始化一些结构
    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 初始化东西
    public void init() {
        setDefaultSize();
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setShadowLayer(5, 0, 0, 0xff0099ff);// 外发光

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(BelvefenApp.getSize(getContext(), 8f));
        arcPaint.setShadowLayer(5, 0, 0, 0xff0099ff);// 外发光

        arcBgPaint = new Paint();
        arcBgPaint.setAntiAlias(true);
        arcBgPaint.setColor(Color.GRAY);
        arcBgPaint.setStyle(Paint.Style.STROKE);
        arcBgPaint.setStrokeWidth(BelvefenApp.getSize(getContext(), 8f));
        arcBgPaint.setShadowLayer(5, 0, 0, 0xff0099ff);// 外发光

        // vo_1 is the unmuted background, and cancelMute puts it back; the vo_3 bitmap is drawn
        // over the marker and turns with it.
        setBackgroundResource(R.drawable.vo_1);
        bitmap = BitmapCache.getInstance().getBitmap(getResources(),
                R.drawable.vo_3);

    }

    public void setDefaultSize() {
        width = BelvefenApp.screenMin * 9 / 10;
        initConfig();
    }

    public void setSmallSize() {
        width = BelvefenApp.screenMin * 3 / 5;
        initSmallConfig();
    }

    // 初始化配置，根据宽高
    private void initConfig() {
        // width is an int, so the halving truncates before the float conversion: width 901 gives
        // 450. The track radius, arcSize / 2, is 0.45 × width, the same limit isLegalPoint uses.
        centerX = width / 2;
        centerY = width / 2;
        float arcSize = width * 9 / 10;

        // 初始化大的滑杆
        rectf = new RectF(0, 0, arcSize, arcSize);

        arcCenter = new PointF();
        // This offset centres the arc box in the view. Width 900 gives arcSize 810 and an offset of
        // 450 - 405 = 45. The y offset also uses centerX because the view is square.
        arcCenter.x = centerX - arcSize / 2;
        arcCenter.y = centerX - arcSize / 2;

        srcPoint = new PointF(width / 2, width * 77 / 99);

        // 初始化旋转图片的矩形框
        rect = new Rect(0, 0, width, width);

        // The marker sits on the vertical line below the centre, with its base at 21/25 of the
        // width and its tip offset by getSize(37) from 4/5 of the width. onDraw rotates it by 40°
        // plus the step angle.
        triangle = new Path();
        triangle.moveTo(width / 2, width * 4 / 5
                + BelvefenApp.getSize(getContext(), 37f));
        triangle.lineTo(width / 2 - BelvefenApp.getSize(getContext(), 8f), width
                * 21 / 25);
        triangle.lineTo(width / 2 + BelvefenApp.getSize(getContext(), 8f), width
                * 21 / 25);
        triangle.lineTo(width / 2, width * 4 / 5
                + BelvefenApp.getSize(getContext(), 37f));
        triangle.close();
    }

    // 初始化配置，根据宽高
    private void initSmallConfig() {
        centerX = width / 2;
        centerY = width / 2;
        float arcSize = width * 9 / 10;

        // 初始化大的滑杆
        rectf = new RectF(0, 0, arcSize, arcSize);

        arcCenter = new PointF();
        arcCenter.x = centerX - arcSize / 2;
        arcCenter.y = centerX - arcSize / 2;

        srcPoint = new PointF(width / 2, width * 77 / 99);

        // 初始化旋转图片的矩形框
        rect = new Rect(0, 0, width, width);

        triangle = new Path();
        triangle.moveTo(width / 2, width * 4 / 5
                + BelvefenApp.getSize(getContext(), 22f));
        triangle.lineTo(width / 2 - BelvefenApp.getSize(getContext(), 5f), width
                * 21 / 25);
        triangle.lineTo(width / 2 + BelvefenApp.getSize(getContext(), 5f), width
                * 21 / 25);
        triangle.lineTo(width / 2, width * 4 / 5
                + BelvefenApp.getSize(getContext(), 22f));
        triangle.close();
    }

    // 设置当前的滑动进度
    public void setProgress(int step) {
        this.step = step;
        invalidate();
    }

    // 设置最大刻度
    public void setMax(int max) {
        this.max = max;
    }

    // 设置刻度变化的监听
    public void setOnVolumeViewListener(OnVolumeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc box starts at the origin, so this shift centres it on (centerX, centerY). Angles
        // run clockwise from the +x axis: 130 is lower left, and 130 + 280 ends at 50, lower
        // right, which leaves an 80° gap at the bottom.
        canvas.translate(arcCenter.x, arcCenter.y);
        canvas.drawArc(rectf, 130, 280, false, arcBgPaint);
        canvas.drawArc(rectf, 130, step * 5, false, arcPaint);
        // Shifting back first keeps the rotation pivot at the view centre. The marker rests at
        // 90°, so adding 40 puts step 0 at 130°, the start of the track; step 10 adds 50° more and
        // reaches 180°, where the progress arc also ends.
        canvas.translate(-arcCenter.x, -arcCenter.y);
        canvas.rotate(step * 5 + 40, centerX, centerY);
        canvas.drawPath(triangle, pointPaint);
        canvas.drawBitmap(bitmap, null, rect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This becomes false only for a touch outside the dial; returning false on ACTION_DOWN
        // stops Android from sending this view the rest of that gesture.
        boolean handled = true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Mute is tested first because its disc lies inside the dial disc; this also keeps
                // the centre, where getAngle would divide by zero, away from whichPoint.
                if (isMutePoint(x, y)) {
                    if (listener != null) {
                        listener.onMuteState(this);
                    }
                } else if (isLegalPoint(x, y)) {
                    int point = whichPoint(x, y);
                    if (point != -1) {
                        step = point;
                        if (listener != null) {
                            listener.onStartVolume(this);
                            listener.onVolumeChange(this, max * point / 56);
                        }
                        invalidate();
                    }
                } else
                    handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x1 = event.getX();
                float y1 = event.getY();
                if (isMutePoint(x1, y1)) {
                } else if (isLegalPoint(x1, y1)) {
                    // Steps 0 to 13 lie on the lower left and steps 43 to 56 on the lower right,
                    // so the guards below stop a drag through the bottom gap from jumping between
                    // the two ends, for example from 3 to 54; break leaves the step unchanged.
                    int point = whichPoint(x1, y1);
                    if (point != -1) {
                        // 当处于左侧（低刻度）时不能直接跳到右侧点
                        if (step < 14 && point > 28) {
                            break;
                        }
                        // 当处于右侧（高刻度）时不能直接跳到左侧点
                        else if (step > 42 && point < 28) {
                            break;
                        } else {
                            step = point;
                            if (listener != null) {
                                listener.onVolumeChange(this, max * point / 56);
                            }
                            invalidate();
                        }
                    }
                } else
                    handled = false;
                break;
        }
        // Every release or cancel ends the touch, wherever the finger is and whatever step it
        // was refused.
        if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            if (listener != null) {
                listener.onStopVolume(this);
            }
        }
        return handled;
    }

    // 判断点击的点是否合法，是否在规定的圆环内
    private boolean isLegalPoint(float x, float y) {
        double d1 = Math.pow((x - centerX), 2);
        double d2 = Math.pow((y - centerY), 2);
        if (d1 + d2 > Math.pow(centerX * 9f / 10f, 2))
            return false;
        return true;
    }

    // 判断点击的点是否在中心的静音区域内
    private boolean isMutePoint(float x, float y) {
        double d1 = Math.pow((x - centerX), 2);
        double d2 = Math.pow((y - centerY), 2);
        if (d1 + d2 > Math.pow(centerX / 2f, 2))
            return false;
        return true;
    }

    /**
     * 根据点坐标获取对应的角度
     */
    private double getAngle(float FX, float FY) {
        // 根据点坐标获取离圆点的长度
        double length = Math.sqrt((FX - centerX) * (FX - centerX) + (FY - centerY)
                * (FY - centerY));
        // S lies at the same distance straight below the centre, so the line from the centre to
        // the midpoint of F and S bisects the angle between them, and cos(half angle) = length2 /
        // length. The result is the angle from straight down, from 0 to π on either side; a point
        // straight left of the centre gives π/2.
        float SX = centerX;
        float SY = (float) (centerY + length);
        // 根据SX,SY,FX,FY求出长度中心点的坐标
        float FXX = (FX + SX) / 2;
        float FYY = (FY + SY) / 2;
        // 根据FXX,FYY 和长度中心点坐标求其长度
        double length2 = Math.sqrt((FXX - centerX) * (FXX - centerX) + (FYY - centerY)
                * (FYY - centerY));
        return 2 * Math.acos(length2 / length);
    }

    /**
     * 根据点坐标获取在哪个点 0-56，角度小于起始角度时返回-1
     */
    private int whichPoint(float FX, float FY) {
        // A point less than 37.5° from straight down is in the gap and gives -1. Otherwise the
        // left side counts up and the right side is mirrored from 56: 90° gives (90 − 37.5) / 5 =
        // 10.5, which truncates to 10 on the left and 46 on the right. Straight up gives 28 from
        // either side, and a point exactly on the centre line counts as left.
        double angle = getAngle(FX, FY);
        angle = Math.toDegrees(angle);
        int point;
        if (angle < 37.5)
            point = -1;
        else {
            point = (int) ((angle - 37.5) / 5);
            if (FX > centerX)
                point = 56 - point;
        }
        return point;// 返回的位置
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, width);
    }

    /**
     * Changes only the colours, glows and background; step and listener stay as they are, and
     * cancelMute restores the values set in init.
     */
    public void setToMute() {
        setBackgroundResource(R.drawable.vo_4);
        arcPaint.setColor(Color.RED);
        pointPaint.setShadowLayer(5, 0, 0, 0xffff0022);// 外发光
        arcBgPaint.setShadowLayer(5, 0, 0, 0xffff0022);// 外发光
        arcPaint.setShadowLayer(5, 0, 0, 0xffff0022);// 外发光
        invalidate();
    }

    public void cancelMute() {
        setBackgroundResource(R.drawable.vo_1);
        arcPaint.setColor(Color.WHITE);
        pointPaint.setShadowLayer(5, 0, 0, 0xff0099ff);// 外发光
        arcBgPaint.setShadowLayer(5, 0, 0, 0xff0099ff);// 外发光
        arcPaint.setShadowLayer(5, 0, 0, 0xff0099ff);// 外发光
        invalidate();
    }

}
