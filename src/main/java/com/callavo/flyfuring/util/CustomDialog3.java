package com.callavo.flyfuring.util;

import android.content.Context;

import com.calnenix.baiduwallet.util.CustomDialog;

/** A prompt with a title, a message and its buttons: the wallet's CustomDialog. */
public class CustomDialog3 extends CustomDialog {

	public CustomDialog3(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
