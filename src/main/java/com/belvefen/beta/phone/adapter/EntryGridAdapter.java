/*
 * Presents a fixed array of prebuilt views through BaseAdapter: each position hands back the view
 * at that index, so nothing is inflated and convertView is ignored.
 */
package com.belvefen.beta.phone.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class EntryGridAdapter 	extends BaseAdapter {
    private View[] entryViews;
    
    public EntryGridAdapter(View[] entryViews) {
        this.entryViews = entryViews;
    }
    @Override
    public int getCount() {
        // A null array counts as empty; getItem and getView index the array directly.
        return entryViews == null ? 0 : entryViews.length;
    }

    @Override
    public Object getItem(int position) {
        return entryViews[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return entryViews[position];
    }
}
