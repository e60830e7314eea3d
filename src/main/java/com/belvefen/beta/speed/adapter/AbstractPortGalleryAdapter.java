package com.belvefen.beta.speed.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for PortGalleryView adapters. It keeps the registered observers and tells them when the
 * data changes; subclasses supply the items.
 */
public abstract class AbstractPortGalleryAdapter implements PortGalleryViewAdapter {

	private List<DataSetObserver> datasetObservers;

	/**
	 * No empty item is drawn.
	 */
	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * Tells every observer that the items changed, so the view rebuilds them.
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}
}
