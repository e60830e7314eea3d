package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BitmapCache;
import com.belvefen.beta.common.BelvefenApp;

/**
 * Surface-backed animation drawn by a background thread. While active it alternates the on frame
 * with the off image; while idle it draws the off image once and waits.
 */
public class SubwView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	private SurfaceHolder surfaceHolder;
	private Paint paint;
	private int xbassX;
	private int xbassY;
	private Bitmap offBit;
	private Bitmap onBit1, onBit2;
	private Rect rect;
	private volatile boolean xbassState = false;
	private volatile boolean isRunning = true;
	private Thread thread;

	private boolean showOnFrame = false;

	public SubwView(Context context, boolean xbassState) {
		super(context);
		this.xbassState = xbassState;
		// Height is half the shorter screen side, and width keeps the off bitmap's aspect ratio.
		// For example, screenMin 480 and a 200x100 bitmap give height 240 and width 240*200/100 =
		// 480.
		xbassY = BelvefenApp.screenMin / 2;
		offBit = BitmapCache.getInstance().getBitmap(getResources(),
				R.drawable.subw_off);
		int realW = offBit.getWidth();
		int realH = offBit.getHeight();
		xbassX = xbassY * realW / realH;
		rect = new Rect(0, 0, xbassX, xbassY);

		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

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

	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("-------------------surfaceDestroyed");
		// Ends the drawing thread; surfaceCreated starts it again.
		isRunning = false;
		synchronized (this) {
			this.notify();
		}
	}

	public void run() {

		while (true) {
			try {
				Canvas canvas = surfaceHolder.lockCanvas();
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// Active: post a frame, then pause 300 ms. Idle: post the off image once, then
				// block on this monitor until startXbass or surfaceDestroyed calls notify.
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

			// The exit flag is checked only after a frame or a wake-up, so the loop ends no sooner
			// than its next pass.
			if (!isRunning) {
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(xbassX, xbassY);
	}

	/**
	 * Each call switches between the on frame and the off image. onBit1 is loaded on first use.
	 */
	private Bitmap getDrawBit() {
		Bitmap frame;
		if (showOnFrame) {
			showOnFrame = false;
			if (null == onBit1) {
				onBit1 = BitmapCache.getInstance().getBitmap(getResources(),
						R.drawable.subw_on1);
			}
			frame = onBit1;
		} else {
			showOnFrame = true;
			frame = offBit;
		}
		return frame;
	}

	/**
	 * Returns the animation state, not the thread's isRunning field.
	 */
	public boolean isRunning() {
		return xbassState;
	}

	/**
	 * The flag is set before notify, so the woken thread sees the active state on its next pass.
	 */
	public void startXbass() {
		if (!xbassState) {
			xbassState = true;
			synchronized (this) {
				this.notify();
			}
		}
	}

	/**
	 * The thread notices this after its current 300 ms sleep, then draws the off image and waits.
	 */
	public void stopXbass() {
		if (xbassState) {
			xbassState = false;
		}

	}
}
