package com.calnenix.pay.view;

import android.os.CountDownTimer;
import android.widget.Button;

import com.calnenix.baiduwallet.activity.R;

/**
 * 获取短信验证码按钮的60秒倒计时：期间按钮不可点并显示剩余秒数，结束后可重新获取。
 */
public class SmsCodeTimer extends CountDownTimer {
	private static final long TOTAL = 60 * 1000L;
	private final Button button;

	public SmsCodeTimer(Button button) {
		super(TOTAL, 1000L);
		this.button = button;
		button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(R.string.appAgainGetYzm);
		button.setEnabled(true);
	}
}
