/*
 * Shows a screen whose only behaviour is a navigation bar: the left button closes it and the right
 * button does nothing. After the views are bound it registers itself as the bar's callback.
 */
package cn.quatevia.user;

import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_destination_setting)
public class DestinationSettingActivity extends BaseActivity implements
		NaviBarCallback {

	@ViewById(R.id.destination_setting_main_layout)
	LinearLayout mainPage;
	@ViewById(R.id.navi)
	NaviBar naviBar;

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {

	}

	@Override
	protected void initActivityName() {
		activityName = DestinationSettingActivity.class.getName();

	}

	@Override
	protected void setActivityBg() {
		// Paints the main layout with the same login background that the password-reset screen
		// uses.
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}
}
