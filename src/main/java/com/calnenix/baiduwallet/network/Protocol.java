package com.calnenix.baiduwallet.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calnenix.headwallet.network.Caller;
import com.calnenix.headwallet.network.HeadWalletUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 钱包请求（百度充值接口和钱包服务器）。参数Map中的控制键：
 * "POST_OR_GET" 请求方式，默认POST；"Cookie" 作为Cookie头发送（百度登录态BDUSS）；
 * "SHANGHAI_OTHER_POST" 一个嵌套Map，有它时只把它的内容以POST提交，其余键不发送。
 * 回调收到原始响应体，由调用页自己解析；没有网络时收到空串，请求失败时收到null。
 */
public class Protocol {
	public static final String POST_OR_GET = "POST_OR_GET";
	public static final String COOKIE = "Cookie";
	public static final String SHANGHAI_OTHER_POST = "SHANGHAI_OTHER_POST";

	private final String url;
	private final Context context;
	private final CallBack call;

	public interface CallBack {
		void getMessage(String infomation, String url);
	}

	public Protocol(Context context, String url, Map<String, Object> paramMap, CallBack call) {
		this.url = url;
		this.context = context;
		this.call = call;
		if (context != null && !HeadWalletUtil.netState(context)) {
			WalletUtil.Toast(context, "网络连接不可用，请稍后重试");
			call.getMessage("", url);
			return;
		}
		new Main(paramMap).execute(url);
	}

	class Main extends AsyncTask<String, Void, String> {
		private final Map<String, Object> paramMap;

		Main(Map<String, Object> paramMap) {
			this.paramMap = paramMap == null ? new HashMap<String, Object>() : paramMap;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(String... params) {
			Object other = paramMap.get(SHANGHAI_OTHER_POST);
			if (other instanceof Map) {
				return Caller.dPosta(params[0], (Map<String, Object>) other);
			}
			Map<String, Object> form = new HashMap<String, Object>(paramMap);
			Object method = form.remove(POST_OR_GET);
			Object cookie = form.remove(COOKIE);
			return Caller.request(method == null ? "POST" : method.toString(), params[0], form,
					cookie == null ? null : cookie.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("network_log", url + " result=" + result);
			if (result == null && context != null) {
				WalletUtil.Toast(context, "网络连接超时!");
			}
			call.getMessage(result, url);
		}
	}
}
