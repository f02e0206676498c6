package cn.quatevia.wheelview.adapters;

import android.content.Context;

import cn.quatevia.R;

/**
 * Shows consecutive integers from minValue to maxValue inclusive, always in steps of 1.
 */
public class NumericIntervalWheelAdapter extends AbstractWheelTextAdapter {
	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 */
	public NumericIntervalWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericIntervalWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericIntervalWheelAdapter(Context context, int minValue, int maxValue, int id, int cur) {
		this(context, minValue, maxValue, null, id, cur);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param format
	 *            the format string
	 */
	public NumericIntervalWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public NumericIntervalWheelAdapter(Context context, int minValue, int maxValue, String format, int id, int cur) {
		// Only the constructors that take id and cur use the item_textview layout with the given
		// text view id.
		super(context, R.layout.item_textview, id, cur);

		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			// With a format, the value is passed to String.format. For example, "%02d" shows 5 as
			// "05".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive. For example, 0 to 9 gives 10 items. If maxValue is below
		// minValue, the count is zero or negative.
		return maxValue - minValue + 1;
	}
}
