/*
 * Wheel adapter over a fixed array with one item per element: the count is the array length, and
 * the label is the element itself when it is a CharSequence, otherwise its toString.
 */
package cn.quatevia.wheelview.adapters;

import android.content.Context;

import cn.quatevia.R;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    private T items[];
    
    
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }
    
    public ArrayWheelAdapter(Context context, T items[], int id, int cur) {
        super(context, R.layout.item_textview, id, cur);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes yield null rather than an exception.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
