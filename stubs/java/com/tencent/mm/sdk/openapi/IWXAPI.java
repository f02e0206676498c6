// Stand-in for the WeChat SDK (com.tencent.mm.sdk, the old package that the app calls; the SDK
// served on Maven Central has moved to com.tencent.mm.opensdk).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
