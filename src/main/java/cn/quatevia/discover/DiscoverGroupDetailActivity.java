/*
 * Detail screen that holds an avatar, department, group count, phone, real-name and
 * authorization-code fields and a submit button, but only wires the navigation bar: the left
 * button closes the activity and the right button does nothing.
 */
package cn.quatevia.discover;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_discover_group_detail)
public class DiscoverGroupDetailActivity extends BaseActivity implements NaviBarCallback{

	@ViewById(R.id.discover_group_detail_main_layout)
    RelativeLayout mainPage;
	
	@ViewById(R.id.navi)
    NaviBar naviBar;
	
	@ViewById(R.id.avatar)
	ImageView avatar;
	
	@ViewById(R.id.tv_department)
	TextView tvDepartment;
	
	@ViewById(R.id.tv_group_count)
	TextView tvGroupCount;
	
	@ViewById(R.id.tv_phone)
	TextView tvPhone;
	
	@ViewById(R.id.ed_real_name)
	EditText edRealName;
	
	@ViewById(R.id.ed_auth_code)
	EditText edAuthCode;
	
	@ViewById(R.id.btn_submit)
	Button btnSubmit;
	
	@AfterViews
    void onInit() {
        // Runs after view injection, so naviBar is already bound; its button taps are routed to
        // onLeftBtnClick and onRightBtnClick below.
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
		activityName=DiscoverGroupDetailActivity.class.getName();
	}

	@Override
	protected void setActivityBg() {
        // Called by BaseActivity to set the screen background; mainPage must already be injected
        // when it runs.
        this.mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}
}
