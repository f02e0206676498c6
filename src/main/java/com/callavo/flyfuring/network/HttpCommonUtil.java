/*
 * Provides blocking HTTP helpers on Apache HttpClient that send a GET or POST and return the
 * response body as a string. getContent takes the parameters as one preformatted string: for GET
 * it is appended after "?", and for POST it is sent as the raw body. getContentNotJsonParams takes
 * name-value pairs and URL-encodes them as UTF-8. Both create a new DefaultHttpClient per call and
 * never throw for network errors. A status other than 200, a logged exception or an unrecognised
 * method all return the empty string.
 */
package com.callavo.flyfuring.network;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpCommonUtil {

    /**
     * Sends a sample POST with one access_token pair and discards the body it returns.
     */
    public static void main(String[] args) {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("access_token", "11111"));
        HttpCommonUtil.getContentNotJsonParams("post", "http://www.baidu.com", params);
    }

    /**
     * <Description 请求地址>
     * @param Method 请求方式
     * @param Url 请求地址
     * @param params 请求参数
     * @return
     */
    public static String getContent(String Method, String Url, String params) {
        // Stays empty unless a 200 response is read, so callers cannot tell a failure from an
        // empty body.
        String temp = "";
        HttpResponse mHttpResponse;
        HttpGet httpRequestGet;
        HttpClient httpClient = null;
        // Only the exact spellings "GET"/"get" and "POST"/"post" match; "Get" or any other value
        // skips both branches and returns "".
        if ("GET".equals(Method) || "get".equals(Method)) {
            Log.d("Get HTTP", "COMING");
            // 请求地址
            String url = Url;
            // The string is appended unchanged, so it must already be URL-encoded. For example,
            // Url ".../list" with "a=1&b=2" becomes ".../list?a=1&b=2".
            String isJson = params;
            if (params != null && !params.equals("")) {
                url = Url + "?" + isJson;
            }
            try {
                httpRequestGet = new HttpGet(url);
                httpClient = new DefaultHttpClient();
                httpRequestGet.addHeader("charset", "utf-8");
                mHttpResponse = httpClient.execute(httpRequestGet);
                if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    temp = EntityUtils.toString(mHttpResponse.getEntity(), "utf-8");
                } else {
                    Log.d("Get HTTP", "ENDING");
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException:", e.toString());
            } catch (IOException e) {
                Log.e("IOException:", e.toString());
            }
        } else if ("POST".equals(Method) || "post".equals(Method)) {
            Log.d("Post HTTP", "Coming");
            try {
                HttpPost httpRequestPost = new HttpPost(Url);
                // 添加数据
                if (params != null && !params.equals("")) {
                    // The raw string becomes the body through StringEntity, with the library's
                    // default content type and charset rather than a form encoding.
                    StringEntity se = new StringEntity(params);
                    httpRequestPost.setEntity(se);
                }
                // 连接请求
                httpClient = new DefaultHttpClient();
                mHttpResponse = httpClient.execute(httpRequestPost);
                if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // With no explicit charset, the body is decoded with the charset the response
                    // declares, or the library default if it declares none. The GET branch instead
                    // forces utf-8.
                    temp = EntityUtils.toString(mHttpResponse.getEntity());
                } else {
                    Log.d("Post HTTP", "Ending");
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException:", e.toString());
            } catch (IOException e) {
                Log.e("IOException:", e.toString());
            } finally {
                // Releases the client's connections after every POST attempt, whether it succeeded
                // or failed.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return temp;
    }

    /**
     * <Description 请求参数数组>
     * @param Method
     * @param Url
     * @param params
     * @return
     */
    public static String getContentNotJsonParams(String Method, String Url, List params) {
        String temp = "";
        HttpResponse mHttpResponse;
        HttpGet httpRequestGet;
        HttpClient httpClient = null;
        if ("GET".equals(Method) || "get".equals(Method)) {
            Log.d("Get HTTP", "COMING");
            // 请求地址
            String url = Url;
            // A null or empty list leaves the URL bare. Otherwise the pairs are joined as
            // name=value with "&" and percent-encoded in UTF-8.
            if (params != null && params.size() != 0) {
                String isJson = URLEncodedUtils.format(params, HTTP.UTF_8);
                url = Url + "?" + isJson;
            }
            try {
                httpRequestGet = new HttpGet(url);
                httpClient = new DefaultHttpClient();
                httpRequestGet.addHeader("charset", "utf-8");
                mHttpResponse = httpClient.execute(httpRequestGet);
                if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    temp = EntityUtils.toString(mHttpResponse.getEntity(), "utf-8");
                } else {
                    Log.d("Get HTTP", "ENDING");
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException:", e.toString());
            } catch (IOException e) {
                Log.e("IOException:", e.toString());
            }
        } else if ("POST".equals(Method) || "post".equals(Method)) {
            Log.d("Post HTTP", "Coming");
            try {
                HttpPost httpRequestPost = new HttpPost(Url);
                // 添加数据
                if (params != null && params.size() != 0) {
                    // Sends the pairs as an application/x-www-form-urlencoded body encoded in
                    // UTF-8.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpRequestPost.setEntity(entity);
                }
                // 连接请求
                httpClient = new DefaultHttpClient();
                mHttpResponse = httpClient.execute(httpRequestPost);
                if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    temp = EntityUtils.toString(mHttpResponse.getEntity());
                } else {
                    Log.d("Post HTTP", "Ending");
                }
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException:", e.toString());
            } catch (IOException e) {
                Log.e("IOException:", e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return temp;
    }

}
