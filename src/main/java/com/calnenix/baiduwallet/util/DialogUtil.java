package com.calnenix.baiduwallet.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calnenix.baiduwallet.activity.R;

/**
 * 钱包的确认对话框（wallet_dialog）：标题、内容、说明和确定/取消两个按钮。
 */
public class DialogUtil {

	public interface DialogUtilCallBack {
		void okFuncBack();

		void cancleFuncBack();
	}

	public static void alertDialogDelete(Context context, int title, int okButton, int cancelButton, int content,
			int comment, DialogUtilCallBack callBack) {
		alertDialogStringParams(context, title, okButton, cancelButton, context.getString(content), comment,
				callBack);
	}

	public static void alertDialogStringParams(Context context, int title, int okButton, int cancelButton,
			String content, int comment, final DialogUtilCallBack callBack) {
		final Dialog dialog = new Dialog(context, R.style.myprocessstyle);
		dialog.setContentView(R.layout.wallet_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.alert_comment)).setText(title);
		TextView contentView = (TextView) dialog.findViewById(R.id.alert_content_comment);
		contentView.setText(content);
		contentView.setVisibility(View.VISIBLE);
		((TextView) dialog.findViewById(R.id.alert_content_comment1)).setText(comment);
		TextView ok = (TextView) dialog.findViewById(R.id.alert_ok_button);
		ok.setText(okButton);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.okFuncBack();
			}
		});
		TextView cancel = (TextView) dialog.findViewById(R.id.alert_cancle_button);
		cancel.setText(cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.cancleFuncBack();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}
}
