/*
 * Lists the account's recharge orders page by page in a pull-to-refresh list and opens a detail
 * screen for a tapped order. onResume and each pull from the bottom call getCardHistory, which
 * runs the request in YjcClientAysncTask. Its callback turns each order into a map of display
 * strings, appends the maps to the adapter and scrolls to the first new row. pageNum and
 * lastItemCount are shared between the refresh listener and that callback. A tapped row's map is
 * turned back into a GetOrderResp and handed to the next screen through the application object.
 */
package com.calnenix.bj_yjc.activity;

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

import cn.symenia.payment.webapi.bean.bmac.GetOrderListReq;
import cn.symenia.payment.webapi.bean.bmac.GetOrderListResp;
import cn.symenia.payment.webapi.bean.bmac.GetOrderResp;
import cn.symenia.payment.webapi.bean.bmac.OrderConstantStatus;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.adapter.DeviceCardInfo;
import com.calnenix.baiduwallet.adapter.WalletMyCardHistoryViewAdapter;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.bj_yjc.util.YjcClientAysncTask;
import com.calnenix.bj_yjc.util.YjcConstant;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the paged order history for the current account. Pages of pageCount rows are requested in
 * turn and appended to the screen's adapter.
 */
public class YjcWalletHistoryActivity extends Activity implements View.OnClickListener, Protocol.CallBack {

	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private TextView title_text;
	private TextView title_right;
	private LinearLayout title_left;

	/**
	 * UI定义
	 */
	private RelativeLayout pay_history_id;
	private RelativeLayout card_name_info_rel;
	private TextView readcard_stop_id;

	/**
	 * Each instance has its own list view and adapter, so a reply to an instance that was closed or
	 * recreated fills only its own list.
	 */
	public PullToRefreshListView mPullRefreshListView;
	public WalletMyCardHistoryViewAdapter adapter;
	/**
	 * Page index sent with the next request. It starts at 1 and goes up by one after every reply
	 * except an empty first page, so an empty later page still raises it.
	 */
	private Integer pageNum = 1;
	/**
	 * Row count in the adapter just before the latest page is appended. The reply uses it as the
	 * position to scroll to, so the first new row is shown.
	 */
	Integer lastItemCount = 0;

	private String blindDeviceId;
	private String deviceSerial;
	private String deviceCardId;
	private String deviceOtherMoney;

	private DeviceCardInfo deviceCardInfo;
	/**
	 * Rows asked for per request, sent as the page size.
	 */
	private int pageCount = 10;
	private TextView card_comname_value;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_mycard_history_activity);
		intview();
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("unchecked")
	private void intview() {
		/**
		 * 初始化标题头
		 */
		title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right = (TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);

		title_text = (TextView) findViewById(R.id.title_middle_textview);

		// 各种控件
		pay_history_id = (RelativeLayout) findViewById(R.id.pay_history_rel);
		card_name_info_rel = (RelativeLayout) findViewById(R.id.card_name_info_rel);
		card_name_info_rel.setVisibility(View.GONE);

		title_text.setText("交易记录");

		// A missing key gives an empty string. The stored card id is shown at the top and passed
		// to getCardHistory.
		SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
		blindDeviceId = sp.getString("deviceAddress", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceCardId = sp.getString("deviceCardId", "");

		TextView card_num_city = (TextView) findViewById(R.id.card_num_city);
		card_comname_value = (TextView) findViewById(R.id.card_comname_value);
		card_num_city.setText(deviceCardId);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.wallet_listView_main);
		adapter = new WalletMyCardHistoryViewAdapter(this, card_comname_value);

		// Only a pull at the bottom of the list starts a refresh, and that is how the next page is
		// loaded.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// getLoadingLayoutProxy(true, false) addresses only the start-side loading layout, so
		// these labels are set on the header and not on the footer.
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 设置刷新的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The request is asynchronous, so the line below still reads the row count from
				// before the new page arrives. For example, with 10 rows shown lastItemCount
				// becomes 10, and the reply scrolls to row 10, the first row of page 2.
				getCardHistory(deviceCardId);
				if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
					lastItemCount = adapter.list.size();
				}
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are the maps built in getCardHistory, so the keys and string forms read
				// here must match the ones written there.
				Map<String, Object> resp = (Map<String, Object>) parent.getItemAtPosition(position);
				Gson g = new Gson();
				@SuppressWarnings("unused")
				String userGson = g.toJson(resp);
				GetOrderResp getOrderResp = new GetOrderResp();
				// modifyTime is parsed back to a Date and divided by 1000, which returns it to the
				// seconds that getRechargeDate supplied.
				getOrderResp.setRechargeDate(WalletUtil.getNowTimeFormat020((String) resp.get("modifyTime"))
						.getTime() / 1000);
				getOrderResp.setOrderNo((String) resp.get("orderNo"));
				getOrderResp.setCardNo((String) resp.get("cardNo"));
				getOrderResp.setOrderState((Integer) resp.get("orderState"));
				// orderAmount was stored as a decimal string such as "50.0", which BigDecimal
				// parses directly.
				getOrderResp.setRechargeAmount(new BigDecimal((String) resp.get("orderAmount")));
				SapiApplication application = (SapiApplication) getApplicationContext();
				// The built order reaches YjcWalletWritecardFinishActivity through this
				// application field rather than through Intent extras.
				application.getOrderResp = getOrderResp;
				Intent intent = new Intent(YjcWalletHistoryActivity.this, YjcWalletWritecardFinishActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests page pageNum of pageCount orders using the stored access token; the request is
	 * built from the token and paging fields alone. The reply arrives on the main thread through
	 * the callback below.
	 */
	public void getCardHistory(String devId) {
		GetOrderListReq getOrderListReq = new GetOrderListReq();
		// 设置签名
		getOrderListReq.setAccessToken(WalletUtil.getToken(this));
		// 设置一页多少数据
		getOrderListReq.setPageSize(pageCount);
		// 设置第几页
		getOrderListReq.setPageIndex(pageNum);
		Map<String, Object> params = new HashMap<String, Object>();
		// The event id tells YjcClientAysncTask which API call to make, and REQ_OBJECT carries the
		// request.
		params.put(YjcConstant.GET_CALNENIX_WALLET_EVENTID, YjcConstant.Get_OrderList_URL);
		params.put(YjcConstant.REQ_OBJECT, getOrderListReq);

		YjcClientAysncTask yjcClientAysncTask = new YjcClientAysncTask(this, new YjcClientAysncTask.YjcCallBackUI() {
			@Override
			public void yjcExcuteUI(Object obj) {
				// For this event the task calls back only on return codes 0000 and 10922. Failures
				// show the task's own dialog instead.
				if (null != obj) {

					GetOrderListResp getOrderListResp = (GetOrderListResp) obj;
					List<GetOrderListResp.GetOrder> orderList = getOrderListResp.getOrderList();
					List<Map<String, Object>> cardList = new ArrayList<Map<String, Object>>();
					for (GetOrderListResp.GetOrder ordInfo : orderList) {
						Map<String, Object> map = new HashMap<String, Object>();
						// A missing amount becomes "0.0". Otherwise the amount goes through double
						// and back to text, so 50 becomes "50.0".
						map.put("orderAmount",
								Double.valueOf(ordInfo.getRechargeAmount() == null ? "0" : "" + ordInfo.getRechargeAmount()
										.doubleValue()) + "");
						map.put("orderStatusMsg",
								OrderConstantStatus.getOrderStatusComment(ordInfo.getOrderState()));
						map.put("modifyTime",
								WalletUtil.getNowTimeFormat02(WalletUtil.getDate1(ordInfo.getRechargeDate() * 1000L)));
						map.put("cardNo", ordInfo.getCardNo());
						map.put("orderState", ordInfo.getOrderState());
						map.put("orderNo", ordInfo.getOrderNo());
						cardList.add(map);
					}

					// An empty first page shows the pay_history_id view in place of the list.
					// Every other reply takes the else branch, so an empty later page raises
					// pageNum and appends nothing.
					if ((cardList.size() <= 0) == true && pageNum == 1) {
						pay_history_id.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						pageNum++;
						pay_history_id.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
						adapter.addData(cardList);
						adapter.notifyDataSetChanged();
						// The adapter is set again after each append, and onRefreshComplete then
						// ends the refreshing state started by the pull.
						mPullRefreshListView.setAdapter(adapter);
						mPullRefreshListView.onRefreshComplete();
						// Scrolls so the row at lastItemCount, the first row of the new page,
						// comes into view. It is 0 until the first pull.
						mPullRefreshListView.getRefreshableView().setSelection(lastItemCount);
					}
				}

			}
		});
		yjcClientAysncTask.execute(params);
	}

	@Override
	public void getMessage(String infomation, String url) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first load and every return to this screen start at page 1 with an empty adapter, so
		// earlier rows are not appended twice.
		pageNum = 1;
		adapter.setData(null);
		getCardHistory(deviceCardId);
		// Paired with MobclickAgent.onPause in onPause, so the Umeng analytics session for this
		// screen opens and closes with it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Only the left title area acts, and it goes back.
		if (v.equals(title_left)) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
