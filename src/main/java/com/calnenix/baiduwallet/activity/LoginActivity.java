/*
 * Hosts the SapiWebView login page and handles its outcome through authorizationListener. On
 * success the listener saves the login session, shows a toast and closes; on failure it shows the
 * error code and message and closes. Fast registration opens FastRegActivity for a result, and its
 * outcome is fed back into the same listener in onActivityResult. qrAppLogin and deviceLogin show
 * a shared progress dialog and report every outcome by toast.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.callback.QrAppLoginCallBack;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.shell.response.QrAppLoginResponse;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.baidu.sapi2.utils.enums.QrLoginAction;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.SapiWebViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class LoginActivity extends Activity {

    private static final int REQUEST_SOCIAL_LOGIN = 1001;
    private static final int REQUEST_QR_LOGIN_APP = 1002;
    /**
     * Request code under which FastRegActivity is started and recognised again in
     * onActivityResult.
     */
    private static final int REQUEST_FAST_REG = 1003;

    /**
     * Shared by qrAppLogin and deviceLogin; it is only closed through dismissProgress.
     */
    private ProgressDialog progressDialog;

    private SapiWebView sapiWebView;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        setupViews();
    }

    protected void setupViews() {
        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtil.addCustomView(this, sapiWebView);

        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                LoginActivity.this.finish();
            }
        });

        // The field is assigned by its initializer while the object is constructed, so it is
        // already non-null when onCreate reaches here.
        sapiWebView.setAuthorizationListener(authorizationListener);

        sapiWebView.setFastRegHandler(new SapiWebView.FastRegHandler() {
            @Override
            public void handleFastReg() {
                Intent intent = new Intent(LoginActivity.this, FastRegActivity.class);
                startActivityForResult(intent, REQUEST_FAST_REG);
            }
        });

        sapiWebView.loadLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the web view first so its own authorization flows can react,
        // whatever the request code; fast registration is then handled below.
        sapiWebView.onAuthorizedResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_FAST_REG:
            // 快速注册后的登录结果
            switch (resultCode) {
            // The result codes from FastRegActivity are 1001 for success and 1002 for failure,
            // which reads "result_code" (defaulting to -100) and "result_msg". Any other result
            // code is ignored.
            case 1001:
                authorizationListener.onSuccess();
                break;
            case 1002:
                authorizationListener.onFailed(data.getIntExtra("result_code", -100),
                        data.getStringExtra("result_msg"));
                break;
            }
            break;
        }
    }

    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            // The session is saved before the toast and finish, so it is in place by the time the
            // screen closes.
            BaiduLoginUtil.setLoginSession(LoginActivity.this); //设置免登陆

            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onFailed(int errorNo, String errorMsg) {
            // With error 5 and message "x", this shows 登录失败(5:x).
            Toast.makeText(LoginActivity.this, String.format("登录失败(%d:%s)", errorNo, errorMsg), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        @Override
        public boolean onForgetPwd() {
            // Opens password recovery without finishing, so the login page stays beneath it.
            Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
            startActivity(intent);
            return true;
        }
    };

    private void qrAppLogin(Map<String, String> login) {
        // The dialog is not cancelable; the onFinish callback dismisses it.
        progressDialog = ProgressDialog.show(this, null, "登录中", true);
        SapiAccountManager.getInstance().getAccountService().qrAppLogin(new QrAppLoginCallBack() {
            @Override
            public void onFinish() {
                dismissProgress();
            }

            @Override
            public void onQrCodeInvalid() {
                Toast.makeText(LoginActivity.this, "抱歉，您的登录二维码已过期失效，请刷新网页重新获取", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBdussInvalid() {
                Toast.makeText(LoginActivity.this, "用户登录状态失效，请重新登录", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUserNotNormalized() {
                Toast.makeText(LoginActivity.this, "用户尚未正常化，无法使用此功能", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(QrAppLoginResponse response) {
                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                // Joins the non-empty parts in order. For country 中国, an empty province and city
                // 北京, this gives 中国北京 and the message 您的帐号<name>在中国北京登录成功！. With no parts at all,
                // the second %s is empty.
                String addrStr = "";
                if (response != null) {
                    if (!TextUtils.isEmpty(response.country)) {
                        addrStr += response.country;
                    }
                    if (!TextUtils.isEmpty(response.province)) {
                        addrStr += response.province;
                    }
                    if (!TextUtils.isEmpty(response.city)) {
                        addrStr += response.city;
                    }
                }
                String loginSuccessMsg = "您的帐号%s%s登录成功！";
                String successString = "";
                if (!TextUtils.isEmpty(addrStr)) {
                    successString = String.format(loginSuccessMsg, sapiAccount.displayname, "在" + addrStr);
                } else {
                    successString = String.format(loginSuccessMsg, sapiAccount.displayname, "");
                }

                Toast.makeText(LoginActivity.this, successString, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNetworkFailed() {
                Toast.makeText(LoginActivity.this, "网络不通，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSystemError(int resultCode) {
                Toast.makeText(LoginActivity.this, String.format("网络异常，请稍后再试(%d)", resultCode), Toast.LENGTH_SHORT)
                        .show();
            }
        }, login.get("sign"), QrLoginAction.LOGIN.getName());
    }

    private void deviceLogin() {
        progressDialog = ProgressDialog.show(this, null, "登录中...", true);
        // A false return means no request was sent, so the dialog is closed at once below;
        // otherwise each callback closes it.
        boolean result = SapiAccountManager.getInstance().getAccountService().deviceLogin(new SapiCallBack<SapiResponse>() {

            @Override
            public void onSuccess(SapiResponse sapiResponse) {
                dismissProgress();
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNetworkFailed() {
                dismissProgress();
                Toast.makeText(LoginActivity.this, "网络不可用，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSystemError(int resultCode) {
                dismissProgress();
                Toast.makeText(LoginActivity.this, "登录失败：" + resultCode, Toast.LENGTH_SHORT).show();
            }
        });

        if (!result) {
            dismissProgress();
            Toast.makeText(this, "登录失败，请使用其他登录方式", Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissProgress() {
        // Skips the dismiss when no dialog was ever shown, when it is already gone, or when the
        // activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }
}
