/*
 * Numeric wheel adapter that steps by interval, labelling index i as minValue+i*interval plus a
 * suffix; with 0, 60 and 15 it offers 0, 15, 30, 45 and 60.
 */
package cn.quatevia.wheeldialog;

import android.content.Context;

import cn.quatevia.R;
import cn.quatevia.wheelview.adapters.NumericWheelAdapter;

public class WheelMinIntervalAdapter extends NumericWheelAdapter {
	private int minValue;private String curStr;
	private int maxValue;
	private int interval;
	public WheelMinIntervalAdapter(Context context, int minValue, int maxValue,int interval,String cur,int curindex) {
		super(context, minValue, maxValue, null, R.id.wheel_text, curindex);
		this.curStr=cur;
		this.minValue=minValue;
		this.maxValue = maxValue;
		this.interval = interval;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index*interval;
			return Integer.toString(value)+curStr;
		}
		return null;
	}
	
	@Override
    public int getItemsCount() {
        // Integer division drops the remainder, so 0 to 50 by 15 gives 3+1 items; an interval of 0
        // throws ArithmeticException.
        return (int)Math.floor((maxValue - minValue)/interval) + 1;
    }

}
