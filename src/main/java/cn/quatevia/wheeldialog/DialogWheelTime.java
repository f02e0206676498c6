/*
 * Shows a bottom-anchored dialog with an hour wheel whose labels start at 4 and a minute wheel
 * starting at 0, and reports the picked duration as one minute total. onCreate splits the starting
 * total into wheel indexes, each wheel's change listener enlarges its current label, and the
 * confirm button copies both indexes into curHour and curMin. Every dismissal, whether by confirm,
 * cancel or an outside touch, goes through onDismiss, which sends curHour*60+curMin to the
 * callback and then forwards to the optional dismiss listener.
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
 * 滑动粒度对话框
 * 
 */
public class DialogWheelTime extends Dialog implements DialogInterface.OnDismissListener{

	private WheelView hour;
	private WheelView min;
	private Activity context;
	/**
	 * Starting duration in minutes; the three-argument constructor leaves it 0, so both wheels
	 * then start at index 0.
	 */
	private int pross;
	WheelDateAdapter hourAdapter;
	WheelDateAdapter minAdapter;
	private IWheelCallBack giftWheelCallBack;
	private DialogInterface.OnDismissListener dismissCallback;
	
	/**
	 * Set only by the confirm button, so a dismissal before any confirm reports 0.
	 */
	private int curHour = 0;
	private int curMin = 0;
	private int maxTextSize = 18;
	private int minTextSize = 14;
	
	public DialogWheelTime(Activity context) {
		super(context);
		this.context=context;
	}
	
	public DialogWheelTime(Activity context,int theme,int pross,IWheelCallBack giftWheelCallBack, DialogInterface.OnDismissListener dismissCallBack){
		super(context, theme);
		this.context = context;
		// Adds 30 minutes; a passed 90 becomes 120, which onCreate splits into hour index 2 and
		// minute index 0.
		this.pross=pross+30;
		this.giftWheelCallBack = giftWheelCallBack;
		this.dismissCallback = dismissCallBack;
	}

	public DialogWheelTime(Activity context,int theme,IWheelCallBack giftWheelCallBack){
		super(context, theme);
		this.context = context;
		this.giftWheelCallBack = giftWheelCallBack;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_time);
		hour = (WheelView) findViewById(R.id.wheel_view_hour);
		min = (WheelView) findViewById(R.id.wheel_view_min);
		// The hour label is 4 plus the index, so with pross 120 the wheel starts on index 2
		// showing 6.
		hourAdapter = new WheelDateAdapter(context,4, 14,"小时",pross/60);
		hour.setViewAdapter(hourAdapter);
		hour.setCurrentItem(pross/60);
		OnWheelChangedListener hourlistener = new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, hourAdapter);
			}
		};
		hour.addChangingListener(hourlistener);
		minAdapter = new WheelDateAdapter(context,0, 60,"分钟",pross%60);
		min.setViewAdapter(minAdapter);
		min.setCurrentItem(pross%60);
		OnWheelChangedListener minlistener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) minAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, minAdapter);
			}
		};
		min.addChangingListener(minlistener);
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
				// Stores indexes, not labels: with the hour wheel on index 2 (label 6) and minutes
				// on 0, onDismiss reports 120.
				curHour = hour.getCurrentItem();
				curMin = min.getCurrentItem();
				dismiss();
			}
		});
	}
	
	public void showDialog() {
		try {
			windowDeploy();
			setCanceledOnTouchOutside(true);
			show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void windowDeploy() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.BOTTOM;
		window.setAttributes(layoutParams);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The callback fires even after cancel, with the last confirmed values.
		if(giftWheelCallBack!=null)
		giftWheelCallBack.getWheelCallBack(curHour*60+curMin);
		if(dismissCallback!=null)dismissCallback.onDismiss(dialog);
	}
	/**设置滚动控件中文本大小 */
	public void setTextviewSize(String curriteItemText, AbstractWheelTextAdapter adapter) {
		// Views are matched by label text, so every view showing the current label is enlarged and
		// all others shrink.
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
		 void getWheelCallBack(int total);
	}

}
