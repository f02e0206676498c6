package com.calnenix.baiduwallet.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.baidu.sapi2.SapiWebView;
import com.calnenix.baiduwallet.activity.R;

/**
 * 给百度登录页（SapiWebView）装上"网络不可用"和"加载超时"两个提示页。
 */
public class SapiWebViewUtil {

	public static void addCustomView(final Activity activity, final SapiWebView sapiWebView) {
		View noNetworkView = activity.getLayoutInflater().inflate(R.layout.layout_sapi_network_unavailable, null);
		noNetworkView.findViewById(R.id.btn_network_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		View timeoutView = activity.getLayoutInflater().inflate(R.layout.layout_sapi_loading_timeout, null);
		timeoutView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sapiWebView.reload();
			}
		});
		sapiWebView.setNoNetworkView(noNetworkView);
		sapiWebView.setTimeoutView(timeoutView);
	}
}
