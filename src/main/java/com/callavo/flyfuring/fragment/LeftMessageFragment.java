/*
 * Fetches message statistics from the server and shows them as a pull-to-refresh list of message
 * groups, each opening LeftMessageList for its msgType. Every onResume calls Date, which shows the
 * progress bar and posts a request whose reply comes back to getMessage through the Protocol
 * callback. getMessage parses the JSON into a Push and sums the per-group counts. While the
 * msgStat field is 0, it publishes that total to MainApp.pushMessageSu and to the static menu
 * badge on ColorMenuFragment. It then either binds a new adapter to the list or switches msgStat
 * to 1 and requests again.
 */
package com.callavo.flyfuring.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftMessageList;
import cn.quatevia.activity.SlidingActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.LeftMessageAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Push;
import cn.quatevia.MainApp;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LeftMessageFragment  extends Fragment implements View.OnClickListener, Protocol.CallBack{
	
	private PullToRefreshListView mPullRefreshListView;
	private TextView title_left_botton1,title_left_botton2,title_right,title_text;
	private LinearLayout title_left;
	private View leftmessageview;
	private ProgressBar progressBar;
	private Push massge;
	LeftMessageAdapter adapter;
	private RelativeLayout consumption_rl,topromote_rl;
	/**
	 * Starts at 0 and is set to 1 only by the re-request branch in getMessage; it gates the badge
	 * update and is passed to the adapter.
	 */
	private int msgStat = 0;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		leftmessageview = inflater.inflate(R.layout.leftmessagefragment, null);
		findview();
		
		return leftmessageview;
	}
	
	/**
	 * Wires the title bar: it hides the first left button, shows the second, routes clicks on the
	 * left area and the right button to onClick, and sets the title text. It must run before Date
	 * or getMessage use progressBar or mPullRefreshListView.
	 */
	private void findview()
	{
		title_left_botton1 = (TextView)leftmessageview.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		title_left_botton2 = (TextView)leftmessageview.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.VISIBLE);
		title_left = (LinearLayout)leftmessageview.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView)leftmessageview.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		title_text = (TextView)leftmessageview.findViewById(R.id.title_middle_textview);
		title_text.setText("消息");
		// 上拉加载更多
		mPullRefreshListView = (PullToRefreshListView) leftmessageview
				.findViewById(R.id.books_listView_main);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		progressBar = (ProgressBar)leftmessageview.findViewById(R.id.progressBar1);
	}
	
	/**
	 * Starts one statistics request with this fragment as the callback. The request always sends
	 * msgStat 2, whatever the msgStat field holds.
	 */
	private void Date()
	{
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(getActivity()));
		map.put("msgStat", "2");
		map.put("version",Util.getAppVersionName(getActivity()));
		map.put("language", "CN");
		new Protocol(getActivity(),
				"http://api.example/web/msg/msgstatistics", map,
				this);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}


	@Override
	public void onClick(View v) {
		// The left area opens the primary sliding menu and the right button opens the secondary
		// one; both casts require a SlidingActivity host.
		switch (v.getId()) {
		case R.id.title_left_botton:
			((SlidingActivity) LeftMessageFragment.this.getActivity()).showMenu();
			break;
		case R.id.title_right_button1:
			((SlidingActivity) getActivity()).showSecondaryMenu();
			break;
		}
	}

	@Override
	public void getMessage(String infomation,String url) {
		// Null or empty replies are skipped entirely, and the progress bar is hidden only inside
		// this check, so it stays visible after such a reply.
		if (infomation != null && infomation.length()>0) {
			if (url.equals("http://api.example/web/msg/msgstatistics")) {
				int number = 0;
				final ListView actualListView = mPullRefreshListView.getRefreshableView();
				Gson gson = new Gson();
				// Parses the whole reply as a Push; each element of msgs carries a count as a
				// string.
				massge = gson.fromJson(infomation,
						new TypeToken<Push>() {
				}.getType());
				if (massge.msgs != null) {
				for (int i = 0; i < massge.msgs.size(); i++) {
					// Integer.valueOf throws NumberFormatException on a non-numeric count. For
					// example, counts "2" and "3" give number 5; a null msgs list leaves number at
					// 0.
					number = number + Integer.valueOf(massge.msgs.get(i).count);
				}
				}
				// Only while msgStat is 0 is the total published to the application-wide
				// pushMessageSu; a total of 0 or less stores 0.
				if(msgStat==0){
					MainApp calnenixApplication =(MainApp) getActivity().getApplicationContext();
					if(number>0){
						calnenixApplication.pushMessageSu = number;
					}else{
						calnenixApplication.pushMessageSu = 0;
					}
					// The badge is a static view on ColorMenuFragment and is null until that menu
					// has set it, so this update is skipped in that case.
					if(ColorMenuFragment.left_message_new != null){
						if(number>0){
							ColorMenuFragment.left_message_new.setVisibility(View.VISIBLE);
						}else{
							ColorMenuFragment.left_message_new.setVisibility(View.GONE);
						}
					}
				}

	
				// The list is rebuilt when the total is positive, or when msgStat is still 0 and
				// the total is 0. Any other result takes the re-request branch below.
				if(number > 0 || (msgStat==0 && number==0)){
					adapter = new LeftMessageAdapter(getActivity(),  massge.msgs, msgStat);
					actualListView.setAdapter(adapter);
					actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent = new Intent(getActivity(), LeftMessageList.class);
							// Shifts the clicked position back by one, treating row 0 of the
							// pull-to-refresh ListView as its header, so the first message sits at
							// position 1.
							intent.putExtra("msgType", massge.msgs.get(arg2-1).msgType);
							startActivity(intent);
						}
					});
				}else{
					// Switches to msgStat 1 and posts the request again with msgStat 1; the reply
					// comes back through getMessage.
					msgStat = 1;
					Map<String, String> map = new HashMap<String, String>();
					map.put("accessToken", Util.getToken(getActivity()));
					map.put("version",Util.getAppVersionName(getActivity()));
					map.put("msgStat", "1");
					map.put("language", "CN");
					new Protocol(getActivity(),
							"http://api.example/web/msg/msgstatistics", map,
							this);
				}
			}

			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Statistics are re-fetched on every resume, so the counts and the badge update after
		// returning from LeftMessageList.
		Date();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
		
	}
	
	
	
}
