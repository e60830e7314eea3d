package com.belvefen.beta.speed.baseview;

/**
 * Told when an item of a PortGalleryView is tapped.
 */
public interface OnPortGalleryClickedListener {
	/**
	 * itemIndex is the adapter index of the tapped item.
	 */
	void onItemClicked(PortGalleryView wheel, int itemIndex);
}
