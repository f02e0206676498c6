/*
 * Screen with a navigation bar whose left button closes the activity, with its name and background
 * supplied through BaseActivity's hooks.
 */
package cn.quatevia.discover;

import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(value = R.layout.activity_discover_game)
public class DiscoverGameActivity extends BaseActivity
        implements NaviBarCallback {

    @ViewById(value = R.id.navi)
    NaviBar naviBar;

    @ViewById(value = R.id.discover_game_main_layout)
    LinearLayout mainPage;

    /**
     * Runs after AndroidAnnotations injects the views, so naviBar is set; the callbacks below then
     * handle its buttons.
     */
    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    /**
     * The right button has no action.
     */
    @Override
    public void onRightBtnClick() {
    }

    @Override
    protected void initActivityName() {
        activityName = DiscoverGameActivity.class.getName();
    }

    @Override
    protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }

}
