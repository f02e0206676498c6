/*
 * Picks which group fragment fills frag_container and sets the title to match. When showCorpTeam
 * is false it first asks the server for the group list. GroupMsgHandler then shows the
 * corporation-team fragment if the reply names the user's corporation, and DiscoverGroupFragment
 * otherwise. When showCorpTeam is true the corporation-team fragment is shown at once, limited to
 * joined teams if onlyShowMyCorpTeam is set. While the static isMyCorpTeamStatusChange flag is
 * true, onResume repeats this whole setup.
 */
package cn.quatevia.discover;

import android.content.Intent;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseFragmentActivity;
import cn.quatevia.R;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.Corporation;
import cn.quatevia.prefs.DiscoverGroupPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.WebViewShareActivity_;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_discover_group)
public class DiscoverGroupActivity extends BaseFragmentActivity{

	@ViewById(R.id.left_btn)
	ImageView leftBtn;
	
	@ViewById(R.id.title)
	TextView tvTitle;
	
	@ViewById(R.id.discover_group_main_layout)
    LinearLayout mainPage;
	
	@Pref
	UserPref_ userPref;
	
	@Pref
	DiscoverGroupPref_ discoverGroupPref;

	/**
	 * Read from the launching intent; when true no server request is made and the fragment is
	 * chosen from the extras alone.
	 */
	@Extra("showCorpTeam")
    boolean showCorpTeam=false;
	
	/**
	 * 我的群组列表页面的跳转参数（仅显示已加入的群组）
	 */
	@Extra("onlyShowMyCorpTeam")
	boolean onlyShowMyCorpTeam=false;
	
	//是否刷新了群组
	static public boolean isMyCorpTeamStatusChange=false;
	
	/**
	 * Parsed reply from GroupMsgHandler; it stays null until the server answers, which onInitUI
	 * checks before showing a progress placeholder.
	 */
	private Corporation corpInfo;
	@AfterViews
	void onInit(){
		MobclickAgent.onEvent(this, "discover_group_click", "发现群组详情");
		if(!showCorpTeam)
		{
			GroupMsgHandler msgHandler=new GroupMsgHandler();
			// Same argument order the fragment uses (token, page size, offset, keyword): one page
			// of 10 from offset 0 with no keyword; here the reply only decides which fragment to
			// show.
			ProtocolUtil.getGroupList(this, msgHandler, userPref.accessToken().get(), "10", "0", "");
		}
		else //显示我的群组
		{
			if(onlyShowMyCorpTeam) //只显示我的群组列表，不显示企业
			{
				DiscoverCorporationTeamFragment corporationTeamFragment=DiscoverCorporationTeamFragment_.builder().isOnlyShowMyTeams(true).build();
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, corporationTeamFragment).commit();
				tvTitle.setText("我的群组");
			}
			else //显示企业列表
			{
				DiscoverCorporationTeamFragment corporationTeamFragment=DiscoverCorporationTeamFragment_.builder().isOnlyShowMyTeams(false).build();
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, corporationTeamFragment).commit();
				tvTitle.setText("企业群组");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//群组状态变化后回到页面时重新加载群组列表
		if(isMyCorpTeamStatusChange)
		{
			// Rebuilding replaces the current fragment, and on the server path sends a fresh
			// request whose reply replaces it again.
			onInit();
		}
	}

	@UiThread
	void onInitUI()
	{
		// The placeholder is only useful on the server path before any reply; its content is
		// hidden so a spinner shows until a real fragment replaces it.
		if(corpInfo==null&&showCorpTeam==false)
		{
			ProgressFragment tmpFragment=new ProgressFragment();
		    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, tmpFragment).commit();
		    tmpFragment.setContentShown(false);
		}
	}
	
	@Click(R.id.left_btn)
	void onBackBtn()
	{
		finish();
	}
	
	private class GroupMsgHandler extends RowMessageHandler
	{

		@Override
		protected void handleResp(String resp) 
		{
			// A null parse, a non-success returnCode or an empty myCorporationId all fall through
			// to the plain group list below.
			corpInfo=new Gson().fromJson(resp, Corporation.class);
			//判断是否有企业，有企业则显示企业群组，否则显示只有1个Tab的发现群组
			if (corpInfo != null && !TextUtils.isEmpty(corpInfo.returnCode) && corpInfo.returnCode.equals(Constant.RES_SUCCESS)
					&& corpInfo.myCorporationId!=null && !corpInfo.myCorporationId.isEmpty())
			{
				DiscoverCorporationTeamFragment corporationTeamFragment=DiscoverCorporationTeamFragment_.builder().isOnlyShowMyTeams(false).build();
			    // commitAllowingStateLoss because this reply is asynchronous and may land after
			    // the activity saved its state, where plain commit would throw
			    // IllegalStateException.
			    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, corporationTeamFragment).commitAllowingStateLoss();
			    tvTitle.setText("企业群组");
			}
			else
			{
				DiscoverGroupFragment corporationFragment=DiscoverGroupFragment_.builder().build();
			    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, corporationFragment).commitAllowingStateLoss();
			    tvTitle.setText("企业列表");
			}
		}
		
	}
	
	@Click(R.id.discover_group_detail_explain)
	void onClickGroupIntro(){
		// WebViewShareActivity_ reads the url and title extras to load and caption the group
		// introduction page.
		Intent intent = new Intent(this, WebViewShareActivity_.class);
		intent.putExtra("url", "http://api001.vendor.example/vendor-web/html/static/html/static/intro_group.html");
		intent.putExtra("title", "群组介绍");
		startActivity(intent);
	}
	
	/**
	 * Left empty, so this activity keeps whatever background its layout declares.
	 */
	@Override
	protected void setActivityBg() {
		
	}

}
