/*
 * Shows a card's recharge history as a list that grows ten orders per page. onResume clears the
 * shared orders list and asks PayRequestManager for page 0. The manager gets that list and this
 * activity's handler, and message 11124 makes the adapter, which wraps the same list, redraw, and
 * ends the loading state. Scrolling to the last row while idle requests the next page. Tapping a
 * row hands that order to OrderDetailActivity and finishes this screen, so returning to history
 * creates it again.
 */
package com.calnenix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.micropay.pay1.R;
import com.calnenix.pay.common.BaseTitleActivity;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.model.TradeDetailAdapter;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.PreferenceStore;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.PayRequestManager;
import com.calnenix.pay.view.HeadLineView;

import java.util.ArrayList;
import java.util.List;

/** 充值流水 历史记录 */
public class HistoryActivity extends BaseTitleActivity {

	private static long lastLoadTime = 0L;

	ListView orderListView;

	/**
	 * Set at the start of every loadPage and cleared by message 11124; while it is set, row taps
	 * and next-page requests are ignored.
	 */
	private boolean loading; // 列表是否正在加载 / whether the list is being loaded
	/**
	 * The same instance is passed to every queryOrders call and wrapped by the adapter, which is
	 * why a refresh needs only notifyDataSetChanged.
	 */
	List<OrdlistInfo> orders = new ArrayList<OrdlistInfo>();
	private CardBaseInfo cardInfo;
	private TradeDetailAdapter adapter;
	private PayRequestManager orderLoader;
	private Gson gson = new Gson();
	private PreferenceStore requestHelper;
	private String cardNum;
	private String cardNoFilter;
	/**
	 * pageIndex is zero-based and counts pages, not rows: the third page with size 10 is requested
	 * as queryOrders(2, 10, ...).
	 */
	private int pageSize = 10, pageIndex = 0;
	private boolean autoLoad = true;

	/**
	 * Receives PayRequestManager's results on the thread that created the activity: 11124 means
	 * the list was refreshed, and 11127 means the query failed and the error view is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11124: // 订单列表已刷新
					adapter.notifyDataSetChanged();
					loading = false;
					if(autoLoad){
					}

					break;
				case 11127: // 查询出错
					((AjaxQuery) viewQuery.id(R.id.querry_error)).visibility(View.VISIBLE);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHeader(R.layout.vfuchong_activity_history, this.getString(R.string.historicalRecords), R.drawable.back2x, -1, false);
		orderLoader = new PayRequestManager(this, handler);
		requestHelper = new PreferenceStore(this);
		readCardArgs();

		initOrderList();
	}

	private void readCardArgs() {
		// 读取卡参数
		cardNum = getIntent().getStringExtra("cardNum");
		try {
			// A parse failure is only printed and leaves cardInfo null, yet cardInfo is still
			// passed to every query and read on row taps.
			cardInfo = gson.fromJson(CardBaseInfo.CARD_BASE_INFO_JSON_KEY, CardBaseInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initOrderList() {
		adapter = new TradeDetailAdapter(orders, this);

		orderListView = (ListView) findViewById(R.id.history_orderlist);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while a page loads, because onResume clears the list and
				// reloads it, so positions may not match the rows yet.
				if (!loading) {
					Intent intent = new Intent(HistoryActivity.this, OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					OrdlistInfo ordli = orders.get(position);
					// The order gets the card number from cardInfo before it is parcelled, and the
					// detail screen shows that field as the card number.
					ordli.setCardno(cardInfo.getCardKH());
					bundle.putParcelable("order", ordli);
					intent.setExtrasClassLoader(OrdlistInfo.class.getClassLoader());
					intent.putExtras(bundle);
					HistoryActivity.this.startActivity(intent);
					// This screen finishes itself; OrderDetailActivity starts a new
					// HistoryActivity on back, and that one reloads from page 0 in onResume.
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Example: with 10 rows loaded, last visible position 9 equals getCount() - 1,
					// so pageIndex goes from 0 to 1 and loadPage(1, 10) runs.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						pageIndex ++ ;
						loadPage(pageIndex, pageSize);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Keeps getIntent() current for later reads; cardNum still holds the value read in
		// onCreate.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 每次回到页面时从第一页重新加载
		pageIndex = 0;
		// Clearing and notifying first stops the list view from showing rows from an earlier visit
		// while page 0 is fetched again.
		orders.clear();
		adapter.notifyDataSetChanged();
		loadPage(pageIndex, pageSize);
	}

	/**
	 * Marks the list as loading and asks PayRequestManager for one page into orders, passing
	 * cardInfo and R.id.history_pb; completion comes back as a handler message.
	 */
	private void loadPage(int index, int size) {
		loading = true;
		// 读取充值流水
		if (!TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(cardNoFilter)) {
			orderLoader.queryOrders(index, size, orders, null, cardInfo, R.id.history_pb);
		} else {
			orderLoader.queryOrders(index, size, orders, null, cardInfo, R.id.history_pb);
		}
		if (lastLoadTime > 0) {
		}
	}

	@Override
	public void onLeftClick(HeadLineView headLine, View v) {
		// The default onBackPressed already finishes the activity, so the header back icon and the
		// system back key both close this screen.
		onBackPressed();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
