/*
 * Lets the user either reset the password of an account that already has a stored mobile number,
 * or bind a phone number and set a password when none is stored; whether userPref.mobile() is
 * empty picks the branch at every step. Tapping the code button sends a code request, and
 * GetVerifyCodeHandler then starts a countdown kept in configPref.codeTime and advanced by
 * handler's once-a-second BIND_GET_PHONE messages. Submitting validates the input, keeps the new
 * password in the password field and sends a verify or bind request. DoVerifyHandler then requests
 * the password reset, and ResetPwdHandler either logs out through AccountLogoutHandler or saves
 * the bound number and opens the bind-account screen.
 */
package cn.quatevia.setting;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.PedometerPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.ui.main.ActivityMain;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.calnenix.baiduwallet.network.WalletUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting_change_password)
public class ChangePasswordActivity extends BaseActivity implements NaviBarCallback {
    
    /**
     * Message code for the countdown tick: GetVerifyCodeHandler posts it first and handler reposts
     * it every second.
     */
    final int BIND_GET_PHONE = 0x1001;
    
    static final String TAG = ChangePasswordActivity.class.getName();
    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.setting_change_password_main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.phone_num)
    ViewGroup phone_num;
    @ViewById(R.id.passwd)
    ViewGroup passwdNew;
    @ViewById(R.id.verify_code)
    SSEditBox ssEditBox;
    @ViewById(R.id.change_password_num)
    TextView passwdNumContent;
    @ViewById(R.id.change_hint_tv)
    TextView changeHint;
    @Pref
    UserPref_ userPref;
    @Pref
    DeviceBindPref_ deviceBindPref;
    @Pref
    SyncPref_ syncPref;
    @Pref
    PedometerPref_ pedometerPref;
    @Pref
    ConfigPref_ configPref;
    // 获取验证码
    TextView getCodeTv;
    /**
     * Uses the stored mobile when there is one, otherwise the typed number. With a stored mobile
     * it asks for a verify code, passing the same type argument 4 that submitFoundPwd gives
     * doVerify; without one it sends the apply-phone request with the access token.
     */
    View.OnClickListener getPhoneCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String phonenum;
            if(TextUtils.isEmpty(userPref.mobile().get())) {
                phonenum = phonenumEdit.getText().toString();
            }else{
                phonenum = userPref.mobile().get();
            }
            if (ValidatingUtil.isMobileNO(phonenum)) {
                if(!TextUtils.isEmpty(userPref.mobile().get())){
                    ProtocolUtil.fectchVerifyCode(ChangePasswordActivity.this, getVerifyCodeHandler, phonenum, 4);
                }else{
                    ProtocolUtil.sendAccountApplyPhone(ChangePasswordActivity.this, getVerifyCodeHandler, userPref.accessToken().get(), phonenum);
                }
                // Disabled at once so repeated taps send no second request while one is pending;
                // GetVerifyCodeHandler re-enables it on failure.
                getCodeTv.setClickable(false);
            } else {
                Util.showToast(ChangePasswordActivity.this, getString(R.string.err_phone_num));
            }
        }
    };
    EditText phonenumEdit;
    EditText passwdNewEdit;

    ImageView passNewBox;

    /**
     * Set only by submitFoundPwd (the click listener uses a local of the same name), so
     * ResetPwdHandler and AccountLogoutHandler see the number from the last submit.
     */
    String phonenum;

    /**
     * On success stores a deadline, shows 59 seconds at once and schedules the first tick one
     * second later; on failure restores the send label, blue background and clickability.
     */
    private class GetVerifyCodeHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            Log.d(TAG, "recv resp " + resp.toString());

            if (ProtocolUtil.isSuccess(resp)) {
                // The deadline is stored rather than a counter, so each tick derives the remaining
                // seconds from the clock: a deadline 30400 ms ahead shows 30.
                configPref.codeTime().put(System.currentTimeMillis() + 60 * 1000);
                handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
                String codeStr = String.format(getString(R.string.resend_code), 59);
                getCodeTv.setText(codeStr);
                getCodeTv.setBackgroundResource(R.drawable.shape_radio);
                getCodeTv.setClickable(false);
                changeHint.setVisibility(View.VISIBLE);
            } else {
                getCodeTv.setText(R.string.send_phone_code2);
                getCodeTv.setBackgroundResource(R.drawable.shape_radio_blue);
                getCodeTv.setClickable(true);
            }

        }

    }

    private GetVerifyCodeHandler getVerifyCodeHandler = new GetVerifyCodeHandler();

    /**
     * Runs after a verify or bind request succeeds and requests the password reset with the
     * password saved by submitFoundPwd; a failed response changes nothing on screen.
     */
    private class DoVerifyHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            if (ProtocolUtil.isSuccess(resp)) {
                Log.d(TAG, "recv resp " + resp.toString());
                ProtocolUtil.restPassword(ChangePasswordActivity.this, resetPwdHandler,
                        userPref.accessToken().get(), password);
            }
        }
    }

    private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();

    private class ResetPwdHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            if (ProtocolUtil.isSuccess(resp)) {
                Log.d(TAG, "recv resp " + resp.toString());

                // A stored mobile means this was a password reset, so the session is logged out;
                // otherwise the just-bound number is saved and the bind-account screen opens. The
                // activity finishes in both cases.
                if (!TextUtils.isEmpty(userPref.mobile().get())) {
                    ProtocolUtil.accoutLogout(ChangePasswordActivity.this, accountLogoutHandler, userPref.accessToken().get());
                } else {
                    userPref.mobile().put(phonenum);
                    Util.startActivitySingleTop(ChangePasswordActivity.this, UserBindAccountActivity_.class);
                }
                finish();
            }

        }

    }

    private ResetPwdHandler resetPwdHandler = new ResetPwdHandler();
    CalneNixHandler handler = new CalneNixHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BIND_GET_PHONE: {
                    long oldtime = configPref.codeTime().get();
                    // Integer division truncates toward zero, so anything from 999 ms before to
                    // 999 ms after the deadline yields 0 and keeps ticking; the button comes back
                    // only once the deadline is at least 1000 ms past.
                    int time = (int) ((oldtime - System.currentTimeMillis()) / 1000);
                    if (time >= 0) {
                        handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
                        String codeStr = String.format(getString(R.string.resend_code), time);
                        getCodeTv.setText(codeStr);
                        getCodeTv.setBackgroundResource(R.drawable.shape_radio);
                        getCodeTv.setClickable(false);

                    } else {
                        getCodeTv.setText(R.string.send_phone_code2);
                        getCodeTv.setBackgroundResource(R.drawable.shape_radio_blue);
                        getCodeTv.setClickable(true);
                    }
                }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Holds the new password between submitFoundPwd and DoVerifyHandler, which sends it in the
     * reset request.
     */
    String password;

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        // passwdNew and phone_num are container views, so their inner content field and right
        // button are found by id inside them.
        passwdNewEdit = ((EditText)passwdNew.findViewById(R.id.content));
        passwdNewEdit.setHint(R.string.input_new_passwd);
        passNewBox = ((ImageView)passwdNew.findViewById(R.id.right_btn));
        passNewBox.setOnClickListener(new passwdListener(passNewBox, passwdNewEdit));
        getCodeTv = ssEditBox.getRightButton();
        getCodeTv.setOnClickListener(getPhoneCodeListener);
        ssEditBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        phonenumEdit = (EditText)phone_num.findViewById(R.id.content);
        phonenumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Without a stored mobile the screen becomes a bind-phone form with its own number field;
        // with one, that field is hidden and the stored number is shown through
        // ValidatingUtil.mobileByPasswd.
        if(TextUtils.isEmpty(userPref.mobile().get())){
            passwdNumContent.setVisibility(View.GONE);
            naviBar.setTitle(getString(R.string.user_bind_phone));
            phone_num.setVisibility(View.VISIBLE);
        }else{
            passwdNumContent.setVisibility(View.VISIBLE);
            phone_num.setVisibility(View.GONE);
            passwdNumContent.setText(String.format(getString(R.string.setting_changepassword_num), ValidatingUtil.mobileByPasswd(userPref.mobile().get())));
        }
    }

    @Override
    protected void initActivityName() {
        // Gives BaseActivity the class name as this screen's activityName.
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

    }

    /**
     * 修改密码
     */
    @Click(R.id.set_new_password)
    void submitFoundPwd() {
        // Checks run in order phone number, code, password; the first failure shows its toast and
        // nothing is sent.
        if(TextUtils.isEmpty(userPref.mobile().get())) {
            phonenum = phonenumEdit.getText().toString();
        }else{
            phonenum = userPref.mobile().get();
        }
        String verifyCode = ssEditBox.getEditText().getText().toString();
        String passwordNew = passwdNewEdit.getText().toString();
        if(ValidatingUtil.isMobileNO(phonenum)){
            if (MyStringUtils.isNotNullAndEmpty(verifyCode)) {
                if (ValidatingUtil.isValidPasswd(passwordNew)) {
                    // Kept before the request because DoVerifyHandler reads it later, when the
                    // response arrives.
                    password = passwordNew;
                    if(!TextUtils.isEmpty(userPref.mobile().get())){
                        ProtocolUtil.doVerify(this, doVerifyHandler, phonenum, verifyCode, 4);
                    }else{
                        ProtocolUtil.sendAccountBindPhone(this, doVerifyHandler, userPref.accessToken().get(), phonenum, verifyCode);
                    }
                } else {
                    Util.showToast(this, getString(R.string.err_password));
                }
            } else {
                Util.showToast(this, getString(R.string.input_code));
            }
        }else{
            Util.showToast(this, getString(R.string.err_phone_num));
        }
    }

    /**
     * Toggles the password field between visible and hidden text and swaps the eye icon. Each
     * listener has its own flag, starting false, so the first tap shows the text.
     */
    private class passwdListener implements View.OnClickListener {

        boolean isShowPasswd;
        ImageView view;
        EditText editText;

        public passwdListener(ImageView view, EditText edit) {
            this.view = view;
            this.editText = edit;
        }

        @Override
        public void onClick(View v) {
            isShowPasswd = !isShowPasswd;
            if (isShowPasswd) {
                view.setImageResource(R.drawable.turn_on);
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
            } else {
                view.setImageResource(R.drawable.turn_off);

                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setKeyListener(new TextClassNumberListener(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
            // Puts the cursor after the last character once the input type has changed.
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * On logout success wipes the user, device-bind, sync and pedometer prefs, resets one config
     * entry, clears ActivityMain's static data and the wallet prefs, cancels a notification and
     * drops the QQ credentials. It then opens the account screen with the old number under
     * "oldMobile".
     */
    private class AccountLogoutHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            if (ProtocolUtil.isSuccess(resp)) {

                Log.d(TAG, "recv resp " + resp.toString());

                userPref.clear();
                deviceBindPref.clear();
                configPref.lastTimeUserCancelUpdate().put("");
                syncPref.clear();
                pedometerPref.clear();
                ActivityMain.sportTypeList.clear();
                ActivityMain.syncDataInfo = null;
                ActivityMain.lastDate = null;
                ActivityMain.rankingnum = 0;
                WalletUtil.clearSharedPreferencesFox(ChangePasswordActivity.this);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(32833 + 639);
                // 清空qq认证值
                TencentUtils.QQ_TOKEN = null;
                TencentUtils.QQ_OPENID = null;

                Intent intent = new Intent(ChangePasswordActivity.this, AccountMainActivity_.class);
                // NEW_TASK with CLEAR_TASK removes every activity already in the task, so Back
                // cannot return to screens of the logged-out session.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("oldMobile", phonenum);
                startActivity(intent);

                finish();
            }

        }

    }

    private AccountLogoutHandler accountLogoutHandler = new AccountLogoutHandler();

}
