/*
 * Confirms the user's current mobile number with an SMS code before opening the screen that binds
 * a new number. onInit shows the stored mobile formatted through ValidatingUtil.mobileByPasswd,
 * hooks the edit box's right button up to request a code, and limits input to digits. A successful
 * code request stores a deadline 60 seconds ahead in configPref.codeTime and starts the countdown
 * handler, which re-reads that deadline on every tick. Submitting sends the typed code to
 * doVerify, and a successful reply opens NewMobileInbindActivity_ and closes this screen.
 */
package cn.quatevia.setting;

import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSEditBox;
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

@EActivity(R.layout.activty_setting_change_bind_phone)
public class OldMobileUnbindActivity extends BaseActivity implements NaviBarCallback {

    private static String TAG = OldMobileUnbindActivity.class.getName();

    @ViewById(R.id.found_pwd_bind)
    Button btnSubmit;

    @ViewById(R.id.verify_code)
    SSEditBox ssEditBox;

    /**
     * Not injected: onInit assigns it from the edit box's right button, so the listener and both
     * handlers rely on onInit having run first.
     */
    TextView getCodeTv;

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.setting_change_password_main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.change_password_num)
    TextView tvOldMobile;

    @Pref
    UserPref_ userPref;

    @Pref
    ConfigPref_ configPref;

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        tvOldMobile.setText(String.format(getString(R.string.setting_changepassword_num),
                ValidatingUtil.mobileByPasswd(userPref.mobile().get())));
        getCodeTv = ssEditBox.getRightButton();
        getCodeTv.setOnClickListener(getPhoneCodeListener);
        // Only the keyboard type is limited; the text is not checked further before it is
        // submitted.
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


    @Click(R.id.found_pwd_bind)
    void clickSubmit() {
        String verifyCode = ssEditBox.getEditText().getText().toString();
        // An empty code shows a toast and sends nothing.
        if (MyStringUtils.isNotNullAndEmpty(verifyCode)) {
            // Verifies against the stored mobile and passes the same value 2 that the code request
            // uses.
            ProtocolUtil.doVerify(this, doVerifyHandler, userPref.mobile()
                    .get(), verifyCode, 2);
        } else {
            Util.showToast(this, getString(R.string.input_code));
        }
    }

    /**
     * Message code for one countdown tick; the handler ignores any other code.
     */
    final int BIND_GET_PHONE = 0x1001;


    View.OnClickListener getPhoneCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            ProtocolUtil.fectchVerifyCode(OldMobileUnbindActivity.this,
                    getVerifyCodeHandler, userPref.mobile().get(), 2);
            // The button is disabled at once, so taps while the request is pending do nothing.
            // GetVerifyCodeHandler or the countdown turns it back on.
            getCodeTv.setClickable(false);
        }
    };

    // Counts down the resend delay once per second until the stored code time is reached
    CalneNixHandler handler = new CalneNixHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BIND_GET_PHONE:
                    long oldtime = configPref.codeTime().get();
                    // Seconds left are truncated toward zero. For example, 45 500 ms left gives
                    // 45, and -500 ms also gives 0, so "0" can show for two ticks before -1500 ms
                    // gives -1 and resets the button.
                    int time = (int) ((oldtime - System.currentTimeMillis()) / 1000);
                    if (time >= 0) {
                        // The next tick is scheduled before the text changes, and the loop stops
                        // only once the deadline has passed.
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
                // The deadline is stored, not a counter, so every tick derives the remaining time
                // from the clock: 60 000 ms ahead, and the first tick one second later shows about
                // 59, matching the text set just below.
                configPref.codeTime().put(
                        System.currentTimeMillis() + 60 * 1000);
                handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
                String codeStr = String.format(
                        getString(R.string.resend_code), 59);
                getCodeTv.setText(codeStr);
                getCodeTv.setClickable(false);
            } else {
                // A failed request turns the button back on right away so the user can try again.
                getCodeTv.setText(R.string.send_phone_code2);
                getCodeTv.setClickable(true);
            }
        }
    }

    private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();

    private class DoVerifyHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {
            // Any response that is not a success leaves the user on this screen with no message.
            if (ProtocolUtil.isSuccess(resp)) {
                Log.d(TAG, "recv resp " + resp.toString());
                if (ProtocolUtil.isSuccess(resp)) {

                    Util.startActivity(OldMobileUnbindActivity.this, NewMobileInbindActivity_.class);
                    finish();

                }
            }
        }
    }

}
