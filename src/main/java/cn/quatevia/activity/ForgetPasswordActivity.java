/*
 * Runs a three-step password reset on the pages of a ViewFlipper: request an SMS code for a phone
 * number, validate the code to get a token, then submit a new password along with that token.
 * onClick sends each request through Protocol, and getMessage matches each response by its URL to
 * advance the flipper or close the screen. token is the state passed between the last two steps.
 * After a code is requested, a one-minute countdown disables the send button until a new code may
 * be requested.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.quatevia.R;

import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements Protocol.CallBack,
		View.OnClickListener {
	private ViewFlipper viewflipper;
	private TextView title_text, send, botton_ok, YZ_OK;
	private LinearLayout title_left;
	private EditText PH_NM, YZ_num, password1, password2;
	/**
	 * Stays null until a validate response with a "token" field is parsed in getMessage.
	 */
	private String token;
	private Timer waitTimer;
	/**
	 * Deadline in epoch milliseconds for the resend countdown; 0 means no countdown is running.
	 */
	private long timeToStop = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordactivity);
		inintview();
	}

	private void inintview() {
		viewflipper = (ViewFlipper) findViewById(R.id.viewFilpper);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		botton_ok = (TextView) findViewById(R.id.botton_ok);
		send = (TextView) findViewById(R.id.send);
		PH_NM = (EditText) findViewById(R.id.PH_num);
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		YZ_OK = (TextView) findViewById(R.id.YZ_OK);
		YZ_OK.setOnClickListener(this);
		YZ_num = (EditText) findViewById(R.id.YZ_num);
		title_text.setText("修改密码");

		title_left.setOnClickListener(this);
		botton_ok.setOnClickListener(this);
		send.setOnClickListener(this);
	}
	
	/**
	 * 重发验证码
	 */
	private void textcode() {
		// Deadline is sixty seconds from the request.
		timeToStop = System.currentTimeMillis() + 60000;
		waitTimer = new Timer();
		// TimerTask runs on the timer's own thread, so the view update is posted to the UI thread;
		// ticks start after one second and repeat each second.
		waitTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					public void run() {
						// Remaining seconds come from the deadline rather than a tick count, so
						// timer drift does not add up: a tick 1000 ms in gives 59000/1000 = 59,
						// and any remainder under 1000 ms truncates to 0, which ends the
						// countdown.
						setVerificationButton((int) ((timeToStop - System
								.currentTimeMillis()) / 1000));
					}
				});

			}
		}, 1000, 1000);
	}

	private void setVerificationButton(int iRest) {
		// Cancelling and clearing the timer stops further ticks, then the button is re-enabled
		// with its normal background.
		if (iRest < 1 || timeToStop == 0) {
			if (waitTimer != null) {
				waitTimer.cancel();
				waitTimer = null;
			}
			send.setEnabled(true);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				send.setBackground(getResources().getDrawable(
						R.drawable.rounded_change));
			} else {
				send.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_change));
			}
			send.setText("获取验证码");
		} else {
			send.setEnabled(false);
			if (Build.VERSION.SDK_INT >= 16) {
				send.setBackground(getResources().getDrawable(
						R.drawable.rounded_gray));
			} else {
				send.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_gray));
			}
			// For example, iRest 42 shows "重新发送（42）" on the disabled button.
			send.setText(String.format("重新发送（%d）", iRest));
		}
	}

	@Override
	public void onClick(View v) {
		// All fields are read on every click, whichever button was pressed.
		String phone = PH_NM.getText().toString();
		String pwd1 = password1.getText().toString();
		String pwd2 = password2.getText().toString();
		Map<String, String> parmaMap = new HashMap<String, String>();
		Animation rInAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.botton_ok:
			// Both entries must be at least 5 characters and equal before the request is sent with
			// the token from the validate step.
			if (pwd1.length() < 5||pwd2.length() < 5) {
				Util.Toast(this, "输入6-16位密码");
			} else {
				if (!pwd1.equals(pwd2)) {
					Util.Toast(this, "两次密码必须一致！");
				}else{
					parmaMap.put("password", pwd1);
					parmaMap.put("token", token);
					parmaMap.put("version", Util.getAppVersionName(this));
					parmaMap.put("language", "CN");
					new Protocol(this,
							"http://api.example/service-web/account/getBackPassword",
							parmaMap, this);
				}
			}
			break;
		case R.id.send:
			// The number must be longer than one character and pass Util.isMobileNO before a code
			// is requested.
			if (phone.length()>1) {
				if (phone.equals("")) {
					Util.Toast(this, "手机号码不能为空!");
				}else if(!Util.isMobileNO(phone)){
					Util.Toast(this, "请输入正确的手机号码！");
				}else{
					// The countdown starts as soon as the request is sent, before any response
					// arrives.
					textcode();
					parmaMap.put("mobile", phone);
					// The same type value goes with the validate request below.
					parmaMap.put("type", "4");
					new Protocol(this,
							"http://api.example/service-web/verificationCode/get",
							parmaMap, this);
				}
			}else{
				Util.Toast(this, "请先填写手机号码！");
			}
			
			break;
		case R.id.YZ_OK:
			String yz_num = YZ_num.getText().toString();
			if (yz_num.length() > 0) {
				Map<String, String> map = new HashMap<String, String>();
				// Re-reads the phone field at validation time, so editing it after requesting a
				// code sends the new number.
				map.put("mobile", PH_NM.getText().toString());
				map.put("type", "4");
				map.put("code", yz_num);
				new Protocol(this,
						"http://api.example/service-web/verificationCode/validate",
						map, this);
			} else {
				Util.Toast(this, "验证码不能为空!");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void getMessage(String infomation, String url) {
		Animation rInAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		if (infomation != null && infomation.length() > 0) {
			// Any non-empty response to the code request moves to the next page; its content is
			// not examined.
			if (url.equals("http://api.example/service-web/verificationCode/get")) {
				viewflipper.setInAnimation(rInAnim);
				viewflipper.showNext();
			}
			if (url.equals("http://api.example/service-web/verificationCode/validate")) {
				try {
					JSONObject json = new JSONObject(infomation);
					// A response without "token" throws JSONException, which is caught, so the
					// page stays put and token keeps its previous value.
					token = json.getString("token");
					viewflipper.setInAnimation(rInAnim);
					viewflipper.showNext();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Any non-empty response to the password request counts as success and closes the
			// screen.
			if (url.equals("http://api.example/service-web/account/getBackPassword")) {
				Util.Toast(this, "修改密码成功！");
				finish();
			}
		}
	}

	/**
	 * Reports the resume to MobclickAgent; it is paired with the onPause call below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
