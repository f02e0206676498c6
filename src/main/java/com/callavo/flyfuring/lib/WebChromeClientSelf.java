package com.callavo.flyfuring.lib;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The detail pages' chrome client: the page's loading progress is the screen's progress. */
public class WebChromeClientSelf extends WebChromeClient {
	private final Activity activity;

	public WebChromeClientSelf(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress * 100);
	}
}
