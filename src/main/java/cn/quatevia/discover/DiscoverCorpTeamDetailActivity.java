/*
 * Shows a team's detail as three swipeable pages built from the "teamInfo" extra: activities,
 * personal ranking and members. A row of three text tabs sits above the ViewPager. chooseTab
 * highlights the tab for a page index and is called both from tab taps and from the page-change
 * listener, so the highlight follows swipes as well as taps. The tap handlers, chooseTab and the
 * listener all assume the page order 0 = activities, 1 = ranking, 2 = members.
 */
package cn.quatevia.discover;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverTeamDetailViewPager;
import cn.quatevia.component.NaviBar;
import cn.quatevia.object.Teams;
import cn.quatevia.prefs.DiscoverGroupPref_;
import cn.quatevia.prefs.UserPref_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_corp_team_detail)
public class DiscoverCorpTeamDetailActivity extends BaseFragmentActivity{
	@ViewById(R.id.discover_corp_detail_main_layout)
	LinearLayout mainPage;
	@ViewById(R.id.navi)
	NaviBar naviBar;
	@Extra("teamInfo")
	Teams teamInfo;
	@ViewById(R.id.left_btn)
	ImageButton btnBack;
	@ViewById(R.id.title)
	TextView tvTitle;
	@Pref
	UserPref_ userPref;
	@Pref
	DiscoverGroupPref_ discoverGroupPref;

	@ViewById(R.id.tv_team_detail_ranking)
	TextView tvTeamDetailRanking;
	@ViewById(R.id.tv_team_detail_activity)
	TextView tvTeamDetailActivity;
	@ViewById(R.id.tv_team_detail_member)
	TextView tvTeamDetailMember;
	@ViewById(R.id.viewPager_team_detail)
	ViewPager viewPager;

	/**
	 * Its order sets the page indices. The adapter takes this list, so changing the order means
	 * changing chooseTab and the tab handlers too.
	 */
	private ArrayList<Fragment> mFragmentList;
	private AdapterDiscoverTeamDetailViewPager mAdapter;
	private DiscoverRankingPersonalFragment rankingFragment;
	private DiscoverActivityTeamFragment activityFragment;
	private DiscoverCorpTeamDetailMemberFragment memberFragment;
	
	@AfterViews
	void onInit() {
		
		mFragmentList = new ArrayList<Fragment>();
		rankingFragment = DiscoverRankingPersonalFragment_.builder().teamInfo(teamInfo).build();
		activityFragment = DiscoverActivityTeamFragment_.builder().teamInfo(teamInfo).build();
		memberFragment = DiscoverCorpTeamDetailMemberFragment_.builder().teamInfo(teamInfo).build();
		// The activity page is added first, even though the ranking fragment is built first, so it
		// becomes page 0.
		mFragmentList.add(activityFragment);
		mFragmentList.add(rankingFragment);
		mFragmentList.add(memberFragment);
		
		mAdapter = new AdapterDiscoverTeamDetailViewPager(getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mAdapter);
		// The listener is attached after the first page is set, so the initial highlight is
		// applied by hand with chooseTab(0).
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		
		chooseTab(0);
	}
	
	@Click(R.id.left_btn)
	void onBackClick() {
		finish();
	}
	
	@Click(R.id.tv_team_detail_activity)
	void onActivityClick() {
		// Tapping the tab of the current page does nothing. Otherwise the page moves and the tab
		// is highlighted at once; onPageSelected may call chooseTab again with the same index,
		// which is harmless.
		if(viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(0, true);
			chooseTab(0);
		}
	}

	@Click(R.id.tv_team_detail_ranking)
	void onRankingClick() {
		if(viewPager.getCurrentItem() != 1) {
			viewPager.setCurrentItem(1, true);
			chooseTab(1);
		}
	}

	@Click(R.id.tv_team_detail_member)
	void onMemberClick() {
		if(viewPager.getCurrentItem() != 2) {
			viewPager.setCurrentItem(2, true);
			chooseTab(2);
		}
	}
	
	/**
	 * The selected tab gets the white_alpha10 color and the other two turn transparent. Index 0
	 * highlights activities, 1 highlights ranking, and any other value highlights members.
	 */
	private void chooseTab(int index) {
		if (index == 0) {
			tvTeamDetailRanking.setBackgroundColor(Color.TRANSPARENT);
			tvTeamDetailActivity.setBackgroundColor(getResources().getColor(R.color.white_alpha10));
			tvTeamDetailMember.setBackgroundColor(Color.TRANSPARENT);
		} else if (index == 1) {
			tvTeamDetailRanking.setBackgroundColor(getResources().getColor(R.color.white_alpha10));
			tvTeamDetailActivity.setBackgroundColor(Color.TRANSPARENT);
			tvTeamDetailMember.setBackgroundColor(Color.TRANSPARENT);
		} else {
			tvTeamDetailRanking.setBackgroundColor(Color.TRANSPARENT);
			tvTeamDetailActivity.setBackgroundColor(Color.TRANSPARENT);
			tvTeamDetailMember.setBackgroundColor(getResources().getColor(R.color.white_alpha10));
		}
	}

	@Override
	protected void setActivityBg() {
			// Unlike the two apply screens, this one sets a background drawable on its root
			// layout.
			mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}

	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab highlight in step with swipes. An index outside 0–2 leaves the
			// highlight as it is.
			switch(arg0) {
			case 0:
				chooseTab(0);
				break;
			case 1:
				chooseTab(1);
				break;
			case 2:
				chooseTab(2);
				break;
			default:
				break;
			}
		}

	}
}
