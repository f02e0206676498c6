// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, not served by any registry reached here).
// Sign-in never succeeds here: no QQ client can be asked, so login() reports an error to the
// listener at once and no activity result ever carries a login.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ 登录不可用"));
    }
}
