/*
 * Lists a team's tasks. On creation it requests up to 100 tasks for the team id taken from the
 * Intent. getMessage parses the reply into a Teamtask and shows its tasks in a pull-to-refresh
 * list. Tapping an item opens TeamtastListDetailsActivity with that task's id, type, name and logo
 * plus the team id.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.TeamtastListAdater;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Teamtask;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class TeamtastListActivity extends Activity implements View.OnClickListener,Protocol.CallBack{
	private LinearLayout left_botton;
	private TextView title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private String id;
	/**
	 * Sent as limit while skip stays "0", so one request returns at most 100 tasks and no further
	 * page is fetched.
	 */
	private String NUMB = "100"; // 每页显示数
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teamtastlistactivity);
		findview();
	}

	private void findview() {
    	if(getIntent()!=null){
    		id = getIntent().getStringExtra("id");
    	}
		left_botton = (LinearLayout) findViewById(R.id.title_left_botton);
		left_botton.setOnClickListener(this);
		title=(TextView) findViewById(R.id.title_middle_textview);
		title.setText("活动");
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.books_listView_main);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list = mPullRefreshListView.getRefreshableView();
		Date();
	}
	/**
	 * Sends the single list request; its reply comes back through getMessage.
	 */
	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("teamId", id);
		map.put("limit", NUMB);
		map.put("skip", "0");
		
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		
		new Protocol(this,
				"http://api001.example/app-web/teamTask/list",
				map, this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void getMessage(String infomation, String url) {
		// A null or empty reply, or an empty task list, leaves the list without an adapter and
		// shows no message.
		if (infomation != null && infomation.length() > 0) {
			Gson gson = new Gson();
			Teamtask teamtask = gson.fromJson(infomation,
					new TypeToken<Teamtask>() {
					}.getType());
			if (teamtask.tasks.size() > 0) {
				TeamtastListAdater adapter = new TeamtastListAdater(TeamtastListActivity.this, teamtask.tasks);
				list.setAdapter(adapter);
				// The listener captures this reply's teamtask, so taps map onto the tasks from the
				// latest reply.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(TeamtastListActivity.this, TeamtastListDetailsActivity.class);
						intent.putExtra("teamId", id);
						// Position 0 belongs to the pull-to-refresh header, so arg2 - 1 gives the
						// task index.
						intent.putExtra("taskId", teamtask.tasks.get(arg2-1).taskId);
						intent.putExtra("type", teamtask.tasks.get(arg2-1).type);
						intent.putExtra("tname", teamtask.tasks.get(arg2-1).name);
						intent.putExtra("logo", teamtask.tasks.get(arg2-1).logo);
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session that onPause closes.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
