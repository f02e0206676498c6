package cn.quatevia.wheelview.adapters;

import android.content.Context;

import cn.quatevia.R;

/**
 * Shows the integers from minValue to maxValue, optionally through a format such as "%02d".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int id, int cur) {
        this(context, minValue, maxValue, null, id, cur);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int id, int cur) {
        super(context, R.layout.item_textview, id, cur);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
