package cn.quatevia.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the wheel adapters that show one text per item: each item view is inflated from
 * itemResource (or is a plain TextView) and its text view, found by itemTextResource, shows
 * getItemText(index). The text views handed out are kept, so a dialog can restyle them
 * (getTestViews).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected int itemResource;
    protected int itemTextResource;
    protected int currentIndex;

    private final DataSetObservable observable = new DataSetObservable();
    private final ArrayList<View> testViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
    }

    /** The text of the item at index, or null outside the items. */
    public abstract CharSequence getItemText(int index);

    public ArrayList<View> getTestViews() {
        return testViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            view = itemResource != 0
                    ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                    : new TextView(context);
        }
        TextView text = itemTextResource != 0 && !(view instanceof TextView)
                ? (TextView) view.findViewById(itemTextResource) : (TextView) view;
        CharSequence s = getItemText(index);
        text.setText(s == null ? "" : s);
        if (!testViews.contains(text)) {
            testViews.add(text);
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    protected void notifyDataChangedEvent() {
        observable.notifyChanged();
    }
}
