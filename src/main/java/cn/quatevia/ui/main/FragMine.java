/*
 * Runs the main dashboard screen. It picks a background from the stored card city type, shows
 * three summary columns for the selected sports or sleep tab, and swaps the matching child
 * fragment into container_frag_sports. Sync starts from pull-to-refresh (syncData) or from events
 * (syncDataCurr): without a bracelet serial it uploads the phone pedometer record kept in
 * PedometerPref, and otherwise it syncs the bracelet or opens the manual sync screen; every
 * successful route ends by loading the day's data back from the server. Loaded data is written to
 * the static ActivityMain.syncDataInfo and ActivityMain.sportTypeList, which the title and tab
 * methods read, with sport_index and sleep_index choosing the entry shown. Background threads and
 * network callbacks return results through handler, and the onEventMainThread methods, registered
 * through Util.eventRegister, react to app-wide events.
 */
package cn.quatevia.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.adapter.AdapterCalneNixHelper;
import cn.quatevia.bluetooth.BluetoothUtil;
import cn.quatevia.bluetooth.SyncBraceletUtil;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.device.DeviceInfoActivity_;
import cn.quatevia.event.CardInfoEvent;
import cn.quatevia.event.ConfigEvent;
import cn.quatevia.event.GetBindListEvent;
import cn.quatevia.event.GetDataToServerEvent;
import cn.quatevia.event.ManualSyncSuccessEvent;
import cn.quatevia.event.PedomerStepsEvent;
import cn.quatevia.event.PushEvent;
import cn.quatevia.event.RecyclerPushEvent;
import cn.quatevia.event.ReturnFromSettingEvent;
import cn.quatevia.event.StatusEvent;
import cn.quatevia.event.TargetEvent;
import cn.quatevia.event.WeatherEvent;
import cn.quatevia.mine.MySmartAlertActivity_;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.Caller;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.DistrictInfo;
import cn.quatevia.object.Helpers;
import cn.quatevia.object.WeatherInfo;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.PedometerPref_;
import cn.quatevia.prefs.SyncPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.run.DialogRechargeActivity_;
import cn.quatevia.run.DialogRedEnvelopeActivity_;
import cn.quatevia.run.HealthUserInfoActivity_;
import cn.quatevia.run.ManualSyncActivity_;
import cn.quatevia.run.SignInMissionActivity_;
import cn.quatevia.run.SyncFailActivity_;
import cn.quatevia.setting.ChangePasswordActivity_;
import cn.quatevia.ui.component.CustomRecyclerView;
import cn.quatevia.ui.component.DialogMedal;
import cn.quatevia.ui.component.GetCardInfoDialog;
import cn.quatevia.ui.component.HelpItemView;
import cn.quatevia.ui.component.IconMenu;
import cn.quatevia.ui.component.UnBindDeviceDialog;
import cn.quatevia.ui.search.V6SearchHandLoopActivity_;
import cn.quatevia.user.BMIActivity_;
import cn.quatevia.user.ImproveBasicInfoActivity_;
import cn.quatevia.user.ImprovePersoninfoActivity_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.user.WebViewShareActivity_;
import cn.quatevia.util.GlobalVars;
import cn.quatevia.util.GpsUtil;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.SyncUtil;
import cn.quatevia.util.Util;
import cn.quatevia.util.Utility;
import cn.quatevia.util.ValidatingUtil;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.sync.PutSyncDataInfo;
import cn.symenia.sync.SyncDataInfo;
import cn.symenia.sync.db.DBManager;
import cn.symenia.sync.resp.SyncDataGetResp;
import cn.symenia.sync.util.JsonUtil;
import cn.symenia.sync.util.NetUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.makeramen.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmezo.dynamicaction.DA;
import com.calnenix.sh_wallet_sdk.fmsh.MyMd5Util;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.v6_frag_mine)
public class FragMine extends Fragment{
	/**
	 * Label for the last-sync time; nearly every sync exit path rewrites it from
	 * syncPref.lastSyncDate so it never stays on the in-progress text.
	 */
	@ViewById(R.id.tv_update_time)
	TextView tvUpdate;
	/**
	 * Each summary column has a plain value view (tvTopN) for the sports tab and a second view
	 * (tvTopNs) for sleep durations; setInfoTitle shows one set and hides the other, while tvBotN
	 * is the caption both tabs share.
	 */
	@ViewById(R.id.v6_frag_mine_tv1_top)
	TextView tvTop1;
	@ViewById(R.id.v6_frag_mine_tv1_top2)
	TextView tvTop1s;
	@ViewById(R.id.v6_frag_mine_tv2_top)
	TextView tvTop2;
	@ViewById(R.id.v6_frag_mine_tv2_top2)
	TextView tvTop2s;
	@ViewById(R.id.v6_frag_mine_tv3_top)
	TextView tvTop3;
	@ViewById(R.id.v6_frag_mine_tv3_top2)
	TextView tvTop3s;
	@ViewById(R.id.v6_frag_mine_tv1_bot)
	TextView tvBot1;
	@ViewById(R.id.v6_frag_mine_tv2_bot)
	TextView tvBot2;
	@ViewById(R.id.v6_frag_mine_tv3_bot)
	TextView tvBot3;
	/**
	 * Tab containers whose first child must be an IconMenu, because resetTab and selectTab cast
	 * child 0 to IconMenu.
	 */
	@ViewById(R.id.tab_sleep)
	View tabsleep;
	@ViewById(R.id.tab_sports)
	View tabSports;
	@ViewById(R.id.v6_main_frag_avatar)
	RoundedImageView avatar;
	@ViewById(R.id.im_sports)
	IconMenu imSports;
	@ViewById(R.id.im_sleep)
	IconMenu imSleep;
	@ViewById(R.id.im_travel)
	IconMenu imTravel;
	
	@ViewById(R.id.left_message_dot)
	ImageView messageDot;
	@ViewById(R.id.v6_frag_mine_layout_bg)
	RelativeLayout mainBg;
	@ViewById(R.id.container_frag_sports)
	FrameLayout containerFragSports;
	/**
	 * Spinner shown by syncBracelet and hidden when the server fetch, the sensor fetch or the
	 * phone upload finishes.
	 */
	@ViewById(R.id.v6_frag_mine_progress_iv)
	ImageView ivLoading;
	@ViewById(R.id.v6_frag_mine_progress_layout)
	LinearLayout loadingLayout;

	@ViewById(R.id.iv_right_menu)
	ImageView ibRight;

	/**
	 * Indicator slid under the selected tab by selectTab; its offset needs real widths, so the
	 * first selection waits for a layout pass in onInit.
	 */
	@ViewById(R.id.iv_arrow)
	ImageView ivArrow;
	@ViewById(R.id.tv_date)
	TextView tvDate;
	
	/**
	 * Pull-to-refresh wrapper whose refresh gesture starts syncData.
	 */
	@ViewById(R.id.pull_to_refresh)
	PullToRefreshScrollView pullToRefreshRecyclerView;
	@ViewById(R.id.recyclerview)
	CustomRecyclerView recyclerView;
	
	@ViewById(R.id.helper_listView)
	ListView helperListview;
	@ViewById(R.id.help_item_finish_icon)
	HelpItemView helpInco;
	
	ArrayList<String> mData = new ArrayList<String>();
	
	/**
	 * Preference wrappers generated by AndroidAnnotations; they hold the sync state this class
	 * reads and writes between calls, such as the pending pedometer record and the last sync
	 * dates.
	 */
	@Pref
	PedometerPref_ pedometerPref;
	@Pref
	ConfigPref_ configPref;
	@Pref
	UserPref_ userPref;
	@Pref
	DeviceBindPref_ deviceBindPref;


	@Pref
	SyncPref_ syncPref;
	

	/**
	 * Positions in ActivityMain.sportTypeList of the entry each tab shows; RecyclerPushEvent sets
	 * them and every fresh data load resets both to 0. The walk-step value is refreshed from
	 * ActivityMain.syncDataInfo only while sport_index is 0.
	 */
	public int sport_index;
	public int sleep_index;

	/**
	 * Set through setOpenDrawerLayoutCallback; while it is null the left-menu clicks do nothing.
	 */
	private ActivityMain.IOpenDrawerLayout openDrawerLayoutCallBack;

	PopupWindow popWindow;
	/**
	 * Child fragment now visible in the container; changePage compares against it to skip
	 * redundant transactions.
	 */
	private Fragment currentFragment = null;
	/**
	 * Selected tab view, null until the first selectTab; the handler and event methods compare it
	 * with tabSports and tabsleep to decide which columns to update.
	 */
	private View currentTab = null;
	private Fragment fragmentSleep;
	private Fragment fragmentSports;
	private Fragment fragmentTravel;
	private String redUrl;
	/**
	 * Day used for server queries and for the once-a-day auto-sync check; this class only
	 * refreshes it in onCreate.
	 */
	String currentDate = Util.getCurrentDate();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with the unregister in onDestroyView; the same step publishes
		// the day to ActivityMain.lastDate.
		Util.eventRegister(this);
		ActivityMain.lastDate = currentDate = Util.getCurrentDate();
	}

	/**
	 * Acts only when no bracelet serial is stored: while configPref.showUnbind is true it shows
	 * the lazily created and reused unbind dialog, otherwise it asks the server for sensor data of
	 * the current day directly.
	 */
	public void startBindDevice() {
		if(TextUtils.isEmpty(deviceBindPref.deviceSerial().get())
				) {
			if (configPref.showUnbind().get()) {
				if (unBindDeviceDialog == null) {
					unBindDeviceDialog = new UnBindDeviceDialog(getActivity(), unBindListener,cancelLinstener);
				}
				unBindDeviceDialog.showDialog();
			} else {
				ProtocolUtil.getSensorData(getActivity(), new SensorDataMsgHandler(), userPref.accessToken().get(),
						getSyncDate(currentDate),
						"" + Util.tasktimeSystem(currentDate));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Util.eventUnregister(this); 
	}

	@AfterViews
	void onInit() {
		// City types 1, 2 and 3 each get their own background; any other value, including 0 or a
		// negative one, falls to the last branch. Selecting a tab later replaces this background
		// with the tab's own.
		if(deviceBindPref.deviceCityType().get()==1){
			mainBg.setBackgroundDrawable(ValidatingUtil.getImageById(getActivity(), R.drawable.v6_bg_bj));
		}else if(deviceBindPref.deviceCityType().get()==2){
			mainBg.setBackgroundDrawable(ValidatingUtil.getImageById(getActivity(), R.drawable.v6_bg_sh));
		}else if(deviceBindPref.deviceCityType().get()==3){
			mainBg.setBackgroundDrawable(ValidatingUtil.getImageById(getActivity(), R.drawable.v6_bg_gz));
		}else{
			mainBg.setBackgroundDrawable(ValidatingUtil.getImageById(getActivity(), R.drawable.v6_bg_sz));
		}
		
		// Starts a one-shot location request whose result drives the weather and district
		// requests.
		getLocation();
		redUrl = configPref.redUrl().get();
		String lastSyncDate = syncPref.lastSyncDate().get();
		tvUpdate.setText("最近同步时间："
				+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
		pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			// onRefreshComplete is called at once so the pull header collapses immediately; the
			// isSyncing guard means a second pull during a running sync only shows a toast instead
			// of starting another.
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pullToRefreshRecyclerView.onRefreshComplete();
				if(!isSyncing)
				{
					isSyncing = true;
					tvUpdate.setText("正在同步");
					syncData();
				}else{
					Util.showToast(getActivity(), getString(R.string.syncing));
				}
			}
		});
		// selectTab computes the arrow offset from tab bounds and ivArrow.getWidth, which are 0
		// before layout, so the first tab selection runs here. isInit makes it run only on the
		// first layout pass; later passes leave the user's tab choice alone.
		ivArrow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			boolean isInit = false;

			@Override
			public void onGlobalLayout() {
				if (!isInit) {
					isInit = true;
					onTabSports();
					setCurrInfoTitle();
				}
			}
		});
		// Network calls run on a worker thread because Android forbids them on the main thread;
		// the final result is handed to handler as message 1211 so parsing and UI changes happen
		// on the handler's thread.
		new Thread(){
			public void run() {
				String url1 = "http://p001.app.example/app-api/thirdapp/adapter/3?accessToken="+userPref.accessToken().get();
				HttpGet httpRequest = new HttpGet(url1); 
				HttpClient httpclient = new DefaultHttpClient();  
				try          
				{  
					HttpResponse httpResponse=httpclient.execute(httpRequest);
					if ( httpResponse.getStatusLine().getStatusCode() == 200 )  
					{  
						String back = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						// The lazy .*? stops each match at the first quote, and the loop keeps
						// only the last match; substring(4, length-1) strips the "uid=" prefix and
						// the closing quote, so a match uid=123' yields 123.
						Pattern p = Pattern.compile("uid=.*?'");
						Matcher m = p.matcher(back);
						while (m.find()) {
							uid = m.group().substring(4, m.group().length()-1);
						}
						if(!TextUtils.isEmpty(uid)){
							// The signature is the lowercase MD5 of the uid joined with a fixed
							// suffix and is sent with the uid in the second request.
							final String md5 = MyMd5Util.MD5(uid+"_SIGN_SALT_PLACEHOLDER").toLowerCase();
							new Thread(){
								public void run() {
									String httpurl = "http://bububao.zhongan.com/index.php?r=api/calnenix&uid="+uid+"&v="+md5;
									String resutk = Caller.dGet(httpurl, null,null);
									Message msg = handler.obtainMessage();
									msg.what = 1211;
									msg.obj = resutk;
									handler.sendMessage(msg);
								};
							}.start();
						}
					}  
				} catch ( Exception e ){  
					e.printStackTrace();  
				}  
			};
		}.start();

		// The adapter holds this same list object, so getHelperList can clear and refill it and
		// then only needs notifyDataSetChanged.
		list = new ArrayList<Helpers>();
		helperAdapter = new AdapterCalneNixHelper(getActivity(), list);
		helperListview.setAdapter(helperAdapter);
		getHelperList();
	}
	String uid;

	List<Helpers> list;
	AdapterCalneNixHelper helperAdapter;
	/**
	 * Rebuilds the helper list from configPref.helpersData, a JSON object whose array sits under
	 * the key "date", converting each element to Helpers with Gson. Entries whose title contains
	 * one specific keyword are added only once isShowBubu is true, which is why message 1211 calls
	 * this method again. A parse failure is printed and leaves whatever entries were added before
	 * it.
	 */
	void getHelperList () {
		if(!TextUtils.isEmpty(configPref.helpersData().get())) {
			try {
				// Clearing first keeps repeated calls from ConfigEvent, PushEvent and message 1211
				// from duplicating entries.
				list.clear();
				JSONArray ja = new JSONObject(configPref.helpersData().get()).getJSONArray("date");
				for (int i = 0; i < ja.length(); i++) {
					Helpers info = new Gson().fromJson(ja.getString(i), Helpers.class);
					if(info.title.contains("步步保")){
						if(isShowBubu){
							list.add(info);
						}
					}else{
						list.add(info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		helperAdapter.notifyDataSetChanged();
		// Runs even when the preference is empty, so the list and its height always match the
		// current contents; the height bound passed is the screen height less 460 dp.
		Utility.setListViewHeightBasedOnChildren(helperListview,Util.getScreenHeight(getActivity())-Util.dipToPx(getActivity(),460));
	}

	/**
	 * The position indexes the same list the adapter shows; entries without toUrl do nothing, the
	 * rest open through the DA builder with their host and data.
	 */
	@ItemClick(R.id.helper_listView)
	void listViewItemClick(int position) {
		Helpers helpers = list.get(position);
		if(!TextUtils.isEmpty(helpers.toUrl)){
			String str = helpers.toUrl;
			new DA.Builder(getActivity()).setHost(str).setData(helpers.data).go();
		}
	}
	
	/**
	 * Does nothing until ActivityMain.syncDataInfo exists. On the sports tab a city type above 0
	 * puts steps in column 1 and the balance in column 2, otherwise column 1 shows the ranking and
	 * column 2 the steps. Steps are only overwritten while sport_index is 0, because a non-zero
	 * index means RecyclerPushEvent has already placed another day's value. The sleep durations
	 * are always written to the hidden tvTopNs views so they are ready when the sleep tab is
	 * shown.
	 */
	void setCurrInfoTitle() {
		if(ActivityMain.syncDataInfo != null) {
			if(currentTab == tabSports){
				if(deviceBindPref.deviceCityType().get()>0){
					if(sport_index == 0){
						tvTop1.setText(ActivityMain.syncDataInfo.getWalkSteps() + "");
					}
					tvBot1.setText("步数");
					// An empty stored balance shows as 0.0 with the currency suffix instead of a
					// bare suffix.
					if (!TextUtils.isEmpty(deviceBindPref.balance().get())) {
						tvTop2.setText(deviceBindPref.balance().get() + "元");
					} else {
						tvTop2.setText("0.0元");
					}
					tvBot2.setText("余额");
				}else{
					if(sport_index == 0){
						tvTop2.setText(ActivityMain.syncDataInfo.getWalkSteps() + "");
					}
					tvBot2.setText("步数");
					tvTop1.setText(ActivityMain.rankingnum + "");
					tvBot1.setText("排行");
				}
				tvTop3.setText("0.0元"+"");
				tvBot3.setText("收益");
			}else{
				tvBot1.setText("时间");
				tvBot2.setText("深睡");
				tvBot3.setText("浅睡");
			}

			tvTop1s.setText(setTimeByInt(ActivityMain.syncDataInfo.getSleepLen()));
			tvTop2s.setText(setTimeByInt(ActivityMain.syncDataInfo.getSleepDeepLen()));
			tvTop3s.setText(setTimeByInt(ActivityMain.syncDataInfo.getSleepLightLen()));
		}
	}

	/**
	 * Responds only on the sports fragment with a city type above 0, the layout in which column 2
	 * holds the balance.
	 */
	@Click(R.id.tv_top2)
	void onClickTv2() {
		if(currentFragment == fragmentSports) {
			if (deviceBindPref.deviceCityType().get() > 0) {
				Util.startActivity(getActivity(), PayActivity_.class);
				MobclickAgent.onEvent(getActivity(),"mine_money_click","主页余额");
			}
		}
	}
	/**
	 * Splits the value with /60 and %60, so 135 gives 2 hours and 15 minutes; zero or negative
	 * input gives the all-zero text rather than negative parts.
	 */
	String setTimeByInt(int time) {
		String s = "";
		if(time > 0) {
			int hour = time / 60;
			int min = time % 60;
			s = hour + "小时" + min + "分钟";
		} else {
			s = "0小时0分钟";
		}

		return s;
	}
	
	/**
	 * Two views open the same left drawer and log the same analytics event.
	 */
	@Click(R.id.iv_left_menu)
	void onClicLeftMenu() {
		if (openDrawerLayoutCallBack != null) {
			openDrawerLayoutCallBack.onOpenLeftLayout();
			MobclickAgent.onEvent(getActivity(),"left_menu_click","打开左侧菜单");
		}
	}
	@Click(R.id.tv_message)
	void onClickLeftMenu2() {
		if (openDrawerLayoutCallBack != null) {
			openDrawerLayoutCallBack.onOpenLeftLayout();
			MobclickAgent.onEvent(getActivity(),"left_menu_click","打开左侧菜单");
		}
	}


	/**
	 * Toggles the right menu; each opening builds a fresh popup so item visibility reflects the
	 * current preferences, anchored below ibRight.
	 */
	@Click(R.id.iv_right_menu)
	void onClickRightMenu() {
		if(popWindow!=null&&popWindow.isShowing()){
			popWindow.dismiss();
		}else{
			MobclickAgent.onEvent(getActivity(),"right_menu_click","打开右侧菜单");
			initPopuptWindow();
			popWindow.showAsDropDown(ibRight);
		}
	}
	/**
	 * When the fragment becomes visible again, message 22222 re-selects the current tab so the
	 * highlight and date label are refreshed.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			handler.sendEmptyMessage(22222);
		}
	}
	/**
	 * Builds a full-screen focusable popup. A non-null background drawable, even one wrapping a
	 * null bitmap, is what lets PopupWindow dismiss on outside touches and the back key on older
	 * Android versions. The bind item is made visible only without a bracelet serial; pay, health
	 * and device only with one.
	 */
	private void initPopuptWindow() {
		View popview = getActivity().getLayoutInflater().inflate(R.layout.v6_popup_right_menu, null, false);
		popWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popWindow.getContentView().setFocusableInTouchMode(true);
		popWindow.getContentView().setFocusable(true);

		popview.findViewById(R.id.v6_menu_pop_bind).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_record).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_baidu).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_wechat).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_online).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_pengtao).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_bus).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_misson).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_health).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_device).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_pay).setOnClickListener(rightListener);
		popview.findViewById(R.id.v6_menu_pop_share).setOnClickListener(rightListener);

		if(configPref.showBusDot().get()){
			popview.findViewById(R.id.v6_menu_pop_bus_dot).setVisibility(View.VISIBLE);
		}else{
			popview.findViewById(R.id.v6_menu_pop_bus_dot).setVisibility(View.GONE);
		}

		if(TextUtils.isEmpty(deviceBindPref.deviceSerial().get())){
			popview.findViewById(R.id.v6_menu_pop_bind).setVisibility(View.VISIBLE);
		}else{
			popview.findViewById(R.id.v6_menu_pop_pay).setVisibility(View.VISIBLE);
			popview.findViewById(R.id.v6_menu_pop_health).setVisibility(View.VISIBLE);
			popview.findViewById(R.id.v6_menu_pop_device).setVisibility(View.VISIBLE);
		}

		// Any touch on the popup root dismisses it; returning false leaves the touch unconsumed.
		popview.findViewById(R.id.v6_rl_main_right_root).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popWindow != null)
					popWindow.dismiss();
				return false;
			}
		});
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}


	/**
	 * Becomes true only when message 1211 reports errorcode "0"; getHelperList reads it to decide
	 * on the filtered entries.
	 */
	boolean isShowBubu;
	/**
	 * Refreshes state that may have changed while another screen was open: avatar, message dot and
	 * sleep tab visibility, with the sleep tab hidden whenever no bracelet serial is stored. It
	 * then posts 22222 to re-select the current tab.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!userPref.avatar().get().isEmpty()){
			ImageLoader.getInstance().displayImage(
					userPref.avatar().get(),
					avatar,
					ImageLoaderUtil.getAvatarOptionsInstance());
		}
		if(userPref.isHaveMessage().get()){
			messageDot.setVisibility(View.VISIBLE);
		}else{
			messageDot.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(deviceBindPref.deviceSerial().get())){
			tabsleep.setVisibility(View.GONE);
		}else{
			if(deviceBindPref.deviceCityType().get()>0){
				tabsleep.setVisibility(View.VISIBLE);
			}else{
				tabsleep.setVisibility(View.VISIBLE);
			}
		}
		setTargetAndBubu();
		handler.sendEmptyMessage(22222);
		// Keeps the helper list from taking focus inside the surrounding scroll view.
		helperListview.setFocusable(false);
		MobclickAgent.onPageStart(FragWallet.class.getName());
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FragWallet.class.getName());
	}

	public void setOpenDrawerLayoutCallback(ActivityMain.IOpenDrawerLayout openDrawerLayoutCB) {
		openDrawerLayoutCallBack = openDrawerLayoutCB;
	}

	/**
	 * Disables the IconMenu in the tab's first child; null views, non-groups and empty groups are
	 * ignored.
	 */
	private void resetTab(View tab) {
		if(tab!=null&&tab instanceof ViewGroup && ((ViewGroup) tab).getChildCount() != 0) {
			IconMenu im = (IconMenu)((ViewGroup) tab).getChildAt(0);
			im.setEnabled(false);
		}
	}

	/**
	 * Deselects the previous tab, enables the new one and moves the arrow to (left + right -
	 * arrowWidth) / 2; a tab spanning 0 to 360 with a 40-wide arrow gives 160, so the arrow covers
	 * 160 to 200 and is centred on 180.
	 */
	private void selectTab(View tab) {
		if(tab!=null&&tab instanceof ViewGroup && ((ViewGroup) tab).getChildCount() != 0) {
			resetTab(currentTab);
			currentTab = tab;
			((IconMenu) ((ViewGroup) tab).getChildAt(0)).setEnabled(true);
			int scrollX = (tab.getLeft() + tab.getRight() - ivArrow.getWidth()) / 2;
			ViewHelper.setTranslationX(ivArrow, scrollX);
		}
	}

	/**
	 * Besides switching the tab, replaces the city background chosen in onInit with the sports
	 * background.
	 */
	private void selectSports(){
		selectTab(tabSports);
		changePage(fragmentSports);
		mainBg.setBackgroundDrawable(ValidatingUtil.getImageById(getActivity(), R.drawable.v6_bg_sport));
	}

	private void selectSleep(){
		selectTab(tabsleep);
		changePage(fragmentSleep);
		mainBg.setBackgroundDrawable(ValidatingUtil.getImageById(getActivity(), R.drawable.v6_bg_sleep));
	}

	/**
	 * Hides the current child, then shows the target if already added or adds it to
	 * container_frag_sports, all in one transaction, and remembers it. The target must be
	 * non-null, so callers build the fragment lazily first. Children go through the activity's
	 * fragment manager, into a container inside this fragment's layout.
	 */
	private void changePage(Fragment fragment) {
		if (currentFragment != fragment) {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			if(fragment.isAdded()){
				transaction.show(fragment);
			}else {
				transaction.add(R.id.container_frag_sports, fragment);
			}
			transaction.commit();
			currentFragment = fragment;
		}
	}



	/**
	 * Builds the sports fragment on first use, selects it and switches the columns to the sports
	 * layout, then labels the date from sportTypeList[sport_index]: the "today" text when it
	 * matches the current day, otherwise a formatted date. The empty catch covers an empty list or
	 * an unparsable date before any data has loaded.
	 */
	@Click(R.id.tab_sports)
	void onTabSports() {
		if(fragmentSports == null){
			fragmentSports  = FragMineSports_.builder().build();
		}
		selectSports();
		setInfoTitle(0);
		try {
			SyncDataInfo syncDataInfo = ActivityMain.sportTypeList.get(sport_index);
			if(Util.getCurrentDate().equals(Util.syncTime(Long.parseLong(syncDataInfo.getDate())))){
				tvDate.setText("今天");
			}else{
				tvDate.setText(Util.messageDate(Long.parseLong(syncDataInfo.getDate())));
			}
		}catch (Exception e){}
	}

	/**
	 * Only swaps the child fragment; currentTab, the highlight and the columns stay as they were.
	 */
	@Click(R.id.im_travel)
	void onTabTravel() {
		if (fragmentTravel == null) {
			fragmentTravel = FragMineTravel_.builder().build();
		}
		changePage(fragmentTravel);
	}

	/**
	 * Mirrors onTabSports for sleep, using sleep_index for the date label and printing any
	 * failure.
	 */
	@Click(R.id.tab_sleep)
	void onTabSleep() {
		if (fragmentSleep == null) {
			fragmentSleep = FragMineSleep_.builder().build();
		}
		selectSleep();
		setInfoTitle(1);
		try {
			SyncDataInfo syncDataInfo = ActivityMain.sportTypeList.get(sleep_index);
			if(Util.getCurrentDate().equals(Util.syncTime(Long.parseLong(syncDataInfo.getDate())))){
				tvDate.setText("今天");
			}else{
				tvDate.setText(Util.messageDate(Long.parseLong(syncDataInfo.getDate())));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Flag 0 shows the sports value views and flag 1 the sleep duration views; any other value
	 * changes nothing. Unlike setCurrInfoTitle, the sports layout writes 0 for steps when there is
	 * no data, or, without a city type, when a non-zero sport_index is selected.
	 */
	void setInfoTitle(int flag) {
		if (flag == 0) {
			tvTop1.setVisibility(View.VISIBLE);
			tvTop2.setVisibility(View.VISIBLE);
			tvTop3.setVisibility(View.VISIBLE);
			tvTop1s.setVisibility(View.GONE);
			tvTop2s.setVisibility(View.GONE);
			tvTop3s.setVisibility(View.GONE);
			if(deviceBindPref.deviceCityType().get()>0){
				if(ActivityMain.syncDataInfo != null) {
					if(sport_index == 0){
						tvTop1.setText(ActivityMain.syncDataInfo.getWalkSteps() + "");
					}
				}else{
					tvTop1.setText("0");
				}
				tvBot1.setText("步数");
				if (!TextUtils.isEmpty(deviceBindPref.balance().get())) {
					tvTop2.setText(deviceBindPref.balance().get() + "元");
				} else {
					tvTop2.setText("0.0元");
				}
				tvBot2.setText("余额");
			}else{
				if(ActivityMain.syncDataInfo != null && sport_index == 0){
					tvTop2.setText(ActivityMain.syncDataInfo.getWalkSteps() + "");
				}else{
					tvTop2.setText("0");
				}
				tvBot2.setText("步数");
				tvTop1.setText(ActivityMain.rankingnum + "");
				tvBot1.setText("排行");
			}
			
			// Only the caption of column 3 is set here; its value comes from setCurrInfoTitle.
			tvBot3.setText("收益");
		}else if(flag == 1){
			tvTop1s.setVisibility(View.VISIBLE);
			tvTop2s.setVisibility(View.VISIBLE);
			tvTop3s.setVisibility(View.VISIBLE);
			tvTop1.setVisibility(View.GONE);
			tvTop2.setVisibility(View.GONE);
			tvTop3.setVisibility(View.GONE);
			tvBot1.setText("时间");
			tvBot2.setText("深睡");
			tvBot3.setText("浅睡");
		}
	}

	/**
	 * Opens the password screen with flag 1 in its extras.
	 */
	@Click(R.id.tv_bind_phone)
	void onClickBindPhone() {
		Intent intent = new Intent(getActivity(), ChangePasswordActivity_.class);
		intent.putExtra("flag",1);
		startActivity(intent);
	}

	/**
	 * Automatic sync, called from GetBindListEvent and ReturnFromSettingEvent. Without a serial it
	 * uploads the stored pedometer record, but unlike syncData it does not first fold in the
	 * pending item and distance entries. With a serial it needs an SDK above 17 and Bluetooth on;
	 * Bluetooth off prompts to enable it and still loads server data.
	 */
	void syncDataCurr() {
		if(ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())) {
			try {
				JSONObject js1 = new JSONObject(pedometerPref.pedometerRecord().get());
				js1.put("accessToken", userPref.accessToken().get());
				// The phone upload happens only when no device address is stored.
				if (TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
					ProtocolUtil.phoneDateUpdate(getActivity(), new PhoneHandler(),
							Util.phoneDateTrun(js1.toString()));
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSyncing = false;
				String lastSyncDate = syncPref.lastSyncDate().get();
				tvUpdate.setText("最近同步时间："
						+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
			}
		}else if(Build.VERSION.SDK_INT <= 17){
			Util.showV6Toast2(getActivity(), getString(R.string.phone_under_4));
			isSyncing = false;
			String lastSyncDate = syncPref.lastSyncDate().get();
			tvUpdate.setText("最近同步时间："
					+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
		}else{
			boolean isBTEnabled = BluetoothUtil.isBlueToothEnabled(getActivity());
			if(isBTEnabled){
				if(!ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())){
					// Only the first automatic sync of this fragment instance reaches the
					// bracelet; it records today in autoSyncDate, which GetBindListEvent and
					// ReturnFromSettingEvent compare to skip a second auto sync on the same day.
					if(isAutoSync){
						isAutoSync = false;
						syncPref.autoSyncDate().put(currentDate);
						if(!TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
							// The profile must have gender, weight and target steps, checked in
							// that order; the first missing one opens its prompt and the sync
							// waits for the user.
							if(TextUtils.isEmpty(userPref.gender().get())){
								showMustSetBmiDialog2();
							}else if(TextUtils.isEmpty(userPref.weight().get())){
								showMustSetBmiDialog();
							}else if(TextUtils.isEmpty(userPref.sportNum().get())){
								showMustSetBmi2Dialog();
							}else {
								syncBracelet();
							}
						}else{
							isSyncing = false;
							String lastSyncDate = syncPref.lastSyncDate().get();
							tvUpdate.setText("最近同步时间："
									+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
							getDataFromServer();
						}
					}
				}else{
					isSyncing = false;
					String lastSyncDate = syncPref.lastSyncDate().get();
					tvUpdate.setText("最近同步时间："
							+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
					getDataFromServer();
				}
			}else{
				isSyncing = false;
				String lastSyncDate = syncPref.lastSyncDate().get();
				tvUpdate.setText("最近同步时间："
						+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
				showOpenBTDialog();
				getDataFromServer();
			}
		}
	}
	
	
	/**
	 * Starts true and is cleared by the first automatic bracelet sync in syncDataCurr.
	 */
	boolean isAutoSync = true;
	/**
	 * Guards against overlapping syncs; set by the refresh listener and syncBracelet, cleared on
	 * each terminal path of the sync methods and their callbacks.
	 */
	boolean isSyncing = false;
	/**
	 * Manual refresh. Without a serial and with showUnbind set it asks the user to bind; without a
	 * serial otherwise it merges pending pedometer data into the record and uploads it. With a
	 * serial it checks SDK, Bluetooth and profile, then opens ManualSyncActivity_, resetting
	 * isSyncing at once because that screen carries on the sync and ManualSyncSuccessEvent
	 * refreshes this one afterwards.
	 */
	void syncData() {
		if(ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())){
			if(configPref.showUnbind().get()){
				isSyncing = false;
				String lastSyncDate = syncPref.lastSyncDate().get();
				tvUpdate.setText("最近同步时间："
						+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
				showBindDialog();
			}else{
				try {
					JSONObject js = new JSONObject();
					// The pending walk entry is appended to the record's "walks" array and then
					// cleared, so the next refresh cannot append it twice; getString also returns
					// an array value as its JSON text, which new JSONArray parses back.
					if(!TextUtils.isEmpty(pedometerPref.pedometerItem().get())){
						String record = pedometerPref.pedometerRecord().get();
						JSONObject js1 = new JSONObject(record);
						long starttime = js1.getLong("startWalk");
						String walks = js1.getString("walks");
						JSONArray ja;
						if(!TextUtils.isEmpty(walks)){
							ja = new JSONArray(walks);
						}else{
							ja = new JSONArray();
						}
						JSONObject jo = new JSONObject(pedometerPref.pedometerItem().get());
						ja.put(jo);
						js1.put("walks", ja);
						pedometerPref.pedometerRecord().put(js1.toString());
						pedometerPref.pedometerItem().put("");
					}
					// Same merge for the pending distance entry into "walkDistance".
					if(!TextUtils.isEmpty(pedometerPref.pedometerDic().get())){
						String record = pedometerPref.pedometerRecord().get();
						JSONObject js1 = new JSONObject(record);
						String walkDistance = js1.getString("walkDistance");
						JSONArray ja;
						if(!TextUtils.isEmpty(walkDistance)){
							ja = new JSONArray(walkDistance);
						}else{
							ja = new JSONArray();
						}
						JSONObject jo = new JSONObject(pedometerPref.pedometerDic().get());
						ja.put(jo);
						js1.put("walkDistance", ja);
						pedometerPref.pedometerRecord().put(js1.toString());
						pedometerPref.pedometerDic().put("");
					}
					// The record read back here already contains both merges, and the access token
					// is added only to the copy sent.
					JSONObject js1 = new JSONObject(pedometerPref.pedometerRecord().get());
					js1.put("accessToken", userPref.accessToken().get());
					if(TextUtils.isEmpty(deviceBindPref.deviceAddress().get())) {
						ProtocolUtil.phoneDateUpdate(getActivity(), new PhoneHandler(), Util.phoneDateTrun(js1.toString()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSyncing = false;
					String lastSyncDate = syncPref.lastSyncDate().get();
					tvUpdate.setText("最近同步时间："
							+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
				}
			}
		}else{
			if(Build.VERSION.SDK_INT<=17){
				Util.showV6Toast2(getActivity(), getString(R.string.phone_under_4));
				isSyncing = false;
				String lastSyncDate = syncPref.lastSyncDate().get();
				tvUpdate.setText("最近同步时间："
						+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
			}else{
				boolean isBTEnabled = BluetoothUtil.isBlueToothEnabled(getActivity());
				if(isBTEnabled){
					if(TextUtils.isEmpty(userPref.gender().get())){
						showMustSetBmiDialog2();
					}else if(TextUtils.isEmpty(userPref.weight().get())){
						showMustSetBmiDialog();
					}else if(TextUtils.isEmpty(userPref.sportNum().get())){
						showMustSetBmi2Dialog();
					}else {
						Util.startActivity(getActivity(), ManualSyncActivity_.class);
					}
					isSyncing = false;
					String lastSyncDate = syncPref.lastSyncDate().get();
					tvUpdate.setText("最近同步时间："
							+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
				}else{
					showOpenBTDialog();
					isSyncing = false;
					String lastSyncDate = syncPref.lastSyncDate().get();
					tvUpdate.setText("最近同步时间："
							+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
				}
			}
		}
	}


	/**
	 * Marks the sync as running both here and in GlobalVars, starts the spinner animation, then
	 * hands over to toServerData.
	 */
	void syncBracelet() {
		isSyncing = true;
		GlobalVars.isAutoSyncing = true;
		loadingLayout.setVisibility(View.VISIBLE);
		Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_move);
		ivLoading.startAnimation(shake);
		tvUpdate.setText("同步数据...");
		toServerData();
	}

	/**
	 * Shown when gender is missing; confirming opens the personal info screen and cancelling drops
	 * the sync.
	 */
	void showMustSetBmiDialog2() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
			@Override
			public void onConfirm() {
				Intent intent = new Intent(getActivity(),
						ImprovePersoninfoActivity_.class);
				getActivity().startActivity(intent);
			}

			@Override
			public void onCancel() {
			}
		});
		dialogYesNo.setStringTitle(getString(R.string.sync_dialog_title));
		dialogYesNo.setStringContent(getString(R.string.sync_dialog_content));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		dialogYesNo.setStringConfirm(getString(R.string.confirm));
		dialogYesNo.show();
	}

	/**
	 * Shown when weight is missing; the extras ask the basic info screen for change mode and to
	 * continue to BMI.
	 */
	void showMustSetBmiDialog() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
			@Override
			public void onConfirm() {
				Intent intent = new Intent(getActivity(),
						ImproveBasicInfoActivity_.class);
				intent.putExtra("changeInfo", true);
				intent.putExtra("toBMI", true);
				getActivity().startActivity(intent);
			}

			@Override
			public void onCancel() {

			}
		});
		dialogYesNo.setStringTitle(getString(R.string.sync_dialog_title));
		dialogYesNo.setStringContent(getString(R.string.sync_dialog_content));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		dialogYesNo.setStringConfirm(getString(R.string.confirm));
		dialogYesNo.show();
	}


	/**
	 * Shown when the target steps are missing; confirming opens the BMI screen.
	 */
	void showMustSetBmi2Dialog() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
			@Override
			public void onConfirm() {
				Util.startActivity(getActivity(), BMIActivity_.class);
			}

			@Override
			public void onCancel() {

			}
		});
		dialogYesNo.setStringTitle(getString(R.string.sync_dialog_title));
		dialogYesNo.setStringContent(getString(R.string.sync_dialog_content));
		dialogYesNo.setStringCancel(getString(R.string.cancel));
		dialogYesNo.setStringConfirm(getString(R.string.confirm));
		dialogYesNo.show();
	}

	/**
	 * Starts the bracelet sync with the target steps parsed as an int. needSynBalance is true only
	 * for device generation 3 or above with a stored balance sync date at least one day old; a
	 * date one day back gives interval 1 and requests the balance, while an empty date never does.
	 * An empty target stops the sync and resets the label and spinner.
	 */
	private void toServerData() {
		String target = userPref.sportNum().get();
		if(!TextUtils.isEmpty(target)) {
			boolean needSynBalance = false;
			String lastSyncBalanceDate = syncPref.lastSyncBalanceDate().get();
			if(deviceBindPref.deviceGeneration().get() >= 3 && lastSyncBalanceDate!=null && !lastSyncBalanceDate.isEmpty()) {
				String currDate = Util.getCurrentDate();
				long interval = Util.getDaySub(lastSyncBalanceDate, currDate);
				if(interval >= 1) {
					needSynBalance = true;
				}
			}
			SyncBraceletUtil syncBraceletUtil = new SyncBraceletUtil(getActivity(), userPref.accessToken().get(),
					deviceBindPref.deviceAddress().get(), deviceBindPref.deviceSerial().get(), Integer.parseInt(target),
					new SyncBraceletUtil.ISyncBracelet() {
						@Override
						public void onStartSyncDate(String date) {}

						@Override
						public void onProgress(boolean isWalkData, int progress) {}

						@Override
						public void onComplete(List<PutSyncDataInfo> putSyncDataInfoList) {
							handleSyncBraceletComplete(putSyncDataInfoList);
						}

						@Override
						public void onError() {
							handleSyncBraceletError();
						}
					}, deviceBindPref.deviceGeneration().get(), needSynBalance);
			syncBraceletUtil.syncBracelet();
		} else {
			loadingLayout.setVisibility(View.GONE);
			isSyncing = false;
			String lastSyncDate = syncPref.lastSyncDate().get();
			tvUpdate.setText("最近同步时间："
					+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
		}

	}

	/**
	 * Clears both sync flags and the spinner but leaves lastSyncDate unchanged, then opens the
	 * failure screen.
	 */
	void handleSyncBraceletError() {
		isSyncing = false;
		String lastSyncDate = syncPref.lastSyncDate().get();
		tvUpdate.setText("最近同步时间：" + MyStringUtils.getNowTimeFormat6(lastSyncDate));
		GlobalVars.isAutoSyncing = false;
		loadingLayout.setVisibility(View.GONE);
		Util.startActivity(getActivity(), SyncFailActivity_.class);
	}

	/**
	 * Stamps the sync time before fetching, so the label drawn after the fetch shows it; the fetch
	 * hides the spinner whatever its outcome.
	 */
	void handleSyncBraceletComplete(List<PutSyncDataInfo> putSyncDataInfoList) {
		isSyncing = false;
		syncPref.lastSyncDate().put(MyStringUtils.formatDate1(new Date()));
		GlobalVars.isAutoSyncing = false;
		getDataFromServer();
	}

	/**
	 * Loads the day's data for the user from the server. On success the shared list is replaced by
	 * this single entry and both indexes reset to 0, so the titles show the new steps, and
	 * GetDataToServerEvent(0) is posted for other listeners. On error the spinner is hidden and a
	 * network error is shown, with the label left as it was.
	 */
	void getDataFromServer() {
		SyncUtil.getDataFromServer(getActivity(), userPref.accessToken().get(), Util.getAppVersionName(getActivity()),
				currentDate, userPref.userId().get(), new SyncUtil.IGetDataFromServer() {
					@Override
					public void onSuccess(SyncDataInfo syncDataInfo) {
						ActivityMain.syncDataInfo = syncDataInfo;
						if(ActivityMain.sportTypeList.size()>0){
							ActivityMain.sportTypeList.clear();
						}
						ActivityMain.lastDate = currentDate;
						sport_index = 0;
						sleep_index = 0;
						ActivityMain.sportTypeList.add(syncDataInfo);
						setCurrInfoTitle();
						setTargetAndBubu();
						helperAdapter.notifyDataSetChanged();

						loadingLayout.setVisibility(View.GONE);
						String lastSyncDate = syncPref.lastSyncDate().get();
						tvUpdate.setText("最近同步时间："
								+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
						Util.eventPost(new GetDataToServerEvent(0));
					}

					@Override
					public void onError() {
					loadingLayout.setVisibility(View.GONE);
						Util.showNetworkError(getActivity());
					}
					});
	}


	/**
	 * Fired after a manual sync elsewhere; refreshes the label and reloads the day's data.
	 */
	public void onEventMainThread(ManualSyncSuccessEvent event) {
		String lastSyncDate = syncPref.lastSyncDate().get();
		tvUpdate.setText("最近同步时间："
				+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
		getDataFromServer();
	}

	/**
	 * The helper configuration changed, so the list is rebuilt from the preference.
	 */
	public void onEventMainThread(ConfigEvent event) {
		getHelperList();
	}

	private void setTargetAndBubu(){
	}

	/**
	 * The user picked entry event.index, which must lie within ActivityMain.sportTypeList. The
	 * date label is updated when the entry has a date, then the index of the current tab is stored
	 * and its values rewritten; the step column depends on city type in the same way setInfoTitle
	 * lays it out.
	 */
	public void onEventMainThread(RecyclerPushEvent event) {
		SyncDataInfo syncDataInfo = ActivityMain.sportTypeList.get(event.index);
		if(!TextUtils.isEmpty(syncDataInfo.getDate())){
			if(Util.getCurrentDate().equals(Util.syncTime(Long.parseLong(syncDataInfo.getDate())))){
				tvDate.setText("今天");
			}else{
				tvDate.setText(Util.messageDate(Long.parseLong(syncDataInfo.getDate())));
			}
		}
		if(currentTab == tabSports){
			sport_index = event.index;
			if(deviceBindPref.deviceCityType().get()>0){
				tvTop1.setText(syncDataInfo.getWalkSteps()+"");
			}else{
				tvTop2.setText(syncDataInfo.getWalkSteps()+"");
			}
		}else{
			sleep_index = event.index;
			tvTop1s.setText(setTimeByInt(syncDataInfo.getSleepLen()));
			tvTop2s.setText(setTimeByInt(syncDataInfo.getSleepDeepLen()));
			tvTop3s.setText(setTimeByInt(syncDataInfo.getSleepLightLen()));
		}
	}
	
	/**
	 * Active only on the sports fragment: a city type above 0 opens the wallet web page, otherwise
	 * the pay screen.
	 */
	@Click(R.id.iv_top_right)
	void onClickToMonkey(){
		if(currentFragment == fragmentSports) {
			if (deviceBindPref.deviceCityType().get() > 0) {
				Intent intent = new Intent(getActivity(), WebViewActivity_.class);
				intent.putExtra("url", "https://spi100.app.example/wallet-web/home/index");
				intent.putExtra("title", "刷刷钱包");
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "mine_money3_click", "主页收益");
			} else {
				Util.startActivity(getActivity(), PayActivity_.class);
				MobclickAgent.onEvent(getActivity(), "mine_money_click", "主页余额");
			}
		}
	}
	
	
	/**
	 * One-shot location: after the first callback, whatever its result, the listener unregisters
	 * itself and the shared client stops. A null fix or a server-error type skips the weather and
	 * district requests.
	 */
	private void getLocation() {
		GpsUtil.getBDLocation(getActivity().getApplicationContext(), new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (bdLocation != null
						&& bdLocation.getLocType() != BDLocation.TypeServerError) {
					getWeatherData(bdLocation.getLongitude(),
							bdLocation.getLatitude());
			getDistrictInfobyGPS(bdLocation.getLongitude(),
									bdLocation.getLatitude());
				}
				GpsUtil.mLocationClient.unRegisterLocationListener(this);
				GpsUtil.mLocationClient.stop();
			}
		});
	}
 
	/**
	 * The response goes to WeatherMsgHandler, which posts a WeatherEvent.
	 */
	private void getWeatherData(double longitude, double latitude) {
		ProtocolUtil.getWeatherData(getActivity(), new WeatherMsgHandler(),
				userPref.accessToken().get(), currentDate,
				longitude, latitude);
	}

	//根据经纬度查询全称地区
	private void getDistrictInfobyGPS(double longitude, double latitude) {
		// DistrictInfoHanlder takes the response and uploads the area codes to the user profile.
		ProtocolUtil.getDistrictInfobyGPS(getActivity(),
				new DistrictInfoHanlder(), userPref.accessToken().get(),
				longitude, latitude);
	}
	
	/**
	 * Receives results from the worker threads and deferred refresh requests; msg.what selects the
	 * action.
	 */
	CalneNixHandler handler = new CalneNixHandler(getActivity()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// errorcode "10404" opens the red-envelope screen in its non-red mode with the stored
			// redUrl.
			case 1210:
				if (!TextUtils.isEmpty((String) msg.obj)) {
					try {

						JSONObject j = new JSONObject((String) msg.obj);
						if(j.has("errorcode")){
							if (j.get("errorcode").equals("10404")) {
								Intent intent = new Intent(FragMine.this.getActivity(),DialogRedEnvelopeActivity_.class);
								intent.putExtra("isRed",false);
								intent.putExtra("redUrl",redUrl);
								FragMine.this.getActivity().startActivity(intent);
							}

						}
					} catch (Exception e) {
						e.printStackTrace(); 
					}
				}
				break;
			// errorcode "0" unlocks the filtered helper entries and rebuilds the list. The
			// comparison is with a String, so a numeric errorcode never matches.
			case 1211:
				if (!TextUtils.isEmpty((String) msg.obj))
				{
					try {
						JSONObject j = new JSONObject((String) msg.obj);
						if(j.has("errorcode")){
							if (j.get("errorcode").equals("0")) {
								isShowBubu = true;
								getHelperList();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			// Re-selects the current tab to refresh the highlight and date label. Without a serial
			// the sleep tab is hidden, so sports is always chosen; with a serial and no tab or the
			// travel page current, nothing happens.
			case 22222:
				if(!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())){
					if(currentTab == tabSports){
						onTabSports();
					}else if(currentTab == tabsleep){
						onTabSleep();
					}
				}else{
					onTabSports();
				}
				break;
			case 222333:
				Util.showV6Toast2(FragMine.this.getActivity(), "获取手环余额失败");
				ValidatingUtil.cancelDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dismisses the unbind dialog and opens the bracelet search screen.
	 */
	View.OnClickListener unBindListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(unBindDeviceDialog!=null){
				unBindDeviceDialog.dismiss();	
			}
			Util.startActivity(getActivity(), V6SearchHandLoopActivity_.class);
		}
	};
	/**
	 * Clears showUnbind so startBindDevice and syncData stop prompting, then loads the current
	 * day's sensor data as a phone-only user.
	 */
	View.OnClickListener cancelLinstener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			configPref.showUnbind().put(false);
			if(unBindDeviceDialog!=null){
				unBindDeviceDialog.dismiss();
			}
			ProtocolUtil.getSensorData(getActivity(), new SensorDataMsgHandler(), userPref.accessToken().get(),
					getSyncDate(currentDate),
					"" + Util.tasktimeSystem(currentDate));
		}
	};
	
	GetCardInfoDialog batteryDialog;
	/**
	 * Always stores event.toUrl as redUrl, which message 1210 passes on. Type 1 shows the red
	 * envelope once, clearing isShowRed. Type 4 records today as the balance sync date, so
	 * toServerData waits a day before asking again, and formats the balance with "#0.00", so 12.5
	 * shows as 12.50. Type 5 opens a medal dialog for a URL built from toUrl.
	 */
	public void onEventMainThread(StatusEvent event) {
		redUrl = event.toUrl;
		configPref.redUrl().put(redUrl);
		if(event.witch == 1){
			if(deviceBindPref.isShowRed().get()){
				deviceBindPref.isShowRed().put(false);
				Intent intent = new Intent(getActivity(), DialogRedEnvelopeActivity_.class);
				intent.putExtra("isRed",true);
				getActivity().startActivity(intent);
			}
		}else if(event.witch == 2||event.witch == 3){
			// these status types need no handling here
		}else if(event.witch == 4){
			syncPref.lastSyncBalanceDate().put(Util.getCurrentDate());
			DecimalFormat decimalFormat=new DecimalFormat("#0.00");
			DialogRechargeActivity_.intent(getActivity()).balance(decimalFormat.format(event.balance)).start();
			MobclickAgent.onEvent(getActivity(),"recharge_windows_popup","余额提醒弹窗出现次数");
		}else if(event.witch == 5){
			String url = "http://task001.app.example/"+event.toUrl;
			new DialogMedal(getActivity(),url).show();
		}
	}

	/**
	 * A target change retries the bind prompt or sensor fetch and refreshes the target display.
	 */
	public void onEventMainThread(TargetEvent event) {
		startBindDevice();
		setTargetAndBubu();
	}

	/**
	 * When autoSyncDate is already today only data is fetched, sensor data without a serial and
	 * server data with one; otherwise syncDataCurr runs the automatic sync. Sleep tab visibility
	 * and the tab selection are then refreshed.
	 */
	public void onEventMainThread(GetBindListEvent event) {
		String lastSyncDate = syncPref.autoSyncDate().get();
		if(!TextUtils.isEmpty(lastSyncDate) && lastSyncDate.equals(currentDate))
		{
			if(ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())){
				ProtocolUtil.getSensorData(getActivity(), new SensorDataMsgHandler(), userPref.accessToken().get(),
						getSyncDate(currentDate),
						"" + Util.tasktimeSystem(currentDate));
			}else{
				getDataFromServer();
			}
		}else{
			syncDataCurr();
		}
		if(TextUtils.isEmpty(deviceBindPref.deviceSerial().get())){
			tabsleep.setVisibility(View.GONE);
		}else{
			if(deviceBindPref.deviceCityType().get()>0){
				tabsleep.setVisibility(View.VISIBLE);
			}else{
				tabsleep.setVisibility(View.VISIBLE);
			}
		}
		handler.sendEmptyMessage(22222);
	}

	/**
	 * Retries the automatic sync only if it has not run today.
	 */
	public void onEventMainThread(ReturnFromSettingEvent event) {
		String lastSyncDate = syncPref.autoSyncDate().get();
		if(TextUtils.isEmpty(lastSyncDate) || !lastSyncDate.equals(currentDate))
		{
			syncDataCurr();
		}
		
	}
	
	
	/**
	 * Updates the balance column only while the sports tab is shown with a city type above 0, the
	 * only layout that shows a balance.
	 */
	public void onEventMainThread(CardInfoEvent event) {
		if(currentTab == tabSports){
			if(deviceBindPref.deviceCityType().get()>0){
				if (!TextUtils.isEmpty(deviceBindPref.balance().get())) {
					tvTop2.setText(deviceBindPref.balance().get() + "元");
				} else {
					tvTop2.setText("0.0元");
				}
				tvBot2.setText("余额");
			}
		}
	}
	
	/**
	 * A push may change the helper entries, so the list is rebuilt.
	 */
	public void onEventMainThread(PushEvent event) {
		getHelperList();
	}

	/**
	 * Parses the district reply with Gson and uploads the province, city and county codes only
	 * when the return code is success and all three levels exist; the upload's reply is ignored.
	 */
	private class DistrictInfoHanlder extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			Gson gson = new Gson();
			DistrictInfo result = gson.fromJson(resp, DistrictInfo.class);
			if (result != null && !TextUtils.isEmpty(result.returnCode)
					&& result.returnCode.equals(Constant.RES_SUCCESS)
					&& result.province != null && result.city != null && result.county != null) {
				ProtocolUtil.updatePersonalArea(getActivity(),
						new BaseMessageHandler() {

							@Override
							protected void handleResp(JSONObject resp) {
							}
						}, userPref.accessToken().get(),
						result.province.code, result.city.code,
						result.county.code);
			}
		}
	}

	/**
	 * Posts a WeatherEvent with temperature and weather when retCode is "0" or
	 * Constant.RES_SUCCESS.
	 */
	private class WeatherMsgHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			WeatherInfo currWeatherInfo = new Gson().fromJson(resp,
					WeatherInfo.class);
			if (currWeatherInfo.retCode.equals("0")
					|| currWeatherInfo.retCode
							.equals(Constant.RES_SUCCESS)) {
				Util.eventPost(new WeatherEvent(
						currWeatherInfo.temperature,
						currWeatherInfo.weather));
			}
		}
	}

	/**
	 * Confirming enables Bluetooth through BluetoothUtil and opens the Bluetooth settings for a
	 * result with request code 1 on the activity.
	 */
	void showOpenBTDialog() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
			@Override
			public void onConfirm() {
				BluetoothUtil.openBluetooth(getActivity());
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				getActivity().startActivityForResult(intent, 1);
			}

			@Override
			public void onCancel() {

			}
		});
		dialogYesNo.setStringTitle("自动同步提醒");
		dialogYesNo.setStringContent("自动同步运动数据,需打开手机蓝牙功能后就可以随时同步您的运动与睡眠数据");
		dialogYesNo.setStringConfirm("开启");
		dialogYesNo.setStringCancel("取消");
		dialogYesNo.setIntImg(R.drawable.autosyn);
		dialogYesNo.show();

	}
	
	UnBindDeviceDialog unBindDeviceDialog;
	/**
	 * Confirming opens the bracelet search screen; cancelling stops future bind prompts and falls
	 * back to the current day's sensor data.
	 */
	void showBindDialog() {
		SSDialogYesNo dialogYesNo = new SSDialogYesNo(getActivity(), new SSDialogYesNo.Callback() {
			@Override
			public void onConfirm() {
				Util.startActivity(getActivity(), V6SearchHandLoopActivity_.class);
			}

			@Override
			public void onCancel() {
				configPref.showUnbind().put(false);
				ProtocolUtil.getSensorData(getActivity(), new SensorDataMsgHandler(), userPref.accessToken().get(),
				getSyncDate(currentDate),
				"" + Util.tasktimeSystem(currentDate));
			}
		});
		dialogYesNo.setStringTitle("绑定手环提醒");
		dialogYesNo.setStringContent("刷新手环数据需要绑定刷刷手环");
		dialogYesNo.setStringConfirm("去绑定");
		dialogYesNo.setIntImg(R.drawable.device_bind_msg);
		dialogYesNo.setStringCancel("取消");
		dialogYesNo.show();
	}

	/**
	 * Dismisses the popup before handling any item so it is not left over the new screen.
	 */
	View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(popWindow != null){
				popWindow.dismiss();
			}
			switch (view.getId()) {
				case R.id.v6_menu_pop_bind:
					Util.startActivity(getActivity(), V6SearchHandLoopActivity_.class);
					break;
				case R.id.v6_menu_pop_pay:
					MobclickAgent.onEvent(getActivity(),"right_pay_click","卡包管理");
					Util.startActivity(getActivity(), PayActivity_.class);
					break;
				case R.id.v6_menu_pop_bus:
					MobclickAgent.onEvent(getActivity(),"right_bus_click","公交查询");
					WebViewShareActivity_.intent(getActivity()).url(
							"http://web.chelaile.net.cn/wwd/index?src=webapp_calnenix").start();
					// Opening the bus page clears the pref that shows its dot, so the next popup
					// hides it.
					configPref.showBusDot().put(false);
					break;
				case R.id.v6_menu_pop_misson:
					MobclickAgent.onEvent(getActivity(),"right_misson_click","任务设置");
					Util.startActivity(getActivity(), SignInMissionActivity_.class);
					break;
				case R.id.v6_menu_pop_health:
					MobclickAgent.onEvent(getActivity(),"right_health_click","健康报表");
					Util.startActivity(getActivity(), HealthUserInfoActivity_.class);
					break;
				case R.id.v6_menu_pop_device:
					// Devices above generation 2 open the smart alert screen; older ones open
					// device info.
					if (deviceBindPref.deviceGeneration().get()>2){
						Util.startActivity(getActivity(), MySmartAlertActivity_.class);
					} else {
						Util.startActivity(getActivity(), DeviceInfoActivity_.class);
					}
					MobclickAgent.onEvent(getActivity(),"right_device_click","开启设备管理");
					break;
				case R.id.v6_menu_pop_share:
					String url = "http://api001.app.example/app-web/data/dailyShare";
					String title = "";
					Random r = new Random();
					// Picks one of three titles. Math.abs(Integer.MIN_VALUE) stays negative, so in
					// that single case the remainder is negative, no case matches and the title
					// stays empty.
					int i = Math.abs(r.nextInt()) % 3;
					switch (i) {
						case 0:
							title = "刷刷手环,记录24小时真实的我";
							break;
						case 1:
							title = "刷刷手环,我的彪悍人生养成记";
							break;
						case 2:
							title = "刷刷手环,想走就走,想刷就刷";
							break;
					}
					String content = "";
					if (ActivityMain.syncDataInfo != null) {
						// One of four messages with the day's steps; without data the content
						// stays empty.
						switch (Math.abs(r.nextInt()) % 4) {
							case 0:
								content = "我今天走了" + ActivityMain.syncDataInfo.getWalkSteps() + "步,想PK?有种你就来!";
								break;
							case 1:
								content = "我今天走了" + ActivityMain.syncDataInfo.getWalkSteps() + "步,有勇气,来挑战!";
								break;
							case 2:
								content = "我今天走了" + ActivityMain.syncDataInfo.getWalkSteps() + "步,身材好就要多运动!";
								break;
							case 3:
								content = "我今天走了" + ActivityMain.syncDataInfo.getWalkSteps() + "步,夜跑、晨练只为与你邂逅!";
								break;
						}
					}
					// title is set twice on the builder; the later call with the random title is
					// the one that holds.
					WebViewShareActivity_.intent(getActivity()).title(getResources().getString(R.string.title_share_calnenix)).url(url)
							.day(currentDate)
							.autoPopupShareWindow(true)
							.shareLogoUrl(userPref.avatar().get())
							.title(title).shareContent(content).start();
					break;
			}
		}
	};

	private QuinticDevice resultDeviceAll;
	private String deviceCardId;


	/**
	 * Returns the stored sync time for the day and user from the local database, used as the start
	 * point of the sensor request. It returns an empty string when there is no activity, no
	 * record, or the record is flagged as a whole day with "1".
	 */
	private String getSyncDate(String date) {
		if (getActivity() == null) {
			return "";
		}

		DBManager db = new DBManager(getActivity());
		cn.symenia.sync.db.SyncDataInfo dbinfo = db.findSyncDataInfo(date, userPref.userId().get());
		String synctime = "";
		if (dbinfo != null) {
			if ("1".equals(dbinfo.getIswhole())) {
				db.closeDB();
			} else {
				synctime = dbinfo.getSyncdt();
			}
		}
		if (!NetUtils.isConnected(getActivity())) {
			db.closeDB();
		}
		return synctime;
	}

	/**
	 * Maps the server's short field names onto a SyncDataInfo and replaces the shared data the
	 * same way getDataFromServer does, including resetting both indexes and posting
	 * GetDataToServerEvent(0). Empty input is ignored, and a parse failure is printed and leaves
	 * the shared state unchanged.
	 */
	public void handleSensorDataResp(String result) {
		if (result != null && result.length() > 0) {
			try {
				SyncDataGetResp resp = JsonUtil.jsonToBean(result,
						SyncDataGetResp.class);
				SyncDataInfo sdInfo = new SyncDataInfo();
				sdInfo.setDate(resp.getDd());
				sdInfo.setWalkSteps(resp.getSteps());
				sdInfo.setWalkTotal(resp.getWt());
				sdInfo.setWalkDistance(resp.getWd());
				sdInfo.setWalkCalori(resp.getWc());
				sdInfo.setSleepLen(resp.getsLen());
				sdInfo.setSleepDeepLen(resp.getSdLen());
				sdInfo.setSleepLightLen(resp.getSsLen());
				sdInfo.setSitLen(resp.getSitLen());
				sdInfo.setSitLongLen(resp.getSitLongLen());
				sdInfo.setInterval(resp.getInterval());
				sdInfo.setItems(resp.getDl());
				sdInfo.setStartTime(resp.getStartTime());
				ActivityMain.syncDataInfo = sdInfo;
				ActivityMain.lastDate = currentDate;
				sport_index = 0;
				sleep_index = 0;
				if(ActivityMain.sportTypeList.size()>0){
					ActivityMain.sportTypeList.clear();
				}
				ActivityMain.sportTypeList.add(sdInfo);
				setCurrInfoTitle();
				setTargetAndBubu();
				loadingLayout.setVisibility(View.GONE);
				String lastSyncDate = syncPref.lastSyncDate().get();
				tvUpdate.setText("最近同步时间："
						+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
				Util.eventPost(new GetDataToServerEvent(0));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Ends the upload whatever the outcome: clears isSyncing, stamps the sync time and hides the
	 * spinner. Only a successful reply clears the uploaded record, posts PedomerStepsEvent,
	 * fetches the server's sensor data and starts a fresh record.
	 */
	public void handlePhoneResp(String resp) {
		isSyncing = false;
		syncPref.lastSyncDate().put(MyStringUtils.formatDate1(new Date()));
		loadingLayout.setVisibility(View.GONE);
		String lastSyncDate = syncPref.lastSyncDate().get();
		tvUpdate.setText("最近同步时间："
				+ MyStringUtils.getNowTimeFormat6(lastSyncDate));
		if (resp != null && resp.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(resp);
				if (ProtocolUtil.isSuccess(jsonObject)) {
					pedometerPref.pedometerRecord().put("");
					Log.w("pedome", "go");
					Util.eventPost(new PedomerStepsEvent());
					ProtocolUtil.getSensorData(getActivity(), new SensorDataMsgHandler(),
							userPref.accessToken().get(),
							getSyncDate(currentDate),
							"" + Util.tasktimeSystem(currentDate));
					try {
						JSONObject js = new JSONObject();
						// The new record starts its walk and distance periods now in seconds, so
						// 12345678 ms gives 12345, with empty arrays ready for the merges in
						// syncData.
						long starttime = System.currentTimeMillis()/1000;
						js.put("accessToken", userPref.accessToken().get());
						js.put("startWalk", starttime);
						js.put("startDistance", starttime);
						js.put("walks", new JSONArray());
						js.put("walkDistance", new JSONArray());
						pedometerPref.pedometerRecord().put(js.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Passes the upload reply to the public handlePhoneResp.
	 */
	private class PhoneHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handlePhoneResp(resp);
		}
	}

	/**
	 * Passes the sensor reply to the public handleSensorDataResp.
	 */
	private class SensorDataMsgHandler extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			handleSensorDataResp(resp);
		}
	}


	
}
