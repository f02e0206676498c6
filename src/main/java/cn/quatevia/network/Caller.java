package cn.quatevia.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls; callers run them off the main thread. Each returns the body of the answer,
 * or null when the request fails.
 */
public class Caller {
    private static final String TAG = "network_log";
    private static final int TIMEOUT = 15000;

    /** POSTs the map as form fields. */
    public static String dPosta(String url, Map<String, String> map) {
        return request(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", encode(map), null);
    }

    public static String doPost(String url, Map<String, String> map) {
        return dPosta(url, map);
    }

    /** POSTs the JSON text as the body. */
    public static String dPostaJsonParam(String url, String json) {
        return request(url, "POST", "application/json; charset=UTF-8", json, null);
    }

    public String dPostaJsonParam2(String url, String json) {
        return dPostaJsonParam(url, json);
    }

    /** GETs the url, with the map's fields added to its query and the headers set. */
    public static String dGet(String url, Map<String, String> params, Map<String, String> headers) {
        String query = encode(params);
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return request(url, "GET", null, null, headers);
    }

    private static String encode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            try {
                for (Map.Entry<String, String> e : map.entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    private static String request(String url, String method, String contentType, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return code < 400 ? bytes.toString("UTF-8") : null;
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
