// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2): the web view that shows Baidu's
// login, registration and password pages. Baidu's passport cannot be reached here, so no login or
// registration ever completes: the login page (its account and password fields, 登录, and its links
// 快速注册 and 忘记密码, which hand over to the app as the real page does) and the registration page
// (注册) report each attempt to the app's authorization listener as failed; the password page shows
// the app's own "network unavailable" view.
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

public class SapiWebView extends WebView {

    /** The code and message of a failed sign-in: the passport did not answer. */
    private static final int UNREACHABLE = -1;
    private static final String UNREACHABLE_MSG = "无法连接百度帐号服务";

    private View noNetworkView;
    private AuthorizationListener authorizationListener;
    private FastRegHandler fastRegHandler;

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
        authorizationListener = listener;
    }

    public void setFastRegHandler(FastRegHandler handler) {
        fastRegHandler = handler;
    }

    public void loadLogin() {
        LinearLayout page = page("手机/邮箱/用户名", "密码");
        button(page, "登录", new Runnable() {
            public void run() {
                failed();
            }
        });
        button(page, "快速注册", new Runnable() {
            public void run() {
                if (fastRegHandler != null) {
                    fastRegHandler.handleFastReg();
                }
            }
        });
        button(page, "忘记密码", new Runnable() {
            public void run() {
                if (authorizationListener != null) {
                    authorizationListener.onForgetPwd();
                }
            }
        });
    }

    public void loadForgetPwd() {
        show(noNetworkView);
    }

    public void loadFastReg() {
        button(page("手机号"), "注册", new Runnable() {
            public void run() {
                failed();
            }
        });
    }

    /** No request of this view is ever started, so no result is one of its own. */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }

    private void failed() {
        if (authorizationListener != null) {
            authorizationListener.onFailed(UNREACHABLE, UNREACHABLE_MSG);
        }
    }

    /** A page of its own in the view, with fields of these hints. */
    private LinearLayout page(String... hints) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        for (String hint : hints) {
            EditText field = new EditText(getContext());
            field.setHint(hint);
            page.addView(field);
        }
        show(page);
        return page;
    }

    private void button(LinearLayout page, String text, final Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                action.run();
            }
        });
        page.addView(button);
    }

    private void show(View view) {
        removeAllViews();
        if (view != null && view.getParent() == null) {
            addView(view, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
        }
    }
}
