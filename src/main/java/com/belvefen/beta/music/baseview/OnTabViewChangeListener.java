/*
 * Single-method callback that passes a tab index as an int.
 */
package com.belvefen.beta.music.baseview;

public interface OnTabViewChangeListener {

	void onTabChanged(int tabIndex);
}
