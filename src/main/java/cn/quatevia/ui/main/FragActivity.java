/*
 * Hosts a two-page ViewPager of child fragments, with two tab labels and two arrow markers kept in
 * step with the selected page. The header shows the user's avatar, a message dot and a step count.
 * onInit builds the pages once the views are bound, label clicks move the pager, and the page
 * listener then updates the labels and arrows. Menu buttons forward to a drawer callback that the
 * host sets through setOpenDrawerLayoutCallback. The header is refreshed from UserPref_ and the
 * static ActivityMain.syncDataInfo.
 */
package cn.quatevia.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverViewPager;
import cn.quatevia.discover.DiscoverActivityOffical2Fragment_;
import cn.quatevia.discover.DiscoverActivityOfficalFragment_;
import cn.quatevia.prefs.DiscoverActivitiesPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.v6_frag_activity)
public class FragActivity extends Fragment {

    @ViewById(R.id.left_message_dot)
    ImageView messageDot;
    @ViewById(R.id.v6_activity_frag_avatar)
    RoundedImageView avatar;
    @ViewById(R.id.iv_arrow1)
    ImageView ivArrow1;
    @ViewById(R.id.iv_arrow2)
    ImageView ivArrow2;
    @ViewById(R.id.v6_viewPager_activity)
    ViewPager viewPager;
    @ViewById(R.id.v6_frag_activity_all)
    TextView tvAll;
    @ViewById(R.id.v6_frag_activity_all_joined)
    TextView tvJoin;
    @ViewById(R.id.v6_frag_activity_step)
    TextView tvStep;
    @Pref
    UserPref_ userPref;
    @Pref
    DiscoverActivitiesPref_ discoverActivitiesPref;

    private ArrayList<Fragment> mFragmentList;
    private AdapterDiscoverViewPager mAdapter;

    @AfterViews
    void onInit() {

        // Insertion order fixes the page indices used below. Index 0 is the
        // DiscoverActivityOfficalFragment_ page, paired with tvAll and ivArrow1; index 1 is the
        // DiscoverActivityOffical2Fragment_ page, paired with tvJoin and ivArrow2.
        mFragmentList = new ArrayList<Fragment>();
        Fragment f2_2 = DiscoverActivityOfficalFragment_.builder().build();
        Fragment f2_1 = DiscoverActivityOffical2Fragment_.builder().build();
        mFragmentList.add(f2_2);
        mFragmentList.add(f2_1);

        // The page fragments go into this fragment's child manager.
        mAdapter = new AdapterDiscoverViewPager(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mAdapter);
        // The page listener is attached only after this call, so the starting arrow state for page
        // 0 is set here by hand.
        viewPager.setCurrentItem(0);
        ivArrow2.setVisibility(View.INVISIBLE);
        viewPager.setOnPageChangeListener(new ActivityViewPagerChangeListener());
    }

    /**
     * Only page selection is handled; scroll progress and scroll state are ignored. Each selection
     * shows one arrow and hides the other, and turns the selected label full white and the other
     * half-alpha white. Positions other than 0 and 1 change nothing.
     */
    class ActivityViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    ivArrow1.setVisibility(View.VISIBLE);
                    ivArrow2.setVisibility(View.INVISIBLE);
                    tvAll.setTextColor(getResources().getColor(R.color.white));
                    tvJoin.setTextColor(getResources().getColor(R.color.white_alpha50));
                    break;
                case 1:
                    ivArrow2.setVisibility(View.VISIBLE);
                    ivArrow1.setVisibility(View.INVISIBLE);
                    tvJoin.setTextColor(getResources().getColor(R.color.white));
                    tvAll.setTextColor(getResources().getColor(R.color.white_alpha50));
                    // The join event is sent on every selection of page 1, whether it was reached
                    // by a swipe or through clickMy.
                    MobclickAgent.onEvent(getActivity(), "activity_join_click", "已参加活动");
                    break;
            }
        }

    }

    /**
     * Label clicks only move the pager. The colors and arrows change in onPageSelected, which
     * ViewPager calls only when the page really changes, so clicking the label of the current page
     * does nothing.
     */
    @Click(R.id.v6_frag_activity_all)
    void clickActivity() {
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.v6_frag_activity_all_joined)
    void clickMy() {
        viewPager.setCurrentItem(1);
    }

    private ActivityMain.IOpenDrawerLayout openDrawerLayoutCallBack;

    /**
     * Both menu buttons act the same way. Until setOpenDrawerLayoutCallback has been called, a
     * click does nothing and no analytics event is sent.
     */
    @Click(R.id.v6_main_actionbar_menu)
    void onClicLeftMenu() {
        if (openDrawerLayoutCallBack != null) {
            openDrawerLayoutCallBack.onOpenLeftLayout();
            MobclickAgent.onEvent(getActivity(), "left_menu_click", "打开左侧菜单");
        }
    }

    @Click(R.id.v6_main_actionbar_menu2)
    void onClickLeftMenu2() {
        if (openDrawerLayoutCallBack != null) {
            openDrawerLayoutCallBack.onOpenLeftLayout();
            MobclickAgent.onEvent(getActivity(), "left_menu_click", "打开左侧菜单");
        }
    }


    public void setOpenDrawerLayoutCallback(ActivityMain.IOpenDrawerLayout openDrawerLayoutCB) {
        openDrawerLayoutCallBack = openDrawerLayoutCB;
    }

    @Override
    public void onResume() {

        super.onResume();
        MobclickAgent.onPageStart(FragActivity.class.getName()); //统计页面
        // When the stored avatar is empty, no image is loaded and the view keeps what it already
        // shows.
        if (!userPref.avatar().get().isEmpty()) {

            ImageLoader.getInstance().displayImage(userPref.avatar().get(), avatar, ImageLoaderUtil.getAvatarOptionsInstance());
        }

        if (userPref.isHaveMessage().get()) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.GONE);
        }
        // syncDataInfo is a static field of ActivityMain and is read here as null until that class
        // sets it. Until then the step label keeps its current text; afterwards it shows the step
        // count followed by the character 步.
        if (ActivityMain.syncDataInfo != null) {
            tvStep.setText(ActivityMain.syncDataInfo.getWalkSteps() + "步");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not run onResume, so the step count is refreshed here as
        // well. The avatar and the message dot are refreshed only in onResume.
        if (!hidden) {
            if (ActivityMain.syncDataInfo != null) {
                tvStep.setText(ActivityMain.syncDataInfo.getWalkSteps() + "步");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FragActivity.class.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
    }
}
