/*
 * Shows a paged list of charge records for the card id saved in shared preferences, and loads the
 * next page when the user pulls up from the bottom. intview reads the preferences, sets up the
 * pull-to-refresh list, requests page 0 and installs the refresh and item listeners.
 * getCardHistory passes the current pageNum to OrderQuery and then increments it. Its callback
 * turns each OrdInfo into a map of display strings, hands the page to the shared adapter and
 * scrolls to the first new row; an empty first page shows the empty-state layout instead. Tapping
 * a row sends that row's map as JSON to the detail activity.
 */
package com.calnenix.bj_wfc;

import android.app.Activity;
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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMyCardHistoryViewAdapter;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.orderqury.OrderQuery;
import com.calnenix.pay.orderqury.OrderQueryCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WfcWalletHistoryActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
	private String deviceCardId;
	private DeviceCardInfo deviceCardInfo;
	private String deviceSerial;
	private String deviceOtherMoney;
	private String blindDeviceId;

	private TextView readcard_stop_id;
	private LinearLayout title_left ;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private TextView title_right;
	private TextView title_text;
	private RelativeLayout card_name_info_rel;
	private TextView card_comname_value;
	private RelativeLayout pay_history_id;
	/**交易历史的分页请求*/
	private Integer pageNum = 0;
	/**
	 * These two are static, so every instance of this activity shares them, and each intview call
	 * replaces them with the newest list view and adapter.
	 */
	public static PullToRefreshListView mPullRefreshListView;
	public static WalletMyCardHistoryViewAdapter adapter = null;
	/**
	 * Starts at 0, so after the first load the list is positioned at the top.
	 */
	Integer previousItemCount = 0; // 用于记录加载更多之前PullToRefreshListView里面的数据条数
	/**
	 * Number of records requested per page.
	 */
	private int pageCount = 10; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wallet_mycard_history_activity);
		intview();

	}

	private void intview() {

		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		pay_history_id = (RelativeLayout) findViewById(R.id.pay_history_rel);
		card_name_info_rel = (RelativeLayout) findViewById(R.id.card_name_info_rel);
		card_name_info_rel.setVisibility(View.GONE);

		title_text.setText("交易记录");
		// Any key missing from the file reads as an empty string, and that empty card id is then
		// shown and sent in the query unchanged.
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", ""); 
		TextView card_num_city = (TextView) findViewById(R.id.card_num_city);
		card_comname_value = (TextView) findViewById(R.id.card_comname_value);
		card_num_city.setText(deviceCardId);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.wallet_listView_main);
		adapter = new WalletMyCardHistoryViewAdapter(WfcWalletHistoryActivity.this,card_comname_value);// 初始化 Adapter
		
		// In PULL_FROM_END mode only an upward pull at the bottom triggers onRefresh, so every
		// refresh fetches the next page rather than reloading the first.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 从底部上拉刷新
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		// Reset so the initial request asks for page 0; each later request gets the next number
		// from getCardHistory.
		pageNum = 0;
		getCardHistory(deviceCardId);// 获取历史记录
		mPullRefreshListView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL
										| DateUtils.FORMAT_SHOW_DATE);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						getCardHistory(deviceCardId);// 获取历史记录
						// The current mode is never PULL_FROM_START here, so the count is recorded
						// on each pull. Example: with 20 rows shown, previousItemCount becomes 20,
						// and once the next page arrives the list scrolls to row 20, the first new
						// record.
						if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
							// 记录原来的条目数 用于刷新后判断那些是刷新后的数据
							previousItemCount = adapter.list.size();
							
						}
					}
				});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is one of the maps built in queryComplete. Its string values are
				// serialized with Gson and sent under the key "OrderMapJson", which the detail
				// activity parses back into a map.
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				String json = new Gson().toJson(map);
				Intent intent =new Intent(WfcWalletHistoryActivity.this,WfcWalletrOrderDetailActivity.class);
				intent.putExtra("OrderMapJson", json);
				startActivity(intent);
			}
		});
		
	}
	
	
	/**
	 * Requests one page for the given card number, then advances pageNum immediately, so page
	 * numbers move forward per request, not per response.
	 */
	public void getCardHistory(String deviceNmber) {
		// Copies the page number of this request, because pageNum is incremented at the end of
		// this method, before the callback can read it.
		final int requestedPage = pageNum;
		OrderQuery.getChargeRecordByRequestParams(pageNum, pageCount, deviceNmber, new OrderQueryCallBack(this){

			@Override
			public void onError() {
				super.onError();
			}

			@Override
			public void queryComplete(List<OrdInfo> orderInfoList) {
				super.queryComplete(orderInfoList);
				List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
				for (OrdInfo orderInfo : orderInfoList) {
					Map<String, Object> map = new HashMap<String, Object>();
					// The amount arrives in hundredths and is divided by 100. Example: "1250"
					// gives 12.5 and is stored as "12.5", while a null amount becomes "0.0". A
					// value that is not numeric throws NumberFormatException.
					map.put("orderAmount",(Double.valueOf(orderInfo.ordamt==null?"0":orderInfo.ordamt)/100)+"");
					map.put("orderStatusMsg", orderInfo.ordstatedesc);
					// Joins the date with the first six characters of the time. ordtxntime must be
					// non-null and at least six characters long, or substring throws.
					map.put("modifyTime", WalletUtil.getNowTimeFormat0(orderInfo.ordtxndate + orderInfo.ordtxntime.substring(0,6)));
					map.put("orderNo", orderInfo.ordid);
					mapList.add(map);
				}
				// The list is shown when this page has rows, or when this is a later page, even if
				// empty. An empty later page still reaches onRefreshComplete, which ends the pull
				// spinner. Example: page 0 with no records switches to the empty-state layout,
				// while an empty page 3 keeps the list.
				if (mapList.size() > 0 || requestedPage != 0) {
					// 交易历史 切换布局
					pay_history_id.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					adapter.addData(mapList);// 添加数据
					adapter.notifyDataSetChanged();
					// The adapter is set again on every response; the notify call before it
					// refreshes any view already bound to it.
					mPullRefreshListView.setAdapter(adapter);//初始化适配器
					mPullRefreshListView.onRefreshComplete();// 刷新完成
					// Jumps to the row count recorded before this pull, which is where the new
					// records begin.
					mPullRefreshListView.getRefreshableView().setSelection(previousItemCount);// 滚动至某条目

				} else {
					// Only an empty first page reaches this branch.
					pay_history_id.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
			}
		});
		// Also runs when the query fails through onError, so a failed request still uses up its
		// page number.
		pageNum++;
	}

	/**主要判断是点击事件来源于哪个按钮，或则是哪个View的事件*/
	@Override
	public void onClick(View v) {
		if(v.equals(title_left)){
			this.onBackPressed();
		} 
		
	}
	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	}
	@Override
	public void getMessage(String request, String url) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
