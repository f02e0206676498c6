/*
 * Account entry screen. The login and register buttons post V6LoginEvent codes for a subscriber to
 * switch screens, and another button opens a page in the web view. WeChat login shows a dialog,
 * clears device binding prefs, then registers with WeChat through WxUtil.
 */
package cn.quatevia.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.quatevia.R;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.quatevia.wxapi.WxUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.v6_framelayout_account)
public class AccountFragment extends Fragment{
	@Pref
	DeviceBindPref_ deviceBindPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Click(R.id.to_login)
	void onClickToLogin(){
		V6LoginEvent loginEvent = new V6LoginEvent(0);
		Util.eventPost(loginEvent);
	}
	
	@Click(R.id.to_register)
	void onClickRegister() {
		V6LoginEvent loginEvent = new V6LoginEvent(4);
		Util.eventPost(loginEvent);
	}
	
	@Click(R.id.buy_calnenix)
	void buyCalnenix() {
		Intent intent = new Intent(getActivity(), WebViewActivity_.class);
        intent.putExtra("url", "http://ok.jd.com/m/index-1000001870.htm");
        startActivity(intent);
	}
	
	@Click(R.id.wechat_login)
	void wechatLogin() {
		ValidatingUtil.showDialog(getActivity(), "");
		// Binding prefs are cleared before WeChat sign-in starts, just as the phone login path
		// clears them in onLogin.
		deviceBindPref.clear();
		WxUtil.registerWechat(getActivity());
	}
	
}
