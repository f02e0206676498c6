/*
 * Shows the password recovery page in a SapiWebView under the shared title bar. The title-bar left
 * button and the web view's own back callback both go through goBack. goBack steps back through
 * the page history first and closes the screen only when there is none left. The screen also
 * closes when the recovery flow reports it is done, or after a password change succeeds, with a
 * toast.
 */
package com.calnenix.baiduwallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.sapi2.SapiWebView;
import com.calnenix.baiduwallet.application.TitleActivity;
import com.calnenix.baiduwallet.util.SapiWebViewUtil;
import com.umeng.analytics.MobclickAgent;

public class ForgetPwdActivity extends TitleActivity {

    private SapiWebView sapiWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview_with_title_bar);
        setupViews();
    }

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
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.sapi_forget_password_title);

        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        // The custom views are attached before the page loads.
        SapiWebViewUtil.addCustomView(this, sapiWebView);

        // 监听返回按钮
        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                goBack();
            }
        });

        // 监听找回成功后关闭页面的回调
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // Called when the recovery flow reports completion.
                finish();
            }
        });

        // 监听修改密码成功的回调
        sapiWebView.setChangePwdCallback(new SapiWebView.ChangePwdCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(ForgetPwdActivity.this, R.string.sapi_change_pwd_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // 加载找回密码页
        sapiWebView.loadForgetPwd();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        goBack();
    }

    /**
     * Steps back one page while the web view has history; finishes once it is at its first page.
     */
    private void goBack() {
        if (sapiWebView.canGoBack()) {
            sapiWebView.goBack();
        } else {
            finish();
        }
    }
}
