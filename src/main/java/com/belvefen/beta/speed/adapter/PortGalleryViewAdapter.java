/*
 * Contract through which a gallery view asks for the item count, item views and a view for empty
 * slots, and watches for data changes.
 */
package com.belvefen.beta.speed.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** Interface for data/view adapter */
public interface PortGalleryViewAdapter {
    public int getItemsCount();
    public View getItem(int index, View cachedView, ViewGroup parent);
    public View getEmptyItem(View cachedView, ViewGroup parent);
    public void registerDataSetObserver(DataSetObserver observer);
    public void unregisterDataSetObserver(DataSetObserver observer);
}
