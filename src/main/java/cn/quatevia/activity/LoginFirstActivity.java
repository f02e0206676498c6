/*
 * Login screen that posts the entered credentials and then drives a chain of follow-up requests
 * through the single getMessage callback, which tells replies apart by the URL they answer. A
 * successful login starts an app version check (Datenew) and a bound-device lookup, and stores the
 * token, profile and device details in the "accessToken" and "username" preference files for other
 * screens to read. This screen moves on to SlidingActivity only from the version reply, either
 * directly or through the update dialog, so the version check decides entry after login. The back
 * key and the title back button both go through loginfinish.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.fragment.RightFragment;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Account;
import cn.quatevia.object.LoginDate;
import cn.quatevia.MainApp;
import com.callavo.flyfuring.util.CustomDialog1;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFirstActivity extends Activity implements View.OnClickListener,Protocol.CallBack {
	
	private TextView title_text;
	private LinearLayout title_left;
	private EditText username;
	private EditText password;
	private TextView botton_ok;
	private String appVersion;
	private TextView forget_the_password;
	private ProgressBar progressBar;
	/**
	 * Filled from the device-list reply; as a field it keeps its value between replies, so an
	 * empty devices array leaves any earlier id in place.
	 */
	private String blindDeviceId=null;
	private String deviceSerial=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity1);
		inintview();
	}

	private void inintview() {
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("登录");
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		
		
		botton_ok = (TextView) findViewById(R.id.botton_ok);
		botton_ok.setOnClickListener(this);
		forget_the_password=(TextView) findViewById(R.id.forget_the_password);
		forget_the_password.setOnClickListener(this);
		progressBar=(ProgressBar) findViewById(R.id.progressBar1);
	}
	
	/**
	 * Asks for the newest app version for this platform, sending the installed version name; the
	 * reply comes back in getMessage under the version URL, where it decides between opening
	 * SlidingActivity and showing an update dialog. Called only after a successful login.
	 */
	protected void Datenew() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appKey", "APP_KEY_PLACEHOLDER");
		map.put("appSysType", "android");
		map.put("version", Util.getAppVersionName(LoginFirstActivity.this));
		map.put("language", "CN");
		new Protocol(LoginFirstActivity.this,
				"http://api001.bandcloud.example/band-web/param/getappnewversion", map, this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Builder shared by both update-dialog branches; it is a field so the cancel listener in the
	 * manual-upgrade branch can reach it.
	 */
	CustomDialog1.Builder ibuilder;
	@Override
	public void getMessage(String infomation, String url) {
		// Set only in the device-list branch, to the bindDt of the last listed device after any
		// padding.
		String bindTime=null;
		if (infomation != null && infomation.length() > 0) {
			if (url.equals("http://api001.bandcloud.example/band-web/account/login")) {
				try {
					progressBar.setVisibility(View.GONE);
					// Parsing into a JSONObject is the step that can throw JSONException for
					// malformed text; the object is not read afterwards, and Gson maps the same
					// text into LoginDate.
					JSONObject mJsonObject = new JSONObject(infomation);
					LoginDate date=new Gson().fromJson(infomation, new TypeToken<LoginDate>(){}.getType());
					Account account=date.account;
					// "0000" is the only success code; any other code is reported to the user as a
					// wrong phone number or password.
					if (date.returnCode.equals("0000")) {
						// Starts the version check that later decides navigation; the device-list
						// request below goes out after it, and both replies come back through this
						// same method.
						Datenew();
						SharedPreferences mSharedPreferences = getSharedPreferences("accessToken", 0);
						SharedPreferences.Editor mEditor = mSharedPreferences.edit();
						mEditor.putString("username", username.getText().toString());
						mEditor.putString("accessToken", date.accessToken);
						mEditor.commit();
						
						// Opens the same "accessToken" file for the profile; missing values get
						// defaults (height 170, weight 80, gender "0", age 24, empty strings for
						// the rest), so each of these keys is written on every successful login.
						SharedPreferences mSharedPreferences_account = getSharedPreferences("accessToken", 0);
						SharedPreferences.Editor mEditor_account = mSharedPreferences_account.edit();
						if (account.height == null) {
							mEditor_account.putString("height", "170");
						} else {
							mEditor_account.putString("height", account.height);
						}
						if (account.regDT == null) {
							mEditor_account.putString("regDT", "");
						} else {
							mEditor_account.putString("regDT", account.regDT);
						}
						if (account.weight == null) {
							mEditor_account.putString("weight", "80");
						} else {
							mEditor_account.putString("weight", account.weight);
						}
						if (account.gender == null) {
							mEditor_account.putString("gender", "0");
						} else {
							mEditor_account.putString("gender", account.gender);
						}
						if (account.avatar == null) {
							mEditor_account.putString("avatar", "");
						} else {
							mEditor_account.putString("avatar", account.avatar);
						}
						
						if (account.district == null) {
							mEditor_account.putString("district", "");
						} else {
							mEditor_account.putString("district", account.district);
						}
						
						if (account.province == null) {
							mEditor_account.putString("province", "");
						} else {
							mEditor_account.putString("province", account.province);
						}
						if (account.city == null) {
							mEditor_account.putString("city", "");
						} else {
							mEditor_account.putString("city", account.city);
						}
						if (account.county == null) {
							mEditor_account.putString("county", "");
						} else {
							mEditor_account.putString("county", account.county);
						}
						
						
						if (account.nickname == null) {
							mEditor_account.putString("nickname", "");
						} else {
							mEditor_account.putString("nickname", account.nickname);
						}
						
						if (account.age == null) {
							mEditor_account.putString("age", "24");
						} else {
							mEditor_account.putString("age", account.age);
						}
						// The typed password and a walkenable flag of 1 are stored alongside the
						// profile.
						mEditor_account.putString("password", password.getText().toString());
						mEditor_account.putInt("walkenable", 1);
						mEditor_account.commit();
						// The device lookup takes its token from Util.getToken, called after the
						// commit above that saved the new token.
						Map<String, String> parmaMap = new HashMap<String, String>();
						parmaMap.put("language", "CN");
						parmaMap.put("version", Util.getAppVersionName(this));
						parmaMap.put("accessToken", Util.getToken(this));
						new Protocol(this, "http://api001.bandcloud.example/band-web/device/listbinddevice", parmaMap,this);
						
						// A separate "username" file also gets the user name and avatar;
						// MainActivity reads the user name from this file to choose between the
						// two login screens.
						SharedPreferences user = getSharedPreferences("username", 0);
						SharedPreferences.Editor usern = user.edit();
						usern.putString("username", username.getText().toString());
						if (account.avatar == null) {
							usern.putString("avatar", "");
						} else {
							usern.putString("avatar", account.avatar);
						}
						
						usern.commit();
						
					} else {
						Util.Toast(LoginFirstActivity.this,"手机号码或登录密码错误");
						// Only the password is cleared, so the user name stays for a retry.
						password.setText("");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//生成topic
				((MainApp)getApplication()).getMqttTopic();	
			}
			// Version reply: all four fields are read with getString, so a missing one throws
			// JSONException and neither navigation nor a dialog happens.
			if (url.equals("http://api001.bandcloud.example/band-web/param/getappnewversion")) {
				try {
					JSONObject mJsonObject21 = new JSONObject(infomation);
					appVersion = mJsonObject21.getString("appVersion");
					String sGoUp = mJsonObject21.getString("isGoUp");
					final String appUrl = mJsonObject21.getString("appUrl");
					String appVerContent = mJsonObject21.getString("appVerContent");
				
					// The server's version is saved before the comparison, whatever its outcome.
					SharedPreferences mSharedPreferences_account = getSharedPreferences("accessToken", 0);
					SharedPreferences.Editor mEditor_account = mSharedPreferences_account.edit();
					mEditor_account.putString("appVersion", appVersion);
					mEditor_account.commit();
					if (sGoUp.equals("1")) {//强制升级
						//判断最新版本号和当前版本号
						if (appVersion.equals(Util.getAppVersionName(LoginFirstActivity.this))) {//当前为最新版
							// Versions are compared as exact strings, so any difference, older or
							// newer, leads to the dialog instead.
							Intent intent = new Intent(LoginFirstActivity.this, SlidingActivity.class);
							startActivity(intent);
							finish();
						} else {//提示更新
							ibuilder = new CustomDialog1.Builder(LoginFirstActivity.this);
							ibuilder.setTitle("发现新版本"+ appVersion);
							ibuilder.setMessage(appVerContent);
							// Opens appUrl with ACTION_VIEW; this screen stays open behind it.
							ibuilder.setPositiveButton("立即升级",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											Intent it = new Intent(Intent.ACTION_VIEW,
															Uri.parse(appUrl));
											startActivity(it);
										}
									});
							// In the forced branch the only alternative to updating is closing
							// this screen, so SlidingActivity is not reachable from here without
							// the matching version.
							ibuilder.setNegativeButton("退出",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
										}
									});
							ibuilder.create().show();
						}
					}else{//手动升级
						//判断最新版本号和当前版本号
						if (appVersion.equals(Util.getAppVersionName(LoginFirstActivity.this))) {//当前为最新版
							Intent intent = new Intent(LoginFirstActivity.this, SlidingActivity.class);
							startActivity(intent);
							finish();
						}else{//提示更新
							ibuilder = new CustomDialog1.Builder(LoginFirstActivity.this);
							ibuilder.setTitle("发现新版本"+ appVersion);
							ibuilder.setMessage(appVerContent);
							ibuilder.setPositiveButton("马上更新",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											Intent it = new Intent(Intent.ACTION_VIEW,
															Uri.parse(appUrl));
											startActivity(it);
										}
									});
							// In the manual branch declining goes on to SlidingActivity, the same
							// as when the version already matches.
							ibuilder.setNegativeButton("取消更新",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											ibuilder.create().dismiss();
											Intent intent = new Intent(LoginFirstActivity.this, SlidingActivity.class);
											startActivity(intent);
											LoginFirstActivity.this.finish();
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
				// Device-list reply, inside its own try so a malformed reply only prints the stack
				// trace.
				if (url.equals("http://api001.bandcloud.example/band-web/device/listbinddevice")) {
					if(MyStringUtils.isNotNullAndEmpty(infomation)){
						JSONObject jsonobject = new JSONObject(infomation);
						JSONArray value=null;
						try {
							// If "devices" is absent or not an array, get throws or the cast
							// fails; the exception is swallowed and value stays null, which clears
							// blindDeviceId below.
							value = (org.json.JSONArray)jsonobject.get("devices");	
						} catch (Exception e) {
						}
						
						if (value !=null ){
							// Each element overwrites the id, serial and bind time, so with
							// several devices only the last one is kept.
							for (int i = 0; i < value.length(); i++) {
								 JSONObject adJsonObject = value.getJSONObject(i);
								 blindDeviceId =adJsonObject.getString("deviceAddress");
								 deviceSerial=adJsonObject.getString("deviceSerial");
								 bindTime=adJsonObject.getString("bindDt");
								 // Bind times shorter than 10 characters get six zeros appended
								 // before getFormatDate4 formats them; e.g. a value of 8
								 // characters becomes 14.
								 if(MyStringUtils.isNotNullAndEmpty(bindTime)&& bindTime.length()<10){
									 bindTime=bindTime+"000000";
								 }
							}
						}else{
							blindDeviceId=null;
						}
					}
					// Saves the device and first-bind time only when an id was found and sets the
					// static bind button in RightFragment to the unbind label; otherwise the
					// button gets the bind label and the saved device keys are left as they were.
					if(MyStringUtils.isNotNullAndEmpty(blindDeviceId)){
						SharedPreferences mSharedPreferences2 = getSharedPreferences("accessToken", 0);
						SharedPreferences.Editor mEditor2 = mSharedPreferences2.edit();
						mEditor2.putString("FIRST_BLIND_TIME", MyStringUtils.getFormatDate4(bindTime));
						mEditor2.putString("blindDeviceId", blindDeviceId);
						mEditor2.putString("deviceSerial", deviceSerial);
						mEditor2.commit();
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
	
	/**
	 * Leaves this screen: with no user name saved in the "accessToken" file it opens MainActivity,
	 * otherwise LoginActivity, then finishes this activity.
	 */
	private void loginfinish(){	
		SharedPreferences user = getSharedPreferences("accessToken", Context.MODE_APPEND);
		String username = user.getString("username", "");
		if(username==null|| username.equals("")){
			Intent intent = new Intent(LoginFirstActivity.this, MainActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(LoginFirstActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so it takes the loginfinish route instead of just closing this
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			loginfinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		Map<String, String> parmaMap;
		parmaMap = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.title_left_botton:
			loginfinish();
			break;
		case R.id.botton_ok:
			// Shown before validation; the rejected path hides it again, and after a request the
			// login reply hides it.
			progressBar.setVisibility(View.VISIBLE);
			// Requires at least 4 characters of user name and 2 of password; e.g. "abc" is
			// rejected here with no request sent.
			if (username.getText().toString().length() > 3&& password.getText().toString().length() > 1) {
				parmaMap.put("username", username.getText().toString());
				parmaMap.put("password", password.getText().toString());
				parmaMap.put("language", "CN");
				parmaMap.put("version", Util.getAppVersionName(this));
				parmaMap.put("appSysType", "android"); 
				new Protocol(LoginFirstActivity.this,
						"http://api001.bandcloud.example/band-web/account/login", parmaMap, this);
			} else {
				Util.Toast(this, "手机号码或登录密码错误");
				progressBar.setVisibility(View.GONE);
			}
			break;
		case R.id.forget_the_password:
			Intent intent = new Intent(LoginFirstActivity.this,ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time this screen's sessions.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
