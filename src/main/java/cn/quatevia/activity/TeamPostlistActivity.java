/*
 * Shows a team's posts, identified by the id extra, in a pull-to-refresh list that loads more from
 * the bottom. Each load (Date) asks the server for the first NUMB posts with skip 0, and
 * getMessage rebuilds the adapter from the reply while keeping the scroll position. Pulling grows
 * NUMB by 20 and reloads, and returning to the screen reloads unless Constant.DTTYPE is 1. The
 * right title button opens WriteCommentActivity for the same team.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.GridaddViewAdapter1;
import com.callavo.flyfuring.adapter.TeamPostlistAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Constant;
import cn.quatevia.object.TeamPostlist;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class TeamPostlistActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
    private LinearLayout left_botton; //头部左箭头
    private TextView right_botton;
    private TextView title;
    private ListView list;
    private String id;
    private PullToRefreshListView mPullRefreshListView;
    TeamPostlistAdapter adapter;
    GridaddViewAdapter1 adapter1;
    /**
     * Number of posts requested; it starts at 20 and only grows, because every request fetches
     * again from the start.
     */
    private int NUMB=20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teampostlistactivity);
		findview();
	}

	private void findview() {
		if (getIntent()!=null) {
			Bundle b= getIntent().getExtras();
			id=b.getString("id");
		}
		 left_botton=(LinearLayout)findViewById(R.id.title_left_botton);
		 right_botton=(TextView)findViewById(R.id.title_right_button1);
		 right_botton.setVisibility(View.VISIBLE);
		 right_botton.setBackground(getResources().getDrawable(R.drawable.writecomment));
		 title=(TextView)findViewById(R.id.title_middle_textview);
		 left_botton.setOnClickListener(this);
		 title.setText("动态");
		 right_botton.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.books_listView_main);
		// With PULL_FROM_END only a pull at the bottom of the list triggers onRefresh, which acts
		// as "load more".
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list=mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after two pulls NUMB is 60, so the next request returns up to 60 posts
				// from the first one. The new data replaces the adapter later, in getMessage.
				NUMB=NUMB+20;
				Date();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		Date();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// DTTYPE equal to 1 skips one reload and is reset to 0, so the next resume reloads again.
		if(Constant.DTTYPE==1)
		{
			Constant.DTTYPE=0;
		}else
		{
			Date();
		}
		MobclickAgent.onResume(this);
	}
	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("id", id);
		map.put("limit", NUMB+"");
		map.put("skip", "0");
		map.put("version", Util.getAppVersionName(this));
	    map.put("language", "CN");
		new Protocol(this,
				"http://api001.backend.example/app-web/teamPost/list", map,
				this);
	}
	@Override
	public void getMessage(String infomation, String url) {
		// The refresh indicator is stopped first, for every reply including an empty one.
		mPullRefreshListView.onRefreshComplete();
		if (infomation != null && infomation.length() > 0) {
			Gson gson = new Gson();
			TeamPostlist json = gson.fromJson(infomation,
					new TypeToken<TeamPostlist>() {
					}.getType());
			// An empty post list leaves the current adapter in place. Otherwise the first visible
			// position and its child's top offset are captured before swapping adapters and
			// reapplied with setSelectionFromTop, so the user stays where they were.
			if (json.posts.size()>0) {
				int pos = list.getFirstVisiblePosition();
				View first = list.getChildAt(0);
				int top = first == null ? 0 : first.getTop();
				adapter=new TeamPostlistAdapter(this,json.posts);
				list.setAdapter(adapter);
				list.setSelectionFromTop(pos, top);
			}
			}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.title_right_button1: {
			Intent intent=new Intent(this,WriteCommentActivity.class);
			// The comment screen receives the team id under the key teamId, not id.
			intent.putExtra("teamId", id);
			startActivity(intent);
		}
			break;
	
		}
	}
	
	@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
