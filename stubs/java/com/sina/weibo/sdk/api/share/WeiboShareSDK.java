// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk; the version served on Maven Central,
// io.github.sinaweibosdk:core, no longer has the share/SSO classes that the app calls).
// No Weibo client is reachable here: the share API reports the client missing, sends nothing and
// never has a response to hand back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NoClientShareAPI();
    }

    private static class NoClientShareAPI implements IWeiboShareAPI {

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            return false;
        }

        @Override
        public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
            Log.d("WeiboShareSDK", "no Weibo client: request " + request.transaction + " not sent");
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            return sendRequest(request);
        }
    }
}
