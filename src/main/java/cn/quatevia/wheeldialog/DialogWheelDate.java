/*
 * Shows a bottom-anchored date picker with year, month and day wheels, seeded from a date string.
 * On dismiss it reports the year, the 1-based month and the day to a callback. onCreate parses the
 * string into a Calendar, then builds the year wheel from 1915 to last year and the month wheel
 * from a fixed label array. updateDays rebuilds the day wheel whenever the year or month changes,
 * so its length matches that month. curYear, curMonth and curDay hold the seed and are overwritten
 * only on confirm, so cancelling reports the seed.
 */
package cn.quatevia.wheeldialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.wheelview.OnWheelChangedListener;
import cn.quatevia.wheelview.WheelView;
import cn.quatevia.wheelview.adapters.AbstractWheelTextAdapter;
import cn.quatevia.wheelview.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialog 选择日期Wheel
 * 
 * 
 * 
 */

public class DialogWheelDate extends Dialog implements DialogInterface.OnDismissListener {
	private Activity context;

	private String oldBirth= "19950909";
	private IWheelCallBack giftWheelCallBack;
	private WheelView month, year, day;
	/**
	 * curMonth is zero-based, as Calendar.MONTH is; onDismiss adds 1 to it.
	 */
	private int curYear = 0,curMonth = 0,curDay = 0;
	private boolean isConfirmed = false;
	private OnDismissListener dismissCallback;
	/**
	 * Each adapter is read by its own wheel listener. dayAdapter is replaced each time updateDays
	 * runs.
	 */
	WheelDateAdapter yearAdapter;
	ArrayWheelAdapter monthAdapter;
	WheelDateAdapter dayAdapter;
	
	private int maxTextSize = 18;
	private int minTextSize = 14;

	public DialogWheelDate(Activity context) {
		super(context);
		this.context = context;
	}

	public DialogWheelDate(Activity context, int themeResId,String oldBirth,
			IWheelCallBack giftWheelCallBack) {
		super(context, themeResId);
		this.context = context;
		this.oldBirth = oldBirth;
		this.giftWheelCallBack = giftWheelCallBack;
	}

	public DialogWheelDate(Activity context, int themeResId,String oldBirth,
			IWheelCallBack giftWheelCallBack,
			OnDismissListener dismissCallBack) {
		super(context, themeResId);
		this.context = context;
		this.oldBirth = oldBirth;
		this.giftWheelCallBack = giftWheelCallBack;
		this.dismissCallback = dismissCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date);
		Calendar calendar = Calendar.getInstance();
		try {
			// Reads the year from characters 0-3, the month from 5-6 and the day from 8-9. This
			// fits a separated form such as "1990-03-15", which gives year 1990, MONTH 2 and day
			// 15. The year is raised to 1915 if earlier, so its wheel index is never negative. If
			// parsing throws, fields set before the failure keep their new values and the rest
			// stay at today.
			calendar.set(Calendar.YEAR, Integer.parseInt(oldBirth.substring(0, 4))<1915?1915:Integer.parseInt(oldBirth.substring(0, 4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(oldBirth.substring(5, 7)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(oldBirth.substring(8, 10)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		month = (WheelView) findViewById(R.id.wheel_view_month);
		year = (WheelView) findViewById(R.id.wheel_view_year);
		day = (WheelView) findViewById(R.id.wheel_view_day);
		
		OnWheelChangedListener yearlistener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A year change can change February's length, so the day wheel is rebuilt before
				// the text is restyled.
				updateDays(year, month, day);
				// 透明UI 选中项大小变换
				String currentText = (String) yearAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, yearAdapter);
			}
		};
		
		// The year wheel ends at the year before the current one.
		Calendar thisCalendar = Calendar.getInstance();
		thisCalendar.setTimeInMillis(System.currentTimeMillis());
		int thisYear = thisCalendar.get(Calendar.YEAR);
		curYear = calendar.get(Calendar.YEAR);
		// The year index is year minus 1915, so 1990 gives 75. The same index goes to the adapter
		// and to setCurrentItem.
		yearAdapter = new WheelDateAdapter(context, 1915, thisYear - 1, "年",curYear-1915);
		year.setViewAdapter(yearAdapter);
		year.setCurrentItem(curYear -1915);
		year.addChangingListener(yearlistener);
		
		
		
		
		OnWheelChangedListener monthlistener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
				// 透明UI 选中项大小变换
				String currentText = (String) monthAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, monthAdapter);
			}
		};
		// The zero-based Calendar month indexes months[] directly; March gives 2, which is "3月".
		curMonth = calendar.get(Calendar.MONTH);
		String months[] = new String[] { "1月", "2月", "3月", "4月", "5月", "6月",
				"7月", "8月", "9月", "10月", "11月", "12月" };
		monthAdapter = new ArrayWheelAdapter<String>(context , months,R.id.wheel_text,curMonth);
		month.setViewAdapter(monthAdapter);
		month.setCurrentItem(curMonth);
		month.addChangingListener(monthlistener);
		
	    // day
		curDay = calendar.get(Calendar.DAY_OF_MONTH);
	    // Builds the first day adapter, sized for the seeded year and month. It must run before
	    // the next line so the day index falls within that month's length.
	    updateDays(year, month, day);
	    // Day of month is 1-based and the wheel index is 0-based, so day 15 becomes index 14.
	    day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	    OnWheelChangedListener daylistener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 透明UI 选中项大小变换
				String currentText = (String) dayAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, dayAdapter);
			}
		};
		day.addChangingListener(daylistener);
	    
	    
	    
		
		setOnDismissListener(this);

		findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dismiss();
						}
					});
		findViewById(R.id.wheel_confirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Converts the indexes back: year index plus 1915, month index kept
						// zero-based, and day index plus 1. For example, indexes 75, 2 and 14 give
						// 1990, 2 and 15.
						curYear = year.getCurrentItem() + 1915;
						curMonth = month.getCurrentItem();
						curDay = day.getCurrentItem() + 1;
						isConfirmed = true;
						dismiss();
					}
				});

	}

	/**
	 * Counts the days of the selected year and month, clamps the selected day to that count, and
	 * swaps in a new day adapter. For example, with day 31 selected and February 1993 chosen,
	 * maxDays is 28, so curDay is 28 and the index is 27.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// year wheel starts at 1915; day 1 avoids rolling over into the next month
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, 1915 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// getActualMaximum counts leap years, so February 2000 gives 29 and February 1900 gives
		// 28.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);

		dayAdapter = new WheelDateAdapter(context, 1, maxDays, "日", curDay - 1);
		day.setViewAdapter(dayAdapter);
		// true scrolls to the clamped day with animation instead of jumping.
		day.setCurrentItem(curDay - 1, true);
	}
	
 
 

	public void showDialog() {
		try {
			windowDeploy();
			setCanceledOnTouchOutside(true);
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void windowDeploy() {
		Window w = getWindow();
		WindowManager.LayoutParams wlps = w.getAttributes();
		wlps.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlps.gravity = Gravity.BOTTOM;
		w.setAttributes(wlps);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (giftWheelCallBack != null) {
				// Adds 1 to the zero-based month, so the callback gets 1 to 12.
				giftWheelCallBack.getWheelCallBack(curYear, curMonth+1, curDay);
		}

		if (dismissCallback != null) {
			dismissCallback.onDismiss(dialog);
		}
	}
	
	/**
	 * 设置选中大小
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	public void setTextviewSize(String curriteItemText,
			AbstractWheelTextAdapter adapter) {
		// Same text-matched restyling as the other wheel dialogs, applied to whichever adapter's
		// views are passed in.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}

	public interface IWheelCallBack {
		/**
		 * Month is 1-based; year and day are calendar values.
		 */
		void getWheelCallBack(int year, int month, int day);
	}

}
