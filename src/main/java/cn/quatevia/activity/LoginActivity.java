/*
 * Password login screen for a phone number already saved on the device. It shows the saved
 * nickname and avatar, checks the typed password and posts it through Protocol. Every Protocol
 * reply comes back to getMessage, which picks a branch by comparing the request URL. A successful
 * login stores the token and profile in two preference files, then sends two more requests: the
 * app version check and the bound-device list. The version reply either moves on to
 * SlidingActivity or shows an update dialog. The device reply stores the bound device and relabels
 * RightFragment's bind button.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.fragment.RightFragment;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Account;
import cn.quatevia.object.LoginDate;
import com.callavo.flyfuring.util.CustomDialog1;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener,Protocol.CallBack{
	private TextView title_middle_textview;
	private TextView button_register;
	private LinearLayout title_left;
	private TextView title_right;
	private WebViewForImage wevView;
	/**
	 * Address and serial of the bound device, filled in from the device-list reply; when several
	 * devices are listed, the last one in the array is kept.
	 */
	private String blindDeviceId = null;
	private String deviceSerial = null;

	/**
	 * Phone number read from the "accessToken" preferences; onClick reads it again before each
	 * login, so the value sent is always the stored one.
	 */
	private String username,nickname1;//电话号码
	/**
	 * Latest version from the version-check reply; it is compared with the installed version name
	 * to choose between going on and showing the update dialog.
	 */
	private String appVersion;//新版本版本号
	private TextView nickname;//用户名
	private EditText user_ps_word;//密码
	private TextView forget_the_password; //忘记密码
	private CustomDialog1.Builder ibuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);

		intiview();
	}

	/**
	 * 初始化控件
	 */
	private void intiview() {
		title_middle_textview = (TextView) findViewById(R.id.title_middle_textview);
		title_middle_textview.setText("登录");
		
		title_right = (TextView) findViewById(R.id.title_right_button);
		title_right.setText("切换账号");
		title_right.setTextSize(16);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		
		button_register = (TextView) findViewById(R.id.button_register);
		button_register.setOnClickListener(this);
		
		// Two preference files are read: "username" supplies only the avatar URL here, while the
		// phone number and nickname come from "accessToken".
		SharedPreferences spname = getSharedPreferences("username", Context.MODE_APPEND);
		SharedPreferences sp = getSharedPreferences("accessToken", Context.MODE_APPEND);
		username = sp.getString("username", "");
		nickname1 = sp.getString("nickname", "");
		nickname = (TextView) findViewById(R.id.nickname);
		// A missing or empty nickname is shown as "匿名者".
		if(nickname1!= null && !nickname1.equals("")){
			nickname.setText(nickname1);
		}else{
			nickname.setText("匿名者");
		}
		

		String url = spname.getString("avatar", "");
		wevView = (WebViewForImage) findViewById(R.id.webview);
		wevView.setImageUrl(url, 210f);
		user_ps_word = (EditText) findViewById(R.id.user_ps_word);
		forget_the_password = (TextView) findViewById(R.id.forget_the_password);
		forget_the_password.setOnClickListener(this);


		TextView title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// View.setBackground exists only from API 16, so older devices use the older
		// setBackgroundDrawable call with the same drawable.
		if (currentapiVersion >= 16) {
			title_left_botton1.setBackground(getResources().getDrawable(R.drawable.back_arrows_whtie));
		}else {
			title_left_botton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_arrows_whtie));
		}

		
	}

	@Override
	public void onClick(View v) {
		// The map is filled only in the login branch; the other clicks leave it unused.
		Map<String, String> parmaMap = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.title_right_button://切换登陆账号
			Intent intent3 = new Intent(this,LoginFirstActivity.class);
			startActivity(intent3);
			finish();
			break;
		case R.id.title_left_botton://关闭界面
			backToForward();
			break;
			
		case R.id.button_register://登录
			// Empty input gets the "enter password" toast. Otherwise the length must be over 5, so
			// a 6-character password is sent and a 5-character one gets the 6–16 hint.
			if (user_ps_word.getText().toString().length() > 0) {
				if (user_ps_word.getText().toString().length() > 5) {
					SharedPreferences sp = getSharedPreferences("accessToken", Context.MODE_APPEND);
					username = sp.getString("username", "");
					parmaMap.put("username", username);
					parmaMap.put("password", user_ps_word.getText().toString());
					parmaMap.put("language","CN");
					parmaMap.put("version", Util.getAppVersionName(this));
					parmaMap.put("appSysType","android");
					// The reply arrives in getMessage, in the branch matching this same URL.
					new Protocol(this, "http://api001.app.example/app-web/account/login",parmaMap, this);
				}else{
					Util.Toast(this, "请输入6-16位密码！");
				}
			}else{
				Util.Toast(this, "请输入登录密码!");
			}
			break;
			
		case R.id.forget_the_password: //忘记密码界面
			Intent intent1 = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToForward();
	}

	/**
	 * Shared exit path for the title back button and the hardware back key: it opens MainActivity
	 * and finishes this screen.
	 */
	private void backToForward() {
		Intent intent1 = new Intent(this,MainActivity.class);
		startActivity(intent1);
		finish();
	}

	//检测新版本
	protected void Datenew(){
		// Called only after a successful login. Its reply is handled in getMessage's version
		// branch, and that branch is what leaves this screen on the normal path.
		Map<String, String> map = new HashMap<String,String>();
		map.put("appKey", "YOUR_APP_KEY");
		map.put("appSysType", "android");// android-安卓系统   ios-苹果系统
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this, "http://api001.app.example/app-web/param/getappnewversion", map,this);
	}

	@Override
	public void getMessage(final String infomation,String url) {
		// Set only while walking the device list below; it is used only when a device address was
		// found.
		String createDT = null;
		if(infomation != null){
			if (infomation.length() > 0) {
				// Each URL check below runs independently, so one reply is handled only by the
				// branch whose URL matches.
				if(url.equals("http://api001.app.example/app-web/account/login")){ //登入
					try {
						// 校验返回内容是否为合法JSON
						new JSONObject(infomation);
						Gson gson = new Gson();
						LoginDate date = gson.fromJson(infomation, new TypeToken<LoginDate>(){}.getType());
						Account account = date.account;
						// "0000" means success; any other code shows the wrong-number-or-password
						// toast and clears the password field.
						if(date.returnCode.equals("0000")){
							Datenew();//再去检测本地版本与最新版本的关系

							// The "username" file gets the phone number and the new access token.
							SharedPreferences sp = getSharedPreferences("username", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("username", username);
							edit.putString("accessToken", date.accessToken);
							edit.commit();

							SharedPreferences sp2 = getSharedPreferences("accessToken", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit2 = sp2.edit();
							edit2.putString("username", username);

							// Missing profile fields get defaults. Height falls back to "170" and
							// weight to "80", also when the server sends "0.0". Gender falls back
							// to "0", age to "24", and text fields to empty strings.
							if(account.height != null && !account.height.equals("0.0")){
								edit2.putString("height", account.height);
							}else{
								edit2.putString("height", "170");
							}
							if(account.regDT == null){
								edit2.putString("regDT", "");
							}else{

								edit2.putString("regDT", account.regDT);
							}
							if(account.weight != null && !account.weight.equals("0.0")){
								edit2.putString("weight", account.weight);
							}else{
								edit2.putString("weight", "80");
							}
							if(account.gender == null){
								edit2.putString("gender", "0");
							}else{
								edit2.putString("gender", account.gender);
							}
							if(account.avatar == null){
								edit2.putString("avatar", "");
							}else{
								edit2.putString("avatar", account.avatar);
							}
							if(account.district == null){
								edit2.putString("district", "");
							}else{
								edit2.putString("district", account.district);
							}
							if(account.province == null){
								edit2.putString("province", "");
							}else{
								edit2.putString("province", account.province);
							}
							if(account.city == null){
								edit2.putString("city", "");
							}else{
								edit2.putString("city", account.city);
							}
							if(account.county == null){
								edit2.putString("county", "");
							}else{
								edit2.putString("county", account.county);
							}
							if(account.nickname == null){
								edit2.putString("nickname", "");
							}else{
								edit2.putString("nickname", account.nickname);
							}
							if(account.age == null){
								edit2.putString("age", "24");
							}else{
								edit2.putString("age", account.age);
							}
							
							edit2.putString("password", user_ps_word.getText().toString());
							// Enables walking for this account by storing the flag as 1.
							edit2.putInt("walkenable", 1);
							edit2.commit();

							//获取已绑定的设备
							Map<String, String> deviceinfoMap = new HashMap<String, String>();
							deviceinfoMap.put("language","CN");
							deviceinfoMap.put("version",Util.getAppVersionName(this));
							// This request runs after both commits above, so the token it reads
							// comes from this login.
							deviceinfoMap.put("accessToken",Util.getToken(this));
							new Protocol(this, "http://api001.app.example/app-web/device/listbinddevice", deviceinfoMap, this);
						}else{
							Util.Toast(this, "手机号码或登录密码错误");
							user_ps_word.setText("");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(url.equals("http://api001.app.example/app-web/param/getappnewversion")){ //新版本消息获取
					try {
						JSONObject job = new JSONObject(infomation);
						appVersion = job.getString("appVersion");
						String sGoUp = job.getString("isGoUp");
						final String appUrl = job.getString("appUrl");
						final String appVerContent = job.getString("appVerContent");
						SharedPreferences sp2 = getSharedPreferences("accessToken", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp2.edit();
						edit.putString("appVersion", appVersion);//最新版本号
						edit.commit();
						// When isGoUp is "1", the dialog's negative button only closes this
						// screen. There is no way to continue without updating.
						if(sGoUp.equals("1")){
							// Matching version names skip the dialog and go straight to
							// SlidingActivity.
							if(appVersion.equals(Util.getAppVersionName(this))){
								Intent intent3 = new Intent(this,SlidingActivity.class);
								startActivity(intent3);
								finish();
							}else{
								ibuilder = new CustomDialog1.Builder(this);
								ibuilder.setTitle("发现新版本"+appVersion);
								ibuilder.setMessage(appVerContent);
								ibuilder.setPositiveButton("立即升级", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Opens appUrl in whatever app handles ACTION_VIEW. This
										// screen stays open behind it.
										Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
										startActivity(it);
									}
								});
								ibuilder.setNegativeButton("退出", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
								ibuilder.create().show();
							}
						}else{
							// When isGoUp is anything else, the dialog's negative button still
							// continues to SlidingActivity.
							if(appVersion.equals(Util.getAppVersionName(this))){
								Intent intent3 = new Intent(this,SlidingActivity.class);
								startActivity(intent3);
								finish();
							}else{
								ibuilder = new CustomDialog1.Builder(this);
								ibuilder.setTitle("发现新版本"+appVersion);
								ibuilder.setMessage(appVerContent);
								ibuilder.setPositiveButton("马上更新", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
										startActivity(it);
									}
								});
								ibuilder.setNegativeButton("取消更新", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ibuilder.create().dismiss();
										Intent intent = new Intent(LoginActivity.this,SlidingActivity.class);
										startActivity(intent);
										finish();
									}
								});
								ibuilder.create().show();
							}
						}
					} catch (JSONException e) {	
						e.printStackTrace();
					}
				}
				
				try {
					if (url.equals("http://api001.app.example/app-web/device/listbinddevice")) {
						if (MyStringUtils.isNotNullAndEmpty(infomation)) {
							JSONObject jsonobject = new JSONObject(infomation);
							
							JSONArray deviceArray = null;
							try {
								// A missing or non-array "devices" value is swallowed here.
								// deviceArray stays null, and the reply is treated as having no
								// bound device.
								deviceArray = (JSONArray) jsonobject.get("devices");
							} catch (Exception e) {
								
							}
							if(deviceArray != null){						
								// Each entry overwrites the address, serial and bind time, so
								// after the loop they describe the last listed device.
								for (int i = 0; i < deviceArray.length(); i++) {
									JSONObject adJsonObject = deviceArray.getJSONObject(i);
									blindDeviceId = adJsonObject.getString("deviceAddress");
									deviceSerial = adJsonObject.getString("deviceSerial");
									//第一次绑定手环的时间
									createDT = adJsonObject.getString("bindDt");
									if(MyStringUtils.isNotNullAndEmpty(createDT)){
										// A bind time shorter than 10 characters gets six zeros
										// appended before formatting, for example "12345" becomes
										// "12345000000".
										if(createDT.length()<10){
											createDT +="000000";
										}
									}
								}
							}else{
								blindDeviceId = null;
							}
						}
						
						// A found address is stored along with the formatted first bind time and
						// the serial, and the bind button reads "解绑手环". Otherwise the button reads
						// "绑定手环" and nothing is stored.
						if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
							SharedPreferences accessToken = getSharedPreferences("accessToken", Context.MODE_PRIVATE);
							SharedPreferences.Editor edit2 = accessToken.edit();
							edit2.putString("FIRST_BLIND_TIME", MyStringUtils.getFormatDate4(createDT));
							edit2.putString("blindDeviceId", blindDeviceId);
							edit2.putString("deviceSerial", deviceSerial);
							edit2.commit();
							if (MyStringUtils.isNotNullAndEmpty(RightFragment.right_bind_button_id)) {
								RightFragment.right_bind_button_id.setText("解绑手环");
							}
						}else{
							if (MyStringUtils.isNotNullAndEmpty(RightFragment.right_bind_button_id)) {
								RightFragment.right_bind_button_id.setText("绑定手环");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}
	
	}

	/**
	 * umeng使用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent needs onResume and onPause calls in pairs to measure time on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
