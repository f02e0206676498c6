/*
 * Numeric wheel adapter whose label is minValue plus the index, followed by a fixed suffix; with
 * minValue 4, index 2 is labelled 6 plus the suffix.
 */
package cn.quatevia.wheeldialog;

import android.content.Context;

import cn.quatevia.R;
import cn.quatevia.wheelview.adapters.NumericWheelAdapter;

public class WheelDateAdapter extends NumericWheelAdapter {
	private int minValue;private String curStr;
	public WheelDateAdapter(Context context, int minValue, int maxValue,String cur,int curindex) {
		super(context, minValue, maxValue, null, R.id.wheel_text, curindex);
		this.curStr=cur;
		this.minValue=minValue;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside the item count yield null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return Integer.toString(value)+curStr;
		}
		return null;
	}

}
