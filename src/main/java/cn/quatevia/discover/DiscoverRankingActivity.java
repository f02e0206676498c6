/*
 * Hosts a two-page ranking screen: a ViewPager holding a personal and a group ranking fragment,
 * two tab labels, and a day selector. The activity owns the selected day in rankingDate. The arrow
 * clicks move it, showDay renders it, and getRankingData hands it only to the fragment on the
 * visible page. Swiping or tapping a tab goes through onPageSelected, which recolours the tabs and
 * pushes the current date to the newly visible fragment, so a page that was off screen when the
 * day changed catches up once shown. The group fragment casts its host to this class to read the
 * preference fields.
 */
package cn.quatevia.discover;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverViewPager;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.NaviBar;
import cn.quatevia.prefs.DiscoverRankingPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_ranking)
public class DiscoverRankingActivity extends BaseFragmentActivity{
    @Pref
    DiscoverRankingPref_ discoverRankingPref;
    @Pref
    UserPref_ userPref;
    @Pref
    IntroPref_ introPref;

    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.left_btn)
    ImageButton btnBack;

    @ViewById(R.id.discover_ranking_main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.tv_ranking_personal)
    TextView tvRankingPersonal;
    @ViewById(R.id.tv_ranking_group)
    TextView tvRankingGroup;

    @ViewById(R.id.viewPager_ranking)
    ViewPager viewPager;

    @ViewById(R.id.date)
    TextView tvDate;
    @ViewById(R.id.date_left)
    ImageView ivDateLeft;
    @ViewById(R.id.date_right)
    ImageView ivDateRight;

    private ArrayList<Fragment> mFragmentList;
    private AdapterDiscoverViewPager mAdapter;

    private DiscoverRankingPersonalFragment_ personalFragment;
    private DiscoverRankingGroupFragment_ groupFragment;

    /**
     * Day currently selected, in the string form returned by Util.lbgetTime. It is compared with
     * equals against that form and against the first-day literal, so all of them must share one
     * format.
     */
    public String rankingDate;

    /**
     * Runs after view injection. The order in mFragmentList fixes the page indices used everywhere
     * else: 0 is personal, 1 is group. The listener is attached after setCurrentItem(0), so the
     * initial page never reaches onPageSelected; chooseTab(0) colours the tabs directly instead.
     */
    @AfterViews
    void onInit(){
        MobclickAgent.onEvent(this, "discover_ranking_click", "发现排行详情");
        mFragmentList = new ArrayList<>();
        personalFragment = new DiscoverRankingPersonalFragment_();
        groupFragment = new DiscoverRankingGroupFragment_();
        mFragmentList.add(personalFragment);
        mFragmentList.add(groupFragment);
        mAdapter = new AdapterDiscoverViewPager(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new RankingViewPagerChangeListener());
        rankingDate = Util.lbgetTime();
        chooseTab(0);
        showIntroDialog();
    }

    @Click(R.id.left_btn)
    void onActivityClick(){
        finish();
    }

    @Click(R.id.tv_ranking_personal)
    void onPersonalRankingClick(){
        // Skips the call when page 0 is already showing, so no reload happens; otherwise the
        // smooth scroll ends in onPageSelected.
        if(viewPager.getCurrentItem()!=0){
            viewPager.setCurrentItem(0, true);
        }
    }

    @Click(R.id.tv_ranking_group)
    void onGroupRankingClick(){
        if(viewPager.getCurrentItem()!=1){
            viewPager.setCurrentItem(1, true);
        }
    }

    private class RankingViewPagerChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
            switch(arg0){
                case 0:{
                    chooseTab(0);
                    break;
                }
                case 1:{
                    chooseTab(1);
                    break;
                }
            }
            // Sends the date to the newly visible page even when it has not changed. The group
            // fragment's changeRankingDate ignores a date equal to the one it last requested, so
            // that page only fetches if it missed a day change.
            getRankingData(rankingDate);
        }
    }

    /**
     * Highlights the selected tab with frag_mine_status_bg_color and dims the other with
     * main_tab_text_color_dis. Any index other than 0 selects the group tab.
     */
    private void chooseTab(int index){
        if(index==0){
            tvRankingGroup.setTextColor(getResources().getColor(R.color.main_tab_text_color_dis));
            tvRankingPersonal.setTextColor(getResources().getColor(R.color.frag_mine_status_bg_color));
        }else{
            tvRankingGroup.setTextColor(getResources().getColor(R.color.frag_mine_status_bg_color));
            tvRankingPersonal.setTextColor(getResources().getColor(R.color.main_tab_text_color_dis));
        }
    }

    @Click(R.id.date_left)
    void onChoosePreviousDay() {
        // Earliest day that can be browsed. At that day the date is kept and a toast is shown, but
        // showDay and getRankingData still run with the unchanged date.
        String firstDay="20141015";
        if (rankingDate.equals(firstDay)) {
            Util.Toast(this,getString(R.string.no_find_ranking2));

        } else {
            rankingDate = Util.getBeforeDate(rankingDate);
        }
        showDay();
        getRankingData(rankingDate);
    }

    @Click(R.id.date_right)
    void onChooseNextDay() {
        String today = Util.lbgetTime();
        // Stops at today's string from Util.lbgetTime. Unlike the previous-day branch, nothing is
        // redrawn or requested when this limit is hit.
        if (rankingDate.equals(today)) {
            Util.Toast(this,getString(R.string.no_find_ranking));
        } else {
            rankingDate = Util.getAfterDate(rankingDate);
            showDay();
            getRankingData(rankingDate);
        }
    }

    private void showDay() {
        if(rankingDate != null && !rankingDate.isEmpty()) {
            Calendar currCal = Calendar.getInstance();
            Calendar nowCal = Calendar.getInstance();
            currCal.setTime(MyStringUtils.lbgetFormatDate(rankingDate));
            nowCal.setTime(new Date());
            // Relative labels are used only when the ranking day falls in the current year and
            // month. Example: today the 5th and ranking day the 3rd give compareDay 2, the
            // day-before-yesterday label. A ranking day on the last day of the previous month
            // fails this test and goes through Util.ymd, as does any negative difference.
            if(nowCal.get(Calendar.YEAR) == currCal.get(Calendar.YEAR) && nowCal.get(Calendar.MONTH) == currCal.get(Calendar.MONTH)){
                int today = nowCal.get(Calendar.DAY_OF_MONTH);
                int currDay = currCal.get(Calendar.DAY_OF_MONTH);
                int compareDay = today - currDay;
                if(compareDay == 0)
                    tvDate.setText(R.string.today);
                else if (compareDay == 1)
                    tvDate.setText(R.string.yesterday);
                else if (compareDay == 2)
                    tvDate.setText(R.string.day_before_yesterday);
                else
                    tvDate.setText(Util.ymd(rankingDate));
            }else{
                tvDate.setText(Util.ymd(rankingDate));
            }
        }
    }

    /**
     * Only the visible page's fragment is told about the date. The other page picks it up from
     * onPageSelected when it becomes visible.
     */
    private void getRankingData(String rankingDate){
        if(viewPager.getCurrentItem() == 0)
            personalFragment.changeRankingDate(rankingDate);
        else if(viewPager.getCurrentItem() == 1)
            groupFragment.changeRankingDate(rankingDate);
    }

    @Override
    protected void setActivityBg() {

    }

    /**
     * Shows the ranking intro once, tracked by the introPref flag. The flag is stored only after
     * show() is called, so if the activity is already finishing the intro is offered again on the
     * next visit.
     */
    void showIntroDialog(){
        if(!introPref.isShowIntroRanking().get()){
            IntroDialog dialog=new IntroDialog(this, new IntroDialog.Callback() {
                @Override
                public void onClick() {
                }
            });
            dialog.setIntroResId(R.drawable.intro_ranking);
            if(!isFinishing()){
                dialog.show();
                introPref.isShowIntroRanking().put(true);
            }
        }
    }
}
