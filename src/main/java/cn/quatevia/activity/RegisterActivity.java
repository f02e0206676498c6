/*
 * Runs phone registration as three pages of one ViewFlipper: the mobile number with a request for
 * an SMS code, then the code with the agreement checkbox, then the password. Every request goes
 * through Protocol with this activity as callback, and getMessage picks its branch by request URL
 * to advance the pages and store results. The token from code validation is kept in a field and
 * sent with the final register request, so the pages must be passed in order. A 60-second resend
 * countdown runs on a Timer whose ticks are posted to the UI thread.
 */
package cn.quatevia.activity;

import cn.quatevia.user.WebViewActivity_;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.DataCleanManagerUtil;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements Protocol.CallBack,View.OnClickListener{
	private ViewFlipper viewflipper;
	private TextView title_text;
	private LinearLayout title_left;
	private TextView acquire_code,register,ph_code,register_next,text_code,argeement;
	private EditText PH_num,a_pw,bpw,PH_code;
	private CheckBox is_read;
	private Timer waitTimer;// 等待60秒的定时器
	private long timeToStop = 0;// 最后截止时间
	/**
	 * Mode from the launching intent: "0" means the enterprise screen already submitted the
	 * number, so the code page opens directly and the corporation-user register endpoint is used.
	 */
	private String ph = "1";
	/**
	 * Filled by the code-validation reply and sent as "token" with the register request.
	 */
	private String token;
	private String sjh = "";
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeractivity);
		inintview();
	}
	private void inintview(){
		if(getIntent() != null){
			ph = getIntent().getStringExtra("ph");
			sjh = getIntent().getStringExtra("sjh");
		}
		viewflipper = (ViewFlipper)findViewById(R.id.viewFilpper);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_text.setText("注册账号");
		title_left.setOnClickListener(this);
		acquire_code = (TextView) findViewById(R.id.acquire_code);
		register = (TextView) findViewById(R.id.register);
		acquire_code.setOnClickListener(this);
		register.setOnClickListener(this);
		PH_num = (EditText) findViewById(R.id.PH_num);
		ph_code = (TextView) findViewById(R.id.ph_code);
		register_next = (TextView) findViewById(R.id.register_next);
		register_next.setOnClickListener(this);
		a_pw = (EditText) findViewById(R.id.a_pw);
		bpw = (EditText) findViewById(R.id.b_pw);
		text_code = (TextView) findViewById(R.id.text_code);
		text_code.setOnClickListener(this);
		argeement = (TextView) findViewById(R.id.argeement);
		argeement.setOnClickListener(this);
		is_read = (CheckBox) findViewById(R.id.is_read);
		PH_code = (EditText) findViewById(R.id.PH_code);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Enterprise entry skips the phone page, prefills the passed number, starts the countdown
		// and clears stored preferences, as the get-code success path does.
		if(ph != null && ph.equals("0")){
			viewflipper.showNext();
			PH_num.setText(sjh);
			textcode();
			DataCleanManagerUtil.cleanSharedPreference(this);
		}
	}
	/**
	 * Each tick recomputes the seconds left from the fixed deadline rather than counting down, so
	 * late ticks cannot drift; the first tick comes after 1 s. The TimerTask runs on the Timer's
	 * thread, hence runOnUiThread for the view update.
	 */
	private void textcode() {
		timeToStop = System.currentTimeMillis() + 60 * 1000; // 计算截止时间
		waitTimer = new Timer();
		waitTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Integer division: 59 400 ms left gives 59, and anything under 1000 ms
						// gives 0, which ends the countdown.
						int iRest = (int) ((timeToStop - System
								.currentTimeMillis()) / 1000);
						setVerificationButton(iRest);
					}
				});
			}
		}, 1000, 1000);
	}
	/**
	 * 更新获取验证码按钮的状态
	 * @param iRest 剩余秒数
	 */
	private void setVerificationButton(int iRest)
	{
		// A timeToStop of 0 means no countdown was started; cancelling and nulling the timer stops
		// further ticks.
		if (iRest < 1 || timeToStop == 0)
		{
			// 计时结束
			if (waitTimer != null)
			{
				waitTimer.cancel();
				waitTimer = null;
			}
			text_code.setEnabled(true);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT>=16) {   
				text_code.setBackground(getResources().getDrawable(R.drawable.rounded_change));
			}else { 
				text_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_change));
			}
			text_code.setText("获取验证码");
		}
		else
		{
			text_code.setEnabled(false);
			if (android.os.Build.VERSION.SDK_INT>=16) {   
				text_code.setBackground(getResources().getDrawable(R.drawable.rounded_gray));
			}else { 
				text_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_gray));
			}
			text_code.setText(String.format("重新发送（%d）", iRest));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed and sent through loginfinish, so it opens the login or main screen
		// rather than the previous activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			flag = true;
			loginfinish();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	public void onClick(View v) {
		String str = PH_num.getText().toString();
		Map<String, String> parmaMap = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.title_left_botton:
			loginfinish();
			break;
		case R.id.acquire_code:
			if(str.equals("")){
				Util.Toast(RegisterActivity.this, "手机号码不能为空!");
			}else if(!Util.isMobileNO(str)){
				Util.Toast(RegisterActivity.this,"请输入正确的手机号码！");
			}else{
				progressBar.setVisibility(View.VISIBLE);
				// Masks the middle digits, e.g. 13812345678 shows as 138****5678; substring(7)
				// needs at least seven characters, which depends on the mobile check above
				// passing.
				ph_code.setText("登录手机号："+str.substring(0,3)+"****"+str.substring(7,str.length()));
				parmaMap.put("mobile", str);
				parmaMap.put("type", "1");//1注册
				// The page only advances in getMessage after returnCode 0000; the progress bar
				// shown above is hidden there.
				new Protocol(RegisterActivity.this, "http://api.app.example/app-web/verificationCode/get",parmaMap, RegisterActivity.this);
			}
			break;
		// Resend reuses the number from page 0 and restarts the countdown at once without waiting
		// for the reply; the button is only enabled once the previous countdown ends.
		case R.id.text_code:
			parmaMap.put("mobile", str);
			parmaMap.put("type", "1");//1注册
			new Protocol(RegisterActivity.this, "http://api.app.example/app-web/verificationCode/get",parmaMap, RegisterActivity.this);
			textcode();
			break;
		case R.id.register:
			// Needs at least two characters of code and the checked agreement before validating.
			if(PH_code.getText().toString().length() > 1){
				if(is_read.isChecked()){
					parmaMap.put("mobile", PH_num.getText().toString());
					parmaMap.put("type", "1");//1注册
					parmaMap.put("code", PH_code.getText().toString());
					new Protocol(RegisterActivity.this, "http://api.app.example/app-web/verificationCode/validate",parmaMap, RegisterActivity.this);
				}else{
					Util.Toast(RegisterActivity.this, "请阅读协议!");
				}
			}else{
				Util.Toast(RegisterActivity.this,"请先输入验证码!");
			}
			break;
		case R.id.argeement:
			Intent intent = new Intent(this,WebViewActivity_.class);
			intent.putExtra("url", "http://www.app.example/ServiceTerms.html");
			intent.putExtra("title", "刷刷手环服务条款");
			startActivity(intent);
			break;
		case R.id.register_next:
			String  a  = a_pw.getText().toString();
			String  b  =  bpw.getText().toString();
			// length > 5 enforces at least 6 characters; the confirmation must match exactly.
			if(a.length()>5){
				if(a.equals(b)){
					progressBar.setVisibility(View.VISIBLE);
					parmaMap.put("username", str);
					parmaMap.put("password", a);
					parmaMap.put("language",  "CN");
					parmaMap.put("version", Util.getAppVersionName(RegisterActivity.this));
					// token is the value stored from the validation reply; username is the number
					// from page 0.
					parmaMap.put("token", token);
					parmaMap.put("appKey", "QUATEVIA");
					parmaMap.put("appSysType", "android");
					if(ph.equals("0")){
						new Protocol(RegisterActivity.this, "http://api.app.example/app-web/corporationUser/register",parmaMap, RegisterActivity.this);
					}else{
						new Protocol(RegisterActivity.this, "http://api.app.example/app-web/account/register",parmaMap, RegisterActivity.this);
					}
				}else{
					Util.Toast(RegisterActivity.this, "两次输入的密码必须相同！");
				}
			}else{
				Util.Toast(RegisterActivity.this, "请输入6~16位密码");

			}
			
			break;
		default:
			break;
		}
	}
	
	// 已有登录用户时返回登录页，否则返回主页
	private void loginfinish(){
		// Same preferences file that getMessage fills after registration; its username key picks
		// the destination.
		SharedPreferences sp = getSharedPreferences("accessToken", MODE_APPEND);
		String SP = sp.getString("username","");
		if(SP != null && !SP.equals("")){
			Intent loginintent = new Intent(this, LoginActivity.class);
			startActivity(loginintent);
		}else{
			Intent loginintent = new Intent(this, MainActivity.class);
			startActivity(loginintent);
		}
		finish();
	}
	@Override
	public void getMessage(String infomation,String url) {
		Animation rInAnim = AnimationUtils.loadAnimation(RegisterActivity.this, android.R.anim.slide_out_right);
		if(infomation != null && infomation.length()> 0){
			if(url.equals("http://api.app.example/app-web/account/register") || url.equals("http://api.app.example/app-web/corporationUser/register")){
				try {
					JSONObject obj = new JSONObject(infomation);
					String accessToken = obj.getString("accessToken");
					SharedPreferences preferences = getSharedPreferences("accessToken", 0);
					SharedPreferences.Editor editor = preferences.edit();
					// Clears the file first so nothing from an earlier account survives next to
					// the new token, username and password.
					editor.clear();
					editor.putString("accessToken", accessToken);
					editor.putString("username", PH_num.getText().toString());
					editor.putString("password", a_pw.getText().toString());
					editor.commit();
					Intent intent = new Intent(RegisterActivity.this,PpersonalInformationActivity.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					Util.Toast(RegisterActivity.this, "注册失败！");
				}
			}
			if(url.equals("http://api.app.example/app-web/verificationCode/get")){
				try {
					JSONObject obj = new JSONObject(infomation);
					if(obj.getString("returnCode").equals("0000")){
						// Advances only from page 0: a resend from the code page gets the same
						// reply, but its countdown was already started in onClick.
						if(viewflipper.getDisplayedChild() == 0){
							viewflipper.setInAnimation(rInAnim);
							viewflipper.showNext();
							textcode();
						}
						DataCleanManagerUtil.cleanSharedPreference(this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(url.equals("http://api.app.example/app-web/verificationCode/validate")){
				JSONObject obj;
				try {
					obj = new JSONObject(infomation);
					// A reply without token throws before showNext, so the flow stays on the code
					// page.
					token = obj.getString("token");
					viewflipper.setInAnimation(rInAnim);
					viewflipper.showNext();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			progressBar.setVisibility(View.GONE);
		}
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
