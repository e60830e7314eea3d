/*
 * Callbacks RegulatorView fires on press, on each step change and on release.
 */
package com.belvefen.beta.music.baseview;

public interface OnRegulatorListener {

	void onRegulatorChange(RegulatorView view, int position);
	
	void onStartRegulator(RegulatorView view);
	
	void onStopRegulator(RegulatorView view);
}
