package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.view.Gravity;

import com.calnenix.baiduwallet.activity.R;

/**
 * 钱包风格的底部提示对话框：与CustomDialog一样的标题、内容和确定/取消按钮，贴在屏幕底部显示。
 */
public class CustomDialog_Bottom extends CustomDialog {

	public CustomDialog_Bottom(Context context, int theme) {
		super(context, theme);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	public static class Builder extends CustomDialog.Builder {
		private final Context context;

		public Builder(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public CustomDialog_Bottom create() {
			return build(new CustomDialog_Bottom(context, R.style.mystyle));
		}
	}
}
