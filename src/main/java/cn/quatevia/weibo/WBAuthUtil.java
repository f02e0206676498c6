/*
 * Starts Weibo single sign-on for one activity. doAuth builds the app credentials and an SSO
 * handler that reports to WBAuthListener. The activity must pass its activity results to
 * handleCallback so the handler can finish the flow.
 */
package cn.quatevia.weibo;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WBAuthUtil {
	/** 新浪接口接入需要的 key */
    static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    /** 微博接口接入需要的回调地址 */
    static final String REDIRECT_URL = "http://www.sina.com";
    /** 授权请求的权限 */
    static final String SCOPE = 
            "email,"
            + "direct_messages_read,"
            + "direct_messages_write,"
            + "friendships_groups_read,"
            + "friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
    
    private Activity activity;
    /**
     * Holds the handler from the latest doAuth call; each call replaces it.
     */
    SsoHandler ssoHandler = null;

    public WBAuthUtil(Activity activity) {
        this.activity = activity;
    }

    public void doAuth() {
        AuthInfo authInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL,SCOPE);

        ssoHandler = new SsoHandler(activity, authInfo);
        ssoHandler.authorize(new WBAuthListener());
    }

    public void handleCallback(int requestCode, int resultCode, Intent data) {
        // Before any doAuth call there is no handler, so results are ignored.
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
}
