/*
 * Prepares a WebView for charts. initWebMap enables zoom and JavaScript and returns an HTML
 * template read from the assets. showCharts fills that template's placeholders with data and loads
 * the result, so call initWebMap first.
 */
package com.callavo.flyfuring.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class InitWebMap {
	/**
	 * 初始化webview
	 */ 
		public static String initWebMap(WebView mWebView,Context context,String url){
			
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			String mHtmlTemplate = null;
			try {
				InputStream is = context.getResources().getAssets().open(url);
				// available() is taken as the whole asset length and one read fills the buffer; on
				// any failure the method returns null.
				int lenght = is.available();
				byte[] buffer = new byte[lenght];
				is.read(buffer);
				mHtmlTemplate = EncodingUtils.getString(buffer, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mHtmlTemplate;
		}
		
		/**
		 * 显示图表
		 */
		public static void showCharts(WebView mWebView, String mHtmlTemplate,
				String data1,String data2,String data3) {

			String temp = mHtmlTemplate.replaceAll("\\$xCategories", data1).replaceAll("\\$series1", data2)
					.replaceAll("\\$timeArray",data3);// 将asset中html页面的占位符替换成传入的数据
			System.out.println("====" + temp);
			// The asset base URL lets relative paths in the template resolve to the assets folder.
			mWebView.loadDataWithBaseURL("file:///android_asset", temp,
					"text/html", "UTF-8", null);
		}
}
