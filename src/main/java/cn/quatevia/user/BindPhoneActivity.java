/*
 * Binds a phone number to a third-party login, or lets the user skip binding. Tapping the get-code
 * button validates the number and sends it with the third-party extras. A successful reply stores
 * a deadline sixty seconds ahead in configPref.codeTime and starts a once-per-second countdown on
 * that button through handler. Submitting the typed code checks it against the phone captured at
 * the last get-code tap, and success saves the returned profile to userPref and opens the main
 * screen. Skipping, after a confirm dialog, runs the plain third-party login instead and saves its
 * profile in much the same way.
 */
package cn.quatevia.user;

import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.ThirdBindPhoneDate;
import cn.quatevia.object.ThirdLoginDate;
import cn.quatevia.object.ThirdVerfyDate;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_bindphone)
public class BindPhoneActivity extends BaseActivity implements NaviBarCallback {

	/**
	 * Used both as the log tag and as the activity name set in initActivityName.
	 */
	static final String TAG = BindPhoneActivity.class.getName();
	@ViewById(R.id.bindphone_main_layout)
	LinearLayout mainPage;
	@ViewById(R.id.navi)
	NaviBar naviBar;
	@Pref
	UserPref_ userPref;
	@ViewById(R.id.bindphone_code_hint)
	TextView bindphoneCodeHint;
	@Pref
	ConfigPref_ configPref;

	/**
	 * The third-party open id, type and access token arrive as intent extras and are passed
	 * unchanged to the get-code and skip-login calls.
	 */
	@Extra
	String thirdOpenId;
	@Extra
	String thirdType;
	@Extra
	String acctoken;
	@ViewById(R.id.phone_num)
	ViewGroup phone_num;
	@ViewById(R.id.verify_code)
	SSEditBox ssEditBox;

	EditText phonenumEdit;
	TextView getCodeBtn;
	/**
	 * Set on every get-code tap, before validation, and later sent with the verification code; it
	 * stays null until the first tap.
	 */
	String phonenum;

	/**
	 * Message code for the countdown tick; the handler reacts only to this value.
	 */
	final int BIND_GET_PHONE = 0x1001;

	private ThirdLoginMsgHandler thirdLoginMsgHandler = new ThirdLoginMsgHandler();
	private BindPhoeMsgHandler bindPhoeMsgHandler = new BindPhoeMsgHandler();
	BindPhoeVerifyMsgHandler bindPhoeVerifyMsgHandler = new BindPhoeVerifyMsgHandler();

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);

		phonenumEdit = (EditText) phone_num.findViewById(R.id.content);
		phonenumEdit.setInputType(InputType.TYPE_CLASS_PHONE);

		ssEditBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		getCodeBtn = ssEditBox.getRightButton();
		getCodeBtn.setOnClickListener(getCodeListener);
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {

	}

	View.OnClickListener getCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			phonenum = phonenumEdit.getText().toString();
			if (ValidatingUtil.isMobileNO(phonenum)) {
				// Disabled until the reply arrives: BindPhoeMsgHandler re-enables it on failure,
				// and the countdown does so once the deadline passes.
				getCodeBtn.setClickable(false);
				ProtocolUtil.thirdBindPhone(BindPhoneActivity.this,
						bindPhoeMsgHandler, acctoken, thirdType, phonenum,
						thirdOpenId);
			} else {

				Util.showToast(BindPhoneActivity.this,
						getString(R.string.err_phone_num));
			}
		}
	};

	@Click(R.id.next_btn)
	void passBind() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(this,
				new SSDialogYesNo.Callback() {
					@Override
					public void onConfirm() {
						// The device id and model are read only when the user confirms the skip,
						// and are sent with the login request.
						TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						String imei = mTm.getDeviceId();
						String mtype = android.os.Build.MODEL; // 手机型号

						ProtocolUtil.thirdLogin(BindPhoneActivity.this,
								thirdLoginMsgHandler, acctoken, thirdOpenId,
								thirdType, "1", imei, mtype);// 第三方登陆
					}

					@Override
					public void onCancel() {

					}
				});
		dialogYesNo.setStringTitle("手机绑定提示");
		dialogYesNo
				.setStringContent("跳过手机绑定，将无法获取已注册手机号的历史数据！");
		dialogYesNo.setIntImg(R.drawable.device_bind);
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		dialogYesNo.setStringConfirm(getString(R.string.confirm));
		dialogYesNo.show();

	}

	/**
	 * Requires a non-empty code but does not validate the phone again. phonenum is whatever was in
	 * the field at the last get-code tap, even if that number failed validation.
	 */
	@Click(R.id.bindphone_main_layout)
	void bindPhone() {
		String verifyCode = ssEditBox.getEditText().getText().toString();
		if (MyStringUtils.isNotNullAndEmpty(verifyCode)) {
			ProtocolUtil.checkThirdPhoneCode(BindPhoneActivity.this,
					bindPhoeVerifyMsgHandler, verifyCode, phonenum); // 绑定手机号
		} else {
			Util.showToast(BindPhoneActivity.this, "请输入验证码");
		}

	}

	/**
	 * The countdown is driven by the persisted deadline rather than a counter, so each tick
	 * recomputes the remaining seconds; a deadline 59.4 s away gives 59. A tick reposts itself
	 * every second while the value is zero or more. Long division truncates toward zero, so up to
	 * almost a second past the deadline still shows 0 before the button is re-enabled.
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
					getCodeBtn.setText(codeStr);
					getCodeBtn.setClickable(false);
				} else {
					getCodeBtn.setText(R.string.send_phone_code2);
					getCodeBtn.setClickable(true);
				}
			}
				break;
			}

		}
	};

	/**
	 * Handles the verify reply. On success it saves the returned profile, storing the mobile
	 * number as the username too, shows a success toast, opens the main screen as a new task and
	 * closes this one. A null parse or any other return code leaves the screen as it is.
	 */
	private class BindPhoeVerifyMsgHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {

			ThirdVerfyDate loginDate = new Gson().fromJson(resp,
					ThirdVerfyDate.class);
			if (loginDate != null) {
				if (loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
					Log.d(TAG, "login sucess");
					userPref.accessToken().put(loginDate.accessToken);
					userPref.nickname().put(loginDate.nickname);
					userPref.age().put(loginDate.age);
					userPref.gender().put(loginDate.gender);
					userPref.avatar().put(loginDate.avatar);
					userPref.mobile().put(loginDate.mobile);
					userPref.height().put(loginDate.height);
					userPref.weight().put(loginDate.weight);
					userPref.username().put(loginDate.mobile);
					userPref.userId().put(loginDate.userId);
					Util.showToast(
							BindPhoneActivity.this,
							getString(R.string.bind_phone_success_content));
					Util.startActivityNewTask(BindPhoneActivity.this,
							ActivityMain_.class);
					finish();
				}
			}

		}
	}

	/**
	 * Handles the get-code reply. On success it reveals the hint, stores now plus 60000 ms as the
	 * deadline, labels the button with 59 at once and schedules the first tick one second later.
	 * Otherwise it restores the send label and makes the button clickable again.
	 */
	private class BindPhoeMsgHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {

			ThirdBindPhoneDate loginDate = new Gson().fromJson(resp,
					ThirdBindPhoneDate.class);
			if (loginDate != null) {
				if (loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
					Log.d(TAG, "login sucess " + resp.toString());
					bindphoneCodeHint.setVisibility(View.VISIBLE);
					configPref.codeTime().put(
							System.currentTimeMillis() + 60 * 1000);
					handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
					String codeStr = String.format(
							getString(R.string.resend_code), 59);
					getCodeBtn.setText(codeStr);
				} else {
					getCodeBtn.setText(R.string.send_phone_code2);
					getCodeBtn.setClickable(true);
				}
			}

		}
	}

	/**
	 * Handles the skip-binding login. It saves the same profile fields as the verify path except
	 * the username, and adds the registration date converted from createtime and the birthday. It
	 * then starts the main screen without the new-task flag and finishes.
	 */
	private class ThirdLoginMsgHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			ThirdLoginDate loginDate = new Gson().fromJson(resp,
					ThirdLoginDate.class);
			if (loginDate != null && loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
				userPref.accessToken().put(loginDate.accessToken);
				userPref.nickname().put(loginDate.nickname);
				userPref.age().put(loginDate.age);
				userPref.gender().put(loginDate.gender);
				userPref.avatar().put(loginDate.avatar);
				userPref.mobile().put(loginDate.mobile);
				userPref.height().put(loginDate.height);
				userPref.weight().put(loginDate.weight);
				userPref.userId().put(loginDate.userId);
				userPref.regDT().put(
						MyStringUtils
								.getDate2FormatDate1Convert(loginDate.createtime));
				userPref.birthday().put(loginDate.birthday);
				Util.startActivity(BindPhoneActivity.this,
						ActivityMain_.class);
				finish();

			}

		}

	}

	@Override
	protected void initActivityName() {
		activityName = TAG;

	}

	@Override
	protected void setActivityBg() {

	}
}
