/*
 * Shows a bottom-anchored dialog with one hour wheel built from 0 to 23, seeded from an "HH:mm"
 * string, and reports the selected hour to a callback on dismiss. Because the wheel starts at 0,
 * each index equals its hour. currHour starts at the current clock hour and is replaced by the
 * string's hour when parsing succeeds. It is overwritten with the wheel position only on confirm,
 * so cancelling reports the seed. Scrolling only restyles the item text and leaves currHour alone.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Dialog 选择定时 Wheel
 * 
 * 
 * 
 */

public class DialogWheelSedentaryTime extends Dialog implements
		DialogInterface.OnDismissListener {
	private Activity context;

	private IWheelCallBack giftWheelCallBack;
	/**
	 * Hour reported on dismiss: the seed until confirm, then the wheel's index.
	 */
	private int currHour =0;
	private WheelView hour;
	WheelDateAdapter hourAdapter;
	private DialogInterface.OnDismissListener dismissCallback;
	private String time;
	private int maxTextSize = 18;
	private int minTextSize = 14;

	public DialogWheelSedentaryTime(Activity context, int themeResId,String time, IWheelCallBack giftWheelCallBack) {
		super(context, themeResId);
		this.context = context;
		this.time = time;
		this.giftWheelCallBack = giftWheelCallBack;
	}

	public DialogWheelSedentaryTime(Activity context, int themeResId,String time, IWheelCallBack giftWheelCallBack,
			OnDismissListener dismissCallBack) {
		super(context, themeResId);
		this.context = context;
		this.time = time;
		this.giftWheelCallBack = giftWheelCallBack;
		this.dismissCallback = dismissCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_time_sedentary);
		hour = (WheelView) findViewById(R.id.wheel_view_hour);
		// Fallback seed, kept when the time string fails to parse.
		currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			// DateFormat.parse(String) reads from the start and ignores trailing text, so "09:30"
			// and "09:30:15" both give hour 9. Only ParseException is caught here.
			currHour = sdf.parse(time).getHours();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The last argument is the seeded hour, the same value used as the wheel index on the next
		// lines.
		hourAdapter = new WheelDateAdapter(context, 0, 23, "时",currHour);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(currHour);
		OnWheelChangedListener hourlistener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// 透明UI 选中项大小变换
				String currentText = (String) hourAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, hourAdapter);
			}
		};
		hour.addChangingListener(hourlistener);
		// Three rows are visible at a time.
		hour.setVisibleItems(3);

		setOnDismissListener(this);

		findViewById(R.id.wheel_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dismiss();
					}
				});
		findViewById(R.id.wheel_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						    // The index is the hour itself because the adapter starts at 0.
						    currHour =hour.getCurrentItem();
							dismiss();
					}
				});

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
				giftWheelCallBack.getWheelCallBack(currHour);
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
		// Enlarges each view whose text equals the selected label and shrinks all others.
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
		 * Hour is 0-23: the confirmed wheel position, or the seed when the dialog closes without
		 * confirm.
		 */
		void getWheelCallBack(int hour);
	}

}
