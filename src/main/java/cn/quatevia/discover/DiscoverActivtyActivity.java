/*
 * Hosts two list fragments in a ViewPager behind two tab labels. onInit runs once views are
 * injected: it sets the nav bar callback, logs a Umeng event, may show a one-time intro dialog and
 * builds the pager with DiscoverActivityOfficalFragment at page 0 and
 * DiscoverActivityOffical2Fragment at page 1. Tapping a label moves the pager, and the page-change
 * listener recolors the two labels to mark the current page.
 */
package cn.quatevia.discover;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverViewPager;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.UserPref_;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_activity)
public class DiscoverActivtyActivity extends BaseFragmentActivity implements NaviBarCallback {

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.viewPager_activity)
    ViewPager viewPager;

    @ViewById(R.id.tv_offical_activity)
    TextView tvActivity;

    @ViewById(R.id.tv_group_activity)
    TextView tvMy;

    @ViewById(R.id.discover_main_layout)
    LinearLayout mainPage;

    @Pref
    UserPref_ userPref;
    @Pref
    IntroPref_ introPref;
    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;

    private AdapterDiscoverViewPager mAdapter;
    private ArrayList<Fragment> mFragmentList;


    @AfterViews
    void onInit(){
        naviBar.setCallback(this);
        MobclickAgent.onEvent(this,"discover_activity_click","发现活动详情");

        showIntroDialog();

        mFragmentList = new ArrayList<Fragment>();
        // List order fixes the page positions that onPageSelected, clickActivity and clickMy rely
        // on: 0 for this fragment and 1 for the next.
        Fragment officalFragment = DiscoverActivityOfficalFragment_.builder().build();

        Fragment officalFragment2 = DiscoverActivityOffical2Fragment_.builder().build();

         mFragmentList.add(officalFragment);
        mFragmentList.add(officalFragment2);
        mAdapter = new AdapterDiscoverViewPager(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(mAdapter);

        viewPager.setCurrentItem(0);
        // Attached after setCurrentItem(0), so that first selection does not go through
        // onPageSelected.
        viewPager.setOnPageChangeListener(new ActivityViewPagerChangeListener());
    }

    @Override
    protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
    }
    @Override
    public void onLeftBtnClick() {
        // The nav bar's left button acts like the system back button.
        onBackPressed();
    }

    @Override
    public void onRightBtnClick() {

    }

    class ActivityViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state){

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist; each case turns its own label green and the other back
            // to body_color.
            switch (position) {
                case 0:
                    tvActivity.setTextColor(getResources().getColor(R.color.green));
                    tvMy.setTextColor(getResources().getColor(R.color.body_color));
                    break;
                case 1:
                    tvMy.setTextColor(getResources().getColor(R.color.green));
                    tvActivity.setTextColor(getResources().getColor(R.color.body_color));
                    break;
            }
        }
    }

    @Click(R.id.tv_offical_activity)
    void clickActivity() {
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.tv_group_activity)
    void clickMy() {
        viewPager.setCurrentItem(1);
    }

    void showIntroDialog() {
        // Shown only while the pref is false. It is set to true only from the dialog's onClick
        // callback, so until then the dialog appears again on each onInit.
        if (!introPref.isShowIntroDiscoverActivity().get()) {
            IntroDialog dialog = new IntroDialog(DiscoverActivtyActivity.this, new IntroDialog.Callback() {
                @Override
                public void onClick() {
                    introPref.isShowIntroDiscoverActivity().put(true);
                }
            });
            dialog.setIntroResId(R.drawable.intro_discover_activity);
            // The dialog is not shown once the activity is finishing, because it would have no
            // live window to attach to.
            if (!isFinishing())
                dialog.show();
        }
    }
}
