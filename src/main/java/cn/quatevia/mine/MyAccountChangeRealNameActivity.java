/*
 * Collects a real name and sends it to the server with the stored access token. Unlike nickname
 * editing, the field starts empty and nothing is written to preferences. On a successful reply the
 * field's text goes back to the caller under "NewRealName" with RESULT_OK and the screen closes.
 * Otherwise a toast reports the failure and the user can retry.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_change_realname_activity)
public class MyAccountChangeRealNameActivity extends BaseActivity implements
		NaviBarCallback {
	static String TAG = MyAccountChangeRealNameActivity.class.getName();

	@ViewById(R.id.my_change_realname_main_layout)
	LinearLayout mainPage;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@Pref
	UserPref_ userPref;

	@ViewById(R.id.real_name)
	EditText edRealName;

	private UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();

	@Override
	public void onLeftBtnClick() {

		finish();
	}

	@Override
	public void onRightBtnClick() {

	}

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}

	@Click(R.id.my_change_realname_save)
	void onSaveClick() {

		String realName = edRealName.getText().toString();

		// When the helper rejects the input, a toast prompts for a name and no request goes out.
		if (!MyStringUtils.isNotNullAndEmpty(realName)) {
			Util.showToast(this, getString(R.string.input_name));
		} else {
			ProtocolUtil.updatePersonalRealName(this, updateMsgHanlder,
					userPref.accessToken().get(), realName);
		}

	}

	private class UpdateMsgHanlder extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {

				Intent intent = new Intent();
				// Taken from the field at reply time, so it may differ from the name sent if the
				// user edited it while waiting.
				intent.putExtra("NewRealName", edRealName.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Util.showToast(MyAccountChangeRealNameActivity.this,
						getString(R.string.update_name_failed));
			}

		}

	}

}
