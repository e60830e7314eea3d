/*
 * Single-method callback that receives a point index as an int.
 */
package com.belvefen.beta.music.baseview;

public interface OnPointZoneChangeListener {

	void onPointZoneChanged(int point);
}
