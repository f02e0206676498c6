package com.callavo.flyfuring.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A button of the home list's composer menu (the kinds of records to show). */
public class InOutImageButton extends ImageButton {

	public InOutImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
