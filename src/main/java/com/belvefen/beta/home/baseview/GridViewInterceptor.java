/*
 * A GridView that lets the user drag an item to a new position. On a touch down,
 * onInterceptTouchEvent finds the item under the finger and records where inside it the finger is
 * and where the grid sits on screen. It snapshots the item into a bitmap, shows the bitmap in a
 * separate window through WindowManager, and hides the item. Move events only store the latest
 * point; ItemHandler then ticks every 10 ms, moving the window and hiding whichever item lies
 * under the copy's centre. On release the window is removed, the bitmap recycled, and the adapter,
 * which must be a HomeGridAdapter, and the DropListener get the first and last positions. Nothing
 * happens while no DropListener is set.
 */
package com.belvefen.beta.home.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvefen.beta.home.adapter.HomeGridAdapter;

public class GridViewInterceptor extends GridView {

	private ImageView mDragView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;

	private int mDragPos; // which item is being dragged
	private int mFirstDragPos; // where was the dragged item originally
	private int mDragPointY; // at what offset inside the item did the user grab
								// it
	private int mDragPointX; // at what offset inside the item did the user grab
								// it
	private int mCoordOffsetY; // the difference between screen coordinates and
	private int mCoordOffsetX; // the difference between screen coordinates and
								// coordinates in this view

	private Bitmap mDragBitmap;

	/**
	 * Scratch rectangle reused by the down handler, the up handler and myPointToPosition, so its
	 * contents never outlive one call.
	 */
	private final Rect mTempRect = new Rect();

	private DropListener mDropListener;

	/**
	 * These four sizes are defaults only; each touch down replaces them with the size of the
	 * touched item.
	 */
	private int mItemHeightHalf = 32;

	private int mItemWidthHalf = 32;

	private int mItemHeightNormal = 64;

	private int mItemWidthNormal = 64;

	public GridViewInterceptor(Context context) {
		super(context);
		init(context);
	}

	public GridViewInterceptor(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public GridViewInterceptor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The ImageView carries the floating copy and is reused for every drag.
	 */
	private void init(Context context) {
		mDragView = new ImageView(context);
		itemHandler = new ItemHandler();
	}

	/**
	 * Built with Handler's no-argument constructor, so its ticks run on the looper of the thread
	 * that constructed the view.
	 */
	private ItemHandler itemHandler;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Only while a drag is in progress: a DOWN that hit no item started none.
		if (mDropListener != null && mDragBitmap != null) {
			// mDragBitmap is non-null exactly while a copy window is shown, which is how this
			// branch tells that a drag is active.
			int action = ev.getAction();
			switch (action) {
			// The window is removed first, then the drop is applied only when mDragPos is a valid
			// adapter position. The adapter reorders its data before the listener is told of the
			// (first, last) pair, which may be equal if the item never moved.
			case MotionEvent.ACTION_UP:
				Rect rect = mTempRect;
				mDragView.getDrawingRect(rect);
				stopDragging();
				if (mDropListener != null) {
					if (mDragPos >= 0 && mDragPos < getCount()) {
						((HomeGridAdapter) this.getAdapter()).drop(
								mFirstDragPos, mDragPos);
						mDropListener.drop(mFirstDragPos, mDragPos);
					}
				}
				// Also after a tap, which hid the item on DOWN without starting the poller.
				itemHandler.stop();
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag drops nothing, but takes the copy away and shows the item again.
				stopDragging();
				itemHandler.stop();
				break;
			// Only the point is stored here; the window moves on the handler's next tick. start is
			// skipped while polling, so a single chain of delayed messages runs.
			case MotionEvent.ACTION_MOVE:
				mLastX = (int) ev.getX();
				mLastY = (int) ev.getY();
				if (!itemHandler.isStarting) {
					itemHandler.start();
				}
				break;
			}
		}

		// The event still reaches GridView, so its own scrolling and click handling continue
		// during a drag.
		return super.onTouchEvent(ev);
	}

	/**
	 * Last move position in view coordinates, read by the handler on each tick.
	 */
	private int mLastX;
	private int mLastY;

	private class ItemHandler extends Handler {

		/**
		 * Message id for the tick, and the delay of 10 ms between ticks.
		 */
		private final int MESSAGEWHAT = 111;
		private final int MESSAGEDELAY = 10;
		private boolean isStarting = false;

		public void start() {
			isStarting = true;
			this.sendEmptyMessageDelayed(MESSAGEWHAT, MESSAGEDELAY);
		}

		/**
		 * Cancels the pending tick and makes every visible child visible again, undoing the hiding
		 * done on touch down and by myDragView.
		 */
		public void stop() {
			isStarting = false;
			this.removeMessages(MESSAGEWHAT);
			View view;
			final int childCount = GridViewInterceptor.this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				view = GridViewInterceptor.this.getChildAt(i);
				view.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The copy is moved to the last finger point, then the item under its centre is found.
		 * Only when that item changes is it made the drop position: its layout height is reset to
		 * the dragged item's height, it is hidden, and every other on-screen child is shown. The
		 * child index is the adapter position minus the first visible position.
		 */
		public void myDragView() {
			dragView(mLastX, mLastY);
			int itemnum = getItemForPosition(mLastX, mLastY);
			if (itemnum >= 0 && itemnum != mDragPos) {
				mDragPos = itemnum;
				View view;
				final int childCount = GridViewInterceptor.this.getChildCount();
				for (int i = 0; i < childCount; i++) {
					view = GridViewInterceptor.this.getChildAt(i);
					if (view != null && i == mDragPos - getFirstVisiblePosition()) {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						params.height = mItemHeightNormal;
						view.setLayoutParams(params);
						view.setVisibility(View.INVISIBLE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/**
		 * Reschedules only while isStarting, so stop ends the chain both through the flag and by
		 * removing any pending message.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			myDragView();
			if (isStarting) {
				this.sendEmptyMessageDelayed(MESSAGEWHAT, MESSAGEDELAY);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (mDropListener != null) {
			switch (action) {

			// Grab offsets, worked: item top 200, touch y 230, raw y 430 gives mDragPointY = 30
			// and mCoordOffsetY = 200. The window then goes to y = 230 - 30 + 200 = 400, the
			// item's top on screen, so the copy covers the item exactly.
			case MotionEvent.ACTION_DOWN:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int itemnum = pointToPosition(x, y);
				if (itemnum == INVALID_POSITION) {
					break;
				}
				View item = getChildAt(itemnum - getFirstVisiblePosition());
				System.out.println("-RAW-Y-" + ev.getRawY() + "----"
						+ ev.getY() + "-----" + item.getTop());
				System.out.println("-RAW-X-" + ev.getRawX() + "----"
						+ ev.getX() + "-----" + item.getLeft());
				mDragPointY = y - item.getTop();
				mDragPointX = x - item.getLeft();
				mCoordOffsetY = ((int) ev.getRawY()) - y;
				mCoordOffsetX = ((int) ev.getRawX()) - x;
				Rect rect = mTempRect;
				rect.left = item.getLeft();
				rect.right = item.getRight();
				rect.top = item.getTop();
				rect.bottom = item.getBottom();

				// The touched item's full and half sizes are kept for getItemForPosition and for
				// resizing the hovered item in myDragView.
				mItemHeightHalf = (rect.bottom - rect.top) / 2;
				mItemWidthHalf = (rect.right - rect.left) / 2;

				mItemHeightNormal = rect.bottom - rect.top;
				mItemWidthNormal = rect.right - rect.left;
				// The touch has to lie strictly between the item's left and right edges; otherwise
				// no drag starts, although the sizes above are already updated.
				if (!(rect.left < x && x < rect.right)) {
					break;
				}
				item.setDrawingCacheEnabled(true);
				// Create a copy of the drawing cache so that it does not get
				// recycled
				// by the framework when the list tries to clean up memory
				Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
				startDragging(bitmap, x, y);

				mDragPos = itemnum;
				mFirstDragPos = mDragPos;

				item.setVisibility(View.INVISIBLE);

				// Returning false leaves the down event with the child under the finger; the grid
				// does not intercept it.
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	// shows a floating copy of the grabbed item in its own window
	private void startDragging(Bitmap bm, int x, int y) {
		// The window parameters are built once and reused for every drag.
		if (mWindowParams == null) {
			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;

			mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			// Not touchable, so touches pass through the copy to the grid below. Laid out in
			// screen space, so x and y are raw screen coordinates.
			mWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			mWindowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

			mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.windowAnimations = 0;

		}
		// The grab offset is subtracted, so the point the user grabbed stays under the finger.
		mWindowParams.x = (x - mDragPointX) + mCoordOffsetX;
		mWindowParams.y = (y - mDragPointY) + mCoordOffsetY;

		mDragView.setBackgroundColor(Color.TRANSPARENT);
		mDragView.setImageBitmap(bm);
		mDragBitmap = bm;

		// This window manager is also the one dragView and stopDragging use, so the same one adds,
		// moves and removes the copy.
		mWindowManager = (WindowManager) getContext().getSystemService(
				"window");
		mWindowManager.addView(mDragView, mWindowParams);
	}

	/**
	 * Afterwards mDragBitmap is null, which turns off the drag branch in onTouchEvent until the
	 * next touch down starts a drag.
	 */
	private void stopDragging() {
		if (mDragView != null && mWindowManager != null) {
			mWindowManager.removeView(mDragView);
			mDragView.setImageDrawable(null);
		}
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
	}

	/**
	 * Same placement formula as startDragging; alpha 1 keeps the copy fully opaque.
	 */
	private void dragView(int x, int y) {
		mWindowParams.alpha = 1.0f;

		mWindowParams.y = y - mDragPointY + mCoordOffsetY;
		mWindowParams.x = x - mDragPointX + mCoordOffsetX;
		Log.v("dragView", "mWindowParamsx=" + mWindowParams.x + "y="
				+ mWindowParams.y);
		mWindowManager.updateViewLayout(mDragView, mWindowParams);
	}

	/**
	 * The copy's centre, not the finger, picks the target: y 330 with grab offset 30 and half
	 * height 50 gives 350.
	 */
	private int getItemForPosition(int x, int y) {
		int adjustedy = y - mDragPointY + mItemHeightHalf;
		int adjustedx = x - mDragPointX + mItemWidthHalf;
		return myPointToPosition(adjustedx, adjustedy);
	}

	/**
	 * Hit rectangles of on-screen children are checked from last to first. The result is an
	 * adapter position, or INVALID_POSITION when the point lies over no child, such as in a gap.
	 */
	private int myPointToPosition(int x, int y) {
		Rect frame = mTempRect;
		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/**
	 * Called once per completed drag, after the adapter's drop, with the original position and the
	 * last one hovered.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}
}
