/*
 * Lets the user apply to join the team passed in the "teamInfo" extra with a 2–8 character
 * verification code. The screen first shows the extra's logo, name and member count, then asks the
 * server for team details; a successful reply fills in the member count, manager, department name
 * and creation date. Submitting sends the team id and code, and the screen closes whatever the
 * reply says.
 */
package cn.quatevia.discover;

import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.BaseResult;
import cn.quatevia.object.Constant;
import cn.quatevia.object.CorporationTeamInfo;
import cn.quatevia.object.Teams;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_apply_to_join_team)
public class DiscoverApply2JoinCorpTeamActivity extends BaseActivity implements NaviBarCallback{
	@ViewById(R.id.discover_apply_to_main_layout)
	RelativeLayout mainPage;

	@ViewById(R.id.tv_team_name)
	TextView tvTeamName;
	@ViewById(R.id.tv_team_member_count)
	TextView tvTeamMemberCount;
	@ViewById(R.id.tv_team_manager)
	TextView tvTeamManager;
	@ViewById(R.id.tv_corporation)
	TextView tvCorporation;
	@ViewById(R.id.tv_create_time)
	TextView tvCreateTime;

	@ViewById(R.id.navi)
	NaviBar naviBar;
	@Extra("teamInfo")
	Teams teamInfo;
	@ViewById(R.id.avatar)
	ImageView avatar;
	@ViewById(R.id.ed_auth_code)
	EditText edAuthCode;
	@ViewById(R.id.btn_submit)
	Button btnSubmit;
	@Pref
	UserPref_ userPref;

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);
		// The request is asynchronous; the reply arrives in handleCorpTeamInfoResp.
		ProtocolUtil.getCorporationTeamInfo(this, corporationTeamInfoHandler, userPref.accessToken().get(), teamInfo.id);
		// Needs the teamInfo extra and its logo to be non-null.
		if (!teamInfo.logo.isEmpty()) {
			ImageLoader.getInstance().displayImage(teamInfo.logo, avatar, ImageLoaderUtil.getAvatarOptionsInstance());
		}
		tvTeamName.setText(teamInfo.name);
		// Shows the extra's count until the detail reply replaces it.
		tvTeamMemberCount.setText("人数: " + teamInfo.memberCount);

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Click(R.id.left_btn)
	void onBackBtn() {
		finish();
	}
	
	@Override
	public void onLeftBtnClick() {
		finish();
	}
	
	@Override
	public void onRightBtnClick() {
		
	}

	@Click(R.id.btn_submit)
	void onSubmit() {
		String authoCode = edAuthCode.getText().toString();
		// Length is the only check. An empty code (length 0) or "1" is rejected, "12" and
		// "12345678" pass, and a 9-character code is rejected.
		if (authoCode.length() < 2 || authoCode.length() > 8) {
			Util.showToast(this, "请输入2-8位验证码");
			return;
		}
		ProtocolUtil.applyCorporationTeam(this, applyCorporationTeamHandler, userPref.accessToken().get(), teamInfo.id,
				authoCode);
	}


	@Override
	protected void initActivityName() {
		activityName = DiscoverApply2JoinCorpTeamActivity.class.getName();
	}

	@Override
	protected void setActivityBg() {
	}
	
	private void handleApplyCopTeamResp(String resp) {
		BaseResult applyResult = new Gson().fromJson(resp, BaseResult.class);
		if (null != applyResult && !TextUtils.isEmpty(applyResult.returnCode)
				&& applyResult.returnCode.equals(Constant.RES_SUCCESS)) {
			// Marks this activity's teamInfo as a member, and the static flag tells
			// DiscoverGroupActivity that the status changed.
			teamInfo.isMember="1";
			DiscoverGroupActivity.isMyCorpTeamStatusChange = true;
			Util.showToast(this, "申请成功!");
			finish();
		} else {
			Util.showToast(this, "申请失败!");
			// A failure also closes the screen, so retrying means opening it again.
			finish();
		}
	}

	// 申请加入企业团队验证码的结果
	private ApplyCorporationTeamHandler applyCorporationTeamHandler = new ApplyCorporationTeamHandler();

	/**
	 * Passes the raw reply text to handleApplyCopTeamResp.
	 */
	private class ApplyCorporationTeamHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handleApplyCopTeamResp(resp);
		}
	}

	// 加入企业团队详情
	private CorporationTeamInfoHandler corporationTeamInfoHandler = new CorporationTeamInfoHandler();

	/**
	 * Passes the raw reply text to handleCorpTeamInfoResp.
	 */
	private class CorporationTeamInfoHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handleCorpTeamInfoResp(resp);
		}
	}

	/**
	 * A null parse, an empty returnCode or a non-success code leaves the values taken from the
	 * extra on screen.
	 */
	private void handleCorpTeamInfoResp(String resp) {
		CorporationTeamInfo corpTeamInfo = new Gson().fromJson(resp, CorporationTeamInfo.class);
		if (null != corpTeamInfo && !TextUtils.isEmpty(corpTeamInfo.returnCode)
				&& corpTeamInfo.returnCode.equals(Constant.RES_SUCCESS)) {
			// Needs the reply's logo to be non-null.
			if (!corpTeamInfo.logo.isEmpty()) {
				ImageLoader.getInstance().displayImage(corpTeamInfo.logo, avatar,
						ImageLoaderUtil.getAvatarOptionsInstance());
			}
			tvTeamMemberCount.setText("人数: " + corpTeamInfo.memberCount);
			tvTeamManager.setText("管理员: " + corpTeamInfo.leaderName);
			// The corporation label shows the reply's deptName.
			tvCorporation.setText(corpTeamInfo.deptName);
			// The creation time is formatted with Util.ymd.
			tvCreateTime.setText(Util.ymd(corpTeamInfo.createTime));
		}
	}
}
