/*
 * Shows a searchable list of corporation teams. On create and on every resume it sends the current
 * search text, a fixed page size and a skip of 0 through Protocol. The reply arrives
 * asynchronously in getMessage, which parses it into CorporationTeam and replaces the list
 * adapter. A new request is sent when the keyboard's search action fires or the clear icon is
 * tapped, and the clear icon is shown only while the box holds text. Tapping a row opens
 * LeftCorporationTeamActivity with that team's id and membership flag.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.CorporationListAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.CorporationTeam;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LeftCorporationActivity extends Activity implements Protocol.CallBack, View.OnClickListener {
	View mview;
	/**
	 * Initial search text; after the search box exists, onResume uses the box's text instead.
	 */
	private String keyword = "";//搜索关键字
	/**
	 * Sent as "limit"; because skip is always 0, only the first 20 matches are ever requested.
	 */
	private int LIMIT=20;//每页多少条数据
	private TextView title_text;
	private LinearLayout title_left;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private EditText search;
	private String title="";
	private ImageView delete;
	private RelativeLayout search_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corporationteamfragment);
		findview();
	}

	private void findview() {
		if (getIntent()!=null) {
			title=getIntent().getStringExtra("title");
		}
		title_text=(TextView) findViewById(R.id.title_middle_textview);
		title_text.setText(title);
		title_left=(LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.books_listView_main);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list = mPullRefreshListView.getRefreshableView();
		delete=(ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		search_rl=(RelativeLayout) findViewById(R.id.search_rl);
		search_rl.setVisibility(View.VISIBLE);
		search = (EditText) findViewById(R.id.search);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Only the keyboard's search action is consumed; other actions return false so the
		    	// editor keeps its default handling.
		    	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		    		/**隐藏软键盘**/  
					InputMethodManager imm = (InputMethodManager)search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//传搜索内容
					Date(search.getText().toString(), LIMIT);		
		    		return true;
		    	}
		    	return false;
		    }
		});
		
		// Shows the clear icon before any edit and hides it again once an edit leaves the box
		// empty.
		search.addTextChangedListener(new TextWatcher() {
        	int length=0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	length=s.length();
            	location = search.getSelectionStart();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	delete.setVisibility(View.VISIBLE);
            }
           
    		int location=0;
            @Override
            public void afterTextChanged(Editable edit) {
            	if (search.getText().toString().length()<1) {
            		delete.setVisibility(View.GONE);
				}          
            }
        });
		// First load uses an empty keyword; onResume follows onCreate and requests again, so a
		// fresh start sends two list requests.
		Date(keyword,LIMIT);
	}
	/**
	 * Every call builds a new parameter map and a new Protocol with this activity as callback, so
	 * replies come back through getMessage.
	 */
	private void Date(String keyword,int limit){
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("keyword", keyword);
		map.put("limit", ""+limit);
		map.put("skip", ""+0);
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		new Protocol(this,"http://api001.teamapp.example/teamapp-web/corporationTeam/list", map, this);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		// Clearing the text also fires the watcher; afterwards the unfiltered list is reloaded
		// with an empty keyword.
		case R.id.delete:
			delete.setVisibility(View.GONE);
			search.setText("");
			/**隐藏软键盘**/  
			InputMethodManager imm = (InputMethodManager)search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Date("",LIMIT);
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// search is null only before findview has run; otherwise the current box text is re-sent,
		// so the list is refreshed after returning from a team screen.
		if (search!=null) {
			Date(search.getText().toString(),LIMIT);
		}else{Date(keyword,LIMIT);}
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void getMessage(String infomation, String url) {
		// A null or empty reply is ignored and the list keeps its previous rows.
		if (infomation != null && infomation.length() > 0) {
			Gson gson = new Gson();
			final CorporationTeam corporation = gson.fromJson(infomation,
					new TypeToken<CorporationTeam>() {
					}.getType());						
			// The toast fires when teams is null or empty, yet the adapter is still built from
			// that list.
			if (corporation.teams!=null&&corporation.teams.size()>0) {
			}else {
				Util.Toast(this, "没有搜索到相关结果");
			}
			CorporationListAdapter adapter=new CorporationListAdapter(this, corporation.teams);
			list.setAdapter(adapter);
			// 设置PullListView的Item点击监听事件
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent=new Intent(LeftCorporationActivity.this,LeftCorporationTeamActivity.class);
					// The clicked position is shifted down by one to index teams, so position 1
					// opens teams.get(0); the captured corporation ties clicks to the reply that
					// built this adapter.
					intent.putExtra("id", corporation.teams.get(position-1).id);
					intent.putExtra("isMember", corporation.teams.get(position-1).isMember);
					startActivity(intent);
				}
			});
		}
	}	
}
