package com.calnenix.baiduwallet.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calnenix.baiduwallet.activity.R;

/**
 * 带文字的模态加载框，如"正在加载中..."，直到stopProgressBar。
 */
public class FoxProgressbarInterface {
	private Dialog dialog;

	public void startProgressBar(Context context, String comment) {
		dialog = new Dialog(context, R.style.myprocessstyle);
		dialog.setContentView(R.layout.popupwindow_alert);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.tv_progress)).setText(comment);
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void stopProgressBar() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
