/*
 * Receives the Weibo SDK's login result. A valid session's access token is posted as a user event
 * for the rest of the app, while cancel, exception and invalid results are only logged.
 */
package cn.quatevia.weibo;

import android.os.Bundle;
import android.util.Log;

import cn.quatevia.event.UserEvent;
import cn.quatevia.util.Util;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBAuthListener implements WeiboAuthListener {
	
	static String TAG = WBAuthListener.class.getName();

	@Override
	public void onCancel() {
		Log.d(TAG, "auth on cancel");
		
	}

	@Override
	public void onComplete(Bundle values) {
		Log.d(TAG, "auth on complete");
		// The token is parsed from the bundle the SDK returns, and isSessionValid decides which
		// branch runs.
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		if (accessToken.isSessionValid()) {
			String phonenum = accessToken.getPhoneNum();
			String uid = accessToken.getUid();
			String token = accessToken.getToken();
			Log.d(TAG, "phone from wb: "+phonenum+"uid: "+uid);
			// Only the token goes into the event; the phone number and uid are just logged.
			UserEvent userEvent = new UserEvent(256,token,"",false);
            Util.eventPost(userEvent);
		} else {
			// For an invalid session the bundle's "code" entry is logged, or an empty string when
			// it is absent.
			String code = values.getString("code", "");
			Log.e(TAG, "oauth failed code :"+code);
		}
		
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Log.d(TAG, "auth on exception");
	}

}
