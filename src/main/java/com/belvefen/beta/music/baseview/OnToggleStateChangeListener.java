package com.belvefen.beta.music.baseview;

public interface OnToggleStateChangeListener {

	/**
	 * Passes the toggle type, the isLand flag and the new state.
	 */
	void onStateChange(int type, boolean isLand, int state);
}
