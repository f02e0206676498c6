/*
 * Sends one asynchronous POST per instance and reports the outcome through a CallBack along with
 * the request url, which lets a caller that shares one callback tell its requests apart. The
 * constructor checks connectivity. makeAsyncRequest then registers the instance with
 * ProtocolManager and runs a Main task. Main posts in the background, and onPostExecute either
 * parses the JSON reply through returnMessage or reports a timeout, then removes the instance from
 * the ProtocolManager queue. The inner Main task reads the outer fields url, context and call, so
 * they must be set before the task starts, as the constructor does.
 */
package com.calnenix.headwallet.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * URL请求连接
 * 
 */
@TargetApi(3)
public class Protocol {
	String url;
	CallBack call = null;
	Context context;
	int TOSTETIME = 3000;
	int callerId;
	Main mMainAsync;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            当前页
	 * @param url
	 *            返回URL以作回调标识
	 * @param paramMap
	 *            参数Map
	 * @param call
	 *            回调代理方法,供调用页分辨
	 */
	public Protocol(Context context, String url, Map<String, Object> paramMap,
			CallBack call) {
		this.url = url;
		this.context = context;
		this.call = call;
		// A null context skips this connectivity check and goes straight to makeAsyncRequest. When
		// offline, the callback gets an empty string, not the null that onPostExecute uses for a
		// timeout.
		if (context == null) {
			makeAsyncRequest(url, paramMap);
		} else if (HeadWalletUtil.netState(context)) {
			makeAsyncRequest(url, paramMap);
		} else {
			HeadWalletUtil.Toast(context, "网络连接不可用，请稍后重试");
			call.getMessage("", url);
		}

	}

	private void makeAsyncRequest(String url, Map<String, Object> paramMap) {
		// Registration in the ProtocolManager queue happens before execute, so the removeFromQueue
		// in onPostExecute finds a matching entry when the task finishes.
		if (HeadWalletUtil.netState(context)) {
			ProtocolManager.getProtocolManager().addToQueue(Protocol.this,
					call);
			mMainAsync = new Main(paramMap);
				mMainAsync.execute(url);
		} else {
			HeadWalletUtil.Toast(context, "网络连接不可用，请稍后重试");
			call.getMessage("", url);
		}
	}



	/**
	 * 回调接口
	 * 
	 * 
	 */
	public interface CallBack {
		/**
		 * result is the raw reply JSON, an empty string when there is no network, or null when the
		 * request produced no body.
		 */
		public void getMessage(String result, String url); // 获取请求结束消息后的回调方法
	}

	/***
	 * 开始任务
	 * 
	 * 
	 */
	public class Main extends AsyncTask<String, Void, String> {
		Map<String, Integer> param;
		String return_code; // 返回码

		private Map<String, Object> paramMap;

		public Main() {

		}

		/**
		 * The map is kept for doInBackground, which sends it with the url.
		 */
		public Main(Map<String, Object> paramMap) {
			this.paramMap = paramMap;
		}

		/**
		 * 返回数据解析
		 * 
		 * @param s
		 */
		public void returnMessage(String s) {
			// Gson returns quoted JSON values as String and numbers as Double, so a non-string
			// returnCode fails the cast and the code falls back to the "r" key. Any exception in
			// parsing or matching, including a null code, is only logged, and no callback fires.
			try {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				// 解析Map码
				Map<String, Object> orderMap = gson.fromJson(s, type);
				String returnMsg;
				try {
					return_code = (String) orderMap.get("returnCode");
				} catch (Exception e) {
					return_code = (String) orderMap.get("r");
				}
				try {
					returnMsg = (String) orderMap.get("returnMsg");
				} catch (Exception e) {
					returnMsg = "";
				}

				// Only "0", "0000" and the codes below with an explicit call.getMessage reach the
				// caller. Codes handled by a toast alone, and unlisted codes, end without a
				// callback. "0" and "0000" still run through the chain below but match none of its
				// branches, so they get exactly one callback.
				if (return_code.equals("0")) {
					call.getMessage(s, url);
				}
				if (return_code.equals("0000")) {
					call.getMessage(s, url);
				}
				// Both branches of the message check deliver the same callback, so the message
				// text changes nothing here.
				if (return_code.equals("a001")) { // 设备已经绑定过
					if (returnMsg.contains("用户已绑定其他手环或该手环已绑定")) {
						call.getMessage(s, url);
					} else{
						call.getMessage(s, url);
					}
				}
				else if (return_code.equals("b001")) { // 密码错误
					HeadWalletUtil.Toast(context, "手机号码或登录密码错误");
				} else if (return_code.equals("b002")) {
					HeadWalletUtil.Toast(context, "访问令牌无效");
				} else if (return_code.equals("b003")) {
					HeadWalletUtil.Toast(context, "令牌无效");
				} else if (return_code.equals("b004")) { // 验证码输入有误
					HeadWalletUtil.Toast(context, "验证码输入有误");
				} else if (return_code.equals("c001")) { // 手机号码已被注册
					HeadWalletUtil.Toast(context, "手机号码已被注册，请改换号码！");
					call.getMessage(s, url);
				} else if (return_code.equals("c002")) { // 昵称已被使用
					HeadWalletUtil.Toast(context, "昵称已被使用");
				
				} else if (return_code.equals("c003")) {
					call.getMessage(s, url);
				} else if (return_code.equals("c007")) { 
					call.getMessage(s, url);
					HeadWalletUtil.Toast(context, "用户设备未绑定");
				} else if (return_code.equals("c032")) { // 未绑定钱包卡片
					HeadWalletUtil.Toast(context, "未绑定钱包卡片");
				} else if (return_code.equals("c009")) {
					call.getMessage(s, url);
				} else if (return_code.equals("c010")) {
					call.getMessage(s, url);
				} else if (return_code.equals("b005")) {
					call.getMessage(s, url);
					HeadWalletUtil.Toast(context, "手机号码或登录密码错误");
				} else if (return_code.equals("c023")) {
					HeadWalletUtil.Toast(context, "一分钟内不能重复发送验证码，请稍后再试。");
				} else if (return_code.equals("c027")) {
					HeadWalletUtil.Toast(context, "活动暂未开始！");
				} else if (return_code.equals("c028")) {
					HeadWalletUtil.Toast(context, "活动已结束！");
				} else if (return_code.equals("c013")) {
					HeadWalletUtil.Toast(context, "该手机号码未注册！");
				} else if (return_code.equals("c030")) {
					HeadWalletUtil.Toast(context, "团队代码无效！");
				} else if (return_code.equals("c021")) {
					HeadWalletUtil.Toast(context, "激活码不正确！");
				} else if (return_code.equals("c029")) {
					HeadWalletUtil.Toast(context, "企业代码无效！");
				} else if (return_code.equals("c031")) {
				}
			} catch (Exception e) {
				System.out.println("Exception : " + e);
				Log.e("Exception", "Exception", e);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty body is treated as a timeout, and the caller gets null. The queue
			// removal after this if runs on either path.
			if (null != result && result.length() > 0) {
				returnMessage(result);
			} else {
				HeadWalletUtil.Toast(context, "网络连接超时!");
				call.getMessage(null, url);
			}
			ProtocolManager.getProtocolManager().removeFromQueue(Protocol.this,
					call);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; params[0] is the url given to execute in makeAsyncRequest.
			String s = Caller.dPosta(params[0], paramMap);
			return s;
		}
		
	}
}
