/*
 * Runs the login screen: the user signs in with phone number and password or through WeChat, Weibo
 * or QQ, and on success the returned profile is stored in userPref and MainActivity_ is opened.
 * Password login runs onLogin, then ProtocolUtil.login, then LoginMsgHandler. Third-party login
 * starts in a click handler that shows a wait dialog and starts the SDK. A UserEvent delivered to
 * onEventMainThread then calls ProtocolUtil.thirdLogin, whose reply goes to ThirdLoginMsgHandler.
 * The shared fields thirdType, thirdToken and thirdOpenId are filled before that call and read
 * again when a new account must be bound to a phone. On start, onInit can replay a cached QQ token
 * or skip straight to the main screen.
 */
package cn.quatevia.user;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.SSDialogSure;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.event.UserEvent;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Account;
import cn.quatevia.object.Constant;
import cn.quatevia.object.LoginDate;
import cn.quatevia.object.ThirdLoginDate;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.quatevia.weibo.WBAuthUtil;
import cn.quatevia.wxapi.WxUtil;

import com.google.gson.Gson;
import com.calnenix.baiduwallet.network.WalletUtil;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@EActivity(R.layout.activity_user_main)
public class UserMainActivity extends BaseActivity {

    static final String TAG = UserMainActivity.class.getName();

    @ViewById(R.id.phonenum_box)
    SSEditBox phonenum_box;

    @ViewById(R.id.passwd_box)
    SSEditBox passwd_box;


    /**
     * Not injected; onInit takes it from the password box's right button, so it is null until the
     * views are bound.
     */
    TextView forget_pwd;

    @ViewById(R.id.user_main_layout)
    RelativeLayout mainPage;

    @ViewById(R.id.imageView)
    ImageView logo;

    @Pref
    DeviceBindPref_ deviceBindPref;

    @Pref
    UserPref_ userPref;

    @Pref
    ConfigPref_ configPref;

    private WBAuthUtil wbAuthUtil;
    private TencentUtils tencentUtils;

    /**
     * Read by LoginMsgHandler after the server replies, so they hold what was typed when login was
     * pressed.
     */
    String username;
    String password;
    /**
     * Shared between the event handler, wxThread and ThirdLoginMsgHandler; they are passed on to
     * BindPhoneActivity_ when the third-party account is new.
     */
    String thirdType;
    String wxAccesToken;
    String thirdOpenId;
    String thirdToken;

    /**
     * Prefilled into the phone box by onInit; when absent the box starts empty.
     */
    @Extra
    String oldMobile;

    /**
     * When true, onInit wipes user, binding and wallet data before any automatic login check,
     * which forces a fresh login.
     */
    @Extra
    boolean isClear = false;

    /**
     * When true, onInit shows exitcontent in a one-button dialog.
     */
    @Extra
    boolean isExit = false;

    @Extra
    String exitcontent = "";

    @Touch(R.id.user_main_layout)
    public void touchMainLayout() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both edit boxes share one window, so the phone box token hides the keyboard whichever
        // field has focus.
        imm.hideSoftInputFromWindow(phonenum_box.getEditText().getWindowToken(), 0);
    }

    /**
     * 登录
     */
    @Click(R.id.user_main_btn_login)
    public void onLogin() {
        Log.d(TAG, "on login ");
        // Binding data is dropped on every press, even when the empty-field checks below reject
        // the attempt.
        deviceBindPref.clear();
        username = phonenum_box.getEditText().getText().toString();
        password = passwd_box.getEditText().getText().toString();
        // The username is checked first; when it is empty only that toast appears and the password
        // is never checked.
        if (MyStringUtils.isNotNullAndEmpty(username)) {
            if (MyStringUtils.isNotNullAndEmpty(password)) {
                TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = mTm.getDeviceId();
                String mtype = android.os.Build.MODEL; // 手机型号
                // Returns at once; the reply is handled by loginMsgHandler.
                ProtocolUtil.login(this, loginMsgHandler, username, password, imei, mtype);
            } else {
                Util.showToast(this, "请输入密码");
            }

        } else {
            Util.showToast(this, "请输入用户名");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the static device result so no earlier Bluetooth device is carried into this
        // session.
        QuinticBleAPISdk.resultDevice = null;
        Util.eventRegister(this);
    }

    @Override
    protected void initActivityName() {
        // The fully qualified class name, taken from TAG.
        this.activityName = TAG;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
    }

    public void onEventMainThread(UserEvent userEvent) {
        // Set from the event before the switch; the WeChat case may replace it with the exchanged
        // access token.
        thirdToken = userEvent.token;
        // The wait dialog is closed for every event, including witch values that the switch
        // ignores.
        ValidatingUtil.cancelDialog();
        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTm.getDeviceId();
        String mtype = android.os.Build.MODEL; // 手机型号
        switch (userEvent.witch) {
            case 258:
                thirdType = Constant.THIRD_TYPE_WEIXIN;
                // Reuses a token and openid already fetched by wxThread; otherwise wxThread
                // fetches them over HTTP using thirdToken, which it reads from the field set
                // above.
                if (!TextUtils.isEmpty(wxAccesToken) && !TextUtils.isEmpty(thirdOpenId)) {
                    thirdToken = wxAccesToken;
                    ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, wxAccesToken, thirdOpenId, Constant.THIRD_TYPE_WEIXIN, "0", imei, mtype);
                } else {
                    new Thread(wxThread).start();
                }
                break;
            case 256:
                thirdType = Constant.THIRD_TYPE_WEIBO;
                // This path sends an empty openid and relies on the token alone.
                ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, thirdToken, "", thirdType, "0", imei, mtype);
                break;
            case 257:
                thirdType = Constant.THIRD_TYPE_QQ;
                thirdOpenId = userEvent.openid;
                // Persisted before the server call, so they stay stored even if the login later
                // fails.
                userPref.qqToken().put(thirdToken);
                userPref.qqOpenid().put(userEvent.openid);
                ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, thirdToken, userEvent.openid, thirdType, "0", imei, mtype);
                break;
            default:
                break;
        }
    }

    @AfterViews
    void onInit() {
        // Works only after view binding, which is why it is done here and not at field init.
        forget_pwd = passwd_box.getRightButton();
        forget_pwd.setOnClickListener(forgetPwdListener);
        phonenum_box.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        phonenum_box.getEditText().setText(oldMobile);
        // 设置限制字数
        phonenum_box.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        passwd_box.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        if (isExit) {
            // Confirming starts AccountMainActivity_ as a new task and finishes this screen; there
            // is no cancel path.
            SSDialogSure dialogYesNo = new SSDialogSure(this, new SSDialogSure.Callback() {
                @Override
                public void onConfirm() {
                    Util.startActivityNewTask(UserMainActivity.this, AccountMainActivity_.class);
                    finish();
                }
            });
            dialogYesNo.setTitleVisible(false);
            dialogYesNo.setStringContent(exitcontent);
            dialogYesNo.setStringConfirm("确定");
            dialogYesNo.show();
        }
        // Runs before the checks below; nulling the static QQ values stops the QQ auto-login
        // branch from firing in the same pass.
        if (isClear) {
            userPref.clear();
            deviceBindPref.clear();
            WalletUtil.clearSharedPreferencesFox(this);
            NotificationManager notificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
            notificationManager.cancel(33472);
            TencentUtils.QQ_TOKEN = null;
            TencentUtils.QQ_OPENID = null;
        }
        // A cached QQ token takes precedence over a stored access token. userPref is cleared
        // first, so only the QQ values written here survive until the server reply.
        if(!TextUtils.isEmpty(TencentUtils.QQ_TOKEN) && !TextUtils.isEmpty(TencentUtils.QQ_OPENID)){
            userPref.clear();
            thirdType = Constant.THIRD_TYPE_QQ;
            thirdToken = TencentUtils.QQ_TOKEN;
            thirdOpenId = TencentUtils.QQ_OPENID;
            userPref.qqToken().put(TencentUtils.QQ_TOKEN);
            userPref.qqOpenid().put(TencentUtils.QQ_OPENID);
            TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = mTm.getDeviceId();
            String mtype = android.os.Build.MODEL; // 手机型号
            ProtocolUtil.thirdLogin(this, thirdLoginMsgHandler, TencentUtils.QQ_TOKEN, TencentUtils.QQ_OPENID, thirdType, "0", imei, mtype);
        }else if (!TextUtils.isEmpty(userPref.accessToken().get())) {
            // The main screen is started but this activity is not finished here.
            Util.startActivityNewTask(this, MainActivity_.class);
        }
    }

    View.OnClickListener forgetPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.startActivity(UserMainActivity.this,
                    FoundPassWrodActivity_.class);
        }
    };

    /**
     * 用户注册
     */
    @Click(R.id.user_main_btn_reg)
    public void onRegister() {
        Log.d(TAG, "on register ");
        deviceBindPref.clear();
        Util.startActivity(this, RegisterActivity_.class);
    }


    //处理登录handler
    private class LoginMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            LoginDate loginDate = new Gson().fromJson(resp, LoginDate.class);

            if (loginDate != null && !TextUtils.isEmpty(loginDate.returnCode) && loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
                Log.d(TAG, "login sucess " + resp.toString());
                Account account = loginDate.account;
                userPref.username().put(username);
                userPref.password().put(password);
                userPref.accessToken().put(loginDate.accessToken);
                userPref.nickname().put(account.nickname);
                userPref.age().put(account.age);
                userPref.regDT().put(account.regDT);
                // Height and weight are overwritten only when valid, so an invalid server value
                // keeps the previously stored one.
                if (Util.isValidNumber(account.height))
                    userPref.height().put(account.height);
                if (Util.isValidNumber(account.weight))
                    userPref.weight().put(account.weight);
                userPref.birthday().put(account.birthday);
                userPref.gender().put(account.gender);
                userPref.avatar().put(account.avatar);
                userPref.county().put(account.county);
                userPref.province().put(account.province);
                userPref.city().put(account.city);
                userPref.district().put(account.district);
                userPref.mobile().put(account.mobile);
                userPref.userId().put(account.userId);
                // Starts the main screen as a new task.
                Util.startActivityNewTask(UserMainActivity.this, MainActivity_.class);
            }
        }
    }

    //处理第三方登录handler
    private class ThirdLoginMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            // Success leads to one of two paths chosen by firstLogin. An existing account stores
            // its profile and uses the mobile number as username. A new account goes to
            // BindPhoneActivity_. Any other firstLogin value does nothing.
            ThirdLoginDate loginDate = new Gson().fromJson(resp, ThirdLoginDate.class);
            if (loginDate.returnCode.equals(Constant.RES_SUCCESS)) {
                if (loginDate.firstLogin.equals(Constant.THIRD_LOGIN_IS_EXIST)) {
                    userPref.accessToken().put(loginDate.accessToken);
                    userPref.nickname().put(loginDate.nickname);
                    userPref.age().put(loginDate.age);
                    userPref.gender().put(loginDate.gender);
                    userPref.avatar().put(loginDate.avatar);
                    userPref.mobile().put(loginDate.mobile);
                    userPref.userId().put(loginDate.userId);
                    userPref.weight().put(loginDate.weight);
                    userPref.height().put(loginDate.height);
                    userPref.username().put(loginDate.mobile);
                    Util.startActivityNewTask(UserMainActivity.this, MainActivity_.class);
                } else if (loginDate.firstLogin.equals(Constant.THIRD_LOGIN_NOT_EXIST)) {
                    Intent intent = new Intent(UserMainActivity.this, BindPhoneActivity_.class);
                    // These extra keys are what BindPhoneActivity_ must read; the values come from
                    // the shared fields set before the request.
                    intent.putExtra("acctoken", thirdToken);
                    intent.putExtra("thirdType", thirdType);
                    intent.putExtra("thirdOpenId", thirdOpenId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Created at field init because they are inner classes that need this activity instance, and
     * they must exist before any login call uses them.
     */
    private LoginMsgHandler loginMsgHandler = new LoginMsgHandler();
    private ThirdLoginMsgHandler thirdLoginMsgHandler = new ThirdLoginMsgHandler();

    /**
     * 微博登录
     */
    @Click(R.id.account_login_weibo_btn)
    void onWeiboClick() {
        // The dialog is closed when a UserEvent arrives or when the screen resumes.
        ValidatingUtil.showDialog(this, "");

        deviceBindPref.clear();

        // Kept in a field so onActivityResult can pass the SDK result back to it.
        wbAuthUtil = new WBAuthUtil(UserMainActivity.this);
        wbAuthUtil.doAuth();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each helper, once created, receives every activity result; both stay non-null after both
        // buttons have been used.
        if (wbAuthUtil != null)
            wbAuthUtil.handleCallback(requestCode, resultCode, data);
        if (tencentUtils != null)
            tencentUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 微信登录
     */
    @Click(R.id.account_login_wechat_btn)
    void onWechatClick() {
        ValidatingUtil.showDialog(this, "");

        deviceBindPref.clear();

        // WeChat has no onActivityResult path here; the flow continues only through a UserEvent.
        WxUtil.registerWechat(this);
    }

    /**
     * QQ 登录
     */
    @Click(R.id.account_login_qq_btn)
    void onQQClick() {
        ValidatingUtil.showDialog(this, "");

        deviceBindPref.clear();
        tencentUtils = new TencentUtils(UserMainActivity.this, false);
        tencentUtils.sendQQ();
    }

    @Click(R.id.buy_calnenix)
    void buyCalneNix(){
        // WebViewActivity_ reads the page to load from the "url" extra.
        Intent intent = new Intent(UserMainActivity.this, WebViewActivity_.class);
        intent.putExtra("url", "http://ok.jd.com/m/index-1000001870.htm");
        startActivity(intent);
    }

    // 采用 HttpClient来实现
    Thread wxThread = new Thread() {
        @Override
        public void run() {
            String httpurl = WxUtil.wxUserInfo(thirdToken);
            HttpGet httpRequest = new HttpGet(httpurl);
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                // Only an HTTP 200 reply is parsed; any other status ends the attempt silently.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String s = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    JSONObject j = new JSONObject(s);
                    // A missing key leaves the previous field value, so a stale token or openid
                    // from an earlier run can still pass the check below.
                    if (j.has("access_token"))
                        wxAccesToken = (String) j.get("access_token");
                    if (j.has("openid"))
                        thirdOpenId = (String) j.get("openid");
                    if (!TextUtils.isEmpty(wxAccesToken) && !TextUtils.isEmpty(thirdOpenId)) {
                        thirdToken = wxAccesToken;
                        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = mTm.getDeviceId();
                        String mtype = android.os.Build.MODEL; // 手机型号
                        // Called from this background thread; the reply still goes to
                        // thirdLoginMsgHandler.
                        ProtocolUtil.thirdLogin(UserMainActivity.this, thirdLoginMsgHandler, wxAccesToken, thirdOpenId, Constant.THIRD_TYPE_WEIXIN, "0", imei, mtype);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any wait dialog left open by a login button when the user comes back to this
        // screen, for example after leaving an SDK screen without a result.
        ValidatingUtil.cancelDialog();
    }

    @Override
    protected void setActivityBg() {
        // Gives the root layout the login background.
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }
}
