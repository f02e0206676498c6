/*
 * Shows a bottom-anchored dialog with one wheel of reminder intervals, where the code maps each
 * index to minutes as 30 + 15 × index. It reports the chosen interval to a callback on dismiss.
 * selInterval holds the reported value. It starts as the constructor's interval and takes the
 * scrolled currInterval only when confirm is pressed, so cancelling reports the original. The
 * wheel shares its layout and view id with the hour dialog.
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

import java.util.ArrayList;

/**
 * Dialog 选择定时 Wheel
 * 
 * 
 * 
 */

public class DialogWheelSedentaryInterval extends Dialog implements
		DialogInterface.OnDismissListener {
	private Activity context;

	private IWheelCallBack giftWheelCallBack;
	/**
	 * currInterval follows scrolling; selInterval is the committed value passed to the callback.
	 */
	private int currInterval =30,selInterval;
	
	WheelDateAdapter hourAdapter;
	WheelMinIntervalAdapter minAdapter;
	private WheelView min;
	private DialogInterface.OnDismissListener dismissCallback;
	private int maxTextSize = 18;
	private int minTextSize = 14;

	public DialogWheelSedentaryInterval(Activity context, int themeResId,int interval,
			IWheelCallBack giftWheelCallBack) {
		super(context, themeResId);
		this.context = context;
		this.selInterval = interval;
		this.giftWheelCallBack = giftWheelCallBack;
	}

	public DialogWheelSedentaryInterval(Activity context, int themeResId,int interval,
			IWheelCallBack giftWheelCallBack,
			OnDismissListener dismissCallBack) {
		super(context, themeResId);
		this.context = context;
		this.selInterval = interval;
		this.giftWheelCallBack = giftWheelCallBack;
		this.dismissCallback = dismissCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_time_sedentary);
		min = (WheelView) findViewById(R.id.wheel_view_hour);
		
		currInterval = selInterval;
		minAdapter = new WheelMinIntervalAdapter(context,30, 120,15, "分钟",currInterval);
		min.setViewAdapter(minAdapter);
		// Turns minutes into a wheel index with integer division; 75 gives (75 - 30) / 15 = 3. A
		// value off the 15-minute grid but at least 30, such as 80, also lands on 3. currInterval
		// keeps 80 until the wheel is scrolled.
		int index = (int) Math.floor((currInterval - 30) / 15);
		min.setCurrentItem(index);
		OnWheelChangedListener minlistener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Inverse mapping: index 0 is 30 minutes and index 6 is 120.
				currInterval = 30 + newValue*15;
				// 透明UI 选中项大小变换
				String currentText = (String) minAdapter
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, minAdapter);
			}
		};
		min.addChangingListener(minlistener);
		// Three rows are visible at a time.
		min.setVisibleItems(3);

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
						    // Only confirm commits the scrolled interval; cancel leaves
						    // selInterval as passed in.
						    selInterval =currInterval;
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
				giftWheelCallBack.getWheelCallBack(selInterval);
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
		void getWheelCallBack(int interval);
	}

}
