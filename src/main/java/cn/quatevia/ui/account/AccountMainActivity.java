/*
 * Hosts the sign-in flow: one activity swaps five fragment pages in a single container and reacts
 * to EventBus events that those pages and other code post. V6LoginEvent codes choose a page or
 * start QQ or Weibo authorization. UserEvent carries the platform token, which goes to
 * ProtocolUtil.thirdLogin together with the device ID and phone model. ThirdLoginMsgHandler then
 * either stores the returned profile in UserPref and opens the main screen, or opens phone binding
 * for a new account. WeChat first needs its access token and openid fetched on a background
 * thread, and the token, type and openid fields carry state between these steps.
 */
package cn.quatevia.ui.account;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.CustomDialog;
import cn.quatevia.component.SSDialogSure;
import cn.quatevia.event.ConfigEvent;
import cn.quatevia.event.UserEvent;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.ThirdLoginDate;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.PedometerPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.user.BindPhoneActivity_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.quatevia.weibo.WBAuthUtil;
import cn.quatevia.wxapi.WxUtil;

import com.google.gson.Gson;
import com.calnenix.baiduwallet.network.WalletUtil;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.v6_activity_login)
public class AccountMainActivity extends BaseFragmentActivity{

	@ViewById(R.id.v6_login_image)
	ImageView logoImage;

	@ViewById(R.id.v6_login_container)
	FrameLayout container;
	
	@Pref
	UserPref_ userPref;
	
	@Pref
	DeviceBindPref_ deviceBindPref;
	
	@Pref
	PedometerPref_ pedometerPref;
	
	@Pref
	SyncPref_ syncPref;
	
	@Pref
	ConfigPref_ configPref;
	
	/**
	 * When true, onInit wipes stored user, device, sync and pedometer data and the static state of
	 * ActivityMain, so the saved access token is gone and the page stays on the account screen.
	 */
	@Extra
	boolean isClear=false;

	/**
	 * When true, onInit shows exitcontent in a one-button dialog whose confirm restarts this
	 * activity in a new task.
	 */
	@Extra
	boolean isExit=false;
	
	@Extra
	String exitcontent="";
	 
	@Override
	protected void setActivityBg() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops any device result the BLE SDK holds statically, so a new login starts without one.
		QuinticBleAPISdk.resultDevice=null;
		// 注册EventBus
		Util.eventRegister(this);
		
	}
	Fragment fragmentAccount;
	Fragment fragmentLogin;
	Fragment fragmentForget;
	Fragment fragmentOther;
	Fragment fragmentRegister;
	/**
	 * Page now shown; onBackPressed and onActivityResult read it, so both rely on onInit having
	 * shown the first page.
	 */
	private Fragment currentFragment=null;
	/**
	 * Pages are hidden and shown rather than replaced, so each fragment is added once and keeps
	 * its view state. isLeft picks the slide direction, and true is used for going back. Asking
	 * for the page already shown does nothing.
	 */
	private void changePage(Fragment txFragment,boolean isLeft) {
		if(currentFragment!=txFragment){// 当前的ftragent不等于要切换的txfragent
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			
			if (!isLeft) {
				// 动画
				transaction.setCustomAnimations(R.anim.fragment_slide_in_from_right,
						R.anim.fragment_slide_out_from_left);
			}else {
				transaction.setCustomAnimations(
						R.anim.fragment_slide_in_from_left,
						R.anim.fragment_slide_out_from_right);
			}
			
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			if (txFragment.isAdded()) {
				transaction.show(txFragment);
			} else {
				transaction.add(R.id.v6_login_container, txFragment);
			}
			// 事务提交
			transaction.commit();
			// Set right after commit, which runs asynchronously, so the next call hides the
			// correct page even before this transaction has executed.
			currentFragment = txFragment;
		}
		
	}
	private ThirdLoginMsgHandler thirdLoginMsgHandler=new ThirdLoginMsgHandler();
	private WBAuthUtil wbAuthUtil;
	private TencentUtils tencentUtils;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the current page first, then to whichever Weibo or QQ helper a sign-in
		// attempt created, so each can pick out its own request.
		currentFragment.onActivityResult( requestCode,  resultCode,  data);
		if(wbAuthUtil!=null){
			wbAuthUtil.handleCallback( requestCode,  resultCode,  data);
		}
		if(tencentUtils!=null){
			tencentUtils.onActivityResult( requestCode,  resultCode,  data);
		}

      };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册EventBus
		Util.eventUnregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Removes any ValidatingUtil waiting dialog, such as the one shown when QQ or Weibo
		// sign-in starts, each time the activity returns to the front.
		ValidatingUtil.cancelDialog();
	}
	
	@AfterViews
	void onInit(){
		if(isExit){
			SSDialogSure dialogYesNo = new SSDialogSure(this, new SSDialogSure.Callback() {
				
				@Override
				public void onConfirm() {
					Util.startActivityNewTask(AccountMainActivity.this, AccountMainActivity_.class);
					finish();
				}
			});
			dialogYesNo.setTitleVisible(false);
			dialogYesNo.setStringContent(exitcontent);
			dialogYesNo.setStringConfirm("确定");
			dialogYesNo.show();
			
		}
		// Runs before the QQ check below and sets the QQ statics to null, so with isClear a held
		// QQ login is not replayed. Because the access token is cleared too, the page also does
		// not jump to the main screen.
		if(isClear){
			userPref.clear();
			deviceBindPref.clear();
			configPref.lastTimeUserCancelUpdate().put("");
			syncPref.clear();
			pedometerPref.clear();
			cn.quatevia.ui.main.ActivityMain.sportTypeList.clear();
			cn.quatevia.ui.main.ActivityMain.syncDataInfo = null;
			cn.quatevia.ui.main.ActivityMain.lastDate = null;
			cn.quatevia.ui.main.ActivityMain.rankingnum = 0;
			WalletUtil.clearSharedPreferencesFox(this);
			NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(33472);
			TencentUtils.QQ_TOKEN=null;
			TencentUtils.QQ_OPENID=null;
		}
		// A QQ token and openid still held statically by TencentUtils start a fresh third-party
		// login. Local data is wiped first, as on clear, and the token and openid are kept in
		// fields and prefs for the bind-phone step.
		if(!TextUtils.isEmpty(TencentUtils.QQ_TOKEN)&&!TextUtils.isEmpty(TencentUtils.QQ_OPENID)){
			userPref.clear();
			deviceBindPref.clear();
			configPref.lastTimeUserCancelUpdate().put("");
			syncPref.clear();
			pedometerPref.clear();
			cn.quatevia.ui.main.ActivityMain.sportTypeList.clear();
			cn.quatevia.ui.main.ActivityMain.syncDataInfo = null;
			cn.quatevia.ui.main.ActivityMain.lastDate = null;
			cn.quatevia.ui.main.ActivityMain.rankingnum = 0;
			
			thirdType=Constant.THIRD_TYPE_QQ;
			thirdToken=TencentUtils.QQ_TOKEN;
			thirdOpenId=TencentUtils.QQ_OPENID;
			userPref.qqToken().put(TencentUtils.QQ_TOKEN);
			userPref.qqOpenid().put(TencentUtils.QQ_OPENID);
			TelephonyManager mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String imei= mTm.getDeviceId();
			String mtype=android.os.Build.MODEL;
			ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, TencentUtils.QQ_TOKEN, TencentUtils.QQ_OPENID, thirdType, "0", imei, mtype);
		}else{
			// Otherwise a saved access token means the user is already signed in, so the main
			// screen opens in a new task.
			if(!TextUtils.isEmpty(userPref.accessToken().get())){
				Util.startActivityNewTask(this, ActivityMain_.class);
				finish();
			}
		}
		
		ImageLoaderUtil.initDefaulLoader(getApplicationContext());
		
		
		// Built once per activity; changePage and onBackPressed compare against these exact
		// instances, so rebuilding them would break page tracking.
		fragmentAccount=AccountFragment_.builder().build();
		fragmentLogin=AccountLoginFragment_.builder().build();;
		fragmentForget=AccountForgetPwdFragment_.builder().build();;
		fragmentOther=AccountOtherFragment_.builder().build();;
		fragmentRegister=AccountRegisterFragment_.builder().build();;
		changePage(fragmentAccount, false);
	}

	@Override
	public void onBackPressed() {
		// Back steps up one level: login and register return to the account page, and
		// forgot-password and other-accounts return to login. Only the account page leaves the
		// activity.
		if(currentFragment.equals(fragmentLogin)||currentFragment.equals(fragmentRegister)){
			changePage(fragmentAccount, true);
		}else if(currentFragment.equals(fragmentForget)||currentFragment.equals(fragmentOther)){
			changePage(fragmentLogin, true);
		}else{
			super.onBackPressed();
		}
	}
	
	public void onEventMainThread(V6LoginEvent event) {

		// The keyboard is hidden on every page change or sign-in start, using the logo view's
		// window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(AccountMainActivity.this.logoImage.getWindowToken(), 0);
        
		if(event.witch==0){
			//登录
			changePage(fragmentLogin, false);
		}else if(event.witch==1){
			//往回一页-登录注册
			changePage(fragmentAccount, true);
		}else if(event.witch==2){
			//忘记密码
			changePage(fragmentForget, false);
		}else if(event.witch==3){
			//其他
			changePage(fragmentOther, false);
		}else if(event.witch==4){
			//注册
			changePage(fragmentRegister, false);
		}else if(event.witch==11){
			//主界面
			ProtocolUtil.getUIConfig(this, new UIConfigMsgHandler(), userPref.accessToken().get());
			// The UI config request sent just above has its reply handled by handleUIConfigResp,
			// which writes prefs and posts ConfigEvent.
			Util.startActivityNewTask(this, ActivityMain_.class);
			finish();
		}else if(event.witch==5){
			// QQ sign-in shows a waiting dialog, clears device binding and keeps the helper in a
			// field, so onActivityResult can pass it the authorization result.
			ValidatingUtil.showDialog(this, "");
			deviceBindPref.clear();
			tencentUtils = new TencentUtils(this,false);
			tencentUtils.sendQQ();
		}else if(event.witch==6){
			ValidatingUtil.showDialog(this, "");
			deviceBindPref.clear();
			// Weibo works the same way; its helper is kept for onActivityResult to call
			// handleCallback.
			wbAuthUtil = new WBAuthUtil(this);
			wbAuthUtil.doAuth();
		}else if(event.witch==7){
			// Code 7 comes from the other-accounts page's back button and returns to login with
			// the backward slide.
			changePage(fragmentLogin, true);
		}
	}
	
	/**
	 * Progress dialog for WeChat login, created on each attempt and dismissed by
	 * ThirdLoginMsgHandler or by message 3333.
	 */
	CustomDialog cDialog;
	/**
	 * Token, platform type and openid of the current third-party attempt; ThirdLoginMsgHandler
	 * passes them to the bind-phone screen, so they are set before thirdLogin is called.
	 */
	String thirdToken;
	String thirdType;
	String thirdOpenId;
	/**
	 * Continues a third-party sign-in once a platform token arrives: 256 is Weibo with no openid,
	 * 257 is QQ, whose token and openid are also saved in prefs, and 258 is WeChat. Every path
	 * sends thirdLogin with the TelephonyManager device ID and the phone model, and
	 * ThirdLoginMsgHandler takes the reply.
	 */
	public void onEventMainThread(UserEvent userEvent) {
		thirdToken=userEvent.token;
		ValidatingUtil.cancelDialog();
		TelephonyManager mTm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei= mTm.getDeviceId();
		String mtype=android.os.Build.MODEL;
		switch (userEvent.witch) {
		case 256:
			thirdType=Constant.THIRD_TYPE_WEIBO;
			ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, thirdToken, "", thirdType, "0", imei, mtype);
			break;
		case 257:
			thirdType=Constant.THIRD_TYPE_QQ;
			thirdOpenId=userEvent.openid;
			userPref.qqToken().put(thirdToken);
			userPref.qqOpenid().put(userEvent.openid);
			ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, thirdToken, userEvent.openid, thirdType, "0", imei, mtype);
			break;
		case 258:
			thirdType=Constant.THIRD_TYPE_WEIXIN;
			cDialog = new CustomDialog(AccountMainActivity.this,
	    			R.layout.progressbar_layout, R.style.loadingDialogStyle);
	    	TextView tv = (TextView) cDialog.findViewById(R.id.progress_loading_tv);
	    	tv.setText("微信登录...");
	    	cDialog.setCanceledOnTouchOutside(false);
	    	if (!cDialog.isShowing()) {
				cDialog.show();
			}
			// A WeChat access token and openid from an earlier fetch are reused. Otherwise
			// wxThread exchanges the event's token and calls thirdLogin itself when it succeeds.
			if(!TextUtils.isEmpty(wxAccesToken)&&!TextUtils.isEmpty(thirdOpenId)){
				thirdToken=wxAccesToken;
				ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, wxAccesToken, thirdOpenId, Constant.THIRD_TYPE_WEIXIN, "0", imei, mtype);
			}else{
				// 每次登录用新线程执行，Thread对象只能start一次
				new Thread(wxThread).start();
			}
			break;
		}
		
	}
	/**
	 * WeChat access token written by wxThread and reused by later WeChat attempts.
	 */
	String wxAccesToken;
	/**
	 * Stores each UI config array the reply contains, wrapped under key "date". For example,
	 * {"tabConfig":[a,b]} saves {"date":[a,b]} to tabsData and leaves the other two entries
	 * untouched. A null or empty reply changes nothing, and malformed JSON is printed and posts no
	 * ConfigEvent.
	 */
	public void handleUIConfigResp(String resp) {
		if(resp!=null&&resp.length()>0){
			try {
				JSONObject js = new JSONObject(resp);
				if(js.has("leftMenuConfig")){
					JSONArray ja = js.getJSONArray("leftMenuConfig");
					JSONObject jo = new JSONObject();
					jo.put("date",ja);
					configPref.leftData().put(jo.toString());
				}
				if(js.has("helperConfig")){
					JSONArray ja = js.getJSONArray("helperConfig");
					JSONObject jo = new JSONObject();
					jo.put("date",ja);
					configPref.helpersData().put(jo.toString());
				}
				if(js.has("tabConfig")){
					JSONArray ja = js.getJSONArray("tabConfig");
					JSONObject jo = new JSONObject();
					jo.put("date",ja);
					configPref.tabsData().put(jo.toString());
				}
				Util.eventPost(new ConfigEvent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Routes the reply of getUIConfig to handleUIConfigResp.
	 */
	private class UIConfigMsgHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			handleUIConfigResp(resp);
		}

	}

	private class ThirdLoginMsgHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			// The WeChat dialog closes on any reply, whether it succeeds or not.
			if (cDialog != null && cDialog.isShowing()) {
				cDialog.dismiss();
			}
			Gson gson = new Gson();
			ThirdLoginDate loginDate = gson.fromJson(resp, ThirdLoginDate.class);
			// A reply without the success returnCode leaves the screen as it is, with no message.
			if (loginDate != null
					&& !TextUtils.isEmpty(loginDate.returnCode)
					&& loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
				
				// An existing account has its profile copied into UserPref, with username taking
				// the mobile number and regDT a reformatted createtime. UI config is then
				// requested and the main screen replaces this one.
				if(loginDate.firstLogin.equals(Constant.THIRD_LOGIN_IS_EXIST)){
					AccountMainActivity.this.userPref.accessToken().put(loginDate.accessToken);
					AccountMainActivity.this.userPref.nickname().put(loginDate.nickname);
					AccountMainActivity.this.userPref.age().put(loginDate.age);
					AccountMainActivity.this.userPref.gender().put(loginDate.gender);
					AccountMainActivity.this.userPref.avatar().put(loginDate.avatar);
					AccountMainActivity.this.userPref.mobile().put(loginDate.mobile);
					AccountMainActivity.this.userPref.userId().put(loginDate.userId);
					AccountMainActivity.this.userPref.weight().put(loginDate.weight);
					AccountMainActivity.this.userPref.height().put(loginDate.height);
					AccountMainActivity.this.userPref.username().put(loginDate.mobile);
					AccountMainActivity.this.userPref.regDT().put(MyStringUtils.getDate2FormatDate1Convert(loginDate.createtime));
					AccountMainActivity.this.userPref.birthday().put(loginDate.birthday);
					ProtocolUtil.getUIConfig(AccountMainActivity.this, new UIConfigMsgHandler(), AccountMainActivity.this.userPref.accessToken().get());
					Util.startActivityNewTask(AccountMainActivity.this, ActivityMain_.class);
					finish();
				}else if(loginDate.firstLogin.equals(Constant.THIRD_LOGIN_NOT_EXIST)){
					// A new account must bind a phone first. The bind screen gets the token,
					// platform type and openid from this attempt, and this activity stays open.
					Intent intent=new Intent(AccountMainActivity.this, BindPhoneActivity_.class);
					intent.putExtra("acctoken",thirdToken);
					intent.putExtra("thirdType",thirdType);
					intent.putExtra("thirdOpenId",thirdOpenId);
					startActivity(intent);
				}
				
			}
		}
	}
	
	/**
	 * Body of the WeChat token fetch. It GETs the URL built from thirdToken and reads access_token
	 * and openid from the JSON reply. On success it replaces thirdToken and calls thirdLogin from
	 * this background thread. A non-200 status, a missing field or any exception sends 3333, so
	 * the handler closes the dialog.
	 */
	Thread wxThread=new Thread(){
		public void run() {
			String httpurl=WxUtil.wxUserInfo(thirdToken);
			HttpGet httpRequest = new HttpGet(httpurl);
			// 取得HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();// 请求HttpClient，取得HttpResponse
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {// 请求成功，取得返回的字符串
					String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					JSONObject j=new JSONObject(strResult);
					if(j.has("access_token")){
						wxAccesToken=(String) j.get("access_token");
					}
					if(j.has("openid")){
						thirdOpenId=(String) j.get("openid");
					}

					if(!TextUtils.isEmpty(wxAccesToken)&&!TextUtils.isEmpty(thirdOpenId)){
						
						thirdToken=wxAccesToken;
						TelephonyManager mTm = (TelephonyManager) AccountMainActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
						String imei= mTm.getDeviceId();
						String mtype=android.os.Build.MODEL;
						ProtocolUtil.thirdLogin(AccountMainActivity.this, thirdLoginMsgHandler, wxAccesToken, thirdOpenId, Constant.THIRD_TYPE_WEIXIN, "0", imei, mtype);
					}else{
						handler.sendEmptyMessage(3333);
					}
					
				} else {
					handler.sendEmptyMessage(3333);
				}
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3333);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3333);
			}
		};
	};
	/**
	 * Message 3333 closes the WeChat progress dialog after a failed fetch, and 1115 finishes the
	 * activity.
	 */
	CalneNixHandler handler=new CalneNixHandler(this){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3333:
				if(cDialog!=null&&cDialog.isShowing()){
					cDialog.dismiss();
				}
				break;
			case 1115:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
