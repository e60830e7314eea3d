/*
 * Draws a square animation as an ordinary view, redrawn from a background thread that the
 * constructor starts. While xbassState is true the thread asks for a redraw every 300 ms and
 * onDraw alternates the on frame with the off image; while it is false the thread asks for one
 * redraw and then waits on this object's monitor. startView wakes the thread, stopView only clears
 * the flag, and destroyView ends the thread and drops the bitmaps. changeSmallSize and
 * changeLargeSize resize the square.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

/**
 * 基于AbsBaseView的Xbass动画视图，由后台线程定时刷新
 */
public class XBassView2 extends AbsBaseView implements Runnable {

	/** Xbass绘制的图形宽高 */
	private int xbassX;

	/** Xbass绘制的Bitmap， 默认显示的Bitmap，默认Bitmap */
	private Bitmap offBit;

	/** Xbass绘制的Bitmap， 工作状态1的Bitmap */
	private Bitmap onBit1;

	/** Xbass绘制的Bitmap， 工作状态2的Bitmap */
	private Bitmap onBit2;

	/** Xbass的绘制范围 */
	private Rect rect;

	/** Xbass工作状态标识：true：正在工作， false：没有工作 */
	private volatile boolean xbassState = false;

	/** Xbass图形绘制线程是否在运行：true：正在运行，false：不在运行 */
	private volatile boolean isRunning = true;

	/** Xbass绘制线程 */
	private Thread thread;

	/** Xbass动画切换状态值 */
	private boolean showOnFrame = false;

	/** 绘制画笔 */
	private Paint paint;

	/**
	 * 重力感应小车布局是否被点击的标识， true:被点击， false：没有被点击
	 */
	private boolean clickFlag = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * 
	 * @param xbassState
	 *            :true：正在工作， false：没有在工作
	 */
	public XBassView2(Context context, boolean xbassState) {
		super(context);
		this.xbassState = xbassState;
		// The side is two thirds of screenMin, for example 720 gives 480; changeLargeSize sets the
		// same value again.
		xbassX = BelvefenApp.screenMin * 2 / 3;
		offBit = BitmapCache.getInstance().getBitmap(getResources(),
				R.drawable.xbass_off);
		rect = new Rect(0, 0, xbassX, xbassX);

		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿

		// thread is still null inside the constructor, so every new view starts its own thread.
		if (null == thread || (!thread.isAlive())) {
			thread = new Thread(this);
			// postInvalidate may be called from this thread, so the redraw itself runs on the UI
			// thread.
			thread.start();
		}
	}

	/**
	 * 绘制当前的操作
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST_OUT);
		if (xbassState) {
			// getDrawBit flips showOnFrame on every draw, so any redraw while active alternates
			// the frame, not only the thread's timed ones.
			canvas.drawBitmap(getDrawBit(), null, rect, paint);
		} else {
			canvas.drawBitmap(offBit, null, rect, paint);
		}
	}

	/**
	 * 线程执行体
	 */
	public void run() {
		while (true) {
			try {
				System.out.println("XBASSVIEW__________");
				// The redraw comes before the state check, so after stopView the next pass shows
				// the off image before the thread waits.
				postInvalidate();
				if (xbassState) {
					Thread.sleep(300);
				} else {
					synchronized (this) {
						// Checked again under the lock, so a start or an end sent just before is
						// not missed.
						if (!xbassState && isRunning) {
							// Woken by startView or destroyView; any exception, interruption
							// included, is swallowed and the loop goes on.
							wait();
						}
					}
				}
			} catch (Exception e) {
			}
			// Only destroyView clears isRunning; an active thread exits after its current 300 ms
			// pause.
			if (!isRunning) {
				break;
			}
		}
	}

	/**
	 * 测量图形绘制大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure spec is ignored, so the view is always an xbassX square.
		setMeasuredDimension(xbassX, xbassX);
	}

	/**
	 * 获取封装动画图形
	 */
	private Bitmap getDrawBit() {
		Bitmap frame;
		if (showOnFrame) {
			showOnFrame = false;
			if (null == onBit1) {
				onBit1 = BitmapCache.getInstance().getBitmap(getResources(),
						R.drawable.xbass_on1);
			}
			frame = onBit1;
		} else {
			showOnFrame = true;
			frame = offBit;
		}
		return frame;
	}

	/**
	 * 获取工作状态
	 */
	public boolean isRunning() {
		return xbassState;
	}

	/**
	 * 开始执行重力感应小车工作动画
	 */
	public void startView() {

		if (!xbassState) {
			xbassState = true;
			synchronized (this) {
				// The flag is set before the lock is taken, and run checks it again under the same
				// lock, so this wake-up is not lost.
				this.notify();
			}
		}
	}

	/**
	 * 停止执行重力感应小车工作动画
	 */
	public void stopView() {
		if (xbassState) {
			// No notify is needed, because an active thread sleeps rather than waits and reads the
			// flag on its next pass.
			xbassState = false;
		}

	}

	/**
	 * 设置重力感应小车布局是否被点击的标识
	 */
	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
	}

	/**
	 * 获取重力感应小车布局是否被点击的标识
	 */
	public boolean getClickFlag() {
		return clickFlag;
	}

	/**
	 * 终止绘制线程
	 */
	public void destroyView() {
		// Both flags are cleared before notify, so the woken thread skips waiting and leaves the
		// loop.
		isRunning = false;
		xbassState = false;
		synchronized (this) {
			this.notify();
		}
		offBit = null;
		onBit1 = null;
		onBit2 = null;
	}

	/**
	 * 重力感应小车缩小
	 */
	public void changeSmallSize() {
		// Half of screenMin, for example 720 gives 360. invalidate only redraws, so the measured
		// size changes at the next layout pass.
		xbassX = BelvefenApp.screenMin * 1 / 2;
		rect = new Rect(0, 0, xbassX, xbassX);
		invalidate();
	}

	/**
	 * 重力感应小车放大
	 */
	public void changeLargeSize() {
		// Restores the constructor's size of two thirds of screenMin; the measured size follows at
		// the next layout pass.
		xbassX = BelvefenApp.screenMin * 2 / 3;
		rect = new Rect(0, 0, xbassX, xbassX);
		invalidate();
	}
}
