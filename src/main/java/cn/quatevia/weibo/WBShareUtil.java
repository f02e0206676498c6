/*
 * Checks for the Weibo client and shares plain text through it. There are two checks: one asks the
 * share SDK whether the client is installed and supports its API, and the other only asks the
 * package manager whether the client's package exists. shareTextMessage registers the app, passes
 * any share result carried by the activity's intent to a toast handler, then sends a new text
 * request. Results are shown to the user as toasts by HandleWBShareResponse.
 */
package cn.quatevia.weibo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBShareUtil{
    /** 新浪接口接入需要的 key */
    static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /** 微博接口接入需要的回调地址 */
    static final String REDIRECT_URL = "http://www.sina.com";
    static final String PACKAGE_NAME = "com.sina.weibo";

    public static boolean isWBAppInstalledAndSupported(Activity activity) {
        // Both conditions must hold, so an installed client that does not support the share API
        // gives false.
        IWeiboShareAPI iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(), APP_KEY);
        return iWeiboShareAPI.isWeiboAppInstalled() && iWeiboShareAPI.isWeiboAppSupportAPI();
    }

    public static boolean isInstallWB(Activity activity) {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static void shareTextMessage(Activity activity, String text) {
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
        mWeiboShareAPI.registerApp();

        HandleWBShareResponse handleWBShareResponse = new HandleWBShareResponse(activity);
        // Any share result already carried by the activity's current intent is passed to the toast
        // handler before the new request goes out.
        mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), handleWBShareResponse);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;
        // 用 transaction 唯一标识一个请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The send time in milliseconds becomes the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(activity, request);
    }

    private static class HandleWBShareResponse implements IWeiboHandler.Response {

        private Activity activity = null;

        public HandleWBShareResponse(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(BaseResponse baseResp) {
            // 0: ok, 1: cancel, 2: fail
            if (baseResp.errCode == 0) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
            } else if (baseResp.errCode == 1) {
                Toast.makeText(activity, "取消分享",
                        Toast.LENGTH_LONG).show();
            } else if (baseResp.errCode == 2) {
                Toast.makeText(activity, "分享失败" + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
