/*
 * Callbacks from a VolumeView for start, progress change, stop and mute.
 */
package com.belvefen.beta.home.baseview;

public interface OnVolumeListener {
	void onStartVolume(VolumeView view);

	void onVolumeChange(VolumeView view, int progress);

	void onStopVolume(VolumeView view);
	void onMuteState(VolumeView view);
}
