package com.belvefen.beta.music.baseview;

public interface OnToggleStateChangeListener {

	/**
	 * Passes the toggle's view id, its toggleState flag and the new state.
	 */
	void onStateChange(int viewId, boolean toggleState, int state);
}
