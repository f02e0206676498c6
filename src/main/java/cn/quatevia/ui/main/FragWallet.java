/*
 * Shows two wallet pages in a ViewPager, switched either by swiping or by two header buttons, plus
 * the user's avatar, an unread-message dot and the latest step count. The pages are two instances
 * of one fragment class told apart by a flag. A page-change listener restyles the two buttons so
 * the selected page's button is highlighted, and logs an analytics event for each selection. The
 * avatar, message dot and steps are refreshed on resume, and the step count also when the fragment
 * is shown again. Taps on the left-menu controls are passed to a drawer callback that the host
 * sets.
 */
package cn.quatevia.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverViewPager;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.v6_frag_wallet)
public class FragWallet extends Fragment {
    @Pref
    UserPref_ userPref;
    @ViewById(R.id.left_message_dot)
    ImageView messageDot;

    @ViewById(R.id.v6_wallet_frag_avatar)
    RoundedImageView avatar;
    /**
     * Page order fixes the index: index 0 holds the flag 0 page and index 1 the flag 1 page,
     * matching the two buttons.
     */
    private ArrayList<Fragment> mFragmentList;
    @ViewById(R.id.v6_wallet_btn1)
    Button walletBtn1;
    @ViewById(R.id.v6_wallet_btn3)
    Button walletBtn3;
    @ViewById(R.id.v6_viewPager_wallet)
    ViewPager viewPager;
    @ViewById(R.id.v6_frag_wallet_step)
    TextView tvStep;
    private AdapterDiscoverViewPager mAdapter;


    /**
     * Null until setOpenDrawerLayoutCallback is called; menu taps do nothing while it is null.
     */
    private ActivityMain.IOpenDrawerLayout openDrawerLayoutCallBack;

    @AfterViews
    void onInit() {
        mFragmentList = new ArrayList<>();
        WalletInfoFragment officalFragment = WalletInfoFragment_.builder().build();
        WalletInfoFragment officalFragment2 = WalletInfoFragment_.builder().build();

        // The flag is the only thing that tells the two instances apart.
        officalFragment2.setFlag(1);
        officalFragment.setFlag(0);
        mFragmentList.add(officalFragment);
        mFragmentList.add(officalFragment2);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mAdapter = new AdapterDiscoverViewPager(getChildFragmentManager(), mFragmentList);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ActivityViewPagerChangeListener());
        // Leaves a 30 px gap between adjacent pages.
        viewPager.setPageMargin(30);


    }

    @Click(R.id.v6_wallet_btn1)
    void clickBtn1(){
        viewPager.setCurrentItem(0);
    }

    @Click(R.id.v6_wallet_btn3)
    void clickBtn3(){
        viewPager.setCurrentItem(1);

    }
    //=====友盟统计=========================
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(FragWallet.class.getName());
        // With an empty avatar URL, whatever image the view already shows is kept.
        if(!userPref.avatar().get().isEmpty()) {
            ImageLoader.getInstance().displayImage(userPref.avatar().get(), avatar, ImageLoaderUtil.getAvatarOptionsInstance());
        }
        if(userPref.isHaveMessage().get()){
            messageDot.setVisibility(View.VISIBLE);
        }else{
            messageDot.setVisibility(View.GONE);
        }
        // syncDataInfo is static on ActivityMain and may still be null; in that case the previous
        // text is left as it is.
        if(ActivityMain.syncDataInfo != null) {
            tvStep.setText(ActivityMain.syncDataInfo.getWalkSteps() + "步");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(FragWallet.class.getName());
    }

    @Click(R.id.iv_left_menu)
    void onClicLeftMenu(){
        if (openDrawerLayoutCallBack != null) {
            openDrawerLayoutCallBack.onOpenLeftLayout();
            MobclickAgent.onEvent(getActivity(), "left_menu_click","打开左侧菜单");
        }
    }


    @Click(R.id.v6_main_frag_avatar)
    void onClickLeftMenu2(){
        if (openDrawerLayoutCallBack != null) {
            openDrawerLayoutCallBack.onOpenLeftLayout();
            MobclickAgent.onEvent(getActivity(), "left_menu_click", "打开左侧菜单");
        }
    }



    public void setOpenDrawerLayoutCallback(ActivityMain.IOpenDrawerLayout openDrawerLayoutCB) {
        openDrawerLayoutCallBack = openDrawerLayoutCB;
    }

    /**
     * A fragment shown again after being hidden does not get onResume, so the step count is
     * refreshed here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            //更新最新的步数信息
            if(ActivityMain.syncDataInfo != null) {
                tvStep.setText(ActivityMain.syncDataInfo.getWalkSteps() + "步");
            }
        }
    }

    //=============================ViewPager监听函数==============================================
    class ActivityViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected page's button gets the pressed color and background, and the other gets
            // the dimmed style. Selections caused by swipes and by button taps both log an event.
            switch (position) {
                case 0:
                    walletBtn1.setTextColor(getResources().getColor(R.color.v6_safe_press_color));
                    walletBtn1.setBackgroundResource(R.drawable.v6_safeguard_press_btn);
                    walletBtn3.setTextColor(getResources().getColor(R.color.main_tab_text_color_dis));
                    walletBtn3.setBackgroundResource(R.drawable.v6_wallet_top_bg);
                    MobclickAgent.onEvent(getActivity(), "wallet_money_click", "收益保障");
                    break;

                case 1:
                    walletBtn3.setTextColor(getResources().getColor(R.color.v6_safe_press_color));
                    walletBtn3.setBackgroundResource(R.drawable.v6_safeguard_press_btn);
                    walletBtn1.setTextColor(getResources().getColor(R.color.main_tab_text_color_dis));
                    walletBtn1.setBackgroundResource(R.drawable.v6_wallet_top_bg);
                    MobclickAgent.onEvent(getActivity(), "wallet_sport_click", "运动保障");
                    break;
                default:
                    break;
            }

        }

    }

}
