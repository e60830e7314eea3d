package com.belvefen.beta.music.baseview;

/**
 * ScrollBar sends start and stop only while it has items, and sends progress only during a move.
 */
public interface OnScrollBarChangeListener {

	void onProgressChanged(ScrollBar scrollBar, int progress);
	/**
	 * Notification that the user has started a touch gesture.
	 * 
	 * @param scrollBar The ScrollBar in which the touch gesture began
	 */
	void onStartTrackingScrollBar(ScrollBar scrollBar);
	/**
	 * Notification that the user has finished a touch gesture.
	 * 
	 * @param scrollBar The ScrollBar in which the touch gesture began
	 */
	void onStopTrackingScrollBar(ScrollBar scrollBar);
	
}
