/*
 * Resets a password by phone number in three steps. The user requests an SMS code, then submits
 * the code with a new password typed twice. fectchVerifyCode answers in GetVerifyCodeHandler,
 * which starts a 60 s resend countdown whose deadline is kept in configPref.codeTime. Submitting
 * runs doVerify, then DoVerifyHandler passes the returned token to foundpwd along with the
 * password parked in RegisterParam. FoundPwdHandler then saves the phone as the username and posts
 * V6LoginEvent(0). The is*Ok flags only change the button's look, because submit runs its own
 * checks.
 */
package cn.quatevia.ui.account;

import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.listener.TextClassNumberListener;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.RegisterParam;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.v6_framelayout_forget_pwd)
public class AccountForgetPwdFragment extends Fragment {
	@ViewById(R.id.v6_forget_pwd_btn)
	Button forgetBtn;
	@ViewById(R.id.v6_forget_pwd_ed)
	EditText pwdEdit;
	@ViewById(R.id.v6_forget_pwd_ed2)
	EditText pwdEdit2;
	@ViewById(R.id.v6_forget_show_pwd)
	ImageView passCheckBox;
	@ViewById(R.id.v6_forget_phone_ed)
	EditText phonenumEdit;
	@ViewById(R.id.v6_forget_code_ed)
	EditText codeEd;

	@ViewById(R.id.v6_forget_phone_code_get)
	TextView getCodeTv;

	@Pref
	ConfigPref_ configPref;
	@Pref
	UserPref_ userPref;
	
	boolean isPhoneOK;
	boolean isCodeOK;
	boolean isPwdOk;
	boolean isPwd2Ok;
	boolean isShowPasswd;
	
	/**
	 * Captured at submit so FoundPwdHandler can still store it after the input fields have been
	 * cleared.
	 */
	String phonenum;
	
	/**
	 * Each handler is created once per fragment and reused for every request of its kind.
	 */
	private GetVerifyCodeHandler getVerifyCodeHandler = new GetVerifyCodeHandler();
	private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();
	private FoundPwdHandler foundPwdHandler = new FoundPwdHandler();

	@Click(R.id.v6_forget_login)
	void onClickToLogin(){
		V6LoginEvent loginEvent = new V6LoginEvent(7);
		Util.eventPost(loginEvent);
	}
	
	@TextChange(R.id.v6_forget_pwd_ed)
	void pwdChange(TextView tv, CharSequence text){
		if (!TextUtils.isEmpty(text)) {
			isPwdOk = true;
		} else {
			isPwdOk = false;
		}
		showRegisterBtn();
	}
	
	@TextChange(R.id.v6_forget_pwd_ed2)
	void pwd2Change(TextView tv, CharSequence text){
		if (!TextUtils.isEmpty(text)) {
			isPwd2Ok = true;
		} else {
			isPwd2Ok = false;
		}
		showRegisterBtn();
	}
	
	@TextChange(R.id.v6_forget_phone_ed)
	void phoneChange(TextView tv, CharSequence text) {
		// Checks length only, so 10 characters gives false; digit rules are left to isMobileNO at
		// submit.
		if (!TextUtils.isEmpty(text) && text.length() == 11) {
			isPhoneOK = true;
		} else {
			isPhoneOK = false;
		}
		showRegisterBtn();
	}
	
	@TextChange(R.id.v6_forget_code_ed)
	void codeChange(TextView tv, CharSequence text){
		if (!TextUtils.isEmpty(text)) {
			isCodeOK = true;
		} else {
			isCodeOK = false;
		}
		showRegisterBtn();
	}
	
	/**
	 * Only swaps the background and never disables the button, so a click still reaches
	 * submitFoundPwd.
	 */
	void showRegisterBtn(){
		if (isPwdOk && isPhoneOK && isCodeOK && isPwd2Ok) {
			forgetBtn.setBackgroundResource(R.drawable.v6_phone_account_login_selector);
		} else {
			forgetBtn.setBackgroundColor(getResources().getColor(R.color.white_alpha50));
		}
	}
	
	@Click(R.id.v6_forget_phone_code_get)
	void onClickGetCode(){
		// This local variable shadows the phonenum field, which is left unchanged here.
		String phonenum = phonenumEdit.getText().toString();
		if (ValidatingUtil.isMobileNO(phonenum)) {
			// 4: 找回密码验证码
			ProtocolUtil.fectchVerifyCode(getActivity(), getVerifyCodeHandler, phonenum, 4);
			// Stays unclickable until GetVerifyCodeHandler either re-enables it on failure or the
			// countdown runs out.
			getCodeTv.setClickable(false);
		} else {
			Util.showV6Toast(getActivity(), getString(R.string.err_phone_num));
		}
	}
	
	@Click(R.id.v6_forget_pwd_btn)
	void submitFoundPwd(){
		// Checks run in order: phone, code present, valid new password, both entries equal. The
		// first failure shows its toast and sends nothing.
		phonenum = phonenumEdit.getText().toString(); 
		String verifyCode = codeEd.getText().toString();
		String passwordNew = pwdEdit2.getText().toString();
		if (ValidatingUtil.isMobileNO(phonenum)) { 
			if (MyStringUtils.isNotNullAndEmpty(verifyCode)) {
				if(ValidatingUtil.isValidPasswd(passwordNew)){
					if(passwordNew.equals(pwdEdit.getText().toString())){
						// Parked in the singleton because DoVerifyHandler needs the password after
						// verification returns.
						RegisterParam.getInstance().setPassword(passwordNew);
						ProtocolUtil.doVerify(getActivity(), doVerifyHandler,
								phonenum, verifyCode,
								4);
					}else {
						Util.showV6Toast(getActivity(), "两次输入的密码不相同");
					}
				}else {
					Util.showV6Toast(getActivity(), getString(R.string.err_password));
				}
			}else {
				Util.showV6Toast(getActivity(), "请输入验证码");
			}
		}else{
			Util.showV6Toast(getActivity(), getString(R.string.err_phone_num));
		}
		//清空输入内容
		phonenumEdit.setText("");
		codeEd.setText("");
		pwdEdit.setText("");
		pwdEdit2.setText("");
	}
	
	@Click(R.id.v6_forget_show_pwd)
	void clickShowPwd(){
		// Each click flips between visible and hidden text, and the key listener is rebuilt with
		// the same input type.
		isShowPasswd = !isShowPasswd;
		if (isShowPasswd) {
			passCheckBox.setImageResource(R.drawable.v6_login_pwd_visible);
			pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			pwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
		} else {
			passCheckBox.setImageResource(R.drawable.v6_login_pwd_gone);
			pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			pwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
		}
		// 为了防止切换hide之后光标跑到首位
		pwdEdit.setSelection(pwdEdit.getText().length());
	}
	
	@Click(R.id.link)
	void clickLink() {
		Intent intent = new Intent(getActivity(), WebViewActivity_.class);
        intent.putExtra("url", "http://m.bandapp.example/ComProblems.html");
        intent.putExtra("title", "联系客服");
        startActivity(intent);
	}
	
	
	/**
	 * Message code for the once-per-second resend countdown tick.
	 */
	final int BIND_GET_PHONE = 0x1002;
	CalneNixHandler handler = new CalneNixHandler(getActivity()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case BIND_GET_PHONE: {
					long oldtime = configPref.codeTime().get();
					// Time is derived from the stored deadline, so the countdown survives view
					// changes. For example, 59000 ms left shows 59. Integer division truncates
					// toward zero, so -500 ms gives 0 and one more tick, while -1000 ms gives -1
					// and re-enables the button.
					int time = (int) ((oldtime - System.currentTimeMillis()) / 1000);
					if (time >= 0) {
						// Reschedules itself each second until the deadline passes.
						handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
						String codeStr = String.format(
								getString(R.string.resend_code), time);
						getCodeTv.setText(codeStr);
						getCodeTv.setClickable(false);
					} else {
						getCodeTv.setText(R.string.send_phone_code2);
						getCodeTv.setClickable(true);
					}
					break;
				}
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private class GetVerifyCodeHandler extends BaseMessageHandler{

		@Override
		protected void handleResp(JSONObject data) {
			if (ProtocolUtil.isSuccess(data)) {
				// Stores a deadline 60 s ahead and shows 59 at once; the first tick comes after
				// one second.
				configPref.codeTime().put(System.currentTimeMillis() + 60 * 1000);
				handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
				String codeStr = String.format(getString(R.string.resend_code), 59);
				getCodeTv.setText(codeStr);
				getCodeTv.setClickable(false);
			} else {
				// On failure the button is re-enabled at once, with no countdown.
				getCodeTv.setText(R.string.send_phone_code2);
				getCodeTv.setClickable(true);
			}
		}
		
	}
	
	private class DoVerifyHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject data) {
			if (ProtocolUtil.isSuccess(data)) {
				if (ProtocolUtil.isSuccess(data)) {
					try {
						// A missing token throws JSONException, which is logged, and no foundpwd
						// request is made.
						String verifyToken = (String) data.get("token");
						ProtocolUtil.foundpwd(getActivity(), foundPwdHandler, verifyToken, RegisterParam.getInstance().getPassword());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	private class FoundPwdHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject data) {
			if (ProtocolUtil.isSuccess(data)) {
				if(ProtocolUtil.isSuccess(data)){
					// Saved so the login screen can prefill the phone when it is shown again.
					userPref.username().put(phonenum);
					V6LoginEvent loginEvent = new V6LoginEvent(0);
					Util.eventPost(loginEvent);
					Util.showV6Toast(getActivity(), getString(R.string.reset_password_success));
				}
			}
		}
	}

	
}
