package com.calnenix.baiduwallet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

/**
 * 用WebView显示一张网络图片（钱包广告位），图片撑满宽度，可带圆角。
 */
public class WebViewForImage extends WebView {

	public WebViewForImage(Context context) {
		super(context);
	}

	public WebViewForImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param url
	 *            图片地址
	 * @param radius
	 *            圆角半径（像素），0为直角
	 */
	public void setImageUrl(String url, Float radius) {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		String html = "<html><body style=\"margin:0;padding:0\"><img src=\"" + url
				+ "\" style=\"width:100%;border-radius:" + radius + "px\"/></body></html>";
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	/** Shows the picture itself, filling the width. */
	public void setImageBitmap(Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		setImageUrl("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), 0f);
	}

	/** Shows a drawable of the app. */
	public void setImageResource(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}
}
