/*
 * Drives the left sliding-menu panel. Each row click resets every row's colours and highlights the
 * chosen one. It then hides every known content fragment in center_frame and adds, shows or
 * replaces the one for that row, all in one transaction. Advertisements come from the
 * application-wide mapPosition cache, or from a server request when that cache is empty; the reply
 * arrives in getMessage and is stored back into the cache. The hardware row may delay its commit:
 * with no locally stored device it asks the server, and getMessage finishes and commits the
 * pending transaction held in ft. The static sm menu is never assigned here, so it must be set
 * before any row is clicked.
 */
package com.callavo.flyfuring.fragment;

import cn.quatevia.user.WebViewActivity_;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftTaskDetailActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.MainApp;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 左侧栏界面Fragment
 */
public class ColorMenuFragment extends Fragment implements View.OnClickListener, Protocol.CallBack
{

    
    /**
     * Cached reference to the fragment tagged "_centerFragment". onClick re-reads it from the
     * fragment manager each time, so if a replace removed it, this becomes null and
     * isTabCenterFragment creates a new one.
     */
    private CenterListFragment centerFragment;
   
	/**
	 * 左侧栏按钮
	 */
	public RelativeLayout center_textView,dekarontask_textView,integralexchange_textView,hardware_textView,message_textView,left_integral_exchange,left_leaderboard,corporationteam,
	 left_wallet;
	public TextView left_run_goal_tv,left_dekaron_task_tv,left_payment_consume_tv,left_integral_exchange_tv,left_hardware_management_tv,left_message_tv
	,corporationteam_tv,left_wallet_tv;
	public TextView left_leaderboard_tv;
	private TextView messge_r;
	private TextView left_wallet_new;
	/**
	 * Static so other screens can toggle the unread-message badge; onResume shows it whenever the
	 * application's pushMessageSu count is above zero.
	 */
	public static TextView left_message_new;
	
	

    /**
     * The transaction that every is* helper adds to. It is begun fresh at the start of each click
     * and committed by the click branch, by isTabHardwareManagementFragment, or later by
     * getMessage for the device-list reply. A helper called outside those paths queues changes
     * that stay pending until one of them commits.
     */
    private FragmentTransaction ft;
    private Fragment targetplan_fragment,message_fragment,dekarontask_fragment,paymentconsume_fragment,integralexchange_fragment,targetplan_fragment_right;
    private LeftHardwareManagement hardware_fragment;
    
    /** 管理fragment */
    public static  FragmentManager allFragmentManager;
    private int CURR_ID = 1;
    private Fragment right_fragmentsetting;
    private Fragment detailsSleepFragment;
    private Fragment leftDekaronTaskFragment,leftDekaronTaskFragment_right,pointsforfragment,leftLeaderBoardFragment,LeftCorporationTeamFragment,leftHardManageFirstFragment;
    private Fragment leftwallerFragment;
  
    //管理slidingmenu
    public static SlidingMenu sm;
    //设备列表
    private String blindDeviceId = null;
    /**
     * Together with blindDeviceId, filled from stored preferences or from the last device in the
     * server's device list; the pair decides between the first-bind screen and the hardware
     * management screen.
     */
    private String deviceSerial = null;
    
    //广告图片
    private  WebViewForImage buy_huan,left_task_ms_name;

    // 未注册的广播接收器，收到消息时不做处理
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.flyfuring.number") && intent != null) {
            }
        }
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters from container are not applied to
		// the root view.
		View mView = inflater.inflate(R.layout.left, null);
		
		left_run_goal_tv = (TextView) mView.findViewById(R.id.left_run_goal_tv);
		left_dekaron_task_tv = (TextView) mView.findViewById(R.id.left_dekaron_task_tv);
		left_payment_consume_tv = (TextView) mView.findViewById(R.id.left_payment_consume_tv);
		left_integral_exchange_tv  = (TextView) mView.findViewById(R.id.left_integral_exchange_tv);
		left_hardware_management_tv = (TextView) mView.findViewById(R.id.left_hardware_management_tv);
		left_message_tv = (TextView) mView.findViewById(R.id.left_message_tv);
		left_message_tv.setTextColor(getResources().getColor(R.color.main_right_button));
		center_textView = (RelativeLayout) mView.findViewById(R.id.left_run_goal);
		dekarontask_textView = (RelativeLayout) mView.findViewById(R.id.left_dekaron_task);
	  	integralexchange_textView = (RelativeLayout) mView.findViewById(R.id.left_integral_exchange);
	  	hardware_textView = (RelativeLayout) mView.findViewById(R.id.left_hardware_management);
	  	message_textView = (RelativeLayout) mView.findViewById(R.id.left_message);
	  	
	  	
	  	left_wallet = (RelativeLayout) mView.findViewById(R.id.left_wallet);
	  	 left_wallet.setOnClickListener(this);
	  	left_wallet_new = (TextView) mView.findViewById(R.id.left_wallet_new);
	  	left_message_new = (TextView) mView.findViewById(R.id.left_message_new);
	  	
	  	// The wallet "new" badge is shown while the stored flag is still 0, which is also the
	  	// default for a missing key; any other value hides it.
	  	int bool_left_wallet_new = getActivity().getSharedPreferences("accessToken",Context.MODE_APPEND).getInt("bool_left_wallet_new", 0);
	  	if (bool_left_wallet_new == 0)
	  	{
	  		left_wallet_new.setVisibility(View.VISIBLE);
		}else
		{
			left_wallet_new.setVisibility(View.GONE);
			SharedPreferences sharedPreferences= getActivity().getSharedPreferences("username", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor =  sharedPreferences.edit();
			editor.putInt("bool_left_wallet_new", 1); 
			editor.commit(); 
		}
	  	
	  	left_wallet_tv = (TextView) mView.findViewById(R.id.left_wallet_tv);
	  	left_task_ms_name = (WebViewForImage) mView.findViewById(R.id.left_task_ms_name);
	  	
	  	
	  	//排行榜
	  	left_leaderboard = (RelativeLayout) mView.findViewById(R.id.left_leaderboard);
	  	left_leaderboard_tv = (TextView) mView.findViewById(R.id.left_leaderboard_tv);
	  	left_leaderboard.setOnClickListener(this);
	  	
	  	integralexchange_textView.setOnClickListener(this);
	  	center_textView.setOnClickListener(this);
	  	dekarontask_textView.setOnClickListener(this);
	  	corporationteam = (RelativeLayout) mView.findViewById(R.id.corporationteam);
	  	corporationteam_tv = (TextView) mView.findViewById(R.id.corporationteam_tv);
	  	corporationteam.setOnClickListener(this);
	  	hardware_textView.setOnClickListener(this);
	  	message_textView.setOnClickListener(this);
	  	 // Same view id as integralexchange_textView, so both fields point at one row and bg()
	  	 // colours it twice.
	  	 left_integral_exchange = (RelativeLayout) mView.findViewById(R.id.left_integral_exchange);
	  	
	  	
	  	//默认center选中
	  	centerFragment = (CenterListFragment)getActivity().getSupportFragmentManager().findFragmentByTag("_centerFragment");
	  	// Kept in a static field so other classes can reach the activity's support fragment
	  	// manager without holding this fragment.
	  	allFragmentManager = getActivity().getSupportFragmentManager();
	  	
	  	//换购广告
	  	buy_huan = (WebViewForImage) mView.findViewById(R.id.buy_huan);
	  	
	  	// bg() paints every row unselected first. The next two lines then mark the run-goal row as
	  	// the default selection with the *_off colours, the same way every click branch marks its
	  	// row.
	  	bg();
	  	
	  	left_run_goal_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
	  	center_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
	  	messge_r = (TextView) mView.findViewById(R.id.messge_r);
	  	
	  	// Begun here so that a public helper called before the first click has a transaction to
	  	// add to.
	  	ft 							=	getActivity().getSupportFragmentManager().beginTransaction();
	  	
	  	//获取广告
	  	loadAdToLeft();
	  	
		return mView;
	}
	
	/**
	 * 
	 * 功能描述：(获取广告)
	 * 返回： void
	 */
	public void loadAdToLeft()
	{
		// Ads live in the application object so they outlast this fragment's view; they are keyed
		// by the position strings "2" and "3".
		MainApp calnenixApplication = (MainApp) getActivity().getApplicationContext();
		
		Map<String, Object> mapMain2 = (Map<String, Object>) calnenixApplication.mapPosition.get("2");
		// A non-empty cache counts as already loaded, so no request is made. An empty one triggers
		// loadAdToLeftServer, whose reply runs the same display logic in getMessage. Example: a
		// cache holding only key "2" shows the exchange ad and leaves left_task_ms_name as the
		// layout defines it.
		if(calnenixApplication.mapPosition!=null && !calnenixApplication.mapPosition.isEmpty() && calnenixApplication.mapPosition.size()>0)
		{
			boolLoadAdToLeft = true;
		}else
		{
			loadAdToLeftServer();
		}
		if(mapMain2!=null && !mapMain2.isEmpty() && mapMain2.size()>0)
		{
			showAd(mapMain2);
		}
		
		// Position "3" only sets the image and makes the view visible; unlike position "2" it gets
		// no click listener.
		Map<String, Object> mapMain3 = (Map<String, Object>) calnenixApplication.mapPosition.get("3");
		if(mapMain3!=null && !mapMain3.isEmpty() && mapMain3.size()>0) 
		{
			//广告图片
	  		String imgurl = (String) mapMain3.get("imageUrl");
	  		left_task_ms_name.setVisibility(View.VISIBLE);
			left_task_ms_name.setImageUrl(imgurl, 0f);
		}
	}

	
	private boolean boolLoadAdToLeft = false;
	/**
	 * Sends actId with the app version, language and token; the reply is delivered to getMessage
	 * together with this endpoint's URL.
	 */
	public void loadActivityDetail(String actId)
	{
		Map<String,String> parmaMap=new HashMap<String, String>();
		parmaMap.put("actId",actId);
		parmaMap.put("version", Util.getAppVersionName(getActivity()));
		parmaMap.put("language", "CN");
		parmaMap.put("accessToken", Util.getToken(getActivity()));
		new Protocol(getActivity(),"http://api.example/web/activity/activitydetail",parmaMap,this);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
		// Each click starts its own transaction so that the hides below and the show or add in the
		// chosen helper take effect together on commit.
		ft 							=	getActivity().getSupportFragmentManager().beginTransaction();
		// Fragments are found by tag on every click because the replace calls in other branches
		// remove everything in center_frame, which would leave earlier references stale.
		targetplan_fragment			 =    getActivity().getSupportFragmentManager().findFragmentByTag("targetplan_fragment");
		message_fragment 			 =	getActivity().getSupportFragmentManager().findFragmentByTag("message_fragment");
		dekarontask_fragment        = getActivity().getSupportFragmentManager().findFragmentByTag("dekarontask_fragment");
		paymentconsume_fragment 	=	getActivity().getSupportFragmentManager().findFragmentByTag("paymentconsume_fragment");
		hardware_fragment        	 =	(LeftHardwareManagement) getActivity().getSupportFragmentManager().findFragmentByTag("hardware_fragment");
		centerFragment 		=	(CenterListFragment)getActivity().getSupportFragmentManager().findFragmentByTag("_centerFragment");
		
		//右侧
		right_fragmentsetting =	getActivity().getSupportFragmentManager().findFragmentByTag("right_fragmentsetting");
	  	targetplan_fragment_right = getActivity().getSupportFragmentManager().findFragmentByTag("targetplan_fragment_right");
	  	leftDekaronTaskFragment_right = getActivity().getSupportFragmentManager().findFragmentByTag("LeftDekaronTaskFragment_right");
	  	leftHardManageFirstFragment = getActivity().getSupportFragmentManager().findFragmentByTag("leftHardManageFirstFragment");
	  	pointsforfragment = getActivity().getSupportFragmentManager().findFragmentByTag("pointsforfragment");
	  	leftLeaderBoardFragment = (LeftLeaderBoardFragment) getActivity().getSupportFragmentManager().findFragmentByTag("leftLeaderBoardFragment");
	  	LeftCorporationTeamFragment = (LeftCorporationTeamFragment) getActivity().getSupportFragmentManager().findFragmentByTag("LeftCorporationTeamFragment");
	  	leftwallerFragment = (LeftWalletFragment) getActivity().getSupportFragmentManager().findFragmentByTag("leftwallerFragment");
	  	
	  	//睡眠详情
	  	detailsSleepFragment = getActivity().getSupportFragmentManager().findFragmentByTag("detailsSleepFragment");
	  	// Every fragment that currently exists is hidden first; the switch then shows or adds just
	  	// one, so after commit only the chosen section is visible. integralexchange_fragment is
	  	// not looked up by tag and is hidden only through its field value.
	  	if (detailsSleepFragment != null)
		{
	  		ft.hide(detailsSleepFragment);
		}
	  	//绑定
	  	if (leftHardManageFirstFragment != null)
		{
	  		ft.hide(leftHardManageFirstFragment);
		}
	  	if (centerFragment != null)
		{
			ft.hide(centerFragment);
		}
	  	if (dekarontask_fragment != null)
		{
			ft.hide(dekarontask_fragment);
		}
	  	if (targetplan_fragment != null)
		{
			ft.hide(targetplan_fragment);
		}
	  	if (paymentconsume_fragment != null)
		{
			ft.hide(paymentconsume_fragment);
		}
	  	if (integralexchange_fragment != null)
		{
	  		ft.hide(integralexchange_fragment);
		}
	  	if (hardware_fragment != null)
		{
	  		ft.hide(hardware_fragment);
		}
	  	if (message_fragment != null)
		{
	  		ft.hide(message_fragment);
		}
	  	//积分兑换
	  	if ((pointsforfragment != null))
		{
	  		ft.hide(pointsforfragment);
		}
	  	//领跑榜
	  	if (leftLeaderBoardFragment != null)
		{
			ft.hide(leftLeaderBoardFragment);
		}
	  	//企业团队
	  	if (LeftCorporationTeamFragment != null)
		{
			ft.hide(LeftCorporationTeamFragment);
		}
	  	//提现-我的钱包
	  	if (leftwallerFragment != null)
	  	{
		  	ft.hide(leftwallerFragment);
		}
	  	//右侧
	  	if (targetplan_fragment_right != null)
		{
	  		ft.hide(targetplan_fragment_right);
		}
	  	if (leftDekaronTaskFragment_right != null)
		{
			ft.hide(leftDekaronTaskFragment_right);
		}
	  	//设置
	  	if (right_fragmentsetting != null)
		{
			ft.hide(right_fragmentsetting);
		}
	  	
	  	// Example: clicking the run-goal row while the center fragment exists hides it above and
	  	// shows it again in isTabCenterFragment within the same transaction. It stays visible
	  	// while every other section is hidden.
	  	switch (v.getId()) {
	  		

	  		//跑步目标
	  		case R.id.left_run_goal:
	  			
	  			bg();
	  			
	  			left_run_goal_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
	  			center_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
	  			
	  			isTabCenterFragment();
	  			
	  			sm.showContent();
	  			ft.commit();
	  			break;
	  			
	  			//我的钱包
			case R.id.left_wallet:
				
				// Opening the wallet hides its badge in this view only; the stored flag read in
				// onCreateView is not changed here.
				left_wallet_new.setVisibility(View.GONE);
				 bg();
				 left_wallet_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
				left_wallet.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
				isLeftWalletFragment();
				 sm.showContent();
				ft.commit();
				break;
				
	  		//消费
	  		case R.id.left_payment_consume:
	  			
	  			isTabPaymentConsumeFragment();
	  			 sm.showContent();
	  			ft.commit();
	  			break;
	  			
  			//得卡任务
	  		case R.id.left_dekaron_task:
	  			
	  			bg();
	  			
	  			left_dekaron_task_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
	  			dekarontask_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
	  			isTabDekarontaskFragment();
	  			 sm.showContent();
	  			ft.commit();
	  			break;
	  			
			case R.id.left_leaderboard:
				bg();
				
				left_leaderboard_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
				left_leaderboard.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
				isLeaderboardFragment();
				sm.showContent();
				ft.commit();
				break;
				
			//企业团队
			case R.id.corporationteam:
				bg();
				corporationteam_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
				corporationteam.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
				isLeftCorporationTeamFragment();
				sm.showContent();
				ft.commit();
				
				break;

			//积分兑换
			case R.id.left_integral_exchange:
				bg();
				left_integral_exchange_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
				left_integral_exchange.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
				isTabPointsForFragmentFragment();
				sm.showContent();
				ft.commit();
				break;

  			//硬件管理
	  		case R.id.left_hardware_management:
	  			// This branch neither closes the menu nor commits. isTabHardwareManagementFragment
	  			// does both when a device id is stored; otherwise getMessage does them after the
	  			// device-list reply.
	  			messge_r.setVisibility(View.GONE);
	  			
	  			bg();
	  			 
	  			left_hardware_management_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
	  			hardware_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
	  			isTabHardwareManagementFragment();
	  			break;
	  			
  			//消息
	  		case R.id.left_message:
	  			bg();
	  			left_message_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
	  			message_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
	  			isTabMessageFragment();
	  			sm.showContent();
	  			ft.commit();
	  			break;

	  		default:
	  			break;
  		}

	}
	
	/**
	 * Lets other classes mark the hardware row as selected without switching fragments.
	 */
	public void setHardManagerBg()
	{
		bg();
		
		left_hardware_management_tv.setTextColor(getResources().getColor(R.color.left_frafment_text_color_off));
		hardware_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_off));
	}
	
	/**
	 * 
	 * 功能描述：(左侧栏切换Fragment - 我的钱包)
	 * 返回： void
	 */
	private void isLeftWalletFragment()
	{
		// Replace removes every fragment currently in center_frame and adds a fresh wallet
		// fragment. The wallet screen is therefore rebuilt on every click, and the removed
		// sections are re-created by their own helpers later.
		CURR_ID = 10;
		
		leftwallerFragment 				=	new LeftWalletFragment();
		ft.replace(R.id.center_frame,  leftwallerFragment , "leftwallerFragment");
		ft.show(leftwallerFragment);
	}
	
	/**
	 * 
	 * 功能描述：(左侧栏切换Fragment - 领跑榜)
	 * 返回： void
	 */
	private void isLeaderboardFragment()
	{
		try {
			CURR_ID = 8;
			
			// Add-or-show: the leaderboard is created once and afterwards only shown, keeping its
			// state across switches until a replace elsewhere removes it.
			if(leftLeaderBoardFragment == null)
			{
				leftLeaderBoardFragment 				=	new LeftLeaderBoardFragment();
				ft.add(R.id.center_frame,  leftLeaderBoardFragment , "leftLeaderBoardFragment");
			}else
			{
				ft.show(leftLeaderBoardFragment);
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 
	 * 功能描述：(左侧栏切换Fragment - 企业团队)
	 * 返回： void
	 */
	private void isLeftCorporationTeamFragment()
	{
		try {
			CURR_ID = 9;
			
			// A new instance each time; replace discards the previous team fragment along with
			// everything else in center_frame.
			LeftCorporationTeamFragment 				=	new LeftCorporationTeamFragment();
			ft.replace(R.id.center_frame,  LeftCorporationTeamFragment , "LeftCorporationTeamFragment");
			ft.show(LeftCorporationTeamFragment);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 
	 * 功能描述：(左侧栏按钮背景重置)
	 * 返回： void
	 */
	public void bg()
	{
	  	  	// Resets all nine rows to the unselected background and text colour. Every caller
	  	  	// re-colours its own row right after, so this must run first.
	  	  	center_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			dekarontask_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			integralexchange_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			hardware_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			message_textView.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			left_integral_exchange.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			left_leaderboard.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			corporationteam.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			left_wallet.setBackgroundColor(getResources().getColor(R.color.left_fragment_selector_on));
			
			left_run_goal_tv
			.setTextColor(getResources().getColor(R.color.main_right_button));
			left_dekaron_task_tv
			.setTextColor(getResources().getColor(R.color.main_right_button));
			left_payment_consume_tv
			.setTextColor(getResources().getColor(R.color.main_right_button));
			left_integral_exchange_tv
			.setTextColor(getResources().getColor(R.color.main_right_button));
			left_hardware_management_tv
			.setTextColor(getResources().getColor(R.color.main_right_button));
			left_message_tv.setTextColor(getResources().getColor(R.color.main_right_button));
			left_leaderboard_tv.setTextColor(getResources().getColor(R.color.main_right_button));
			corporationteam_tv.setTextColor(getResources().getColor(R.color.main_right_button));
			left_wallet_tv.setTextColor(getResources().getColor(R.color.main_right_button));
	  		
	}
	
	/**
	 * 
	 * 功能描述：(Fragment切换方法)
	 * 返回： void
	 */
	public void isTabCenterFragment()
	{
		try {
			
			CURR_ID = 1;
			
			// Add-or-show, keyed on the field that onClick refreshed by tag; null means the
			// fragment was never added or was removed by a replace.
			if (centerFragment == null) {

				centerFragment = new CenterListFragment();
				ft.add(R.id.center_frame,  centerFragment, "_centerFragment");

			} else {

				ft.show(centerFragment);
			}
		} catch (Exception e) {
		}

	}
	
	
	

	/**
	 * 
	 * 功能描述：(积分兑换)
	 * 返回： void
	 */
	private void isTabPointsForFragmentFragment()
	{
		try {
			
			CURR_ID = 8;

			// Always a new LeftIntegralExchangeFragment tagged "pointsforfragment". It is separate
			// from the instance isTabIntegralExchangeFragment keeps under
			// "integralexchange_fragment".
			pointsforfragment = new LeftIntegralExchangeFragment();
			ft.replace(R.id.center_frame,  pointsforfragment, "pointsforfragment");
			ft.show(pointsforfragment);
		} catch (Exception e) {
		}

	}
	
	
	public void isTabDekarontaskFragment()
	{
		try {
			
			CURR_ID = 2;
			
			// Same add-or-show pattern as isTabCenterFragment, under the tag
			// "dekarontask_fragment".
			if (dekarontask_fragment == null) {

				dekarontask_fragment = new LeftDekaronTaskFragment();
				ft.add(R.id.center_frame,  dekarontask_fragment, "dekarontask_fragment");

			} else {

				ft.show(dekarontask_fragment);
			}
		} catch (Exception e) {
		}

	}
	
	public void isTabPaymentConsumeFragment()
	{
		try {
			
			CURR_ID = 4;
			
			if (paymentconsume_fragment == null) {

				paymentconsume_fragment = new LeftPaymentConsumeFragment();
				ft.add(R.id.center_frame,  paymentconsume_fragment, "paymentconsume_fragment");

			} else {

				ft.show(paymentconsume_fragment);
			}
		} catch (Exception e) {
		}

	}
	
	public void isTabIntegralExchangeFragment()
	{
		try {
			
			CURR_ID = 5;
			
			if (integralexchange_fragment == null) {

				integralexchange_fragment		=	new LeftIntegralExchangeFragment();
				ft.add(R.id.center_frame,  integralexchange_fragment, "integralexchange_fragment");

			} else {

				ft.show(integralexchange_fragment);
			}
		} catch (Exception e) {
		}

	}
	
	public void isTabHardwareManagementFragment()
	{
		try {
			CURR_ID = 6;
			
			// The fragment is added even when a server lookup follows, so the later steps only
			// toggle its visibility.
			if (hardware_fragment == null) {
				hardware_fragment		=	new LeftHardwareManagement();
				ft.add(R.id.center_frame,  hardware_fragment, "hardware_fragment");
			}
			ft.show(hardware_fragment);
			
			// Reads the stored device address; the empty default makes a missing key behave like
			// no bound device.
			blindDeviceId = getActivity().getSharedPreferences("accessToken",Context.MODE_APPEND).getString("blindDeviceId", "");
			
			// With a stored address, the screen is shown and the transaction committed at once,
			// which ends the click.
			if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) 
			{
				 ft.show(hardware_fragment);
				 sm.showContent();
				ft.commit();
				return ;
			}
			// Without an address, the fragment stays hidden while the request runs. ft is left
			// uncommitted so getMessage can finish with either the bind screen or the management
			// screen.
			ft.hide(hardware_fragment);
			
			// 本地没有绑定设备，向服务器查询
			Map<String,String> parmaMap=new HashMap<String, String>();
			parmaMap.put("language", "CN");
			parmaMap.put("version", Util.getAppVersionName(getActivity()));
			parmaMap.put("accessToken", Util.getToken(getActivity()));
			new Protocol(getActivity(),"http://api.example/web/device/listbinddevice",parmaMap,this);
		} catch (Exception e) {
		}

	}
	
	public void isTabMessageFragment()
	{
		try {
			
			CURR_ID = 7;
			
			message_fragment = new LeftMessageFragment();
			
			ft.replace(R.id.center_frame,  message_fragment, "message_fragment");
			ft.show(message_fragment);
		} catch (Exception e) {
		}

	}
	/**
	 * 
	 * 功能描述：(换购广告)
	 * 返回： void
	 */
	public void showAd(final Map<String, Object> imgMap)
	{
		
		//广告图片
		String imgurl = (String) imgMap.get("imageUrl");
		final String s = (String) imgMap.get("id");
		final String actId = (String) imgMap.get("actId");
		final String title = (String) imgMap.get("title");
		final String linkUrl = (String) imgMap.get("linkUrl");
		
		// The click target depends on actId. A non-empty actId opens LeftTaskDetailActivity with
		// the activity fields from the ad map; otherwise linkUrl opens in WebViewActivity_ with
		// the ad's title. The listener is replaced each time showAd runs, so the latest map
		// decides.
		buy_huan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(MyStringUtils.isNotNullAndEmpty(actId))
				{
					Intent intent = new Intent(getActivity(),LeftTaskDetailActivity.class);
					intent.putExtra("shareLogo", (String)imgMap.get("shareLogo"));
					intent.putExtra("title_text", (String)imgMap.get("actName"));
					intent.putExtra("id", (String) imgMap.get("actId"));
					intent.putExtra("NO_BUTTON", "");
					
					// taskDataBean and Endday both carry actApplyDTEnd.
					intent.putExtra("taskDataBean", (String)imgMap.get("actApplyDTEnd"));
					intent.putExtra("myActId", (String)imgMap.get("myActId"));
					intent.putExtra("isActCode", (String)imgMap.get("isActCode"));
					
					//活动规则
					try {
						// Numeric extras arrive as strings. A missing key, a non-numeric string or
						// a non-string value throws inside the try, and that extra is simply left
						// out. Example: "3" becomes 3, while "abc" adds nothing.
						intent.putExtra("actRuleNum",Integer.valueOf((String)imgMap.get("actRuleNum")));
					} catch (Exception e) {
					}
					try {
						intent.putExtra("actRuleInterval",Integer.valueOf((String)imgMap.get("actRuleInterval")));
					} catch (Exception e) {
					}
					
					
					intent.putExtra("Endday", (String)imgMap.get("actApplyDTEnd"));
					try {
						intent.putExtra("actRuleDay",Integer.valueOf((String)imgMap.get("actRuleDay")));
					} catch (Exception e) {
					}
					
					intent.putExtra("Startday", (String)imgMap.get("actApplyDTStart"));
					try {
						intent.putExtra("hasDay",Integer.valueOf((String)imgMap.get("hasDay")));
					} catch (Exception e) {
					}
					
					startActivity(intent);
				}else
				{
					Intent intent = new Intent(getActivity(),WebViewActivity_.class);
					intent.putExtra("title", title);
					intent.putExtra("url", linkUrl);
					startActivity(intent);
				}
				
			}
		});
		
		
		buy_huan.setImageUrl(imgurl, 0f);
		
	}
	
	
	/**
	 * 
	 * 功能描述：(左侧栏广告)
	 * 返回： void
	 */
	public void loadAdToLeftServer()
	{
		// Only the access token is sent; the reply is handled by the ad branch of getMessage.
		Map<String,String> parmaMap=new HashMap<String, String>();
		parmaMap.put("accessToken", Util.getToken(getActivity()));
		new Protocol(getActivity(), "http://api.example/web/adv/missionCenter",parmaMap,this);
	}
	
	
	
	/**
	 * Single callback for every Protocol request made here, dispatched by comparing url with each
	 * endpoint string. Any exception, such as a bad cast or a missing JSON key, is caught and
	 * printed, and a pending transaction is then left uncommitted.
	 */
	@Override
	public void getMessage(String infomation, String url) {

		try {
			if (url.equals("http://api.example/web/adv/missionCenter")) {
				
				
				// Gson parses into generic maps and lists, so ads is a list of maps whose values
				// are strings, numbers or nested structures as they appear in the JSON.
				Map<String, Object> orderMap = new Gson().fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				List<Map<String, Object>> mapList = (List<Map<String, Object>>) orderMap.get("ads");
				
				MainApp calnenixApplication = (MainApp) getActivity().getApplicationContext();
				
				// Each ad is stored under its position string, and a later ad with the same
				// position overwrites an earlier one. A null ads list throws and ends the branch.
				for (Map<String, Object> map : mapList) {
					
					calnenixApplication.mapPosition.put((String) map.get("position"), map);
				}
				
				// Display follows the same rules as loadAdToLeft, now using the freshly filled
				// cache.
				Map<String, Object> mapMain2 = (Map<String, Object>) calnenixApplication.mapPosition.get("2");
				
				if(mapMain2!=null && !mapMain2.isEmpty() && mapMain2.size()>0) 
				{
					showAd(mapMain2);
				}
				
				
				Map<String, Object> mapMain3 = (Map<String, Object>) calnenixApplication.mapPosition.get("3");
				if(mapMain3!=null && !mapMain3.isEmpty() && mapMain3.size()>0) 
				{
					//广告图片
			  		String imgurl = (String) mapMain3.get("imageUrl");
			  		left_task_ms_name.setVisibility(View.VISIBLE);
					left_task_ms_name.setImageUrl(imgurl, 0f);
				}
			}
			
			if (url.equals("http://api.example/web/device/listbinddevice")) {
				// An empty reply skips parsing and leaves blindDeviceId as read from preferences;
				// when both values are then empty, the bind screen is chosen below.
				if (MyStringUtils.isNotNullAndEmpty(infomation)) {

					JSONObject jsonobject = new JSONObject(infomation);
					
					// 设备地址/出厂序列号
					JSONArray deviceArray = null;
					
					try {
						// A missing or non-array devices entry leaves deviceArray null, so no
						// device is recorded.
						deviceArray = (JSONArray) jsonobject.get("devices");
					} catch (Exception e) {}
					
					if (deviceArray != null) {
						// Each device overwrites the fields and the stored preferences, so with
						// several devices the last one decides which screen appears.
						for (int i = 0; i < deviceArray.length(); i++) {
							
							JSONObject adJsonObject = deviceArray.getJSONObject(i);

							blindDeviceId = adJsonObject.getString("deviceAddress");
							deviceSerial = adJsonObject.getString("deviceSerial");
							
							//iso绑定的手环，跳出弹框
							if(!MyStringUtils.isNotNullAndEmpty(blindDeviceId) ||!MyStringUtils.isNotNullAndEmpty(deviceSerial))
							{
								blindDeviceDialogIos();
							}
							
							// Written even when empty, so the next hardware click reads whatever
							// the server last reported.
							SharedPreferences sharedPreferences= getActivity().getSharedPreferences("accessToken", Context.MODE_PRIVATE); 
							SharedPreferences.Editor editor =  sharedPreferences.edit();
							editor.putString("blindDeviceId", blindDeviceId); 
							editor.putString("deviceSerial", deviceSerial); 
							editor.commit(); 
						}
					}
				}
				//判断能否绑定
				if(!MyStringUtils.isNotNullAndEmpty(blindDeviceId) && !MyStringUtils.isNotNullAndEmpty(deviceSerial))
				{
					if (leftHardManageFirstFragment == null) {
						
						leftHardManageFirstFragment				=	new LeftHardManageFirstFragment();
						ft.add(R.id.center_frame,  leftHardManageFirstFragment, "leftHardManageFirstFragment");
					}else {
						ft.show(leftHardManageFirstFragment);
					}
					RightFragment.right_bind_button_id.setText("\u7ed1\u5b9a\u624b\u73af");
				}else 
				{
					if (hardware_fragment == null) {
						hardware_fragment		=	new LeftHardwareManagement();
						ft.add(R.id.center_frame,  hardware_fragment, "hardware_fragment");
					}else{
						ft.show(hardware_fragment);
					}
					RightFragment.right_bind_button_id.setText("\u89e3\u7ed1\u624b\u73af");
					// hardware_fragment is non-null here because this branch creates it when
					// missing.
					hardware_fragment.setContentTextView(hardware_fragment.lefthardwaremanagement);
				}
			    // Closing the menu and committing finish the transaction that
			    // isTabHardwareManagementFragment left open.
			    sm.showContent();
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainApp calnenixApplication = (MainApp) getActivity().getApplicationContext();
		
		// The badge reflects the application's pushMessageSu count each time this fragment
		// resumes.
		if(calnenixApplication.pushMessageSu.intValue()>0)
		{
			left_message_new.setVisibility(View.VISIBLE);
		}else
		{
			left_message_new.setVisibility(View.GONE);
		}
		
		// The analytics page-start and session-resume calls here are paired with the page-end and
		// session-pause calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}
	
	
	/**
	 * 
	 * 功能描述：(iso绑定的手环，跳出弹框)
	 * 返回： void
	 */
	private void blindDeviceDialogIos()
	{
		// Both buttons only dismiss the dialog, and touches outside it are ignored, so one of the
		// buttons must be pressed.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("\u54e5\u53d1\u73b0\u4f60\u7684\u624b\u73af\u5df2\u88abIOS\u624b\u673a\u7ed1\u5b9a\uff0c\u8bf7\u5148\u89e3\u7ed1\u540e\u518d\u64cd\u4f5c");
		
		  ibuilder.setPositiveButton(R.string.now_blind_ring_ios, new DialogInterface.OnClickListener() {
		    
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	dialog.dismiss();
		    }
		  });
		  ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			    
			    @Override
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	dialog.dismiss();
			    }
			  });
		  
		  CustomDialog dialog = ibuilder.create();
		  dialog.setCanceledOnTouchOutside(false);
		  dialog.show();
	}
	
	
	
	
}
