/*
 * Image view that drags its own window across the screen. A touch-down records where in the icon
 * the finger landed, and each move or release repositions the window so that point stays under the
 * finger. The view must have been added through WindowManager, since updateIconPos reads its
 * layout params as WindowManager.LayoutParams.
 */
package com.belvefen.beta.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 主界面添加悬浮icon
 */
public class FloatIcon extends ImageView {
	
	private WindowManager winManager;
	private WindowManager.LayoutParams winParams;
	private float downX;  // 手按下时相对于FloatIcon的x坐标
	private float downY;  // 手按下时相对于FloatIcon的y坐标

	public FloatIcon(Context context) {
		super(context);
		winManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// These params are replaced by the view's own on the first move.
		winParams  = new WindowManager.LayoutParams();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:  // 手按下去
			// 获取相对于FloatIcon的坐标
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:  // 移动
			updateIconPos(event.getRawX(), event.getRawY());
			break;
		case MotionEvent.ACTION_UP:    // 手松开
			updateIconPos(event.getRawX(), event.getRawY());
			break;
		}
		// Every event is consumed, which keeps the following move and up events coming to this
		// view.
		return true;
	}
	
	/**
	 * 根据手指在屏幕上的坐标，设置FloatIcon显示的位置
	 * @param moveX
	 * @param moveY
	 */
	private void updateIconPos(float moveX, float moveY){
		// The params the window was added with, so its type and gravity stay.
		winParams = (WindowManager.LayoutParams) getLayoutParams();
		// Raw screen position minus the offset: a touch at (20,30) in the icon with the finger at
		// (300,500) puts the window at (280,470).
		winParams.x = (int) (moveX - downX);
		winParams.y = (int) (moveY - downY);
		winManager.updateViewLayout(this, winParams);
	}
}
