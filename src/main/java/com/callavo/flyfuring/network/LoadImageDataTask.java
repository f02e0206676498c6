/*
 * Uploads a bitmap as a JPEG multipart form, then uses the upload reply to point the user's avatar
 * at the stored file. doInBackground calls sendPhoto and joins the reply's fileServer and
 * relativePath into a full URL. It saves that URL as "avatar" in the "accessToken" preferences and
 * sends the relative path to the profile-update endpoint through Protocol. onPostExecute then
 * shows the full URL in the WebViewForImage. A failed upload, or a reply missing either key,
 * leaves the result null.
 */
package com.callavo.flyfuring.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.callavo.flyfuring.util.MultipartPostClient;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadImageDataTask extends AsyncTask<Void, Void, String> {
	private WebViewForImage web = null;
  	Context context;
  	Bitmap bitmap;
	public LoadImageDataTask(WebViewForImage web, Context context, Bitmap bitmap) {
		this.web = web;
		this.context = context;
		this.bitmap = bitmap;
	}
		
	@Override
	protected String doInBackground(Void... params) {
		String url = null;
		// Null when the upload threw, in which case the JSON parsing below is skipped.
		String result = sendPhoto();
		if(result != null){
			JSONObject json;
			try {
				json = new JSONObject(result);
				String relativePath = json.getString("relativePath");
				String fileServer = json.getString("fileServer");
				// The full address is kept locally, while only relativePath goes to the profile
				// update. For example, fileServer "srv/" and relativePath "a/b.jpg" give
				// "srv/a/b.jpg".
				url = fileServer + relativePath;
				SharedPreferences sp = context.getSharedPreferences("accessToken",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("avatar", url);
				editor.commit();
				Map<String, String> parmaMap = new HashMap<String, String>();
				parmaMap.put("accessToken", Util.getToken(context));
				parmaMap.put("version", Util.getAppVersionName(context));
				parmaMap.put("language", "CN");
				parmaMap.put("avatar", relativePath);
				new Protocol(context,"http://api001.fitband.example/fitband-web/account/updateBaseInfo", parmaMap,callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
	/**
	 * Builds the multipart request from the image part plus token, type, version and language
	 * fields. Returns the server's reply text, or null on any exception.
	 */
	public String sendPhoto(){
        String resultText = null;  
        DataOutputStream dos = null;  
        final String URL_STRING = "http://api001.fitband.example/file_store/file/upload";// 服务器的URL  
        
      try {
			MultipartPostClient http = new MultipartPostClient(URL_STRING);
			try {
				http.addFile("file", "image.jpg", "image/jpeg",
						Util.getBitmapByte(bitmap));
				http.addString("accessToken", Util.getToken(context));
				http.addString("type", "image");
				http.addString("version", Util.getAppVersionName(context));
				http.addString("language", "CN");
				resultText = http.getResponseText();
			} finally {
				// Closes the client even when reading the reply throws.
				http.close();
			}
        }catch(Exception e) {  
          e.printStackTrace();  
          resultText = null;   
      }finally{  
          try {  
            if (dos != null)  
              dos.close();  
          } catch (IOException e) {  
            e.printStackTrace();  
          }  
      }  
        return resultText ; 
}
	/**
	 * Receives the profile-update reply; no branch acts on it, so the task result does not depend
	 * on it.
	 */
	Protocol.CallBack callBack = new Protocol.CallBack() {

		@Override
		public void getMessage(String infomation, String requestUrl) {
			if (infomation != null && infomation.length() > 0) {
				
			}
		}
	};
	@Override
	protected void onPostExecute(String result) {
		// Called on the UI thread with the full URL or null; 210.0F is passed to setImageUrl
		// unchanged.
		web.setImageUrl(result, 210.0F);
		// 更新界面主要部分
		super.onPostExecute(result);
	}

}
