/*
 * Builds WeChat API request URLs from static app credentials, and sends the WeChat auth request or
 * a jump to a business profile when the client is installed and supports the API. Device binding
 * runs off the main thread in wxGetTokenThread: sportBind fetches a QR ticket and device id with a
 * GET, then updateSport posts an authorize request for that device. Both steps share the static
 * qrticket, which is set from the GET reply and cleared when authorization fails, and wxMac, which
 * goes into the request body and so must be set before the thread starts.
 */
package cn.quatevia.wxapi;

import android.app.Activity;
import android.text.TextUtils;

import cn.quatevia.event.SportEvent;
import cn.quatevia.network.Caller;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WxUtil {
	static String APP_ID = "YOUR_WECHAT_APP_ID";
	private static String APP_SC = "YOUR_WECHAT_APP_SECRET";

	private static String APP_IDF = "YOUR_WECHAT_DEVICE_APP_ID";
	private static String APP_SCF = "YOUR_WECHAT_DEVICE_APP_SECRET";
	private static String APP_GID = "YOUR_WECHAT_BIZ_USERNAME";
	private IWXAPI api;

	private static String acctoken_url = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	private static String wxSport_url = "https://api.weixin.qq.com/cgi-bin/token?";
	private static String wxSport_bind_url = "https://api.weixin.qq.com/device/getqrcode?";
	private static String wxSport_update_url = "https://api.weixin.qq.com/device/authorize_device?";
	
	public static String qrticket;
	public static String wxMac;
	
	public static void registerWechat(Activity contextWindow) {
		IWXAPI api = WXAPIFactory.createWXAPI(contextWindow, APP_ID, true);
		// Without an installed, API-capable client the user gets a toast and the validating dialog
		// is closed; no request is sent.
		if (isWXAppInstalledAndSupported(api)) {
			api.registerApp(APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
		}else{
			Util.showToast(contextWindow, "请先安装微信客户端");
			ValidatingUtil.cancelDialog();
		}
	}
	
	public static void jumpToWx(Activity contextWindow,String qrticket){
		IWXAPI api = WXAPIFactory.createWXAPI(contextWindow, APP_ID, true);
		if (isWXAppInstalledAndSupported(api)) {
			JumpToBizProfile.Req req = new JumpToBizProfile.Req();
			req.toUserName = APP_GID;
			req.profileType = 1;
			req.extMsg = qrticket;
			api.sendReq(req);
		}else{
			Util.showToast(contextWindow, "请先安装微信客户端");
		}
	}
	private static boolean isWXAppInstalledAndSupported(IWXAPI api) {
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			return true;
		}else{
			return false;
		}
	}
	
	public static String wxUserInfo(String code){
		return String.format(acctoken_url+"appid=%s&secret=%s&code=%s&grant_type=authorization_code", APP_ID,APP_SC,code);
	}
	public static String wxGetSportToken(){
		return String.format(wxSport_url+"grant_type=client_credential&appid=%s&secret=%s", APP_IDF,APP_SCF);
	}
	
	public static String wxSportBindDevice(String acctoken){
		// The access token is placed straight into the query beside a fixed product id.
		return String.format(wxSport_bind_url+"access_token=%s&product_id=1349", acctoken);
	}
	public static String wxSportUpdateDevice(String acctoken){
		return String.format(wxSport_update_url+"access_token=%s", acctoken);
	}
	/**
	 * Posts a one-entry device list built from the given device id and the static wxMac.
	 */
	private static void updateSport(String access_token,String deviceid){
		String httpurl =wxSportUpdateDevice(access_token);
		try {
			JSONObject jo = new JSONObject();
			jo.put("id",deviceid);
			jo.put("mac",wxMac);
			jo.put("connect_protocol","3");
			jo.put("auth_key","1234567890ABCDEF1234567890ABCDEF");
			jo.put("close_strategy","1");
			jo.put("conn_strategy","1");
			jo.put("crypt_method","1");
			jo.put("auth_ver","1");
			jo.put("manu_mac_pos","-1");
			jo.put("ser_mac_pos","-2");
			JSONArray ja = new JSONArray();
			ja.put(jo);
			JSONObject jjj = new JSONObject();
			jjj.put("device_num", "1");
			jjj.put("op_type", "1");
			jjj.put("device_list", ja);
			
			Caller caller = new Caller();
			String resutk = caller.dPostaJsonParam2(httpurl, jjj.toString());
			if (!TextUtils.isEmpty(resutk)) {
				JSONObject j = new JSONObject(resutk);
				// Only the first entry of resp is read; a missing resp throws and is caught below,
				// leaving qrticket unchanged.
				j=j.getJSONArray("resp").getJSONObject(0);
				String device_type="";
				// base_info holds JSON as a string, so it is parsed again for device_type, which
				// otherwise stays empty.
				if(j.has("base_info"))device_type=new JSONObject(j.getString("base_info")).getString("device_type");
				if(j.has("errcode")){
					// Only errcode 0 posts the event; a nonzero or absent errcode, like an empty
					// reply, clears qrticket.
					if(j.getInt("errcode")==0)Util.eventPost(new SportEvent(8193, qrticket,deviceid,device_type));
					else qrticket = null;
				}else qrticket = null;
			} else {
				qrticket = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private static void sportBind(String access_token){
		String httpurl =wxSportBindDevice(access_token);
		HttpGet httpRequest = new HttpGet(httpurl);  
		HttpClient httpclient = new DefaultHttpClient();  
		try {
			// 发出HTTP request  
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 若状态码为200 ok  
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字符串  
				HttpEntity httpEntity = httpResponse.getEntity();  
				// Reached only on status 200; other replies leave qrticket as it was.
				JSONObject j=new JSONObject(EntityUtils.toString(httpEntity,"utf-8"));
				 // The ticket is kept even when no device id comes back, and an empty device id
				 // skips authorization.
				 if(j.has("qrticket"))qrticket=j.getString("qrticket");
				 if(j.has("deviceid")){
					 String deviceid=j.getString("deviceid");
					 if(!TextUtils.isEmpty(deviceid))updateSport(access_token,deviceid);
				 }
			}
		}catch (Exception e){
			e.printStackTrace();
		} 
	}
	
	/**
	 * Runs sportBind with the given token on its own thread because it makes blocking network
	 * calls; callers must start it.
	 */
	public static class wxGetTokenThread extends Thread{
		private String acctoken="";
		public wxGetTokenThread(String acctoken){
			this.acctoken=acctoken;
		}
		@Override
		public void run() {
			sportBind(acctoken);
		}
	}
}
