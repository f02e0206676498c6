package cn.symenia.sync.http;

import cn.symenia.sync.constant.SyncConstant;
import cn.symenia.sync.exception.SyncException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Posts the JSON text and returns the reply body. A failed connection or a reply other than
	 * 200 is thrown as SERVER_ERROR.
	 */
	public static String httpPost(String url, String json) throws SyncException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new SyncException(SyncConstant.SERVER_ERROR, "HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (SyncException e) {
			throw e;
		} catch (Exception e) {
			throw new SyncException(SyncConstant.SERVER_ERROR, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
