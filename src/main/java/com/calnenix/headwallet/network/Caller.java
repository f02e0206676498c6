package com.calnenix.headwallet.network;

import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求：参数以表单提交，值为集合或Map时以JSON字符串提交。
 */
public class Caller {
	private static final int TIMEOUT = 15000;

	/** POST表单，返回响应体；失败或非200时返回null */
	public static String dPosta(String url, Map<String, Object> params) {
		return request("POST", url, params, null);
	}

	/**
	 * 发出一个请求。GET时参数拼在地址后面；cookie不为空时作为Cookie头发送。
	 */
	public static String request(String method, String url, Map<String, Object> params, String cookie) {
		HttpURLConnection conn = null;
		try {
			String form = encode(params);
			boolean get = "GET".equalsIgnoreCase(method);
			if (get && form.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(get ? "GET" : "POST");
			conn.setRequestProperty("Charset", "UTF-8");
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("Caller", url + " -> " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			Log.e("Caller", url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		Gson gson = new Gson();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object v = e.getValue();
			if (v == null) {
				continue;
			}
			String value = (v instanceof Iterable || v instanceof Map || v.getClass().isArray()) ? gson.toJson(v)
					: String.valueOf(v);
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
