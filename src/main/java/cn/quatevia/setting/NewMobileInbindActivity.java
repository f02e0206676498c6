/*
 * Lets a logged-in user bind a new mobile number. Requesting a code validates the typed number,
 * sends the apply-phone request and, on success, starts a 60-second countdown. The deadline is
 * kept in configPref.codeTime and checked by handler once a second. Submitting sends the code with
 * the number; on success the number is written to userPref.mobile() and the bind-account screen
 * opens. The shared change-phone layout is reused, with the old-number text and hint hidden and
 * the title changed.
 */
package cn.quatevia.setting;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting_change_phone)
public class NewMobileInbindActivity extends BaseActivity implements NaviBarCallback {

    private static String TAG = NewMobileInbindActivity.class.getName();
    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.setting_change_phone_main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.setting_change_mobile_input_content)
    EditText edInputNewMobile;
    @ViewById(R.id.setting_change_mobile_get_code)
    TextView tvGetCode;
    @ViewById(R.id.setting_change_mobile_code_edit)
    EditText edMobileCode;
    @ViewById(R.id.setting_change_mobile_submit)
    Button btnSubmit;
    @ViewById(R.id.setting_change_mobile_tv)
    TextView tvOldMobile;
    @ViewById(R.id.setting_change_mobile_hint)
    TextView tvHint;
    @ViewById(R.id.setting_change_mobile_title)
    TextView tvMobileTitle;
    @Pref
    UserPref_ userPref;
    @Pref
    ConfigPref_ configPref;

    /**
     * Message code for the countdown tick, posted first by GetVerifyCodeHandler and then reposted
     * by handler itself.
     */
    final int BIND_GET_PHONE = 0x1001;
    CalneNixHandler handler = new CalneNixHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BIND_GET_PHONE: {
                    long oldtime = configPref.codeTime().get();
                    // Truncation toward zero makes 1500 ms left show 1 and any value between -999
                    // and 999 ms show 0 and keep ticking; only at 1000 ms past the deadline does
                    // the button return.
                    int time = (int) ((oldtime - System.currentTimeMillis()) / 1000);
                    if (time >= 0) {
                        handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
                        String codeStr = String.format(getString(R.string.resend_code), time);
                        tvGetCode.setText(codeStr);
                        tvGetCode.setClickable(false);

                    } else {
                        tvGetCode.setText(R.string.send_phone_code2);
                        tvGetCode.setClickable(true);
                    }
                }
                    break;

                default:
                    break;
            }
        }

    };
    private GetVerifyCodeHandler getVerifyCodeHandler = new GetVerifyCodeHandler();

    private class GetVerifyCodeHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            Log.d(TAG, "recv resp " + resp.toString());

            if (ProtocolUtil.isSuccess(resp)) {
                // Deadline of now plus 60000 ms; the label shows 59 at once and the first tick
                // follows one second later.
                configPref.codeTime().put(System.currentTimeMillis() + 60 * 1000);
                handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
                String codeStr = String.format(getString(R.string.resend_code), 59);
                tvGetCode.setText(codeStr);
                tvGetCode.setClickable(false);
            } else {
                tvGetCode.setText(R.string.send_phone_code2);
                tvGetCode.setClickable(true);
            }

        }

    }

    /**
     * Written only by clickSubmit (getCode has a local with the same name), so DoVerifyHandler
     * saves the number that was submitted, not the one a code was requested for.
     */
    String tempMobile = "";
    private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();

    /**
     * On success saves tempMobile as the user's mobile, shows a toast and opens the bind-account
     * screen before finishing; a failed reply leaves the form as it was.
     */
    private class DoVerifyHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            if (ProtocolUtil.isSuccess(resp)) {
                Log.d(TAG, "recv resp " + resp.toString());
                if (ProtocolUtil.isSuccess(resp)) {
                    userPref.mobile().put(tempMobile);
                    Toast.makeText(NewMobileInbindActivity.this, "手机号码更换成功！", Toast.LENGTH_SHORT).show();
                    Util.startActivitySingleTop(NewMobileInbindActivity.this, UserBindAccountActivity_.class);
                    finish();
                }

            }

        }
    }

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
        tvOldMobile.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
        tvMobileTitle.setText(R.string.setting_new_mobile);
    }

    @Click(R.id.setting_change_mobile_get_code)
    void getCode() {
        String tempMobile = edInputNewMobile.getText().toString();
        if (!ValidatingUtil.isMobileNO(tempMobile)) {
            Util.showToast(this, getString(R.string.err_phone_num));
        } else if (!TextUtils.isEmpty(tempMobile)) {
            ProtocolUtil.sendAccountApplyPhone(this, getVerifyCodeHandler, userPref.accessToken().get(), tempMobile);
            // Blocks repeat taps until GetVerifyCodeHandler either starts the countdown or
            // re-enables the button.
            tvGetCode.setClickable(false);
        }
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        // Only this screen sets a background here; the other setting screens leave setActivityBg
        // empty.
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }

    @Click(R.id.setting_change_mobile_submit)
    void clickSubmit() {
        String verifyCode = edMobileCode.getText().toString();
        // The code is checked before the number, so with both missing the toast asks for the code.
        if (MyStringUtils.isNotNullAndEmpty(verifyCode)) {
            tempMobile = edInputNewMobile.getText().toString();
            if (!ValidatingUtil.isMobileNO(tempMobile)) {
                Util.showToast(this, getString(R.string.err_phone_num));
            } else {
                ProtocolUtil.sendAccountBindPhone(this, doVerifyHandler, userPref.accessToken().get(), tempMobile, verifyCode);
            }
        } else {
            Util.showToast(this, getString(R.string.input_code));
        }
    }

}
