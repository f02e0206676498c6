package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenix.baiduwallet.network.WalletUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 钱包的网页（常见问题、广告、网点、下载页）。extras：title 标题，url 地址，
 * accessToken 有值时作为参数带在地址后面，download 有值时页面里的下载交给系统处理。
 */
public class BaiduWalletWebviewActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewactivity1);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");
		String accessToken = intent.getStringExtra("accessToken");
		String download = intent.getStringExtra("download");

		LinearLayout titleLeft = (LinearLayout) findViewById(R.id.title_left_botton);
		titleLeft.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title_middle_textview);
		titleText.setText(title);

		webView = (WebView) findViewById(R.id.wallet_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		if (WalletUtil.isNotNullAndEmpty(download)) {
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		if (WalletUtil.isNotNullAndEmpty(url)) {
			if (WalletUtil.isNotNullAndEmpty(accessToken)) {
				url = url + (url.contains("?") ? "&" : "?") + "accessToken=" + Uri.encode(accessToken);
			}
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_botton) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
