// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2): the web view that shows Baidu's
// login and password pages. Those pages cannot be reached here, so loading one shows the app's
// own "network unavailable" view inside the web view; no login, password change or registration
// ever completes, so none of the callbacks is called.
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

public class SapiWebView extends WebView {

    private View noNetworkView;

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface ChangePwdCallback {
        void onSuccess();
    }

    public interface FastRegHandler {
        void handleFastReg();
    }

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoNetworkView(View view) {
        noNetworkView = view;
    }

    public void setTimeoutView(View view) {
    }

    public void setOnBackCallback(OnBackCallback callback) {
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
    }

    public void setChangePwdCallback(ChangePwdCallback callback) {
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
    }

    public void setFastRegHandler(FastRegHandler handler) {
    }

    public void loadLogin() {
        showNoNetwork();
    }

    public void loadForgetPwd() {
        showNoNetwork();
    }

    public void loadFastReg() {
        showNoNetwork();
    }

    /** No request of this view is ever started, so no result is one of its own. */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }

    private void showNoNetwork() {
        if (noNetworkView != null && noNetworkView.getParent() == null) {
            addView(noNetworkView, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        }
    }
}
