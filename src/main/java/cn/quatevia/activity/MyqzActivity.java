/*
 * Shows the teams the user belongs to: each request asks the team-list endpoint for a page of
 * teams, and getMessage keeps only those whose isMember is "1" before binding them to the list.
 * Requests go out from onCreate through findview and again from every onResume, so opening the
 * screen sends two. The search field sends its text on the keyboard search action, and the delete
 * icon clears it and reloads the unfiltered list.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.CorporationListAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.CorporationTeam;
import cn.quatevia.object.Teams;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyqzActivity extends Activity implements Protocol.CallBack, View.OnClickListener{
	private TextView title_text;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private ImageView delete;
	private TextView search;
	/**
	 * Not reassigned in this class, so onCreate and onResume always request with an empty keyword,
	 * even after a search.
	 */
	private String keyword = "";
	/**
	 * Page size for every request; skip is always 0, so only the first 20 teams are fetched, and
	 * because membership is filtered on the device such a page may show fewer of the user's own
	 * teams.
	 */
	private int LIMIT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corporationteamfragment);
		findview();
	}


	private void findview() {
		title_text=(TextView)findViewById(R.id.title_middle_textview);
		title_text.setText("我的群组");
		title_left_botton1=(TextView) findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.VISIBLE);
		title_left_botton2=(TextView) findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.GONE);
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right=(TextView) findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.GONE);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.books_listView_main);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置刷新模式 PULL_FROM_END
		list = mPullRefreshListView.getRefreshableView();
		
		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		search = (TextView) findViewById(R.id.search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled; returning false for other actions leaves them
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS); 					
					Date(search.getText().toString(),LIMIT);
					return true;
				}
				return false;
			}
		});
		// The delete icon appears on focus and is hidden again only by its own click.
		search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					delete.setVisibility(View.VISIBLE);
				}
			}
		});

		Date(keyword, LIMIT);

	}

	/**
	 * Builds the list request from the token, keyword and limit with a fixed skip of 0; the reply
	 * comes back in getMessage.
	 */
	private void Date(String keyword, int limit) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("keyword", keyword);
		map.put("limit", limit + "");
		map.put("skip", 0 + "");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this, "http://api001.bandcloud.example/band-web/corporationTeam/list", map, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.delete:
			delete.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) search.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			search.setText("");
			Date("", LIMIT);
			break;
		default:
			break;

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Date(keyword, LIMIT);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void getMessage(String infomation, String url) {
		if (infomation != null && infomation.length() > 0) {
			// Every reply builds a fresh filtered list and replaces both the adapter and the click
			// listener, so the listener always indexes the list it was created with.
			CorporationTeam corporation = new Gson().fromJson(infomation,new TypeToken<CorporationTeam>() {}.getType());
			final ArrayList<Teams> t = new ArrayList<Teams>();
			for (int i = 0; i < corporation.teams.size(); i++) {
				
				// isMember is compared as a string; only "1" counts as membership.
				if (corporation.teams.get(i).isMember.equals("1")){
					t.add(corporation.teams.get(i));
				}
			}
			CorporationListAdapter adapter = new CorporationListAdapter(this,t);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					Intent intent = new Intent(MyqzActivity.this,LeftCorporationTeamActivity.class);
					// The position is reduced by one, so row 1 opens t.get(0); this assumes one
					// row ahead of the teams in the list.
					intent.putExtra("id", t.get(arg2 - 1).id);
					intent.putExtra("isMember", t.get(arg2 - 1).isMember);
					startActivity(intent);
				}
			});
		}
	}
}
