/*
 * Back, QQ and Weibo buttons post V6LoginEvent codes 7, 5 and 6, which AccountMainActivity handles
 * by returning to the login page or starting that platform's sign-in.
 */
package cn.quatevia.ui.account;

import android.support.v4.app.Fragment;

import cn.quatevia.R;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.v6_framelayout_other_account)
public class AccountOtherFragment extends Fragment {
	
	@Click(R.id.v6_fl_other_back)
	void onBackToLogin(){
		V6LoginEvent loginEvent=new V6LoginEvent(7);
		Util.eventPost(loginEvent);
	}
	
	@Click(R.id.v6_fl_other_qq)
	void loginQQ(){
		Util.eventPost(new V6LoginEvent(5));
	}
	
	@Click(R.id.v6_fl_other_weibo)
	void loginWeibo(){
		Util.eventPost(new V6LoginEvent(6));
	}
}
