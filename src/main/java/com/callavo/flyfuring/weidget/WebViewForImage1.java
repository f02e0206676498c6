package com.callavo.flyfuring.weidget;

import android.content.Context;
import android.util.AttributeSet;

import com.calnenix.baiduwallet.util.WebViewForImage;

/** The picture web view of the team posts and rankings: the same as WebViewForImage. */
public class WebViewForImage1 extends WebViewForImage {

	public WebViewForImage1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
