package com.calnenix.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnenix.headwallet.R;

/**
 * 充值流程的四步指示（读卡、选金额、支付、写卡）：已到的步骤为彩色，其余为灰色。
 */
public class StepIndicatorView extends LinearLayout {
	private static final int[] ON = { R.mipmap.number_1, R.mipmap.number_2, R.mipmap.number_3,
			R.mipmap.number_4 };
	private static final int[] OFF = { R.mipmap.number_1_gray, R.mipmap.number_2_gray,
			R.mipmap.number_3_gray, R.mipmap.number_4_gray };
	private final ImageView[] steps = new ImageView[ON.length];
	private int bootState;

	public StepIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < steps.length; i++) {
			steps[i] = new ImageView(context);
			addView(steps[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setBootImage(1);
	}

	/** 显示到第step步（1-4） */
	public void setBootImage(int step) {
		for (int i = 0; i < steps.length; i++) {
			steps[i].setImageResource(i < step ? ON[i] : OFF[i]);
		}
	}

	/** 记下流程已完成到第state步 */
	public void setBootState(int state) {
		this.bootState = state;
		setBootImage(state);
	}
}
