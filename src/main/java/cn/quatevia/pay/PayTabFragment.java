/*
 * Drives a wallet tab for a transit card held on a bound BLE wristband. When the tab is resumed or
 * shown, it copies account and device values into shared preferences. It then either shows a
 * locally saved balance and uploads it, or asks the server for wallet info. Every server reply
 * from the `Protocol` class comes back through `getMessage`, which branches on the request URL to
 * store the card type, request card info and redraw the balance, card number and city-specific
 * rows. The sync button and the recharge row branch on `deviceCityType` (1–4) and on the firmware
 * version, and pass through confirmation dialogs before reading the balance, firmware version or
 * card number over BLE. The BLE read results are then uploaded as a one-record history. Callbacks
 * share state through fields: the city type, the normalized firmware version, the card number and
 * balance, the current progress bar, and the retry counters.
 */
package cn.quatevia.pay;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.quatevia.R;
import cn.quatevia.device.DeviceInfoActivity_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.symenia.quinticble.ApduExternalHandlerCalneNixImpl;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.TradingRecord;

import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrMyCardActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeActivity;
import com.calnenix.baiduwallet.activity.LoginActivity;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.calnenix.bj_wfc.ChooseBdOrWfcHistory;
import com.calnenix.headwallet.activity.ChooseCardCity;
import com.calnenix.headwallet.network.HeadWalletUtil;
import com.calnenix.headwallet.network.Protocol;
import com.calnenix.headwallet.util.WalletSdkUtil;
import com.calnenix.pay.activity.CardOperateActivity;
import com.calnenix.sh_wallet_sdk.activity.SHWalletrMyCardActivity;
import com.calnenix.sh_wallet_sdk.activity.SHWalletrRechargeActivity;
import com.calnenix.sh_wallet_sdk.activity.SHWalletrRechargeSkyPayingActivity;
import com.calnenix.sh_wallet_sdk.activity.SHWalletrRechargeSkyWritingActivity;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * A fragment that is its own click listener and its own `Protocol` callback, so every button press
 * goes through `onClick`'s id switch and every reply to a request made with `Protocol` goes
 * through `getMessage`.
 */
@EFragment(R.layout.wallet_main)
public class PayTabFragment extends Fragment implements View.OnClickListener,
		Protocol.CallBack {
	private RelativeLayout main_layout_id;
	/**
	 * Annotated preference holding the access token, mobile number and message flag that
	 * `initPerference` and `onHiddenChanged` read.
	 */
	@Pref
	UserPref_ userPref;
	/**
	 * Annotated device preference that supplies the device address, serial and version, and
	 * receives the city type, balance and normalized version written back by this fragment.
	 */
	@Pref
	DeviceBindPref_ deviceBindPref;
	private View view1;
	ImageView wallet_bind_image;

	private RelativeLayout wallet_normal_blind_rel;// 绑定过设备的布局
	private LinearLayout wallet_city_card_center_unactive_Line,wallet_city_card_center_Line;//中间行
	private TextView wallet_wft_icon,wallet_wft_button_title;
	private TextView wallet_baidu_icon,wallet_baidu_button_title;
	private TextView wallet_common_problems_icon;
	private TextView wallet_recharge_history_icon;
	private RelativeLayout wallet_unblind_rel;// 未绑定设备的布局
	private ImageView wallet_card_unbind_id, wallet_city_card_id,left_message_dot;

	private WebViewForImage wallet_ad_bottom_id;
	private TextView title_text, title_right, title_left_botton2,
			title_left_botton1;
	private LinearLayout title_left;
	private LinearLayout wallet_bluetooth_sync_line;
	private LinearLayout wallet_baidu_sync_line;
	private LinearLayout wallet_wft_sync_line;
	private TextView wallet_othermoney ;
	private TextView wallet_last_sycn_time;//同步余额时间
	private TextView wallet_city_card_number_id,login_out_baidu;
	private TextView wallet_common_problems,wallet_recharge_history;
	private LinearLayout wallet_common_problems_line;
	TextView wallet_sycn_comment;
	private Button wallet_bluetooth_sync_button;
	private RelativeLayout wallet_add_card_rel;
	/**
	 * Set to true by the first `onResume` that runs while the tab is not hidden.
	 */
	boolean boolChange = false;
	Dialog dialog = null;
	/**
	 * Card activation state read from `SH_device_status`; 0 and 1 are the values that
	 * `changeCityCardUi` and `updtateSHUIWithCardStatus` distinguish, and it only changes the
	 * layout when `deviceCityType` is 2.
	 */
	Integer shDeviceStatus=0;
	/**
	 * Device handle used by `connectSdkForMoney`, `connectSdkGetVersion` and
	 * `connectBleSdkForIdcard`; `connectFindDevice` must set it before any of them runs.
	 */
	private QuinticDevice resultDeviceAll;
	/**
	 * Read in `onClick`, `changeCityCardUi` and `updtateSHUIWithCardStatus`: when true for city 1,
	 * the recharge row goes through a card check first, the second recharge row is hidden and the
	 * icon is dropped.
	 */
	boolean boolUpdateVersion = false;
	/**
	 * Retry counter shared by `connectFindDevice`, `connectSdkForMoney` and
	 * `connectBleSdkForIdcard`, so failures in one step use up retries for the others.
	 */
	Integer  countError=0;
	/**
	 * Firmware version mapped into 0–255; 0 is treated as "not read yet" and triggers a version
	 * read instead of the upgrade dialog.
	 */
	private Integer RING_VERSION_NOW =0;
	/**
	 * Replaced each time a progress bar is started; every later `stopProgressBar` call acts on
	 * whichever instance was created last.
	 */
	FoxProgressbarInterface foxProgressbarInterface;
	/**
	 * Count of earlier recharge failures; when above 0, `syncButtonRecharge` shows a stronger
	 * battery/network warning.
	 */
	private Integer WalletErrorTimes=0;
	/**
	 * Request body for the record upload, reused across calls; `sendMoneyToBaidu` fills it and
	 * `getMessage` clears its records entry.
	 */
	private Map<String, Object> walletHistoryServer = new HashMap<String, Object>();
	/**
	 * Transit card type, defaulting to 1; the values are listed beside `sendMoneyToBaidu`'s type
	 * field and drive most branches here.
	 */
	private Integer deviceCityType=1;
	private TextView wallet_lastmoney;
	private TextView wallet_lastdate;
	private RelativeLayout wallet_loading_rel;//正在加载的布局
	private RelativeLayout wallet_rel;
	/**
	 * Retry counter for firmware version reads; `connectSdkGetVersion` allows at most two retries.
	 */
	private Integer countTrySum=0;
	private View include1;
	/**
	 * Bound device address, device serial, last known balance string and card number, reloaded
	 * from preferences by `initPerference`, `rechargeAfterHandle` and `getMessage`.
	 */
	private String  blindDeviceId,deviceSerial,deviceOtherMoney,deviceCardId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not taken from `container`.
		View view = inflater.inflate(R.layout.wallet_main, null);
		main_layout_id=(RelativeLayout) view.findViewById(R.id.main_layout_id);
		wallet_rel = (RelativeLayout) view.findViewById(R.id.wallet_rel);
		// The wallet area stays hidden until `onResume` or `onHiddenChanged` makes it visible.
		wallet_rel.setVisibility(View.GONE);
		wallet_loading_rel = (RelativeLayout) view.findViewById(R.id.wallet_loading_rel);
		initView(view);
		return view;
	}
	/**
	 * Copies account and device values from the annotated preferences into
	 * cn.quatevia_preferences and commits them. The fields are then read back from that file.
	 */
	public void initPerference(){
		
		// The values are copied on every call, so the annotated preferences win over anything
		// already in `cn.quatevia_preferences` for these five keys.
		String accessToken = userPref.accessToken().get();
		String mobile = userPref.mobile().get();
		String deviceAddr = deviceBindPref.deviceAddress().get();
		String deviceSer = deviceBindPref.deviceSerial().get();
		Integer verInt = deviceBindPref.deviceVersion().get();
		SharedPreferences.Editor alpf = getActivity()
				.getSharedPreferences(
						"cn.quatevia_preferences",
						Context.MODE_PRIVATE).edit();
		alpf.putString("deviceAddress", deviceAddr);
		alpf.putString("deviceSerial", deviceSer);
		alpf.putString("accessToken", accessToken);
		alpf.putInt("deviceVersion", verInt);
		alpf.putString("username", mobile);
		alpf.commit();
		SapiApplication application = (SapiApplication) getActivity()
				.getApplicationContext();
		// Builds the card display name from the mobile number followed by a fixed suffix and
		// stores it on the application object.
		application.cardNameApp = mobile + "的卡";
		
		
		SharedPreferences sp_user = getActivity().getSharedPreferences(
				"cn.quatevia_preferences",
				Context.MODE_APPEND);
		blindDeviceId = sp_user.getString("deviceAddress", "");
		deviceSerial = sp_user.getString("deviceSerial", "");
		deviceOtherMoney = sp_user.getString("deviceOtherMoney", "");
		deviceCardId = sp_user.getString("deviceCardId", "");
		WalletErrorTimes = sp_user.getInt("WalletErrorTimes", 0);
		RING_VERSION_NOW = sp_user.getInt("deviceVersion", 0);
		// A version stored as a signed byte comes back negative above 127; adding 256 restores it,
		// for example -26 becomes 230.
		RING_VERSION_NOW =RING_VERSION_NOW<0?RING_VERSION_NOW+256:RING_VERSION_NOW;
	}
	/**
	 * Reads the version from `cn.quatevia_preferences`, normalizes it the same way and pushes it
	 * to `deviceBindPref`; `connectSdkGetVersion` calls it after saving a freshly read version.
	 */
	public void updatePerference(){
		SharedPreferences sp_user = getActivity().getSharedPreferences(
				"cn.quatevia_preferences",
				Context.MODE_APPEND);
		RING_VERSION_NOW = sp_user.getInt("deviceVersion", 0);
		RING_VERSION_NOW =RING_VERSION_NOW<0?RING_VERSION_NOW+256:RING_VERSION_NOW;
		deviceBindPref.deviceVersion().put(RING_VERSION_NOW);
	}
	public void initLoginBaiduView(){
		
	}

	/**
	 * Binds the views, sets this fragment as the click listener for every row that `onClick`
	 * handles, then starts the advertisement request in `walletCms`.
	 */
	public void initView(View view) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.title_left_botton);
		title_left_botton1 = (TextView) view
				.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton1.setText("返回");
		title_left_botton1.setTextSize(14);
		title_left_botton2 = (TextView) view
				.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		left_message_dot = (ImageView) view.findViewById(R.id.left_message_dot);
		left_message_dot.setBackgroundResource(R.drawable.message_dot);
		// The same layout id is also bound to `layout` above; `onClick` finishes the activity when
		// it is tapped.
		title_left = (LinearLayout) view.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		
		title_right = (TextView) view.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setText("我的卡片");
		title_right.setVisibility(View.VISIBLE);
		title_text = (TextView) view.findViewById(R.id.title_middle_textview);
		title_text.setText("卡包");
		title_text.setVisibility(View.VISIBLE);
		wallet_normal_blind_rel = (RelativeLayout) view
				.findViewById(R.id.wallet_normal_blind_rel);
		// Both the bound and unbound layouts start hidden; `getMessage` shows one of them once the
		// wallet reply arrives.
		wallet_normal_blind_rel.setVisibility(View.GONE);
		wallet_add_card_rel = (RelativeLayout) view
				.findViewById(R.id.wallet_add_card_rel);
		wallet_add_card_rel.setOnClickListener(this);
		wallet_unblind_rel = (RelativeLayout) view
				.findViewById(R.id.wallet_unblind_rel);
		wallet_unblind_rel.setVisibility(View.GONE);
		wallet_ad_bottom_id = (WebViewForImage) view.findViewById(R.id.wallet_ad_bottom_id);
		wallet_card_unbind_id = (ImageView) view
				.findViewById(R.id.wallet_card_unbind_id);

		wallet_bluetooth_sync_button = (Button) view
				.findViewById(R.id.wallet_bluetooth_sync_button);
		wallet_bluetooth_sync_button.setOnClickListener(this);
		wallet_baidu_sync_line = (LinearLayout) view.findViewById(R.id.wallet_baidu_sync_line);
		wallet_baidu_sync_line.setOnClickListener(this);
		wallet_wft_sync_line = (LinearLayout) view.findViewById(R.id.wallet_wft_sync_line);
		wallet_wft_sync_line.setOnClickListener(this);
		wallet_wft_icon = (TextView) view.findViewById(R.id.wallet_wft_icon);
		wallet_wft_button_title = (TextView) view.findViewById(R.id.wallet_wft_button_title);
		wallet_othermoney = (TextView) view.findViewById(R.id.wallet_city_card_money_id);
		wallet_last_sycn_time = (TextView) view.findViewById(R.id.wallet_sync_last_time_id);
		wallet_city_card_number_id = (TextView) view.findViewById(R.id.wallet_city_card_number_id);
		wallet_common_problems = (TextView) view.findViewById(R.id.wallet_common_problems);
		wallet_common_problems.setOnClickListener(this);
		wallet_recharge_history =(TextView) view.findViewById(R.id.wallet_recharge_history);
		wallet_recharge_history.setOnClickListener(this);
		login_out_baidu =(TextView) view.findViewById(R.id.login_out_baidu);
		login_out_baidu.setOnClickListener(this);
		wallet_recharge_history_icon =(TextView) view.findViewById(R.id.wallet_recharge_history_icon);
		wallet_common_problems_icon =(TextView) view.findViewById(R.id.wallet_common_problems_icon);
		wallet_city_card_id =(ImageView) view.findViewById(R.id.wallet_city_card_id);
		wallet_city_card_center_unactive_Line =(LinearLayout) view.findViewById(R.id.wallet_city_card_center_unactive_Line);
		wallet_city_card_center_Line =(LinearLayout) view.findViewById(R.id.wallet_city_card_center_Line);
		wallet_bluetooth_sync_line = (LinearLayout) view.findViewById(R.id.wallet_bluetooth_sync_line);
	    wallet_baidu_button_title = (TextView) view.findViewById(R.id.wallet_baidu_button_title);
		wallet_baidu_icon = (TextView) view.findViewById(R.id.wallet_baidu_icon);
		wallet_common_problems_line = (LinearLayout) view.findViewById(R.id.wallet_common_problems_line);
		login_out_baidu =(TextView) view.findViewById(R.id.login_out_baidu);
		view1 = view.findViewById(R.id.view1);
		initLoginBaiduView();
		walletCms();
	}

	/**
	 * Gates the server refresh on API level 18 and BLE support, then on a bound device address.
	 * `bool` decides whether the user is told why nothing loads; with false, the wallet area is
	 * hidden silently.
	 */
	public void sendServer(Boolean bool) {
		if (Build.VERSION.SDK_INT < 18||!getActivity().getPackageManager().hasSystemFeature(getActivity().getPackageManager().FEATURE_BLUETOOTH_LE)) {
			wallet_rel.setVisibility(View.GONE);
			if(bool){
			HeadWalletUtil.ToastTime(getActivity(),getResources().getString(R.string.Not_System_Support_Comment));
			}
		}else{
			// A progress bar is started here and stopped at the top of `getMessage` when the reply
			// arrives.
			if (HeadWalletUtil.isNotNullAndEmpty(blindDeviceId)) {
				wallet_rel.setVisibility(View.VISIBLE);
				// 圆形进度条
				foxProgressbarInterface = new FoxProgressbarInterface();
				foxProgressbarInterface.startProgressBar(getActivity(), "正在加载中...");
			    sendServerGetWalletInfo();
			}else {
				wallet_rel.setVisibility(View.GONE);
				if(bool){
					PayCommonFunction.dialogBindCard(getActivity());
				}
			}
			
		}
		
	}
	/**
	 * Sends the access token to the wallet info endpoint; the reply is handled in the first branch
	 * of `getMessage`.
	 */
	public void sendServerGetWalletInfo(){
	    		Map<String, Object> map = new HashMap<String, Object>();
	    		map.put("accessToken",HeadWalletUtil.getToken(getActivity()));
	    		new Protocol(getActivity(), "https://api.wallet-app.example/web/wallet/get", map, PayTabFragment.this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that `onResume` starts when the tab is not hidden.
		MobclickAgent.onPageEnd(PayTabFragment.class.getName());
	}
    /**
     * Mirrors the last `onHiddenChanged` value, so `onResume` does no refresh while another tab
     * covers this one.
     */
    boolean boolHidden=false;
	@Override
	public void onResume() {
		super.onResume();
		if(!boolHidden){
			wallet_rel.setVisibility(View.VISIBLE);
		MobclickAgent.onPageStart(PayTabFragment.class.getName());
			// Preferences are copied before `initUpdateMoneyUi` so that `blindDeviceId` and the
			// version are current when `sendServer` checks them.
			initPerference();
			if (boolChange) {
	
			} else {
				boolChange = true;
			}
			initLoginBaiduView();
	
			initUpdateMoneyUi();
		}
	}
    /**
     * Chooses between a local refresh and a server refresh. A `BOOL_UPDATE_MAINPAGE` value of "1"
     * means a new balance was saved to the preference file; it is shown and uploaded. Any other
     * value, including a missing key read as "", leads to `sendServer(true)`.
     */
    public void initUpdateMoneyUi(){
    	SharedPreferences sp_user = getActivity().getSharedPreferences(
				Constant.getSharedFileKeyName(getActivity()),
				Context.MODE_APPEND);
		String  bool_update = sp_user.getString("BOOL_UPDATE_MAINPAGE", "");
		deviceOtherMoney=sp_user.getString("deviceOtherMoney", "");
		if(bool_update.equals("1")){
			// The stored balance is parsed as a double and rounded with the pattern "0.00" before
			// display.
			wallet_othermoney.setText(""+HeadWalletUtil.getDoubleDecimal(Double.valueOf(deviceOtherMoney), "0.00"));
			 SharedPreferences.Editor alpf = getActivity().getSharedPreferences(Constant.getSharedFileKeyName(getActivity()), Context.MODE_PRIVATE).edit();
	         // The flag is cleared before the upload, so the next resume fetches from the server
	         // instead of showing this balance again.
	         alpf.putString("BOOL_UPDATE_MAINPAGE", "0");
	         alpf.commit();
	         if(HeadWalletUtil.isNotNullAndEmpty(deviceOtherMoney)){
	           // Builds a one-record history for today's balance and then uploads the same rounded
	           // value through `sendMoneyToBaidu`.
	           initOneDayBalanceHistory(BigDecimal.valueOf(HeadWalletUtil.getDoubleDecimal(Double.valueOf(deviceOtherMoney), "0.00")));
	           sendMoneyToBaidu(""+HeadWalletUtil.getDoubleDecimal(Double.valueOf(deviceOtherMoney), "0.00"));
	         }
		}else{
			sendServer(true);
		}
    }
    
  
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		boolHidden = hidden;
		if(!hidden){
			wallet_rel.setVisibility(View.VISIBLE);
			initPerference();
			if (userPref.isHaveMessage().get()) {
				left_message_dot.setVisibility(View.VISIBLE);
			} else {
				left_message_dot.setVisibility(View.GONE);
			}
		sendServer(true);
		}
	      

	}

	/**
	 * Reloads the version, balance, card number, error count, city type and card status from the
	 * preference file named by `Constant.getSharedFileKeyName`, then redraws the card area. A
	 * missing `SH_device_status` defaults to 1 here.
	 */
	public void rechargeAfterHandle() {
		SharedPreferences sp_user = getActivity().getSharedPreferences(
				Constant.getSharedFileKeyName(getActivity()),
				Context.MODE_APPEND);
		RING_VERSION_NOW = sp_user.getInt("deviceVersion", 0);
		deviceOtherMoney = sp_user.getString("deviceOtherMoney", "");
		deviceCardId = sp_user.getString("deviceCardId", "");
		RING_VERSION_NOW =RING_VERSION_NOW<0?RING_VERSION_NOW+256:RING_VERSION_NOW;
		WalletErrorTimes = sp_user.getInt("WalletErrorTimes", 0);
		deviceCityType = sp_user.getInt("deviceCityType", 1);
		shDeviceStatus = sp_user.getInt("SH_device_status", 1);
		changeCityCardUi();
	
	}
  /**
   * Wraps one balance into a single `TradingRecord` dated now; the other fields stay unset, so
   * `convertRecordJsonList` writes "0" for them.
   */
  public void initOneDayBalanceHistory(BigDecimal balance){
	  List<TradingRecord> tradingRecordList=new ArrayList<TradingRecord>();
	  TradingRecord tradingRecord=new TradingRecord();
	  tradingRecord.setDate(new Date());
	  tradingRecord.setAmount(balance);
	  tradingRecordList.add(tradingRecord);
	  convertRecordJsonList(tradingRecordList);
  }
	/**
	 * Turns each `TradingRecord` into a map of six string fields, writing "0" for any field that
	 * `HeadWalletUtil.isNotNullAndEmpty` rejects. The list replaces the `records` entry of
	 * `walletHistoryServer`; an empty input stores an empty list.
	 */
	public void convertRecordJsonList( List<TradingRecord> tradingRecordList){
		   List<Map<String,String>> recordMapList=new ArrayList<Map<String,String>>();
			for(TradingRecord tradingRecord:tradingRecordList){//交易记录遍历
				Map<String,String> tradMap=new HashMap<String,String>();
				if(HeadWalletUtil.isNotNullAndEmpty(tradingRecord.getDate())){
					// Dates are formatted with `HeadWalletUtil.getNowTimeFormat7`, the same format
					// that `addOneHistory` uses.
					tradMap.put("date", HeadWalletUtil.getNowTimeFormat7(tradingRecord.getDate()));//date
				}else{
					tradMap.put("date","0");
				}
				if(HeadWalletUtil.isNotNullAndEmpty(tradingRecord.getAmount())){
					tradMap.put("amount", ""+tradingRecord.getAmount());
				}else{
					tradMap.put("amount","0");
				}
				if(HeadWalletUtil.isNotNullAndEmpty(tradingRecord.getType())){
					tradMap.put("tradeType", ""+tradingRecord.getType());//tradeType	string	交易类型
				}else{
					tradMap.put("tradeType","0");
				}
				if(HeadWalletUtil.isNotNullAndEmpty(tradingRecord.getTerminalNo())){
					tradMap.put("terminalNo", ""+tradingRecord.getTerminalNo());//terminalNo	string	终端号
				}else{
					tradMap.put("terminalNo","0");
				}
				if(HeadWalletUtil.isNotNullAndEmpty(tradingRecord.getOverdraftLimit())){
					tradMap.put("overdraftLimit", ""+tradingRecord.getOverdraftLimit());//overdraftLimit	string	超额
				}else{
					tradMap.put("overdraftLimit","0");
				}
				if(HeadWalletUtil.isNotNullAndEmpty(tradingRecord.getSerial())){
					tradMap.put("tradeSerial", ""+tradingRecord.getSerial());//tradeSerial	string	交易流水
				}else{
					tradMap.put("tradeSerial","0");
				}
				recordMapList.add(tradMap);
			}
		    walletHistoryServer.put("records", recordMapList);
	}
	 
	/**
	 * Dispatches on the tapped view's id. Recharge and sync entries pick their path from
	 * `deviceCityType` and the firmware version; the remaining entries open web pages, card lists
	 * or the city chooser.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.wallet_common_problems:
			 intent = new Intent(getActivity(), BaiduWalletWebviewActivity.class);
			intent.putExtra("title", "常见问题");
			if (deviceCityType==4){
				intent.putExtra("url", "https://api.wallet-app.example/web/wallet/faq");
			}else{
				intent.putExtra("url", "https://api.wallet-app.example/web/wallet/faq");
			}
			// The token travels with the intent so that the web page can call the wallet service
			// for this user.
			intent.putExtra("accessToken", HeadWalletUtil.getToken(getActivity()));
			startActivity(intent);
			break;
		case R.id.wallet_recharge_history:
			
			// If the account session is logged in, the session is set up before the card list
			// opens; otherwise the login screen opens instead.
			if (SapiAccountManager.getInstance().isLogin()) {
				BaiduLoginUtil.setLoginSession(getActivity());
				 intent = new Intent(getActivity(),
						BaiduWalletrMyCardActivity.class);
				startActivity(intent);
			} else {
				 intent = new Intent(getActivity(),
						LoginActivity.class);
				startActivity(intent);
			}
			
			
			
			break;
		case R.id.title_left_botton:
			getActivity().finish();
			break;
		case R.id.title_right_button1:
			// City type 2 has its own card list screen; every other type opens the shared history
			// chooser.
			if(deviceCityType==2){
				 intent = new Intent(getActivity(),SHWalletrMyCardActivity.class);
				startActivity(intent);
			}else{
				 intent = new Intent(getActivity(),ChooseBdOrWfcHistory.class);
				startActivity(intent);
			}
			break;

		case R.id.wallet_wft_sync_line:
		// This recharge path needs a bound device address, which is passed to the card operation
		// screen; without one, the user is asked to bind a card.
		if(MyStringUtils.isNotNullAndEmpty(blindDeviceId)){
			MobclickAgent.onEvent(getActivity(), "WeChat_recharge_click", "北京微付充充值开始");
			intent = new Intent(getActivity(),CardOperateActivity.class);
			intent.putExtra("DEVICE_ID_CALNENIX", blindDeviceId);
			startActivity(intent);
		}else{
			PayCommonFunction.dialogBindCard(getActivity());
		}
			break;
		case R.id.wallet_baidu_sync_line:
		// With `boolUpdateVersion` set on city 1, the card is checked first, and
		// `syncButtonRecharge` runs only from the callback; otherwise it runs directly.
		if(boolUpdateVersion&&deviceCityType==1){
			PayYjcHandleDevice.boolTrueCard(getActivity(), getActivity(), blindDeviceId, new PayPopwindow.CallBackPayWindow() {
				@Override
				public void handleCallBackPayWindowResultOk() {
					syncButtonRecharge();
				}
			});
		}else{
			syncButtonRecharge();
		}
		break;

		case R.id.wallet_bluetooth_sync_button:
			MobclickAgent.onEvent(getActivity(), "Synchronous_balance_click",
					"点击同步余额");
			SharedPreferences sp_user = getActivity().getSharedPreferences(
					Constant.getSharedFileKeyName(getActivity()),
					Context.MODE_APPEND);
             // This button reads the version from the file named by
             // `Constant.getSharedFileKeyName` and normalizes it the same way as `initPerference`.
             RING_VERSION_NOW=sp_user.getInt("deviceVersion", 0);
             RING_VERSION_NOW =RING_VERSION_NOW<0?RING_VERSION_NOW+256:RING_VERSION_NOW;
             // Both halves test `RING_VERSION_NOW>=230`, so the result does not depend on the city
             // type. For example, 230 shows the battery warning, 229 shows the upgrade dialog, and
             // 0 reads the version first.
             if(deviceCityType!=2&&RING_VERSION_NOW>=230||deviceCityType==2&&RING_VERSION_NOW>=230){
            	 String title = "同步余额会消耗比较大的电量，当电量下降到一定程度时，将无法同步余额，但健康功能还可以使用较长时间，确定同步余额吗？";
  				isNeedBluetoothDialog(title,1);
             }else{
            	 if(RING_VERSION_NOW==0){
            	     // Version 0 means it has not been read yet: the firmware version is read with
            	     // `sonType` 1, whose callback shows the same battery dialog as the branch
            	     // above. If Bluetooth is off, the user is offered to turn it on instead.
            	     boolean boolOpenBluetooth= new BluetoothDoneUtil().boolOpenBluetoothFunc(getActivity());
	            	if(boolOpenBluetooth){
	            		sysnWalletMoney(2,1,"正在获取手环版本号");
	            	}else{
	            		openBluetoothDialog(3);
	            	}
            	 }else{
            	 String title = "您的固件版本过低，不支持此功能，请先升级固件，谢谢！";
 			    	String tenButton="前往升级";
 				 	String sixButton = "取消";
 				 	UpdateVersiondialog("硬件版本提示", title, tenButton, sixButton);
            	 }
             }
			break;
		case R.id.wallet_add_card_rel:
			// Opens the city chooser used to add a transit card.
			intent = new Intent(getActivity(),
					ChooseCardCity.class);
			startActivity(intent);
			break;
		case R.id.login_out_baidu:
			// Opens a web page with the token; the title set on this row in `changeCityCardUi` is
			// only a label.
			intent = new Intent(getActivity(), BaiduWalletWebviewActivity.class);
			intent.putExtra("title", "使用场景");
			intent.putExtra("url", "https://api.wallet-app.example/web/wallet/location");
			intent.putExtra("accessToken", HeadWalletUtil.getToken(getActivity()));
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	/**
	 * Picks the recharge path. An inactive city-2 card goes through the order check, which needs
	 * firmware 236 or later. Every other card needs firmware 230 or later and then branches by
	 * city; a version of 0 reads the firmware first.
	 */
	public void syncButtonRecharge(){
		
		
		if(shDeviceStatus==1&&deviceCityType==2){
			if(RING_VERSION_NOW>=236){
				// Queries issue orders with a page size of 1 through `FmshBluetoothAysncTask`; the
				// result arrives in `fmshExcuteUI` as a list of `BusinessOrder`.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(Constant.EVENT_ID, 15);
				params.put(Constant.ORDER_PAGESIZE, 1);
				params.put(Constant.ORDER_TYPE, EnumBusinessOrderType.ORDER_TYPE_ISSUE);
				foxProgressbarInterface = new FoxProgressbarInterface();
				foxProgressbarInterface.startProgressBar(getActivity(), "正在加载中...");
				new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
					@Override
					public void fmshExcuteUI(Object result) {
						List<BusinessOrder> unbusinessOrders=(List<BusinessOrder>) result;
						boolean openCardBool=false;
						BusinessOrder businessOrderOpen=null;
						// When several orders are paid, the loop keeps the last one.
						for(BusinessOrder businessOrder:unbusinessOrders){
						Log.e(businessOrder.getBusinessOrderType()+"*"+businessOrder.getTradeDate()+"/"+businessOrder.getTradeState()+"un订单号",ApduExternalHandlerCalneNixImpl.bytesToHex(businessOrder.getOrder()));
						if(businessOrder.getTradeState()==EnumOrderStatus.hasPaid){
							openCardBool = true;
							businessOrderOpen = businessOrder;//已支付的开卡订单
						}
						}
						// A paid issue order continues with `handleSuccessPay`, which stops the
						// progress bar in its own callback; otherwise the bar is stopped here and
						// the payment screen opens.
						if(openCardBool){
							handleSuccessPay(businessOrderOpen.getMainOrder());
						}else{
						foxProgressbarInterface.stopProgressBar();
						Intent intent = new Intent(getActivity(), SHWalletrRechargeSkyPayingActivity.class);
						startActivity(intent);
						}
					}
				}, getActivity()).execute(params);
			}else{
				// Version 0 has not been read, so the user is sent to sync first instead of being
				// asked to upgrade.
				if(RING_VERSION_NOW==0){
					HeadWalletUtil.ToastTime(getActivity(),"请前往主页同步数据初始化固件版本号，谢谢！");
				}else{
					String title = "您的固件版本过低，不支持此功能，请先升级固件，谢谢！";
					String tenButton="前往升级";
					String sixButton = "取消";
					UpdateVersiondialog("硬件版本提示", title, tenButton, sixButton);
				}
			}
		}else{

            // This reads the version from cn.quatevia_preferences, not from the file named by
            // Constant.getSharedFileKeyName that the sync button reads.
            RING_VERSION_NOW=getActivity().getSharedPreferences(
					"cn.quatevia_preferences",
					Context.MODE_APPEND).getInt("deviceVersion", 0);
			RING_VERSION_NOW =RING_VERSION_NOW<0?RING_VERSION_NOW+256:RING_VERSION_NOW;
			
			// As in the sync button, this reduces to `RING_VERSION_NOW>=230` for every city type.
			if(deviceCityType!=2&&RING_VERSION_NOW>=230||deviceCityType==2&&RING_VERSION_NOW>=230)
			{
				String title="充值需要消耗较大电量，当电量不足时会导致无法连接手环和充值失败，请确保手环电量充足";
				if(WalletErrorTimes>0){
					title = "尊敬的悦动用户，很抱歉，您已经充值失败一次，" +
					"具体原因可能是手环电池电量不足或者网络不稳定导致，强烈建议您更换电池或者切换网络重试！！！！";
				}
				// City 1 and city 2 open their own recharge screens through the battery dialog
				// (`buttonType` 2 and 3). City 3 only shows a notice, city 4 hands off to an
				// external app, and any other value does nothing.
				switch (deviceCityType) {
				case 1://北京
					isNeedBluetoothDialog(title,2);
					break;
				case 2://上海
					isNeedBluetoothDialog(title,3);
					break;
				case 3:
					HeadWalletUtil.ToastTime(getActivity(),"岭南通在线充值模块尚未开通，敬请期待！");
					break;
				case 4://深圳	
					sycnShenZhenTong();
					break;

				default:
					break;
				}
			}else {
				// An unknown version is read first; `sonType` 2 or 3 makes `connectSdkGetVersion`
				// continue into the matching recharge dialog.
				if(RING_VERSION_NOW==0){
					switch (deviceCityType) {
					case 1://北京
						// Only city 1 checks that Bluetooth is on before the read; city 2 starts
						// the read directly.
						boolean boolOpenBluetooth=new BluetoothDoneUtil().boolOpenBluetoothFunc(getActivity());
						if(boolOpenBluetooth){
							sysnWalletMoney(2,2,"正在获取手环版本号");
						}else{
							openBluetoothDialog(3);
						}
						break;
					case 2://上海
						sysnWalletMoney(2,3,"正在获取手环版本号");
						break;
					case 3:
						HeadWalletUtil.ToastTime(getActivity(),"岭南通在线充值模块尚未开通，敬请期待！");
						break;
					case 4://深圳	
						sycnShenZhenTong();
						break;

					default:
						break;
					}
				}else{
					// A known version below 230 leads to the upgrade dialog, which opens the
					// device info screen.
					String title = "您的固件版本过低，不支持此功能，请先升级固件，谢谢！";
			    	String tenButton="前往升级";
				 	String sixButton = "取消";
				 	UpdateVersiondialog("硬件版本提示", title, tenButton, sixButton);
				}
			  
				
			}
		}
		
	}
	/**
	 * Launches a specific activity of an external app when its package is installed. Otherwise it
	 * shows a toast and opens its download page in the in-app web view with a `download` extra.
	 */
	public void sycnShenZhenTong(){//同步深圳通
		if(WalletUtil.isAppInstalled("com.uniriho.szt", getActivity())){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName("com.uniriho.szt",
					"com.uniriho.szt.activity.serve.IntelligentDeviceActivity");
			intent.setComponent(cn);
			startActivity(intent);
		}else{
			 HeadWalletUtil.ToastTime(getActivity(),"请先下载鹏淘app");
		      Intent intent = new Intent(getActivity(), BaiduWalletWebviewActivity.class);
		      intent.putExtra("title", "鹏淘app下载");
		      intent.putExtra("url", "http://www.xiaoyupay.com/m/download2.html#");
		      intent.putExtra("download", "download");
		      startActivity(intent);
		}
		
	}
	
	/**
	 * Starts a progress bar with `comment` and reads from the device. `type` 1 reads the balance
	 * and `type` 2 reads the firmware version, with `sonType` choosing what follows. City 2
	 * balance reads go through `BluetoothAysncTask` instead of the device SDK.
	 */
	public void sysnWalletMoney(Integer type,Integer sonType,String comment) {
		    foxProgressbarInterface = new FoxProgressbarInterface();
			foxProgressbarInterface.startProgressBar(getActivity(), comment);
			switch (deviceCityType) {
			case 1://北京
				connectFindDevice(type,sonType);
				break;
			case 2://上海
				// City 2 uses the device SDK only for the version read with `sonType` 3; a `null`
				// `sonType`, as from the balance dialog, takes the async task path.
				if(type==2&&null!=sonType&&sonType==3){
					connectFindDevice(type,sonType);
				}else{
				new BluetoothAysncTask().execute();
				}
				break;
			case 3:
				connectFindDevice(type,sonType);
				break;
			case 4://深圳	
				connectFindDevice(type,sonType);
				break;

			default:
				break;
			}
		} 
	
	
	/**
	 * Requests the card info for the current city type, sent as a string; the reply is handled in
	 * the second branch of `getMessage`.
	 */
	public void updateCardInfo(){

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", ""+deviceCityType);
		map.put("accessToken", HeadWalletUtil.getToken(getActivity()));
		new Protocol(getActivity(), "https://api.wallet-app.example/web/wallet/getCardInfo",
				map, PayTabFragment.this);
	}
 /**
  * Sets the card image, title and row visibility for the city type, then works out the city-2
  * activation state from the card number. It commits the city name and that state to
  * `cn.quatevia_preferences` before redrawing. An unknown city type writes a `null` city name and
  * changes no views.
  */
 public void changeCityCardUi(){
	 String deviceCity = null;
		switch (deviceCityType) {
		case 1://北京
			wallet_city_card_id.setBackgroundResource(R.drawable.card2x);
			deviceCity="北京";
			title_right.setVisibility(View.VISIBLE);
			title_right.setText("交易记录");
			login_out_baidu.setText("使用网点");
			wallet_common_problems_line.setVisibility(View.VISIBLE);
			if(boolUpdateVersion){
				wallet_wft_sync_line.setVisibility(View.GONE);
				wallet_baidu_sync_line.setVisibility(View.VISIBLE);
			}else{
				wallet_wft_sync_line.setVisibility(View.VISIBLE);
				wallet_baidu_sync_line.setVisibility(View.VISIBLE);
			}
			break;
		case 2://上海
			wallet_city_card_id.setBackgroundResource(R.drawable.card_shanghai);
			deviceCity="上海";
			wallet_wft_sync_line.setVisibility(View.GONE);
			title_right.setVisibility(View.VISIBLE);
			wallet_baidu_sync_line.setVisibility(View.VISIBLE);
			wallet_common_problems_line.setVisibility(View.GONE);
			break;
		case 3:
			wallet_city_card_id.setBackgroundResource(R.drawable.card_lingnantong);
			deviceCity="岭南通";
			wallet_wft_sync_line.setVisibility(View.GONE);
			title_right.setVisibility(View.GONE);
			wallet_baidu_sync_line.setVisibility(View.GONE);
			wallet_common_problems_line.setVisibility(View.GONE);
			break;
		case 4://深圳
			wallet_city_card_id.setBackgroundResource(R.drawable.shenzhentong);
			deviceCity="深圳通";
			wallet_wft_sync_line.setVisibility(View.GONE);
			title_right.setVisibility(View.GONE);
			wallet_baidu_sync_line.setVisibility(View.VISIBLE);
			login_out_baidu.setText("使用网点");
			wallet_common_problems_line.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		SharedPreferences.Editor alpf = getActivity()
		.getSharedPreferences(
				"cn.quatevia_preferences", Context.MODE_PRIVATE)
		.edit();
		alpf.putString("deviceCity", deviceCity);
		SharedPreferences sp_user = getActivity().getSharedPreferences(
				Constant.getSharedFileKeyName(getActivity()),
				Context.MODE_APPEND);
		shDeviceStatus = sp_user.getInt("SH_device_status", 1);
		/* 卡片状态：0-已激活 1-未激活（卡号为空视为未激活）*/
		if(shDeviceStatus!=0){
			if(deviceCardId==null||deviceCardId.equals("")){
				shDeviceStatus = 1;
			}else{
				shDeviceStatus = 0;
			}
		}else{
			if(deviceCardId==null||deviceCardId.equals("")){
				HeadWalletUtil.ToastTime(getActivity(), "您好，请做一次充值获取卡号");
			}
		}
		alpf.putInt("SH_device_status", shDeviceStatus);
		alpf.commit();
		// Must run after `shDeviceStatus` is settled above, because the layout depends on it.
		updtateSHUIWithCardStatus();
}
	/**
	 * Three layouts: a city-2 card in state 1 shows the activation entry and hides balance and
	 * sync; a city-2 card in state 0 shows balance, sync and a plain recharge label; any other
	 * case shows balance and sync with a city-specific recharge entry.
	 */
	public void updtateSHUIWithCardStatus(){
		if (shDeviceStatus==1&&2==deviceCityType) {
			wallet_city_card_center_unactive_Line.setVisibility(View.VISIBLE);
			wallet_city_card_center_Line.setVisibility(View.GONE);
			wallet_city_card_number_id.setVisibility(View.GONE);
			wallet_bluetooth_sync_line.setVisibility(View.GONE);
			wallet_baidu_icon.setVisibility(View.GONE);
			wallet_baidu_button_title.setText("激活卡片");
		}else if(shDeviceStatus==0&&2==deviceCityType){
			wallet_city_card_center_unactive_Line.setVisibility(View.GONE);
		    wallet_city_card_center_Line.setVisibility(View.VISIBLE);
			wallet_city_card_number_id.setVisibility(View.VISIBLE);
			wallet_bluetooth_sync_line.setVisibility(View.VISIBLE);
			wallet_baidu_icon.setVisibility(View.GONE);
			wallet_baidu_button_title.setText("立即充值");
		}else{
			wallet_city_card_center_unactive_Line.setVisibility(View.GONE);
		    wallet_city_card_center_Line.setVisibility(View.VISIBLE);
			wallet_city_card_number_id.setVisibility(View.VISIBLE);
			wallet_bluetooth_sync_line.setVisibility(View.VISIBLE);
			if(deviceCityType==1){
				wallet_baidu_icon.setBackgroundResource(R.drawable.baidupay2x);
				if(boolUpdateVersion){
					wallet_baidu_icon.setVisibility(View.GONE);
					wallet_baidu_button_title.setText("立即充值");
				}else{
					wallet_baidu_icon.setVisibility(View.VISIBLE);
					wallet_baidu_button_title.setText("用百度钱包充值");
				}
			}else if(deviceCityType==4){
				wallet_baidu_icon.setBackgroundResource(R.drawable.ykt_pengtao);
				LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) wallet_baidu_icon.getLayoutParams(); 
				// The icon is sized to 55 × 25 dp converted to pixels by the display density; at
				// density 2.0 that is 110 × 50 px.
				int pxH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
				int pxW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				linearParams.height=pxH;
				linearParams.width=pxW;
				wallet_baidu_icon.setLayoutParams(linearParams);
				wallet_baidu_button_title.setText("用鹏淘充值");
			}else{
				wallet_baidu_icon.setVisibility(View.GONE);
				wallet_baidu_button_title.setText("立即充值");
			}
		}

		
	}
	/**
	 * Handles replies to every `Protocol` request this fragment makes, branching on the request
	 * URL. The wallet info reply decides between the bound and unbound layouts and stores the card
	 * type. The card info and record upload replies share one branch that saves the balance and
	 * card number and redraws the card area.
	 */
	@Override
	public void getMessage(String infomation, String url) {
		// The progress bar started by `sendServer` or by another request is stopped before the
		// reply is examined, so it also stops on an empty reply.
		if(foxProgressbarInterface!=null){
			foxProgressbarInterface.stopProgressBar();
		}
		if (infomation != null && infomation.length()>0
				&& url.equals("https://api.wallet-app.example/web/wallet/get")) {

			System.out.println(infomation);
			
			Gson gson = new Gson();
			Map<String, Object> ps = gson.fromJson(infomation,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			
			List<Map<String, String>> cardList = (List<Map<String, String>>) ps.get("cards");
			SapiApplication sapiApplication= (SapiApplication) getActivity().getApplication();
			// The whole parsed reply is kept on the application object for other screens.
			sapiApplication.commentMap = ps;
			String  return_code=(String) ps.get("returnCode");
			// This return code clears the bound address in memory and prompts the user to bind a
			// card, whatever the card list holds.
			if("c007".equals(return_code)){
				blindDeviceId = null;
				PayCommonFunction.dialogBindCard(getActivity());
			}else if(cardList!=null&&cardList.size()>0){//有绑定
			  wallet_normal_blind_rel.setVisibility(View.VISIBLE);
			  String cardType=null;
			  // With several cards, the last card's type wins.
			  for (Map<String, String> mp : cardList) {
					 cardType = mp.get("type");
			  }
					SharedPreferences.Editor alpf = getActivity()
							.getSharedPreferences(
									Constant.getSharedFileKeyName(getActivity()),
									Context.MODE_PRIVATE).edit();
					// The type is written to the preference file and to `deviceBindPref`, and it
					// is set before `updateCardInfo`, which sends it.
					alpf.putInt("deviceCityType", Integer.valueOf(cardType));
					deviceCityType=Integer.valueOf(cardType);
					alpf.commit();
					deviceBindPref.deviceCityType().put(deviceCityType);
			        Log.w("aaaaaa", "put city type ="+deviceCityType);
			        updateCardInfo();
			        wallet_unblind_rel.setVisibility(View.GONE);
			        wallet_recharge_history.setVisibility(View.GONE);  
			        login_out_baidu.setVisibility(View.VISIBLE);   
			        wallet_recharge_history_icon.setVisibility(View.GONE);
			        wallet_common_problems_icon.setVisibility(View.GONE);
			        
			}else{
				// With no cards, the unbound layout with its placeholder image is shown and the
				// history and FAQ icons become visible.
				wallet_unblind_rel.setVisibility(View.VISIBLE);
				wallet_normal_blind_rel.setVisibility(View.GONE);
				wallet_recharge_history_icon.setVisibility(View.VISIBLE);
				wallet_common_problems_icon.setVisibility(View.VISIBLE);
				wallet_recharge_history.setVisibility(View.VISIBLE);  
				login_out_baidu.setVisibility(View.GONE);
				wallet_card_unbind_id.setImageBitmap(WalletSdkUtil.decodeStreamBitmap(getActivity(), R.drawable.card_unbind_2x));
			}
		}
		// Card info and upload replies share this handling, so a successful upload also refreshes
		// the balance display.
		if (url.equals("https://api.wallet-app.example/web/wallet/getCardInfo")||url.equals("https://api.wallet-app.example/web/wallet/sendRecords")) {
			if(foxProgressbarInterface!=null){
				foxProgressbarInterface.stopProgressBar();
			}
			// Clears the uploaded records from the reused request body.
			walletHistoryServer.put("records", null);
			Gson gson = new Gson();
			Map<String, Object> ps = gson.fromJson(infomation,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			// An empty or unparsable reply stops here, after the progress bar was stopped.
			if(ps==null){
				return;
			}
			Map<String, Object> statistics = (Map<String, Object>) ps.get("statistics");
			String balance = (String) ps.get("balance");
			String cardSerial = (String) ps.get("cardSerial");
			// If the server's card serial differs from the local one, or the local one is empty,
			// the bound device list is requested again.
			if(deviceCardId!=null&&cardSerial!=null&&(!deviceCardId.equals(cardSerial)||deviceCardId.equals(""))){
				//刷新设备列表
				Map<String, Object> parmaMap = new HashMap<String, Object>();
				parmaMap.put("language", "CN");
				parmaMap.put("version", HeadWalletUtil.getAppVersionName(getActivity()));
				parmaMap.put("accessToken", HeadWalletUtil.getToken(getActivity()));
                new Protocol(getActivity(), "https://api.wallet-app.example/web/device/listbinddevice",parmaMap, this);
			}
			// The server balance and card serial are committed to the preference file and to the
			// fields; `rechargeAfterHandle` below reads them back from that file.
			if(HeadWalletUtil.isNotNullAndEmpty(balance)){
				   SharedPreferences.Editor alpf = getActivity()
							.getSharedPreferences(
									Constant.getSharedFileKeyName(getActivity()),
									Context.MODE_PRIVATE).edit();
					alpf.putString("deviceOtherMoney", balance);
					alpf.commit();
					deviceOtherMoney = balance;
			  }
			if (HeadWalletUtil.isNotNullAndEmpty(cardSerial)) {
				   SharedPreferences.Editor alpf = getActivity()
							.getSharedPreferences(
									Constant.getSharedFileKeyName(getActivity()),
									Context.MODE_PRIVATE).edit();
					alpf.putString("deviceCardId", cardSerial);
					alpf.commit();
					deviceCardId = cardSerial;
				
			}
			if(HeadWalletUtil.isNotNullAndEmpty(deviceCardId)){
				// The card number is shown with a space after its sixth character, for example
				// "12345678901" as "123456 78901".
				wallet_city_card_number_id.setText(deviceCardId.substring(0, 6)+" "+deviceCardId.substring(6));
			}
			
			// Reloads state from preferences and redraws the city layout before the balance text
			// is set.
			rechargeAfterHandle();
			
			String recentTradeAmount = (String) ps.get("recentTradeAmount");
			String recentTradeDate = (String) ps.get("recentTradeDate");
			String dataUpdateTime = (String) ps.get("dataUpdateTime");

			 String total =statistics==null?null:(String) statistics.get("total");
			 List<String> list = statistics==null?null:(List<String>) statistics.get("values");
			
			 if(HeadWalletUtil.isNotNullAndEmpty(balance)){
				 // A balance above 1000 or below -20 is shown as "--" with a query-failed toast.
				 // For example, 999.99 is displayed, while 1000.01 is not.
				 Double dMoney =HeadWalletUtil.getDoubleDecimal(Double.valueOf(deviceOtherMoney),"0.00");
				 if(dMoney>1000||dMoney<-20){
					 HeadWalletUtil.ToastTime(getActivity(), "查询余额失败");
					 wallet_othermoney.setText("--"); 
				 }else{
					 wallet_othermoney.setText(""+HeadWalletUtil.getDoubleDecimal(Double.valueOf(deviceOtherMoney),"0.00")); 
				 }
			}else{
				wallet_othermoney.setText("--"); 
			}
			 // The server's update time is shown followed by a fixed label; without it, a
			 // placeholder text is shown.
			 if(HeadWalletUtil.isNotNullAndEmpty(dataUpdateTime)){
			    	wallet_last_sycn_time.setText(""+""+dataUpdateTime+"余额数据");
			 }else{
			    	wallet_last_sycn_time.setText("上次同步时间    暂无");
			    }
		}
	}
	
	
	  /**
   * 展示广告
   */
	public void walletCms(){
		// Requests an advertisement through the other wallet library's `Protocol` class, whose
		// callback is the anonymous one below rather than `getMessage`. When the reply has an
		// image URL, the bottom banner loads it and opens the linked page on tap.
		Map<String, Object> params=new HashMap<String, Object>();	 
		params.put("bizType", "1003000");
		params.put("subBizType", "1003001");
		params.put("returnType", "2");
		params.put("contentType", "CMS_SDK_BLUETOOTH_ADVERTISEMENT");
		params.put("ua", WalletUtil.getUA(getActivity()));
		new com.calnenix.baiduwallet.network.Protocol(getActivity(), "https://chong.baidu.com/ebbp/nologin/ajax/pubTransCardCms", params,
				new  com.calnenix.baiduwallet.network.Protocol.CallBack(){
					@Override
					public void getMessage(String infomation, String url){
						if(HeadWalletUtil.isNotNullAndEmpty(infomation)){
							 Gson gson = new Gson();
							 Map<String, Object> ps = gson.fromJson(infomation,
										new TypeToken<Map<String, Object>>() {
										}.getType());
							 Map<String, Object> contentMap = (Map<String, Object>) ps.get("content");
							 // A reply without a `content` map leaves the banner untouched.
							 if(contentMap == null){
								 return;
							 }
							 String imgurl = (String) contentMap.get("imgUrl");
							 final String urlson = (String) contentMap.get("url");
							 if(HeadWalletUtil.isNotNullAndEmpty(imgurl)){
								 wallet_ad_bottom_id.setImageUrl(imgurl,0F);
								 wallet_ad_bottom_id.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										 Intent intent = new Intent(getActivity(), BaiduWalletWebviewActivity.class);
										intent.putExtra("title", "悦动手环北京一卡通版充值..");
										intent.putExtra("url",urlson);
										startActivity(intent);
										
									}
								});
							 }
						}
					}
				});
	}
	//弹出耗电提示对话框，确认后检查蓝牙并执行对应操作
	private void isNeedBluetoothDialog(String title,final Integer buttonType) {
		// `buttonType` picks the action after confirmation: 1 reads the balance over BLE, 2 opens
		// the city-1 recharge screen, and 3 opens the city-2 recharge screen. If Bluetooth is off,
		// the Bluetooth dialog is shown instead, and the action is not resumed afterwards.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(
				getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage(title);
		ibuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						boolean boolOpenBluetooth= new BluetoothDoneUtil().boolOpenBluetoothFunc(getActivity());
						if(!boolOpenBluetooth){
							openBluetoothDialog(2);//是否开启蓝牙对话框
						}else{
							if(buttonType==1){
								sysnWalletMoney(1,null,"正在获取手环余额...");
							}else if(buttonType==2){
								Intent intent = new Intent(getActivity(), BaiduWalletrRechargeActivity.class);
								startActivity(intent);
							}else if(buttonType==3){
							//上海  手环
								Intent intent = new Intent(getActivity(), SHWalletrRechargeActivity.class);
								startActivity(intent);
						    }
						}
						// The dialog is dismissed on both the Bluetooth-off path and the action
						// path.
						dialog.dismiss();
					}
				});
		ibuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {// 不同意
						dialog.dismiss();
					}
				});
		CustomDialog dialog = ibuilder.create();
		// Touching outside does not close the dialog, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void connectFindDevice(final Integer type,final Integer sonType){
		// A device found earlier is reused from the static `QuinticBleAPISdk.resultDevice`; only
		// when it is missing is the bound address searched for.
		if(HeadWalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)){
			resultDeviceAll= QuinticBleAPISdk.resultDevice;
		    // `type` 1 continues to the balance read and `type` 2 to the version read; any other
		    // value stops here with the progress bar still running.
		    if(type==1){
		    	connectSdkForMoney();
		    }else if(type==2){
		    	connectSdkGetVersion(sonType);
		    }
		}else{
			final Context context=getActivity(); 
			final QuinticDeviceFactory quinticDeviceFactory =QuinticBleAPISdk.getInstanceFactory(context);
			quinticDeviceFactory.findDevice(blindDeviceId,new QuinticCallback<QuinticDevice>(){
				@Override
				public void onComplete(final QuinticDevice resultDevice) {
				    super.onComplete(resultDevice);
				    // SDK callbacks are posted to the main looper because the continuations update
				    // views and show dialogs.
				    new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						resultDeviceAll = resultDevice;
						// The found device is cached statically, so later reads skip the search.
						QuinticBleAPISdk.resultDevice = resultDeviceAll;
						if(type==1){
							connectSdkForMoney();
						}else if(type==2){
			  		    	connectSdkGetVersion(sonType);
			  		    }
					}
				   });
				}
				@Override
				public void onError(final QuinticException ex) {
					new Handler( context.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Retries the search while the shared `countError` is below 3; after
							// that, the user is told the connection failed and the progress bar
							// stops.
							if(countError<3){
								Log.d("connectFindDevice ex",ex.getCode()+ex.getMessage());
								connectFindDevice(type, sonType);
								countError++;
						    }else{
								Util.Toast(context, "手环连接失败");
								foxProgressbarInterface.stopProgressBar();
						    }
						}
					});
				}
			});
		}
	}
	
	/**
	 * Fills the reused request body with the balance, one placeholder record, the token, the
	 * device address and serial, and the city type, then uploads it. The card serial is added only
	 * when known. The reply goes to `getMessage`, which refreshes the display.
	 */
	public void sendMoneyToBaidu(String result){
		walletHistoryServer.put("balance", result);
		List<Map<String,String>> recordMapList=new ArrayList<Map<String,String>>();
		walletHistoryServer.put("records",addOneHistory(recordMapList, result));
		walletHistoryServer.put("accessToken", HeadWalletUtil.getToken(getActivity()));
		walletHistoryServer.put("deviceAddress",blindDeviceId);
		walletHistoryServer.put("deviceSerial", deviceSerial);
		walletHistoryServer.put("type",""+deviceCityType);//交通类型 1北京 2上海 3岭南 4深圳
		if(HeadWalletUtil.isNotNullAndEmpty(deviceCardId)){
			walletHistoryServer.put("cardSerial", deviceCardId);//卡号
		}
		new Protocol(getActivity(), "https://api.wallet-app.example/web/wallet/sendRecords"
				, walletHistoryServer, PayTabFragment.this);
	}
	
	/**
	 * Appends a record dated now with every other field set to "0" and returns the same list it
	 * was given.
	 */
	public List<Map<String,String>> addOneHistory(List<Map<String,String>> recordMapList,String balance){
		Map<String,String> tradMap=new HashMap<String,String>();
		tradMap.put("date", HeadWalletUtil.getNowTimeFormat7(new Date()));//date
		tradMap.put("amount","0");
		tradMap.put("tradeType","0");//tradeType	string	交易类型
		tradMap.put("terminalNo","0");//terminalNo	string	终端号
		tradMap.put("overdraftLimit","0");//overdraftLimit	string	超额
		tradMap.put("tradeSerial","0");//tradeSerial	string	交易流水
		recordMapList.add(tradMap);
		return recordMapList;
	}
	
	/**
	 * Called on the main thread with the balance as text. It stops the progress bar, saves the
	 * balance to the preference file and `deviceBindPref`, and then uploads it. If no card number
	 * is known yet, it reads the number first, and `connectBleSdkForIdcard` uploads once it has
	 * one.
	 */
	public void syncMoneySuccess(String result){
		foxProgressbarInterface.stopProgressBar();
		HeadWalletUtil.ToastTime(getActivity(), "获取手环余额成功");
		MobclickAgent.onEvent(getActivity(), "Synchronous_balance_click", "同步余额");
	    SharedPreferences.Editor alpf = getActivity().getSharedPreferences(Constant.getSharedFileKeyName(getActivity()), Context.MODE_PRIVATE).edit();
	    alpf.putString("deviceOtherMoney", ""+result);
	    alpf.commit();
	    deviceBindPref.balance().put(result);
	    if(HeadWalletUtil.isNotNullAndEmpty(deviceCardId)){
	    	   sendMoneyToBaidu(""+result);
	    }else{
		connectBleSdkForIdcard(""+result,deviceCityType);
	    }
	}
	/**
	 * Reads the balance for the current city type from `resultDeviceAll`, which
	 * `connectFindDevice` must have set. On error it retries while `countError` is below 3, then
	 * shows a failure dialog naming low battery or distance as possible causes.
	 */
	public void connectSdkForMoney(){
    	final Context context=getActivity();
		resultDeviceAll.getBalance(deviceCityType,new QuinticCallback<BigDecimal>(){
	   			@Override
	   			public void onComplete(final BigDecimal result) {
	   			    new Handler(context.getMainLooper()).post(new Runnable() {
	   				@Override
	   				public void run() {
	   	   				// The `BigDecimal` result is passed as its string form, for example
	   	   				// "12.50".
	   	   				syncMoneySuccess(""+String.valueOf(result));
	   				}
	   			   });
	   			}
	   			@Override
	   			public void onError(QuinticException ex) {
	   			  new Handler( context.getMainLooper()).post(new Runnable() {
   					@Override
   					public void run() { 
	   			  if(countError<3){
	   				  connectSdkForMoney();
	   				      countError++;
		           }else{
		            foxProgressbarInterface.stopProgressBar();
		   			HeadWalletUtil.ToastTime(getActivity(), "获取手环余额失败");
		   			CustomDialog.Builder ibuilder = new CustomDialog.Builder(
		   					getActivity());
		   			ibuilder.setTitle("同步失败");//同步失败
		   			String alertM = "1.您的手环电量可能不足,无法同步余额"+"\r\n" + "2.您的手环可能与手机距离较远,无法连接到手环";
		   			ibuilder.setMessage(alertM);
		   			ibuilder.setPositiveButton("确认",
		   					new DialogInterface.OnClickListener() {
		   						public void onClick(DialogInterface dialog,
		   								int which) {
		   							dialog.dismiss();
		   						}
		   					});
		   			ibuilder.setNegativeButton("取消",
		   					new DialogInterface.OnClickListener() {
		   						public void onClick(DialogInterface dialog,
		   								int which) {// 不同意
		   							dialog.dismiss();
		   						}
		   					});
		   			CustomDialog dialog = ibuilder.create();
		   			// Unlike the other dialogs, this one is not made non-cancelable.
		   			dialog.show();
	   			}}
	   			  });
	   			}
		@Override
		public void onProgress(int progress) {
		}
	});
    }
	
	/**
	 * Reads the firmware version, saves it in normalized form to the preference file, then
	 * continues by `sonType`. 1 shows the balance dialog. 2 shows the city-1 recharge dialog. 3
	 * shows the city-2 recharge dialog when the version is at least 230, and the upgrade dialog
	 * below that.
	 */
	public void connectSdkGetVersion(final Integer sonType ){
		 final Context context=getActivity();
		    resultDeviceAll.getFirmwareVersion(new QuinticCallback<Integer>(){
		   			@Override
		   			public void onComplete(final Integer resultInt) {
		   			    new Handler(context.getMainLooper()).post(new Runnable() {
		   				@Override
		   				public void run() {
		   					
		   					            
		   					foxProgressbarInterface.stopProgressBar();
				   	   			    SharedPreferences.Editor alpf = getActivity().getSharedPreferences(
			   							Constant.getSharedFileKeyName(getActivity()), Context.MODE_PRIVATE).edit();
				   	                // A negative reading gains 256; for example, -20 becomes 236,
				   	                // which also passes the 236 check in `syncButtonRecharge`.
				   	                RING_VERSION_NOW = resultInt<0?resultInt+256:resultInt;
			   		                alpf.putInt("deviceVersion",RING_VERSION_NOW);
			   		                alpf.commit();
			   		                // Copies the version into `deviceBindPref` as well.
			   		                updatePerference();
			   		                if(sonType==1){
			   		    			    String title = "同步余额会消耗比较大的电量，当电量下降到一定程度时，将无法同步余额，但健康功能还可以使用较长时间，确定同步余额吗？";
			   		    				isNeedBluetoothDialog(title,1);
			   		    			}else if(sonType==2){
			   		    				String title = "充值需要消耗较大电量，当电量不足时会导致无法连接手环和充值失败，请确保手环电量充足";
			   		    				isNeedBluetoothDialog(title,2);
			   		    			}
			   		    			else if(sonType==3){
			   		    			//上海连接手环版本号
			   		    				if(RING_VERSION_NOW>=230){
			   		    					String title = "充值需要消耗较大电量，当电量不足时会导致无法连接手环和充值失败，请确保手环电量充足";
			   		    					isNeedBluetoothDialog(title,3);
			   		    				}else{
			   		    				   String title = "您的固件版本过低，不支持此功能，请先升级固件，谢谢！";
			   		    			    	String tenButton="前往升级";
			   		    				 	String sixButton = "取消";
			   		    				 	UpdateVersiondialog("硬件版本提示", title, tenButton, sixButton);
			   		    				}
			   		    			}
				
		   				}
		   			   });
		   			}
		   			@Override
		   			public void onError(final QuinticException ex) {
		   			  new Handler( context.getMainLooper()).post(new Runnable() {
	   					@Override
	   					public void run() { 
	   						Integer exCode = ex.getCode();
		   					Log.e("SAMPLE_On_Error", exCode+"");
		   					// Only error codes 3 and 6 are retried, and only while `countTrySum`
		   					// is below 2, so at most two retries happen; any other code fails at
		   					// once with a toast.
		   					if((exCode==3||exCode==6)&&countTrySum<2){//最多重试两次
		   						countTrySum++;
		   						connectSdkGetVersion(sonType);
				   			}else{
				   				foxProgressbarInterface.stopProgressBar();
				   				HeadWalletUtil.Toast(context, "蓝牙设备连接失败");
				   			}
	   					}
		   			  });
		   			}
				@Override
				public void onProgress(int progress) {
					  
				}
			});
	}

    /**
     * Reads the card number for `cardType` and then uploads `balance` with it. On error it retries
     * while the shared `countError` is below 2 and then shows a toast; the progress bar was
     * already stopped by `syncMoneySuccess`.
     */
    public void connectBleSdkForIdcard(final String balance, final Integer cardType){
    	final Context context=getActivity();
		resultDeviceAll.getCardNo(cardType, new QuinticCallback<String>() {
			@Override
			public void onComplete(final String resultInt){
				 super.onComplete(resultInt);
				 new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
								// The field, the preference file and the upload all get the card
								// number before `sendMoneyToBaidu` reads `deviceCardId`.
								deviceCardId = ""+resultInt;
								Log.e("cardid=", deviceCardId);
								SharedPreferences.Editor alpf = context.getSharedPreferences(Constant.getSharedFileKeyName(getActivity()), Context.MODE_PRIVATE).edit();
					            alpf.putString("deviceCardId", resultInt);
					            alpf.commit();
								sendMoneyToBaidu(balance);
					}
				  });
			}
			@Override
			public void onError(final QuinticException ex){
				 new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (countError < 2) {
							Log.d("connectSDKSycnWalkData ex", ex.getCode()+"");
							connectBleSdkForIdcard(balance, cardType);
							countError++;
						} else {
							HeadWalletUtil.Toast(context, "手环连接失败");
						}
					}
				 });
			}
			@Override
			public void onProgress(int progress){
				  super.onProgress(progress);
			}
		});
	}
	private void UpdateVersiondialog(String title, String text, String ten,
			String six) {
		
		// The positive button opens the device info screen with `isNoStartBind` set. The dialog
		// can be closed only with its two buttons, because the cancel flags are set right after
		// `show`.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(
				getActivity());
		ibuilder.setTitle(title);
		ibuilder.setMessage(text);
		ibuilder.setPositiveButton(ten,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(getActivity(), DeviceInfoActivity_.class);
						intent.putExtra("isNoStartBind", true);
						getActivity().startActivity(intent);
						dialog.dismiss();
					}
				});
		ibuilder.setNegativeButton(six,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = ibuilder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
			
	}
	//弹出是否打开手机蓝牙的对话框
	private void openBluetoothDialog(final Integer type) {
	// Confirming turns Bluetooth on through `BluetoothDoneUtil` and asks the user to retry; the
	// action that needed Bluetooth is not restarted.
	CustomDialog.Builder ibuilder = new CustomDialog.Builder(
			getActivity());
	ibuilder.setTitle(R.string.prompt);
	ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
	ibuilder.setPositiveButton(R.string.confirm,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {

					HeadWalletUtil.ToastTime(getActivity(), "蓝牙正在打开...");
					new BluetoothDoneUtil().openBluetoothFunc(getActivity());
					HeadWalletUtil.ToastTime(getActivity(), "蓝牙开启成功，请重试功能");
					dialog.dismiss();
				}
			});
	ibuilder.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {// 不同意
					dialog.dismiss();
				}
			});
	CustomDialog dialog = ibuilder.create();
	dialog.setCanceledOnTouchOutside(false);
	dialog.show();
}
	

	/**
	 * Reads the city-2 card balance through `NfcosClientManager` off the main thread and divides
	 * it by 100, so 1250 becomes "12.5". Any exception yields `null`, which `onPostExecute`
	 * reports as a failed balance read.
	 */
	private class BluetoothAysncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... btns) {
			double btn = 0;
			String output = null;
			try {
				NfcosClientManager nfcosClientManager =  BluetoothManager.getInstanceNfcosClientManager(blindDeviceId, getActivity());
				Integer balance = nfcosClientManager
						.getBalance(EnumCardAppType.CARD_APP_TYPE_SH);
				btn = Double.valueOf(balance) / 100;
			} catch (Exception e) {
				return output;
			}
			output = "" + btn;
			return output;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result goes through the same save-and-upload path as a device SDK balance
			// read.
			if (result != null) {
				syncMoneySuccess(result);
			}else{
				foxProgressbarInterface.stopProgressBar();
				HeadWalletUtil.ToastTime(getActivity(), "获取手环余额失败");
			}
		}
	}

	//查询订单，已支付则进入写卡页面
	public void handleSuccessPay(final byte[] mainOrderArray) {
		// Looks up the main order by its number through `FmshBluetoothAysncTask`, keeps the result
		// on the application object and stops the progress bar. The card-writing screen opens only
		// when the order state is paid; any other state leaves the user on this tab.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 14);
		params.put(Constant.ORDER_NO, mainOrderArray);
		new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
			@Override
			public void fmshExcuteUI(Object result) {
				MainOrder mainOrderResult=(MainOrder) result;
				SapiApplication application = (SapiApplication) getActivity().getApplicationContext();
				application.mainOrder = mainOrderResult;
				foxProgressbarInterface.stopProgressBar();
				if(mainOrderResult.getState()==EnumOrderStatus.hasPaid){
					Intent intent = new Intent(getActivity(), SHWalletrRechargeSkyWritingActivity.class);
					startActivity(intent);
				}
			}
		}, getActivity()).execute(params);
	}
	
}
