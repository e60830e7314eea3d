package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;

/**
 * Xbass重力感应小车图形绘制类
 * 
 * 
 */
public class XBassView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/** Xbass绘制表单 */
	private SurfaceHolder surfaceHolder;

	/** 绘制画笔 */
	private Paint paint;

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

	/**
	 * 构造函数
	 * 
	 * @param context
	 * 
	 * @param xbassState
	 *            :true：正在工作， false：没有在工作
	 */
	public XBassView(Context context, boolean xbassState) {
		super(context);
		this.xbassState = xbassState;
		// Square side is half the shorter screen side; for example, screenMin 480 gives 240.
		xbassX = BelvefenApp.screenMin / 2;
		offBit = BitmapFactory.decodeResource(getResources(),
				 R.drawable.xbass_off);
		rect = new Rect(0, 0, xbassX, xbassX);

		surfaceHolder = this.getHolder();

		surfaceHolder.addCallback(this);

		paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
	}

	/**
	 * 当Activity中的Displayed或Resumed的时候调用
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("-------------------surfaceCreated");
		isRunning = true;
		// A new thread starts only if none is alive, so repeated surfaceCreated calls don't stack
		// drawing threads.
		if (null == thread || (!thread.isAlive())) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("-------------------surfaceChanged");
	}

	/**
	 * Activity中的Paused或Stoped的时候调用
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("-------------------surfaceDestroyed");
		// Ends the drawing thread; surfaceCreated starts it again.
		isRunning = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * 线程执行体
	 */
	public void run() {

		while (true) {
			try {
				Canvas canvas = surfaceHolder.lockCanvas();
				// The whole surface is cleared to transparent first, so alternating frames never
				// overlap.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// Active: post a frame, then pause 300 ms. Idle: post the off image once, then
				// block until startXbass or surfaceDestroyed calls notify.
				if (xbassState) {

					canvas.drawBitmap(getDrawBit(), null, rect, paint);
					surfaceHolder.unlockCanvasAndPost(canvas);
					Thread.sleep(300);
				} else {
					canvas.drawBitmap(offBit, null, rect, paint);
					surfaceHolder.unlockCanvasAndPost(canvas);
					synchronized (this) {
						// Checked again under the lock, so a start or an end sent just before is
						// not missed.
						if (!xbassState && isRunning) {
							wait();
						}
					}
				}

			} catch (Exception e) {
				// A frame that fails, as with no surface to lock, is tried again a frame later.
				try {
					Thread.sleep(300);
				} catch (InterruptedException ie) {
				}
			}

			// The exit flag is checked only after a frame or a wake-up.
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
		setMeasuredDimension(xbassX, xbassX);
	}

	/**
	 * 获取封装动画图形
	 */
	private Bitmap getDrawBit() {
		// Each call switches between the on frame and the off image. onBit1 is decoded on first
		// use.
		Bitmap frame;
		if (showOnFrame) {
			showOnFrame = false;
			if (null == onBit1) {
				onBit1 = BitmapFactory.decodeResource(getResources(),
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
		// Returns the animation state, not the thread's isRunning field.
		return xbassState;
	}

	/**
	 * 开始执行重力感应小车工作动画
	 */
	public void startXbass() {

		if (!xbassState) {
			// The flag is set before notify, so the woken thread sees the active state.
			xbassState = true;
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * 停止执行重力感应小车工作动画
	 */
	public void stopXbass() {
		// The thread notices this after its current sleep, then draws the off image and waits.
		if (xbassState) {
			xbassState = false;
		}

	}
}
