/*
 * Lets the user pick male or female by tapping one of two images, then sends that choice to the
 * server along with the stored access token. setSex is the single place that records the
 * selection: it sets the gender field and swaps both images, so the chosen one shows its
 * highlighted drawable and the other its default. If the response reports success, the handler
 * writes the value to user preferences, returns it to the caller under "NewGender" and closes the
 * screen. On failure it shows a toast and the screen stays open.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_change_gender_activity)
public class MyAccountChangeGenderActivity extends BaseActivity implements
		NaviBarCallback {
	static String TAG = MyAccountChangeGenderActivity.class.getName();

	@ViewById(R.id.my_change_gender_main_layout)
	LinearLayout mainPage;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@ViewById(R.id.boy)
	ImageView ivBoy;
	@ViewById(R.id.girl)
	ImageView ivGirl;

	@Pref
	UserPref_ userPref;

	/**
	 * One handler per activity instance. It reads the gender field when the reply arrives, not
	 * when the request was sent, so a tap made while the request is pending changes the value
	 * stored.
	 */
	private UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();
	/**
	 * Only set through setSex. onInit sets it first, so it holds a value before save can be
	 * clicked.
	 */
	private int gender;

	@Override
	public void onLeftBtnClick() {

		finish();
	}

	@Override
	public void onRightBtnClick() {

	}

	@Click(R.id.boy)
	void onBoyClick() {
		setSex(Constant.GENDER_MALE);
	}

	@Click(R.id.girl)
	void onGirlClick() {
		setSex(Constant.GENDER_FEMALE);
	}

	@AfterViews
	void onInit() {
		// Routes the bar's left button to onLeftBtnClick, which closes the screen without saving.
		naviBar.setCallback(this);
		
		// a stored gender of "0" is shown as male, anything else as female
		if(userPref.gender().get().equals("0")){
			setSex(Constant.GENDER_MALE);
		}else {
			setSex(Constant.GENDER_FEMALE);
		}

	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {

	}

	@Click(R.id.my_change_gender_save)
	void onSaveClick() {
		
		ProtocolUtil.updatePersonalGender(this, updateMsgHanlder,
				userPref.accessToken().get(), gender);
		
	}

	private void setSex(int sex) {
		ivGirl.setBackgroundColor(Color.TRANSPARENT);
		ivBoy.setBackgroundColor(Color.TRANSPARENT);
		gender = sex;
		// Any value other than GENDER_MALE takes the female branch.
		if (sex == Constant.GENDER_MALE) {
			ivBoy.setImageDrawable(getResources().getDrawable(
					R.drawable.boy));
			ivGirl.setImageDrawable(getResources().getDrawable(
					R.drawable.girldefault));
		} else {
			ivGirl.setImageDrawable(getResources().getDrawable(
					R.drawable.girl));
			ivBoy.setImageDrawable(getResources().getDrawable(
					R.drawable.boydefault));
		}
	}

	private class UpdateMsgHanlder extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {
				// Stored as a decimal string, e.g. an int 1 becomes "1". onInit later compares
				// this stored string with "0".
				userPref.gender().put(gender+"");
				Intent intent = new Intent();
				intent.putExtra("NewGender", gender);
				// The caller gets RESULT_OK plus the new value, so it can refresh without reading
				// preferences.
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Util.showToast(MyAccountChangeGenderActivity.this,
						getString(R.string.change_sex_failed));
			}
		}

	}

}
