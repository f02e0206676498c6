/*
 * Runs the QQ sign-in and uploads the day's sport and sleep figures to QQ health endpoints. A host
 * activity creates one helper, calls sendQQ, and must forward its onActivityResult so the SDK can
 * hand the login result to the listener. The listener then posts a UserEvent carrying the token
 * and openid. Other code fills the static fields before starting qqThread, which posts sport data
 * and then sleep data with that token. Only the sport upload reports back, through the Handler,
 * using the SPORT_TO_QQ_* codes.
 */
package cn.quatevia.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.quatevia.event.UserEvent;
import cn.quatevia.network.Caller;
import cn.quatevia.util.Util;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentUtils {
	/**
	 * Handler message codes from sendSportToQQ: SUCCESS when ret is 0, TOKON when ret is -10002,
	 * FAILED for any other ret, a missing ret or an empty response.
	 */
	public static final int SPORT_TO_QQ_SUCCESS = 111;
	public static final int SPORT_TO_QQ_FAILED = 112;
	public static final int SPORT_TO_QQ_TOKON = 113;
	
	/**
	 * These static totals are shared state that sendSportToQQ reads when it runs, so any later
	 * change misses that request.
	 */
	public static int todaySteps; /* 步数 */
	public static int todayDistance; /* 距离 */
	public static int todayCalories; /* 卡路里 */
	public static int todayDuration; /* 时长（单位：秒） */

	/*
	 * “深睡”和“浅睡”部分两者选择其一即可，另外请注意以上四项的单位。
	 * 对于每一个睡眠阶段的起止时间，如果要在睡眠监测的“最佳睡眠时间”中显示具体某一段的起止时间
	 * ，还需要传入每一段的object_value。另外，所有的时间长度单位为秒，所有的时间起点（start_time）均为秒数，例如1474641000。
	 * 最少传入总睡眠时长和起止时间，其余均可选。
	 */
	public static int QQ_TOTAL_TIME; /* 总共睡眠时长(单位:半小时) */
	/**
	 * Sent unchanged as the "detail" parameter of the sleep upload.
	 */
	public static String QQ_DETAIL; /* 睡眠程度(30mins_object_value) */
	public static int QQ_DEEP_SLEEP = 0; /* 深睡时长(单位:半小时) */
	public static int QQ_LIGHT_SLEEP = 0; /* 浅睡时长(单位:半小时) */

	public static String QQ_TOKEN;
	public static String QQ_OPENID;

	private static final String QQAPPID = "YOUR_QQ_APP_ID";
	private boolean isMineTab;
	private TencentUtils tencentUtils;
	private Activity activity;
	private Tencent tencent;
	/**
	 * Scope list passed to tencent.login in sendQQ.
	 */
	private final String QQSCOPE = "get_user_info,get_simple_userinfo,add_t del_t add_pic_t,get_repost_list";
	
	public TencentUtils(Activity activity,boolean isMineTab){
		this.activity = activity;
		this.isMineTab = isMineTab;
		// The Tencent instance is created once per helper, and both SDK calls below are skipped
		// while it is null.
		tencent = Tencent.createInstance(QQAPPID, activity);
	}
	
	/**
	 * The host activity must call this from its own onActivityResult, or the listener never
	 * receives the login result.
	 */
	public void onActivityResult(int request, int response, Intent intent) {
		if (tencent != null)
			Tencent.onActivityResultData(request, response, intent, listener);
	}
	
	public void sendQQ(){
		if (tencent != null)
			tencent.login(activity, QQSCOPE, listener);
	}
	
	/**
	 * sendQQ and onActivityResult share this one listener; cancel and error post nothing.
	 */
	IUiListener listener = new IUiListener() {
		@Override
		public void onCancel() {
		}
		@Override
		public void onComplete(Object response) {
			try {
				// Assumes the response is a JSONObject; a missing key throws JSONException, which
				// is logged, and no event is posted.
				JSONObject values = (JSONObject) response;
				String token = values.getString("access_token");
				String openid = values.getString("openid");
				// 257: QQ 登录结果事件
				UserEvent userEvent = new UserEvent(257, token,
						openid,isMineTab);
				Util.eventPost(userEvent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
		}
	};
	
	
	/**
	 * Does both uploads in order on its own thread with an explicit token and openid, and touches
	 * no helper instance.
	 */
	public static class qqThread extends Thread {
		private String token;
		private String openid;
		private Handler calneNixHandler;
		public qqThread(String token, String openid,Handler calneNixHandler) {
			this.token = token;
			this.openid = openid;
			this.calneNixHandler = calneNixHandler;
		}

		@Override
		public void run() {
			sendSportToQQ();
			sendSleepToQQ();
		}

		/**
		 * 上传运动数据到qq
		 * */
		public void sendSportToQQ() {
			String httpurl = "https://openmobile.qq.com/v3/health/report_steps";
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", token);
			map.put("openid", openid);
			map.put("pf", "qzone");
			map.put("oauth_consumer_key", QQAPPID);
			// Epoch seconds, e.g. 1474641000.
			map.put("time", System.currentTimeMillis() / 1000 + "");
			map.put("distance", todayDistance + "");
			map.put("steps", todaySteps + "");
			map.put("duration", todayDuration + "");
			map.put("calories", todayCalories + "");
			String result = Caller.doPost(httpurl, map);
			if(!TextUtils.isEmpty(result)){
				try{
					JSONObject jo = new JSONObject(result);
					if(jo.has("ret")){
						if(jo.getInt("ret")==0){
							calneNixHandler.sendEmptyMessage(SPORT_TO_QQ_SUCCESS);
						}else if(jo.getInt("ret")==-10002){
							calneNixHandler.sendEmptyMessage(SPORT_TO_QQ_TOKON);
						}else {
							calneNixHandler.sendEmptyMessage(SPORT_TO_QQ_FAILED);
						}
					}else{
						calneNixHandler.sendEmptyMessage(SPORT_TO_QQ_FAILED);
					}
				}catch(Exception e){}
			}else{
				calneNixHandler.sendEmptyMessage(SPORT_TO_QQ_FAILED);
			}
		}

		/**
		 * 上传睡眠数据到qq
		 * */
		public void sendSleepToQQ() {
			String httpurl = "https://openmobile.qq.com/v3/health/report_sleep";
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", token);
			map.put("openid", openid);
			map.put("pf", "qzone");
			map.put("oauth_consumer_key", QQAPPID);
			map.put("end_time", System.currentTimeMillis() / 1000 + "");
			// The window is fixed at 6 * 60 * 60 = 21600 s before now, e.g. an end of 1474641000
			// gives a start of 1474619400.
			map.put("start_time", (System.currentTimeMillis() / 1000 - 6 * 60 * 60) + "");
			// Each stored count is multiplied by 30, e.g. QQ_TOTAL_TIME of 16 is sent as "480".
			map.put("total_time", QQ_TOTAL_TIME * 30 + "");
			map.put("light_sleep", QQ_LIGHT_SLEEP * 30 + "");
			map.put("deep_sleep", QQ_DEEP_SLEEP * 30 + "");
			map.put("awake_time", "0");
			map.put("detail", QQ_DETAIL);
			// The response is ignored, so the handler gets no message for the sleep upload.
			Caller.doPost(httpurl, map);
		}
	}

}
