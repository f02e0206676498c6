package com.calnenix.baiduwallet.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.calnenix.baiduwallet.activity.R;
import com.jungly.gridpasswordview.GridPasswordView;

/**
 * 支付密码框（password_popup_alert）：显示金额，输入6位支付密码后确认或取消。
 */
public class FoxCalnenixPayPasswordInterface {
	private static final int PASSWORD_LENGTH = 6;
	private Dialog dialog;

	public interface CallBackPasswordDialog {
		void handleDialogResultOk(GridPasswordView gpv_normal_paypassword, String pwd);

		void handleDialogResultCancle();
	}

	public void startProgressBar(Context context, String amount, final CallBackPasswordDialog callBack) {
		dialog = new Dialog(context, R.style.mystyle_password);
		dialog.setContentView(R.layout.password_popup_alert);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.pay_amount)).setText(amount);
		final GridPasswordView passwordView = (GridPasswordView) dialog.findViewById(R.id.gpv_normal_paypassword);
		dialog.findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = passwordView.getPassWord();
				// 密码不满6位时不提交，框保持打开
				if (pwd == null || pwd.length() < PASSWORD_LENGTH) {
					return;
				}
				dialog.dismiss();
				callBack.handleDialogResultOk(passwordView, pwd);
			}
		});
		dialog.findViewById(R.id.pay_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBack.handleDialogResultCancle();
			}
		});
		// 返回键关闭时同取消
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callBack.handleDialogResultCancle();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}
}
