package com.calnenix.baiduwallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnenix.baiduwallet.application.TitleActivity;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.calnenix.baiduwallet.util.SapiWebViewUtil;

/**
 * Shows the SAPI fast-registration page under a title bar. The login screen that started it gets
 * 1001 when the new account is signed in, or 1002 with result_code and result_msg when it fails.
 */
public class FastRegActivity extends TitleActivity {

    private SapiWebView sapiWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview_with_title_bar);
        setupViews();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setBtnVisibility(View.VISIBLE, View.INVISIBLE);
        setTitleText(R.string.sapi_app_name);

        sapiWebView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtil.addCustomView(this, sapiWebView);
        sapiWebView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                finish();
            }
        });
        sapiWebView.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public void onSuccess() {
                setResult(1001);
                finish();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Intent data = new Intent();
                data.putExtra("result_code", errorCode);
                data.putExtra("result_msg", errorMsg);
                setResult(1002, data);
                finish();
            }

            @Override
            public boolean onForgetPwd() {
                return false;
            }
        });
        sapiWebView.loadFastReg();
    }

    @Override
    protected void onLeftBtnClick() {
        super.onLeftBtnClick();
        finish();
    }
}
