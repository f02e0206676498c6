/*
 * Shows a full-width dialog anchored to the bottom of the screen with one numeric wheel, and
 * reports the chosen integer to a callback when the dialog closes. onCreate builds the wheel from
 * the constructor's initial value and range. The change listener tracks the highlighted number in
 * curValue, and only the confirm button copies it into value. onDismiss runs on every kind of
 * close and passes value on, so cancelling reports the initial value. Call showDialog rather than
 * show to get the bottom, full-width window layout.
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
import cn.quatevia.wheelview.adapters.NumericWheelAdapter;

import java.util.ArrayList;

/**
 * Dialog 用户基本信息， Wheel显示
 * 
 * 
 * 
 */

public class DialogBasicInfo extends Dialog implements
		DialogInterface.OnDismissListener {
	private Activity context;
	private IWheelCallBack giftWheelCallBack;
	/**
	 * Value reported on dismiss. It starts as the initial value, or 1 from the one-argument
	 * constructor, and changes only on confirm.
	 */
	private int value = 1;
	/**
	 * Number currently under the wheel selection, rewritten on every scroll.
	 */
	private int curValue = 0;
	/**
	 * Default range, used by the one-argument constructor, which also leaves the callback null.
	 */
	private int minValue = 0, maxValue = 200;
	private WheelView mWheelView;
	NumericWheelAdapter numericWheelAdapter;
	private DialogInterface.OnDismissListener dismissCallback;
	/**
	 * Sizes passed to TextView.setTextSize(float), which reads them as scaled pixels: 18 for the
	 * selected item and 14 for the rest.
	 */
	private int maxTextSize = 18;
	private int minTextSize = 14;

	public DialogBasicInfo(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * @param curValue
	 *            初始数据，首选选中
	 * @param minValue
	 * @param maxValue
	 */
	public DialogBasicInfo(Activity context, int themeResId, int curValue,
			int minValue, int maxValue,
			IWheelCallBack giftWheelCallBack) {
		super(context, themeResId);
		this.context = context;
		this.value = curValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.giftWheelCallBack = giftWheelCallBack;
	}

	public DialogBasicInfo(Activity context, int themeResId, int curValue,
			int minValue, int maxValue,
			IWheelCallBack giftWheelCallBack,
			OnDismissListener dismissCallBack) {
		super(context, themeResId);
		this.context = context;
		this.value = curValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.giftWheelCallBack = giftWheelCallBack;
		this.dismissCallback = dismissCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wheel);
		mWheelView = (WheelView) findViewById(R.id.wheel_view_wv);
		
		// Turns the initial value into a zero-based wheel index, clamped at 0 when the value is
		// below minValue. For example, value 5 with minValue 10 gives index 0.
		int curItem = value - minValue < 0 ? 0 : value - minValue;
		numericWheelAdapter = new NumericWheelAdapter(context , minValue, maxValue, R.id.wheel_text, curItem);
		mWheelView.setViewAdapter(numericWheelAdapter);

		mWheelView.setCurrentItem(curItem);
		// Rebuilt from the clamped index, so confirming without scrolling returns a value on the
		// wheel. With value 5 and minValue 10, curValue becomes 10.
		curValue = minValue + curItem;
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Maps the wheel index back to a number. For example, minValue 0 and index 65 give
				// 65.
				curValue = minValue + newValue;
				// 透明UI 选中项大小变换
				String currentText = (String) numericWheelAdapter.getItemText(wheel
						.getCurrentItem());
				setTextviewSize(currentText, numericWheelAdapter);
			}
		};
		mWheelView.addChangingListener(wheelListener);
		
		

		// The dialog listens to itself. A caller's dismiss listener is chained from onDismiss
		// rather than set here, because a Dialog keeps a single dismiss listener.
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
						value = curValue;
						dismiss();
					}
				});

	}

	public void showDialog() {
		// The window layout is set before show(). Any exception from showing is printed and
		// swallowed.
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
			giftWheelCallBack.getWheelCallBack(value);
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
		// Restyles the item views the adapter hands back. Matching is by text, so every view whose
		// text equals the selected label is enlarged and all others are shrunk.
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

	/**
	 * Receives the committed value, or the initial value when the dialog closes without confirm.
	 */
	public interface IWheelCallBack {
		void getWheelCallBack(int value);
	}

}
