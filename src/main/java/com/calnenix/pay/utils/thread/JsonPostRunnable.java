package com.calnenix.pay.utils.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calnenix.pay.model.ApiConstants;
import com.calnenix.pay.utils.json.JsonFCommonInfo;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台把一个请求对象以JSON提交到绑卡服务器的action（如"r=v1_1_0/card/cardBind"），
 * 把返回转成JsonFCommonInfo交给handler：msg.what为返回的code，msg.obj为结果；
 * 网络失败时msg.what为404，msg.obj为null。
 */
public class JsonPostRunnable implements Runnable {
	/** 绑卡服务器 */
	public static final String CARD_SERVER = "http://card.wallet.example/index.php?";
	private static final int FLAG_ERROR = 404;

	private final Context context;
	private final Handler handler;
	private final Object info;
	private final String action;
	private final String url;

	/**
	 * @param url
	 *            完整的请求地址；为null时用CARD_SERVER + action
	 */
	public JsonPostRunnable(Context context, Handler handler, Object info, String action, String url) {
		this.context = context;
		this.handler = handler;
		this.info = info;
		this.action = action;
		this.url = url;
	}

	@Override
	public void run() {
		Message msg = Message.obtain(handler, FLAG_ERROR);
		HttpURLConnection conn = null;
		try {
			String target = url != null ? url : CARD_SERVER + action + "&appkey=" + ApiConstants.appKey;
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(new Gson().toJson(info).getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				JsonFCommonInfo result = new Gson().fromJson(buf.toString("UTF-8"), JsonFCommonInfo.class);
				if (result != null) {
					msg.what = result.getCode();
					msg.obj = result;
				}
			}
		} catch (Exception e) {
			Log.e("JsonPostRunnable", action, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		msg.sendToTarget();
	}
}
