package com.belvefen.beta.speed.baseview;

/**
 * Told when a PortGalleryView starts and stops scrolling. getCurrentItem() holds the new item
 * once scrolling has finished.
 */
public interface OnPortGalleryScrollListener {
	void onScrollingStarted(PortGalleryView wheel);

	void onScrollingFinished(PortGalleryView wheel);
}
