/*
 * Shows the transaction history of the card passed in through the Intent, loading it one page at a
 * time into a pull-to-refresh list. intview sets up the header and the list. When a card is
 * present it calls getCardHistory, which runs FmshBluetoothAysncTask; the resulting BusinessOrder
 * list goes through businessOrderConvertList into row maps for sendDataToUi. getMessage, the
 * Protocol callback, applies the same show-list-or-placeholder rule to a JSON response. pageNum
 * and selectionPosition are shared across loads: each load raises the page, and each pull records
 * where the list should scroll once the new rows are shown. Tapping a row rebuilds its order and
 * opens the write-card result screen.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMyCardHistoryViewAdapter;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHWalletHistoryActivity extends Activity implements View.OnClickListener, Protocol.CallBack {

	/**
	 * Placeholder shown instead of the list when there is no card or the first page comes back
	 * empty.
	 */
	private RelativeLayout pay_history_id;

	/**
	 * Static, so the list and adapter are reassigned by every onCreate and are held by the class
	 * rather than by one activity instance.
	 */
	public static PullToRefreshListView mPullRefreshListView;// 交易记录列表显示对象.
	public static WalletMyCardHistoryViewAdapter adapter;// 交易记录适配器.
	private TextView card_comname_value;
	private TextView readcard_stop_id;
	private String blindDeviceId;// 绑定的设备的ID.
	private String deviceSerial;// 绑定的设备的序列号.
	private String deviceCardId;// 绑定的设备的卡号.
	private String deviceOtherMoney;
	
	
	/**
	 * Card read from the DeviceCardInfo Intent extra; when it fails WalletUtil.isNotNullAndEmpty,
	 * no history is requested and the placeholder is shown.
	 */
	private DeviceCardInfo deviceCardInfo;

	/*
	 * 计数器．
	 */
	private Integer pageNum = 0;
	/*
	 * 滑动到某一个位置．
	 */
	Integer selectionPosition = 0;

	/**
	 * Created anew by each getCardHistory call and stopped in that call's result callback.
	 */
	private FoxProgressbarInterface foxProgressbarInterface = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_mycard_history_activity);
		intview();
	}

	/******************************************************************************************************
	 * 
	 * 
	 * 页面上控件初始化并赋值操作
	 */

	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	private TextView title_text;
	
	
	private void intview() {
		deviceCardInfo=(DeviceCardInfo) getIntent().getSerializableExtra("DeviceCardInfo");
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.GONE);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		pay_history_id = (RelativeLayout) findViewById(R.id.pay_history_rel);
		title_text.setText("交易记录");
		TextView card_num_city = (TextView) findViewById(R.id.card_num_city);
		card_comname_value = (TextView) findViewById(R.id.card_comname_value);
		// The header reads as card number, an asterisk, then the city in parentheses, e.g. card
		// 1234 in Shanghai gives "1234*(Shanghai)".
		if(WalletUtil.isNotNullAndEmpty(deviceCardInfo)){
			card_num_city.setText(deviceCardInfo.getCardNum()+"*("+deviceCardInfo.getCardCityName()+")");
			card_comname_value.setText(deviceCardInfo.getCardName());
		}
		// Each of the three saved values falls back to an empty string if its key is missing.
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences",
				Context.MODE_APPEND);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceCardId = sp.getString("deviceCardId", "");
		// 初始化集合
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.wallet_listView_main);
		adapter = new WalletMyCardHistoryViewAdapter(SHWalletHistoryActivity.this,card_comname_value);
		// Only pulling up from the bottom triggers a refresh, so each refresh asks for the next
		// page instead of reloading the first.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");// 下拉刷新
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 正在加载
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");// 放开以刷新
		// Reset so the first getCardHistory call asks for page 1.
		pageNum = 0;
		// Without a card nothing is loaded and the placeholder replaces the list.
		if(WalletUtil.isNotNullAndEmpty(deviceCardInfo)){
			getCardHistory(deviceCardInfo.getCardNum());
		} else {
			pay_history_id.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		}
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						getCardHistory(deviceCardInfo.getCardNum());
						// In PULL_FROM_END mode this branch runs on every pull; e.g. with 10 rows
						// already in the adapter, selectionPosition becomes 10, the index just
						// past those rows, so the list scrolls to where the next page starts.
						if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
							// 滚动到底部
							selectionPosition = adapter.list.size();
						}
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Rows are the maps built by businessOrderConvertList, so the orderno, orderType
				// and invoiceStatus keys and their types must stay in step with it or these casts
				// fail.
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				String mapJson = new Gson().toJson(item);
				BusinessOrder businessOrder =new BusinessOrder();
				businessOrder.setOrder((byte[])item.get("orderno"));
				businessOrder.setTradeState((EnumOrderStatus)item.get("orderType"));
				businessOrder.setInvoiceStatus((Integer)item.get("invoiceStatus"));
				// The rebuilt order and the boolNormalDetail flag are stored on the application
				// object; the Intent itself carries no extras.
				SapiApplication application=(SapiApplication) getApplicationContext();
				application.businessOrder=businessOrder;
				application.boolNormalDetail=false;
				Intent intent=new Intent(SHWalletHistoryActivity.this,SHWalletWritecardFinishActivity.class);
				startActivity(intent);
				
				// The serialized row includes the status description, which is checked for the
				// texts meaning funds deducted successfully and order status unknown; only in
				// those cases is this history screen closed behind the detail screen.
				if(mapJson.contains("资金扣款成功") || mapJson.contains("订单状态不可知")){
				finish();	
				}
				
			}
		});
	}
	
	
	
	/**
	 * The request takes its device id from deviceCardInfo, so that field must be non-null before
	 * this is called, including from the refresh listener.
	 */
	public void getCardHistory(final String devId) {
		foxProgressbarInterface = new FoxProgressbarInterface();
		foxProgressbarInterface.startProgressBar(this,"正在加载中...");
		
		// Incremented before the request, so the first call after intview sends 1, the next 2, and
		// so on; the value is sent under the ORDER_PAGESIZE key.
		pageNum = pageNum + 1;// 页数加１
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constant.EVENT_ID, 21);
		params.put(Constant.ORDER_PAGESIZE, pageNum);
		params.put(Constant.ORDER_DEVICE, deviceCardInfo.getCardDeviceId());
		
		// The progress bar also goes to the task inside the request parameters.
		params.put("foxProgressbarInterface", foxProgressbarInterface);
		
			new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
				@SuppressWarnings("unchecked")
				@Override
				public void fmshExcuteUI(Object result) {
					foxProgressbarInterface.stopProgressBar();
					// The task's result is cast to a list of BusinessOrder; any other type fails
					// here.
					List<BusinessOrder> businessOrdersList=	(List<BusinessOrder>) result;
					
					List<Map<String, Object>> cardList = businessOrderConvertList(businessOrdersList);
					sendDataToUi(cardList);
				}
			}, this).execute(params);	
				
	}

	/**
	 * Turns orders into the row maps that the adapter and the item click handler read, dropping
	 * orders whose state is notExist; an empty input gives an empty list.
	 */
	public List<Map<String,Object>> businessOrderConvertList(
			List<BusinessOrder> businessOrdersList) {
		List<Map<String,Object>> listMap=new ArrayList<Map<String,Object>>();
		for (BusinessOrder businessOrder : businessOrdersList) {
			if(businessOrder.getTradeState()!=EnumOrderStatus.notExist){
				Map<String,Object> map=new HashMap<String, Object>();
				map.put("accountAlias", deviceCardInfo.getCardName());
				// The amount is divided by 100, e.g. 1250 becomes 12.5.
				map.put("orderAmount", Double.valueOf(""+businessOrder.getAmount())/100);
				map.put("orderStatusMsg", businessOrder.getTradeState().getDesc());
				// Trade date and trade time are joined into one string before formatting.
				map.put("modifyTime", WalletUtil.getNowTimeFormat9(businessOrder.getTradeDate()+businessOrder.getTradeTime()));
				map.put("orderType", businessOrder.getTradeState());
				map.put("orderno", businessOrder.getOrder());
				map.put("invoiceStatus", businessOrder.getInvoiceStatus());
				listMap.add(map);
			}
		}
				
		
		return listMap;
	}

	/**
	 * Shows the list unless the very first page is empty. Page 1 with no rows shows the
	 * placeholder, while a later page with no rows keeps the list and just ends the refresh. The
	 * adapter is set again on each call, and the list scrolls to selectionPosition.
	 */
	public void sendDataToUi(List<Map<String, Object>> cardList) {
		if (cardList.size() > 0 || pageNum != 1) {
			pay_history_id.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			adapter.addData(cardList);
			adapter.notifyDataSetChanged();
			mPullRefreshListView.setAdapter(adapter);
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.getRefreshableView().setSelection(
					selectionPosition);
		} else {
			pay_history_id.setVisibility(View.VISIBLE);
			mPullRefreshListView.setVisibility(View.GONE);
		}

	}

	/*************************************************************************************************************
	 * 
	 * 消息的回调方法.
	 * 
	 * @param infomation
	 *            数据.
	 * @param Url
	 *            消息的接口.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void getMessage(String infomation, String Url) {

		// Only responses from the order-query endpoint are handled; every other callback is
		// ignored.
		if (Url.equals("https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryIndex")) {
			if (WalletUtil.isNotNullAndEmpty(infomation)) {
				Gson gson = new Gson();
				Map<String, Object> ps = gson.fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				List<Map<String, Object>> cardList;
				try {

					// The response path is content, then orderInfoList, then list; a missing level
					// or an unexpected type throws, and the catch below turns that into an empty
					// page.
					Map<String, Object> cardMap = (Map<String, Object>) ps
							.get("content");
					Map<String, Object> orderMap = (Map<String, Object>) cardMap
							.get("orderInfoList");
					Map<String, Object> faqMap = (Map<String, Object>) cardMap
							.get("faq");
					Map<String, Object> servicePhoneNoMap = (Map<String, Object>) cardMap
							.get("servicePhoneNo");
					Map<String, Object> feedMap = (Map<String, Object>) cardMap
							.get("feed");
					cardList = (List<Map<String, Object>>) orderMap.get("list");

					Date today = new Date();
					Date date2 = WalletUtil.getFormatDate3("20150522");
					// 比较设定的时间差．如果小于指定的时间差．就不展示faq信息.反之．展示faq信息．
					if (WalletUtil.getSubtractDate(today, date2) >= 0) {
						if ((null != faqMap && null != servicePhoneNoMap && null != feedMap)) {
						for (Map<String, Object> lMap : cardList) {
							lMap.put("faq", faqMap);
							lMap.put("servicePhoneNo", servicePhoneNoMap);
							lMap.put("feed", feedMap);
						}
					}
					}

				} catch (Exception e) {
					cardList = new ArrayList<Map<String, Object>>();
				}
				// Same rule as sendDataToUi: an empty first page shows the placeholder, and
				// anything else updates the list.
				if (cardList.size() > 0 || pageNum != 1) {
					pay_history_id.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					adapter.addData(cardList);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.setAdapter(adapter);
					mPullRefreshListView.onRefreshComplete();
					mPullRefreshListView.getRefreshableView().setSelection(
							selectionPosition);
				} else {
					pay_history_id.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			} else {
				// A body that fails the WalletUtil check shows the placeholder whatever the page
				// number.
				pay_history_id.setVisibility(View.VISIBLE);
				mPullRefreshListView.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can count time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();	
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the left title area is handled; the right button is registered but hidden and has
		// no branch here.
		if (v.equals(title_left)) {
			this.onBackPressed();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
