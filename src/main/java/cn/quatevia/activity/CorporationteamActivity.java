/*
 * Lists the members of the team whose id arrives in the intent, grouped under letter tags, beside
 * an A–Z index for jumping between groups. findview binds the views and calls Date, which sends a
 * getMembers request through Protocol with this activity as the callback. getMessage parses the
 * JSON into GetMembers, fills and expands the expandable list and attaches both click listeners.
 * Tapping a member opens LeaderBoardActivity with that member's details, and tapping a letter
 * selects the first group carrying that tag.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callavo.flyfuring.adapter.CorporationteamAdapter1;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Datas;
import cn.quatevia.object.GetMembers;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CorporationteamActivity extends Activity implements
		View.OnClickListener, Protocol.CallBack {
	private TextView title_text;
	private LinearLayout title_left;
	/**
	 * NUMB is sent as the limit with skip "0", so one request fetches at most the first 100
	 * members.
	 */
	private String NUMB = "100", id;
	private ExpandableListView list;
	private ListView listview;
	/**
	 * Index-list positions map directly onto this array: position 0 is "A", and position 25 is
	 * "Z".
	 */
	private String[] py=new String[] {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corporationteamactivity);
		findview();
	}

	private void findview() {
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		title_left = (LinearLayout) findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_middle_textview);
		title_text.setText("群组成员");
		list=(ExpandableListView) findViewById(R.id.list);
		listview=(ListView) findViewById(R.id.listview);
		// The letter index is static, so it is filled at once, while the member list stays empty
		// until the response arrives.
		listview.setAdapter(new MyAdapter());
		listview.setDivider(null);
		// Runs last because the request needs id from the intent, and its response fills the list
		// bound above.
		Date();
	}

	private void Date() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(this));
		map.put("id", id);
		map.put("limit", NUMB);
		map.put("skip", "0");
		map.put("version", Util.getAppVersionName(this));
		map.put("language", "CN");
		// The response comes back through getMessage, and only a non-empty body changes the
		// screen.
		new Protocol(this,
				"http://api.example/service-web/corporationTeam/getMembers",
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void getMessage(String infomation, String url) {
		// A null or empty response leaves the member list empty and no click listeners are
		// attached.
		if (infomation != null && infomation.length() > 0) {
			Gson gson = new Gson();
			// me is final so both anonymous listeners below can read the same members list that
			// feeds the adapter.
			final GetMembers me = gson.fromJson(infomation,
					new TypeToken<GetMembers>() {
					}.getType());
			CorporationteamAdapter1 Correport = new CorporationteamAdapter1(
					this, me.members);
			list.setAdapter(Correport);
			int groupCount=list.getCount();
			// Expands every group so members show without tapping each letter header.
			for (int i = 0; i < groupCount; i++) {
	            list.expandGroup(i);
	    	}
			list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					Intent intent = new Intent(CorporationteamActivity.this,
							LeaderBoardActivity.class);
					// Treats groupPosition as an index into members and childPosition as an index
					// into that member's datas, matching the list handed to the adapter.
					Datas p=me.members.get(groupPosition).datas.get(childPosition);
					intent.putExtra("id", p.id);
					intent.putExtra("url",p.avatar);
					intent.putExtra("gender", p.gender);
					intent.putExtra("location", p.location);
					intent.putExtra("user_name", p.nickname);
					startActivity(intent);
					return false;
				}
			});
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Linear search for the first member group whose tag equals the tapped letter;
					// tapping position 2 ("C") selects the first group tagged "C". With no match
					// nothing happens.
					for(int j=0;j<me.members.size();j++){
						if (py[position].equals(me.members.get(j).tag)) {
							list.setSelectedGroup(j);
							return;
						}
					}
				}
			});
		}
	}

	/**
	 * Builds a new plain TextView for each letter on every call, ignoring convertView; getItem and
	 * getItemId return fixed values because only positions are used.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return py.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(CorporationteamActivity.this);
			tv.setText(py[position]);
			return tv;
		}
		
	}

}
