/*
 * Shows a focusable pop-up built from password_popup_alert, centred over the window of a view in
 * the given activity.
 */
package com.calnenix.bj_yjc.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calnenix.baiduwallet.activity.R;

public class PayPasswordPopwindow {
	/**
	 * resID must name a view in the activity's current layout, because the popup is anchored to
	 * that view's window. A new popup is created on every call.
	 */
	public static void showPopwindow(Activity activity,int resID){
		LayoutInflater inflater = (LayoutInflater)activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.password_popup_alert, null);
		PopupWindow popWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);       

		popWindow.setFocusable(true);  

		// 必须要给调用这个方法 ,点击外部,popupwindow，不会响应点击事件
		ColorDrawable dw = new ColorDrawable(0xFF000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.setAnimationStyle(R.style.myprocessstyle);
		popWindow.showAtLocation((View) activity.findViewById(resID),
				Gravity.CENTER,	0, 0); 

		//monitoring popwindow dismissal

		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissal is only logged to standard output.
				System.out.println("popWindow消失"); 
			}
		});

	}

}
