package com.callavo.flyfuring.lib;

import android.content.Context;
import android.util.AttributeSet;

import cn.quatevia.component.RoundProgressBar;

/** The big progress ring of a task's progress page: the same ring as RoundProgressBar. */
public class RoundProgressBarBig extends RoundProgressBar {

	public RoundProgressBarBig(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
