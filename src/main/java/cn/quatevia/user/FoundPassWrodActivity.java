/*
 * Resets a forgotten password through three server steps. The get-code button validates the phone
 * and requests a code with type 4, and a successful reply starts the same configPref.codeTime
 * countdown used by the phone-binding screen. Submitting checks the phone, the code and the new
 * password, holds the password in RegisterParam and verifies the code. The returned token then
 * drives the reset call with the held password, and success clears the task and opens the account
 * screen with the phone number. A failed reply stops the chain.
 */
package cn.quatevia.user;

import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.listener.TextClassNumberListener;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_found_pwd)
public class FoundPassWrodActivity extends BaseActivity implements
		NaviBarCallback {

	static final String TAG = FoundPassWrodActivity.class.getName();
	@ViewById(R.id.found_pwd_main_layout)
	LinearLayout mainPage;
	@ViewById(R.id.navi)
	NaviBar naviBar;
	@ViewById(R.id.found_pwd_code_hint)
	TextView foundCodeHint;
	@ViewById(R.id.phone_num)
	ViewGroup phone_num;
	@ViewById(R.id.verify_code)
	SSEditBox ssEditBox;

	@ViewById(R.id.passwd)
	ViewGroup passwdNew;

	EditText passwdNewEdit;
	ImageView passNewBox;

	EditText phonenumEdit;
	String phonenum;
	TextView getCodeTv;
	/**
	 * Message code for countdown ticks, with the same value and meaning as on the binding screen.
	 */
	final int BIND_GET_PHONE = 0x1001;
	@Pref
	ConfigPref_ configPref;

	private GetVerifyCodeHandler getVerifyCodeHandler = new GetVerifyCodeHandler();
	private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();
	private FoundPwdHandler foundPwdHandler = new FoundPwdHandler();

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {

	}

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
		// The new-password row holds a text field with id content and a toggle image with id
		// right_btn.
		passwdNewEdit = (EditText) passwdNew.findViewById(R.id.content);
		passwdNewEdit.setHint(R.string.input_new_passwd);
		passNewBox = (ImageView) passwdNew.findViewById(R.id.right_btn);
		passNewBox.setOnClickListener(new passwdListener(passNewBox,
				passwdNewEdit));
		getCodeTv = ssEditBox.getRightButton();
		getCodeTv.setOnClickListener(getPhoneCodeListener);
		phonenumEdit = (EditText) phone_num.findViewById(R.id.content);
		phonenumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		ssEditBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

	}

	@Override
	protected void initActivityName() {
		activityName = TAG;

	}

	@Override
	protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);

	}

	/**
	 * Checks run phone first, then code, then password, and only the first failure is reported.
	 * phonenum is set here, and this value is the one FoundPwdHandler later passes on as
	 * oldMobile.
	 */
	@Click(R.id.found_pwd_btn)
	void submitFoundPwd() {
		phonenum = phonenumEdit.getText().toString();
		String verifyCode = ssEditBox.getEditText().getText().toString();
		String passwordNew = passwdNewEdit.getText().toString();
		if (ValidatingUtil.isMobileNO(phonenum)) {
			if (MyStringUtils.isNotNullAndEmpty(verifyCode)) {

				if (ValidatingUtil.isValidPasswd(passwordNew)) {

					// The password is held in the singleton until DoVerifyHandler reads it back
					// for the reset call.
					RegisterParam.getInstance().setPassword(passwordNew);
					// Passes the same 4 that the code request uses.
					ProtocolUtil.doVerify(this, doVerifyHandler, phonenum,
							verifyCode, 4);
				} else {

					Util.showToast(FoundPassWrodActivity.this,
							getString(R.string.err_password));

				}
			} else {
				Util.showToast(FoundPassWrodActivity.this, "请输入验证码");
			}
		} else {
			Util.showToast(FoundPassWrodActivity.this,
					getString(R.string.err_phone_num));
		}
	}

	/**
	 * Toggles the paired field between a visible-password input type and type 129, swapping the
	 * key listener to match and the icon between turn_on and turn_off. isShowPasswd starts false,
	 * so the first tap shows the text.
	 */
	private class passwdListener implements OnClickListener {
		boolean isShowPasswd;
		ImageView view;
		EditText editText;

		public passwdListener(ImageView view, EditText edit) {
			this.view = view;
			editText = edit;
		}

		@Override
		public void onClick(View v) {
			isShowPasswd = !isShowPasswd;
			if (isShowPasswd) {
				view.setImageResource(R.drawable.turn_on);
				editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				editText.setKeyListener(new TextClassNumberListener(
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
			} else {
				view.setImageResource(R.drawable.turn_off);
				editText.setInputType(129);
				editText.setKeyListener(new TextClassNumberListener(129));
			}

			// Moves the cursor after the last character once the input type has changed.
			editText.setSelection(editText.getText().length());

		}
	}

	/**
	 * Validates the typed number and asks for a code. The local phonenum shadows the field, so
	 * this tap does not change the number that submit later uses.
	 */
	OnClickListener getPhoneCodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String phonenum = phonenumEdit.getText().toString();
			if (ValidatingUtil.isMobileNO(phonenum)) {
				ProtocolUtil.fectchVerifyCode(FoundPassWrodActivity.this,
						getVerifyCodeHandler, phonenum, 4);
				// Disabled until the reply arrives: GetVerifyCodeHandler re-enables it on failure,
				// and the countdown does so on expiry.
				getCodeTv.setClickable(false);
			} else {
				Util.showToast(FoundPassWrodActivity.this,
						getString(R.string.err_phone_num));
			}
		}
	};

	/**
	 * Same countdown as the binding screen. Each tick recomputes the whole seconds left from the
	 * stored deadline, so 30.7 s left shows 30, and reposts itself until the result turns
	 * negative; it then restores the send label and re-enables the button.
	 */
	CalneNixHandler handler = new CalneNixHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BIND_GET_PHONE: {
				long oldtime = configPref.codeTime().get();
				int time = (int) ((oldtime - System.currentTimeMillis()) / 1000);
				if (time >= 0) {
					handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
					String codeStr = String.format(
							getString(R.string.resend_code), time);
					getCodeTv.setText(codeStr);
					getCodeTv.setClickable(false);
				} else {
					getCodeTv.setText(R.string.send_phone_code2);
					getCodeTv.setClickable(true);

				}
			}
				break;
			}

		}
	};

	/**
	 * On success it stores a deadline of now plus 60000 ms, shows 59 at once, schedules the first
	 * tick a second later and reveals the hint. Otherwise it makes the button usable again.
	 */
	private class GetVerifyCodeHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {
				configPref.codeTime().put(
						System.currentTimeMillis() + 60 * 1000);
				handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
				String codeStr = String.format(
						getString(R.string.resend_code), 59);
				getCodeTv.setText(codeStr);
				getCodeTv.setClickable(false);
				foundCodeHint.setVisibility(View.VISIBLE);
			} else {
				getCodeTv.setText(R.string.send_phone_code2);
				getCodeTv.setClickable(true);
			}

		}

	}

	/**
	 * Takes the token from a successful verify reply and starts the reset with the password held
	 * on submit. A missing token throws JSONException, which is only logged, so the chain stops
	 * there.
	 */
	private class DoVerifyHandler extends BaseMessageHandler {
		@Override
		protected void handleResp(JSONObject resp) {
			if (ProtocolUtil.isSuccess(resp)) {
				Log.d(TAG, "recv resp");
				if (ProtocolUtil.isSuccess(resp)) {
					try {
						String verifyToken = (String) resp.get("token");
						ProtocolUtil.foundpwd(FoundPassWrodActivity.this,
								foundPwdHandler, verifyToken,
								RegisterParam.getInstance().getPassword());
					} catch (JSONException e) {
						Log.d(TAG, "error " + e.toString());
					}
				}

			}
		}
	}

	/**
	 * On success it opens the account screen in a fresh task, clearing this one from the back
	 * stack. It passes the submitted phone as oldMobile, closes this screen and then shows the
	 * reset toast.
	 */
	private class FoundPwdHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			if (ProtocolUtil.isSuccess(resp)) {
				Log.d(TAG, "recv resp " + resp.toString());
				if (ProtocolUtil.isSuccess(resp)) {
					Intent intent = new Intent(FoundPassWrodActivity.this,
							AccountMainActivity_.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("oldMobile", phonenum);
					startActivity(intent);
					finish();
					Util.showToast(FoundPassWrodActivity.this,
							getString(R.string.reset_password_success));
				}
			}
		}
	}
}
