package cn.quatevia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.quatevia.event.UserEvent;
import cn.quatevia.util.Util;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The screen the WeChat client calls back after a sign-in request from WxUtil.registerWechat. A
 * granted sign-in posts UserEvent 258 with the authorization code, which the waiting screen
 * exchanges for a token and openid; a refused or cancelled one only closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WxUtil.APP_ID, false);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			Util.eventPost(new UserEvent(UserEvent.WXLOGIN_ACCTOKEN, ((SendAuth.Resp) resp).code, "", false));
		}
		finish();
	}
}
