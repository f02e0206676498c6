/*
 * Phone-and-password login screen. Text watchers set flags that only restyle the login button.
 * onLogin clears device binding prefs, reads the IMEI and device model, and calls
 * ProtocolUtil.login. LoginMsgHandler parses the raw reply with Gson, and on the success code it
 * writes the credentials, token and profile to userPref and posts V6LoginEvent(11).
 */
package cn.quatevia.ui.account;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.listener.TextClassNumberListener;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Account;
import cn.quatevia.object.Constant;
import cn.quatevia.object.LoginDate;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import com.google.gson.Gson;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.v6_framelayout_login)
public class AccountLoginFragment extends Fragment{
	
	@ViewById(R.id.v6_login_login_btn)
	Button loginBtn;
	@ViewById(R.id.v6_login_pwd_ed)
	EditText passwdEdit;
	@ViewById(R.id.v6_login_show_pwd)
	ImageView passCheckBox;
	@ViewById(R.id.v6_login_phone_ed)
	EditText phoneEdit;
	
	@Pref
	UserPref_ userPref;
	@Pref
	DeviceBindPref_ deviceBindPref;
	
	boolean isShowPasswd;
	boolean isPhoneOK;
	boolean isPwdOk;
	
	/**
	 * Held from onLogin so LoginMsgHandler can save exactly what was sent.
	 */
	String username;
	String password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown again, the screen refills the phone from the saved username, such as the
		// number stored after a password reset.
		if (!hidden) {
			phoneEdit.setText(userPref.username().get());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Click(R.id.v6_login_back)
	void onBackToAccount(){
		V6LoginEvent loginEvent = new V6LoginEvent(1);
		Util.eventPost(loginEvent);
		// The password field is cleared when leaving; the phone field is kept.
		passwdEdit.setText("");
	}
	
	@Click(R.id.v6_login_to_forget)
	void onClickToForget(){
		V6LoginEvent loginEvent = new V6LoginEvent(2);
		Util.eventPost(loginEvent);
	}
	
	@Click(R.id.v6_login_to_register)
	void onClickToOther(){
		V6LoginEvent loginEvent = new V6LoginEvent(3);
		Util.eventPost(loginEvent);
	}
	
	@Click(R.id.v6_login_show_pwd)
	void clickShowPwd(){
		isShowPasswd = !isShowPasswd;
		if (isShowPasswd) {
			passCheckBox.setImageResource(R.drawable.v6_login_pwd_visible);
			passwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
		} else {
			passCheckBox.setImageResource(R.drawable.v6_login_pwd_gone);
			passwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			passwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
		}
		// 为了防止切换hide之后光标跑到首位
		passwdEdit.setSelection(passwdEdit.getText().length());
	}
	
	@TextChange(R.id.v6_login_pwd_ed)
	void pwdChange(TextView tv, CharSequence text){
		if (!TextUtils.isEmpty(text)) {
			isPwdOk = true;
		} else {
			isPwdOk = false;
		}
		showLoginBtn();
	}
	
	@TextChange(R.id.v6_login_phone_ed)
	void phoneChange(TextView tv, CharSequence text){
		// Length only: exactly 11 characters sets the flag.
		if (!TextUtils.isEmpty(text) && text.length() == 11) {
			isPhoneOK = true;
		} else {
			isPhoneOK = false;
		}
		showLoginBtn();
	}
	
	/**
	 * Only restyles the button and never disables it; onLogin does its own empty checks.
	 */
	void showLoginBtn(){
		if (isPwdOk && isPhoneOK) {
			loginBtn.setBackgroundResource(R.drawable.v6_phone_account_login_selector);
		} else {
			loginBtn.setBackgroundColor(getResources()
					.getColor(R.color.white_alpha50));
		}
	}
	
	@Click(R.id.v6_login_login_btn)
	public void onLogin() {
		// Runs before validation, so even an empty form clears the binding prefs.
		deviceBindPref.clear();
		username = phoneEdit.getText().toString();
		password = passwdEdit.getText().toString();
		if (MyStringUtils.isNotNullAndEmpty(username)) {
			if (MyStringUtils.isNotNullAndEmpty(password)) {
				TelephonyManager mTm = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the READ_PHONE_STATE permission.
				String imei = mTm.getDeviceId();
				String mtype = Build.MODEL;
				ProtocolUtil.login(getActivity(), loginMsgHandler, username,
						password, imei, mtype);
			} else {
				Util.showV6Toast(getActivity(), "请输入密码");
			}
		} else {
			Util.showV6Toast(getActivity(), "请输入用户名");
		}
	}
	
	
	
	
	private LoginMsgHandler loginMsgHandler = new LoginMsgHandler();
	private class LoginMsgHandler extends RowMessageHandler{
		@Override
		protected void handleResp(String result) {
			// Gson returns null for an empty reply. Anything other than a returnCode equal to
			// RES_SUCCESS is ignored, with no message shown.
			LoginDate loginDate = new Gson().fromJson(result, LoginDate.class);
			if (loginDate != null && !TextUtils.isEmpty(loginDate.returnCode)
					&& loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
				Account account = loginDate.account;
				userPref.username().put(username);
				// The password is stored exactly as typed.
				userPref.password().put(password);
				userPref.accessToken().put(loginDate.accessToken);
				userPref.nickname().put(account.nickname);
				userPref.age().put(account.age);
				userPref.regDT().put(account.regDT);
				// Height and weight are overwritten only when valid, so earlier stored values are
				// kept otherwise.
				if (Util.isValidNumber(account.height)){
					userPref.height().put(account.height);
				}
				if (Util.isValidNumber(account.weight)){
					userPref.weight().put(account.weight);
				}
				userPref.birthday().put(account.birthday);
				userPref.gender().put(account.gender);
				userPref.avatar().put(account.avatar);
				userPref.county().put(account.county);
				userPref.province().put(account.province);
				userPref.city().put(account.city);
				userPref.district().put(account.district);
				userPref.mobile().put(account.mobile);
				userPref.userId().put(account.userId);
				// 11: 登录成功
				V6LoginEvent loginEvent = new V6LoginEvent(11);
				Util.eventPost(loginEvent);
			}
		}
	}
	
	
	
	
	
}
