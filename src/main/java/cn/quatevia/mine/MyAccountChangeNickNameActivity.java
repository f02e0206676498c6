/*
 * Edits the user's nickname. The field starts with the stored nickname and has a length filter
 * built with 16. A "get" button asks the server for a nickname and fills the field with it, and
 * save sends the entered text with the access token. The two handlers split the replies:
 * GetNickHandler only changes the text field, while UpdateMsgHanlder, on success, writes the
 * field's current text to preferences, returns it under "NewNickName" and finishes. A failure in
 * either path shows a toast and leaves the screen open.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.filter.EditTextLengthFilter;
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

@EActivity(R.layout.activity_my_change_nickname_activity)
public class MyAccountChangeNickNameActivity extends BaseActivity implements
		NaviBarCallback {
	static String TAG = MyAccountChangeNickNameActivity.class.getName();

	@ViewById(R.id.my_change_nickname_main_layout)
	LinearLayout mainPage;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@Pref
	UserPref_ userPref;

	@ViewById(R.id.nick_name)
	EditText edNickName;

	private GetNickHandler getNickMsgHanlder = new GetNickHandler();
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
		edNickName.setText(userPref.nickname().get());
		// setFilters replaces the field's filter list, so this length filter is the only one
		// active afterwards.
		edNickName.setFilters(new InputFilter[] { new EditTextLengthFilter(
				16) });
	}
	
	@Click(R.id.my_change_name_get)
	void getNick(){
		// Unlike the save request, this call passes no access token.
		ProtocolUtil.getNickName(this, getNickMsgHanlder);
		
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {

	}

	@Click(R.id.my_change_nickname_save)
	void onSaveClick() {

		String nick = edNickName.getText().toString();

		// When the helper rejects the text, a toast asks for a nickname and no request is sent.
		if (!MyStringUtils.isNotNullAndEmpty(nick)) {
			Util.showToast(this, getString(R.string.input_nick));
		} else {
			ProtocolUtil.updatePersonalNickName(this, updateMsgHanlder,
					userPref.accessToken().get(), nick);
		}
	}

	
	private class GetNickHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {
				try {
					// If the key is missing, the field keeps its current text. Any exception from
					// reading the value is caught and only printed, so the screen stays usable.
					if (resp.has("nickName"))
						edNickName.setText(resp.getString("nickName"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Util.showToast(MyAccountChangeNickNameActivity.this,
						getString(R.string.change_nick_failed));
			}

		}

	}
	
	private class UpdateMsgHanlder extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {
				// The field is read again when the reply arrives, so edits made while the request
				// was pending are what get stored and returned, rather than the text that was
				// sent.
				userPref.nickname().put(edNickName.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("NewNickName", edNickName.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Util.showToast(MyAccountChangeNickNameActivity.this,
						getString(R.string.save_nick_failed));
			}

		}

	}

}
