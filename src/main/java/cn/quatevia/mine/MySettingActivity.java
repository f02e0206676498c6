/*
 * Settings screen for the "mine" section. It shows the app version and whether a password is set,
 * and opens the account-binding, message, feedback, help, about and password screens. Logout is
 * confirmed through a yes/no dialog. On confirm it sends a server logout request with the stored
 * access token, wipes local preferences and static state in ActivityMain and TencentUtils, stops
 * the Bluetooth device factory and restarts at the account screen in a new task. The server reply
 * is handled later by AccountLogoutHandler, which only logs success, so local sign-out neither
 * waits for nor depends on it.
 */
package cn.quatevia.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.QuinticBleAPISdk;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.NormalLineItem;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.PedometerPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.setting.ChangePasswordActivity_;
import cn.quatevia.setting.FeedBackActivity_;
import cn.quatevia.setting.SettingMessageActivity_;
import cn.quatevia.setting.UserBindAccountActivity_;
import cn.quatevia.setting.UserBindPhoneActivity_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.account.AccountMainActivity_;
import cn.quatevia.ui.main.ActivityMain;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.QuinticDeviceFactory;

import com.calnenix.baiduwallet.network.WalletUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * 我的-设置页面
 *
 */
@EActivity(R.layout.activity_my_setting)
public class MySettingActivity extends BaseActivity implements NaviBarCallback {
	
	static final String TAG = MySettingActivity.class.getName();

	@Pref
	UserPref_ userPref;
	
	@Pref
	PedometerPref_ pedometerPref;
	
	@Pref
	DeviceBindPref_ deviceBindPref;
	
	@Pref
	SyncPref_ syncPref;
	
	@Pref
	ConfigPref_ configPref;
	
	@ViewById(R.id.my_setting_main_layout)
    LinearLayout mainPage;
	
	@ViewById(R.id.navi)
	NaviBar naviBar;
	
	@ViewById(R.id.setting_now_appver)
	NormalLineItem now_appver;
	
	@ViewById(R.id.setting_change_password)
	NormalLineItem chaneg_pwd;

	/**
	 * Receives the asynchronous reply to the logout request sent from the confirm dialog.
	 */
	private AccountLogoutHandler accountLogoutHandler = new AccountLogoutHandler();

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
		now_appver.getContent().setText(Util.getAppVersionName(this));

	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked in onResume so the row refreshes after returning from binding a phone or
		// changing the password; an empty mobile is shown as no password set.
		if (TextUtils.isEmpty(userPref.mobile().get())) {
			chaneg_pwd.getContent().setText(R.string.unsetted_password);
		} else {
			chaneg_pwd.getContent().setText(R.string.setted_password);
		}
	}

	@Click(R.id.setting_logout)
	void exitLogin() {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(this, new SSDialogYesNo.Callback() {
            @Override
            public void onConfirm() {
				// Must run before userPref.clear(), because the access token is read from
				// userPref.
				ProtocolUtil.accoutLogout(MySettingActivity.this, accountLogoutHandler, userPref.accessToken().get());
				
				userPref.clear();
				deviceBindPref.clear();
				// Only this key is reset in configPref; its other settings survive logout.
				configPref.lastTimeUserCancelUpdate().put("");
				syncPref.clear();
				pedometerPref.clear();
				// These static fields outlive the activity, so they are reset here to keep the
				// next signed-in user from seeing the previous user's data.
				ActivityMain.sportTypeList.clear();
				ActivityMain.syncDataInfo = null;
				ActivityMain.lastDate = null;
				ActivityMain.rankingnum = 0;
                WalletUtil.clearSharedPreferencesFox(MySettingActivity.this);
				
				QuinticDeviceFactory factory = QuinticBleAPISdk.getInstanceFactory(MySettingActivity.this);
				// getInstanceFactory can return null, in which case there is no device connection
				// to abort.
				if (factory != null) {
					factory.abort();
				}
				
				NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the notification posted under this id, if one is still showing.
				notifyManager.cancel(33472);
                //clear qq token
                TencentUtils.QQ_TOKEN=null;
                TencentUtils.QQ_OPENID=null;
				
				// Starts the account screen in a new task and then closes settings, so logout ends
				// on the account screen.
				Util.startActivityNewTask(MySettingActivity.this, AccountMainActivity_.class);
				finish();
            }
            @Override
            public void onCancel() {

            }
        });

		dialogYesNo.setStringTitle(getString(R.string.logout));
        dialogYesNo.setStringContent(getString(R.string.logout_content));
        dialogYesNo.setStringCancel(getString(R.string.logout_cancel));
        dialogYesNo.setStringConfirm(getString(R.string.logout_sure));
        dialogYesNo.show();
	}

	/**
	 * 点击"账号绑定"
	 */
	@Click(R.id.setting_account_bind)
	void clickAccoutBind() {
		Util.startActivity(this, UserBindAccountActivity_.class);
	}

	@Click(R.id.setting_newmessage)
	void clickNewMessage() {
		Util.startActivity(this, SettingMessageActivity_.class);
	}

	@Click(R.id.setting_feedback)
	void clickFeedBack() {
		Util.startActivity(this, FeedBackActivity_.class);
	}

	@Click(R.id.setting_userhelp)
	void clickUserHelp() {
		Intent intent = new Intent(this, WebViewActivity_.class);
		intent.putExtra("url", "http://api001.example/app-web/home/help");
		intent.putExtra("title", getString(R.string.user_help));
		startActivity(intent);
	}

	@Click(R.id.setting_about_calnenix)
	void clickAboutCalnenix() {
		Intent intent = new Intent(this, WebViewActivity_.class);
		intent.putExtra("url", "http://api001.example/app-web/home/about?v="+ Util.getAppVersionName(this));
		intent.putExtra("title", getString(R.string.about_calnenix));
		startActivity(intent);
	}

	/**
	 * 修改密码
	 */
	@Click(R.id.setting_change_password)
    void clickChanegPwd() {
        // Same mobile check as onResume: without a bound phone the user is sent to bind one
        // instead of changing a password.
        if (TextUtils.isEmpty(userPref.mobile().get())) {
            Util.startActivity(this, UserBindPhoneActivity_.class);
        } else{
            Util.startActivity(this, ChangePasswordActivity_.class);
        }
    }
    
	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
	}
	
	private class AccountLogoutHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            // Non-success replies are ignored; local state has already been cleared whatever the
            // server answers.
            if (ProtocolUtil.isSuccess(resp)) {
                Log.d(TAG, "recv resp " + resp.toString());
            }
        }
    }

}
