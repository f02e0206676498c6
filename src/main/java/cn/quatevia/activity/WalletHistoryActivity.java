/*
 * Loads the wallet transaction history page by page from the server and appends each page to a
 * pull-to-refresh list. intview builds the title bar and the list, sets pull-from-end mode and
 * requests the first page. It then registers a refresh listener that requests the next page each
 * time the user pulls up. getRecordsHistory advances pageNum and posts the request through
 * Protocol. getMessage receives the JSON, converts its records with convertTradeList, appends them
 * to the adapter and scrolls to the row saved in y. The list view and adapter are static, so all
 * instances of this activity share them.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.WalletHistoryListViewAdapter;
import com.callavo.flyfuring.model.TradeWalletBean;
import cn.quatevia.network.API;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletHistoryActivity extends Activity implements View.OnClickListener,Protocol.CallBack{

	private LinearLayout title_left;
	private TextView title_text;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private PopupWindow mPopupWindow;
	private TextView title_right;
	private ProgressBar progressBar1;
	public static PullToRefreshListView mPullRefreshListView;
	public static WalletHistoryListViewAdapter adapter;
	/**
	 * getRecordsHistory increments this before computing skip, so the first request is page 1 with
	 * skip 0.
	 */
	private Integer pageNum=0;
	Integer y=0;// 刷新之前listview的总长度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_history_activity);
		intview();
	}
	
	private void intview(){
		
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		
		title_left_botton1=(TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2=(TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right=(TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setBackgroundResource(R.drawable.weall);
		title_right.setVisibility(View.VISIBLE);
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("交易记录");
		
		//listview
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.wallet_listView_main);
		
		adapter=new WalletHistoryListViewAdapter(WalletHistoryActivity.this);
		// 设定上拉下来刷新类型
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// With PULL_FROM_END set just above, only pulling up at the bottom of the list triggers
		// onRefresh, which suits appending the next page.
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");// 刚下拉时，显示的提示
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 刷新时
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		
		getRecordsHistory();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getRecordsHistory();
				// Under PULL_FROM_END this branch runs on each refresh and records the current row
				// count for getMessage to scroll to. For example, with 20 rows already shown, y
				// becomes 20, which is the first row of the new page.
				if(refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START){
					y= adapter.list.size();
				}
			}
		});
	}
	
	public void getRecordsHistory(){
		pageNum++;
		Map<String,String> parmaMap=new HashMap<String,String>();
		parmaMap.put("type", "1");
		parmaMap.put("limit", API.WalletLimit+"");
		// skip = limit × (pageNum − 1). If WalletLimit were 10, page 1 would skip 0 rows and page
		// 3 would skip 20.
		parmaMap.put("skip", API.WalletLimit*(pageNum-1)+"");
		parmaMap.put("language", "CN");
		parmaMap.put("version", Util.getAppVersionName(WalletHistoryActivity.this));
		parmaMap.put("accessToken", Util.getToken(WalletHistoryActivity.this));
	    // This activity is passed as the CallBack, and the reply comes back in getMessage, which
	    // matches it by the same URL string.
	    new Protocol(WalletHistoryActivity.this,"https://api.wallet-service.example/web/wallet/getRecords", parmaMap,this);
		progressBar1.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void getMessage(String infomation, String url) {
		progressBar1.setVisibility(View.GONE);
		// A null or empty reply only ends the refresh animation, and nothing is appended to the
		// list.
		if(MyStringUtils.isNotNullAndEmpty(infomation)){
			if(url.equals("https://api.wallet-service.example/web/wallet/getRecords")){
				Gson gson = new Gson();
				Map<String, Object> mapF = gson.fromJson(infomation,new TypeToken<Map<String, Object>>() {}.getType());
				// Gson parses into plain maps and lists, so "records" arrives as a list of maps. A
				// missing key yields null, which is replaced by an empty list below.
				List<Map<String, String>> cardList=(List<Map<String, String>>) mapF.get("records");
				
				adapter.addData(convertTradeList(cardList != null ? cardList : new ArrayList<Map<String, String>>()));
				adapter.notifyDataSetChanged();
				mPullRefreshListView.setAdapter(adapter);
				mPullRefreshListView.onRefreshComplete();
				// 定位到刷新之前的那一个item
				mPullRefreshListView.getRefreshableView().setSelectionFromTop(y,40);
			}
		}else{
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	 /**
	  * Maps each record to a TradeWalletBean by copying seven fields by key, in list order. A key
	  * missing from a record leaves that bean field null, and an empty input returns an empty
	  * list.
	  */
	 public List<TradeWalletBean> convertTradeList(List<Map<String, String>> mapList) {
	        Integer outcome = 0;
	        Integer income = 0;
	        List<TradeWalletBean> cardList = new ArrayList<TradeWalletBean>();
	        
	        for(Map<String, String> tradeWalletBeanMap:mapList){
	        	TradeWalletBean tradeWalletBean=new TradeWalletBean();
	        	
	        	tradeWalletBean.setDateValue(tradeWalletBeanMap.get("dateValue"));//: 日期时间戳
	        	tradeWalletBean.setDate(tradeWalletBeanMap.get("date"));//: 日期
	        	tradeWalletBean.setAmount(tradeWalletBeanMap.get("amount"));//: 刷卡金额
	        	tradeWalletBean.setTradeType(tradeWalletBeanMap.get("tradeType"));//: 刷卡类型
	        	tradeWalletBean.setTerminalNo(tradeWalletBeanMap.get("terminalNo"));//: 终端号
	        	tradeWalletBean.setOverdraftLimit(tradeWalletBeanMap.get("overdraftLimit"));//: 余额
	        	tradeWalletBean.setTradeSerial(tradeWalletBeanMap.get("tradeSerial"));//: 交易流水
	        	
	        	cardList.add(tradeWalletBean);
	        }
	        return cardList;
	    }

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(WalletHistoryActivity.this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(WalletHistoryActivity.this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button1:
			// The bill screen opens without finishing this one, so Back returns to the history
			// already loaded.
			Intent intent =new Intent(WalletHistoryActivity.this,WalletBillActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
