/*
 * Shows the details of one ranked team, which arrives as the "rankingTeamInfo" extra. onInit shows
 * the team logo from that extra and sends two independent requests, using the stored access token
 * and the team id. One request fetches ranking statistics and the other fetches team details. Each
 * reply reaches a private RowMessageHandler subclass, which passes the raw string to a public
 * handle method; that method parses it with Gson and fills the text views. The two replies fill
 * different views, so the order in which they arrive does not matter.
 */
package cn.quatevia.discover;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.CorporationTeamInfo;
import cn.quatevia.object.RankingTeam;
import cn.quatevia.object.RankingTeamInfo;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_ranking_team)
public class DiscoverRankingTeamActivity extends BaseActivity implements
		NaviBarCallback {

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@ViewById(R.id.avatar)
	ImageView ivAvatar;

	@ViewById(R.id.tv_team_name)
	TextView tvTeamName;

	@ViewById(R.id.tv_corp_name)
	TextView tvCorpName;

	@ViewById(R.id.tv_department)
	TextView tvDepartment;

	@ViewById(R.id.tv_team_manager)
	TextView tvTeamManager;

	@ViewById(R.id.tv_team_create_time)
	TextView tvTeamCreateTime;

	@ViewById(R.id.tv_team_member_count)
	TextView tvTeamMemberCount;

	@ViewById(R.id.tv_team_most_active_member)
	TextView tvTeamMostActiveMember;

	@ViewById(R.id.tv_team_highest_ranking)
	TextView tvTeamHighestRanking;

	@ViewById(R.id.tv_team_highest_record)
	TextView tvTeamHighestRecord;

	@ViewById(R.id.discover_ranking_team_main_layout)
	LinearLayout mainPage;

	/**
	 * onInit reads logo and id from this object straight away, so the launching screen must always
	 * supply the extra.
	 */
	@Extra("rankingTeamInfo")
	RankingTeamInfo rankingTeamInfo;

	@Pref
	UserPref_ userPref;

	/**
	 * Both image fields are set in onInit and used only for the logo.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Kept as a field, while the team-detail handler lives only as a local in onInit.
	 */
	private RankingTeamMsgHandler rankingTeamMsgHandler;

	@Override
	protected void initActivityName() {
		activityName = DiscoverRankingTeamActivity.class.getName();
	}

	@Override
	protected void setActivityBg() {
	}

	@Override
	public void onLeftBtnClick() {
		this.finish();
	}

	@AfterViews
	void onInit() {

		naviBar.setCallback(this);

		String avatar = rankingTeamInfo.logo;
		String name = rankingTeamInfo.name;	

		imageLoader = ImageLoader.getInstance();
		// Uses the shared loader singleton with the project's avatar display options.
		options = ImageLoaderUtil.getAvatarOptionsInstance();


		// An empty logo skips the load, so the layout's default image stays in place.
		if (!avatar.isEmpty()) {
			imageLoader.displayImage(avatar, ivAvatar, options);
		} 

		rankingTeamMsgHandler = new RankingTeamMsgHandler();

		// Asynchronous; the reply comes back through RankingTeamMsgHandler to
		// handleRankingTeamResp.
		ProtocolUtil.getRankingTeamInfo(this, rankingTeamMsgHandler,
				userPref.accessToken().get(), rankingTeamInfo.id);

		// get team info detail here: 显示管理员/创建时间				
		TeamDetailMsgHandler msgTeamDetail = new TeamDetailMsgHandler();
		// Also asynchronous and independent of the ranking request; its reply goes to
		// handleTeamDetailResp and fills only the manager and create-time views.
		ProtocolUtil.getCorporationTeamDetail(this, msgTeamDetail,
				userPref.accessToken().get(), rankingTeamInfo.id);			

	}

	/**
	 * A null or empty reply is ignored, so the views keep their layout text. The method checks no
	 * return code, only that Gson produced an object, and then copies the name, subsidiary,
	 * department and the previous day's member, rank and step figures.
	 */
	public void handleRankingTeamResp(String resp) {
		if(resp != null && resp.length() > 0){
			Gson gson = new Gson();
			RankingTeam rankingTeam = gson.fromJson(resp, RankingTeam.class);
			if(rankingTeam != null){				
				tvTeamName.setText(rankingTeam.name);
				tvCorpName.setText(rankingTeam.subsidiaryName);
				tvDepartment.setText(rankingTeam.departmentName);
				tvTeamMemberCount.setText(rankingTeam.memberCount); // 团队规模:			
				tvTeamMostActiveMember.setText(rankingTeam.topDailyMembers); // 昨日最活跃成员:
				tvTeamHighestRanking.setText(rankingTeam.topDailyRank); // 昨日最高排名
				tvTeamHighestRecord.setText(rankingTeam.topDailySteps); // 昨日最高纪录
			}
		}

	}

	/**
	 * Updates the views only when returnCode equals Constant.RES_SUCCESS. The create time is
	 * formatted by Util.ymd, and both values get a fixed label prefix.
	 */
	public void handleTeamDetailResp(String resp) {
		Gson gson = new Gson();
		CorporationTeamInfo corpTeamInfo = gson.fromJson(resp,
				CorporationTeamInfo.class);
		if (corpTeamInfo != null
				&& !TextUtils.isEmpty(corpTeamInfo.returnCode)
				&& corpTeamInfo.returnCode.equals(Constant.RES_SUCCESS)) {
			tvTeamCreateTime.setText("时间: "+ Util.ymd(corpTeamInfo.createTime));
			tvTeamManager.setText("管理员: " + corpTeamInfo.leaderName);
		}
	}

	/**
	 * Bridges the network callback back to the activity's handler method; being an inner class, it
	 * keeps a reference to this activity.
	 */
	private class RankingTeamMsgHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			handleRankingTeamResp(resp);
		}
	}
	
	private class TeamDetailMsgHandler extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			handleTeamDetailResp(resp);
		}
	}

	/**
	 * The right navigation button has no action on this screen.
	 */
	@Override
	public void onRightBtnClick() {
	}

}
