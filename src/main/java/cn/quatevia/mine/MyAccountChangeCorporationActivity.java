/*
 * Displays the user's stored corporation and department as read-only text, with the navigation
 * bar's left button closing the screen and its right button doing nothing.
 */
package cn.quatevia.mine;

import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.prefs.UserPref_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_my_change_corporation_activity)
public class MyAccountChangeCorporationActivity extends BaseActivity implements NaviBarCallback {
    static String TAG = MyAccountChangeCorporationActivity.class.getName();

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @Pref
    UserPref_ userPref;

    @ViewById(R.id.my_change_corporation_main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.tv_corporation)
    TextView tvCorporation;

    @ViewById(R.id.tv_department)
    TextView tvDepartment;

    @Override
    protected void initActivityName() {
        // Reports the full class name as this screen's activityName.
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

    }

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    @AfterViews
    void onInit(){
        naviBar.setCallback(this);
        // Read once when the views are bound, so a preference change while the screen is open is
        // not shown until it is created again.
        tvCorporation.setText(userPref.corporation().get());
        tvDepartment.setText(userPref.department().get());
    }
}
