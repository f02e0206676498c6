package cn.quatevia.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * getItem receives indices from 0 to getItemsCount() - 1. Positions outside that range are filled
 * by getEmptyItem. Observers registered here are notified when the data changes.
 */
public interface WheelViewAdapter {
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this 
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
    /**
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     * @param convertView the old view to reuse if possible. Note: You should check that 
     *                    this view is non-null and of an appropriate type before using. 
     *                    If it is not possible to convert this view to display the correct 
     *                    data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to.
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Get a View that displays the data at the specified position
     * in the data set.
     * @param index the index of the item whose view we want.
     * @param convertView the old view to reuse if possible. Note: You should check that 
     *                    this view is non-null and of an appropriate type before using. 
     *                    If it is not possible to convert this view to display the correct 
     *                    data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to.
     * @return the same view, or a new view if the old one could not be reused.
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Get count of items.
     * @return the wheel items count.
     */
    int getItemsCount();
}
