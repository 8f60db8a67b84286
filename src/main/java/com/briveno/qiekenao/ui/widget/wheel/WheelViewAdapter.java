package com.briveno.qiekenao.ui.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views for a wheel's items. cachedView and convertView are old views that the adapter
 * may reuse instead of creating new ones. An observer registered here is notified when the data
 * changes, so it should be removed with unregisterDataSetObserver when no longer needed.
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer
     *        the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * 
     * @param observer
     *        the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns view for specified item.
     * 
     * @param index
     *        the item index
     * @param cachedView
     *        the old view to reuse if possible
     * @param parent
     *        the parent that this view will eventually be attached to
     * @return the wheel items view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Returns items count.
     * 
     * @return the items count
     */
    int getItemsCount();

    /**
     * Returns view for empty item.
     * 
     * @param convertView
     *        the old view to reuse if possible
     * @param parent
     *        the parent that this view will eventually be attached to
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
