/*
 * Posts the stored access token to a URL off the UI thread and renders the returned HTML in a
 * WebView. Any exception in the request leaves the result null, and that null is still handed to
 * the WebView.
 */
package com.callavo.flyfuring.network;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import cn.quatevia.util.Util;
import com.callavo.flyfuring.util.WebViewPostHtmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetPostHtmlDataTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private WebView wb = null;
	private String url = null;
	public GetPostHtmlDataTask(Context context, WebView wb, String url) {
		this.context = context;
		this.wb = wb;
		this.url = url;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String returnStr = null;
		try {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("accessToken", Util.getToken(context)));
			// WebViewPostHtmlUtil receives a single accessToken pair as the form data.
			returnStr = WebViewPostHtmlUtil.getPostHtmlUtil(url, param);
		} catch (Exception e) {

		}
		return returnStr;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// 更新界面主要部分
		try {
			// The request URL doubles as the base URL, so relative links and resources in the HTML
			// resolve against it.
			wb.loadDataWithBaseURL(url, result, "text/html", "utf-8", null);
			
		} catch (Exception e) {
			System.out.println(e);
		}

		super.onPostExecute(result);
	}
}
