package com.belvefen.beta.speed.baseview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.belvefen.beta.speed.adapter.PortGalleryViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel of the landscape speed screen. It shows VISIBLE_ITEMS rows with the current item
 * in the middle. Dragging moves the current item one row per row height: down goes to lower
 * indexes, up to higher ones. A tap without a drag reports the tapped item to the click
 * listeners.
 */
public class PortGalleryView extends LinearLayout {

	/** Rows shown at once; odd, so the current item sits in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	private PortGalleryViewAdapter viewAdapter;
	private int currentItem = 0;

	private List<OnPortGalleryScrollListener> scrollingListeners = new LinkedList<OnPortGalleryScrollListener>();
	private List<OnPortGalleryClickedListener> clickingListeners = new LinkedList<OnPortGalleryClickedListener>();

	/** Views handed out by the adapter's getItem, given back to it for reuse. */
	private List<View> itemCache = new ArrayList<View>();

	private float downY;
	private float lastY;
	private boolean isScrolling = false;
	private int touchSlop;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public PortGalleryView(Context context) {
		super(context);
		init(context);
	}

	public PortGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Replaces the adapter, moving the data observer over to the new one, and rebuilds the rows.
	 */
	public void setViewAdapter(PortGalleryViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		itemCache.clear();
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index, kept within the adapter's items. Listeners are not told.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index >= count) {
			index = count - 1;
		}
		if (index < 0) {
			index = 0;
		}
		if (index != currentItem) {
			currentItem = index;
			rebuildItems();
		}
	}

	public void addScrollingListener(OnPortGalleryScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnPortGalleryClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	/**
	 * Fills the rows around currentItem. Rows before the first or after the last item get the
	 * adapter's empty item, or a blank view when it has none. Each item row is tagged with its
	 * index.
	 */
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int half = VISIBLE_ITEMS / 2;
		int count = viewAdapter.getItemsCount();
		int cacheIndex = 0;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View view;
			if (i >= 0 && i < count) {
				View cached = cacheIndex < itemCache.size() ? itemCache.get(cacheIndex) : null;
				view = viewAdapter.getItem(i, cached, this);
				if (cacheIndex < itemCache.size()) {
					itemCache.set(cacheIndex, view);
				} else {
					itemCache.add(view);
				}
				cacheIndex++;
				view.setTag(Integer.valueOf(i));
			} else {
				view = viewAdapter.getEmptyItem(null, this);
				if (view == null) {
					view = new View(getContext());
				}
				view.setTag(null);
			}
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			addView(view, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The wheel handles every touch itself.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			isScrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling && Math.abs(y - downY) > touchSlop) {
				isScrolling = true;
				for (OnPortGalleryScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrolling) {
				scrollBy(y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isScrolling) {
				finishScrolling();
			} else {
				itemClicked(y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	/**
	 * Steps the current item once for each whole row height the finger moved.
	 */
	private void scrollBy(float y) {
		int rowHeight = getHeight() / VISIBLE_ITEMS;
		if (rowHeight <= 0) {
			return;
		}
		int count = getItemsCount();
		int newItem = currentItem;
		while (y - lastY >= rowHeight && newItem > 0) {
			newItem--;
			lastY += rowHeight;
		}
		while (lastY - y >= rowHeight && newItem < count - 1) {
			newItem++;
			lastY -= rowHeight;
		}
		if (newItem != currentItem) {
			currentItem = newItem;
			rebuildItems();
		}
	}

	private void finishScrolling() {
		isScrolling = false;
		for (OnPortGalleryScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * Reports the item row under y, if it holds an item.
	 */
	private void itemClicked(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				Object tag = child.getTag();
				if (tag instanceof Integer) {
					int index = (Integer) tag;
					for (OnPortGalleryClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
				return;
			}
		}
	}
}
