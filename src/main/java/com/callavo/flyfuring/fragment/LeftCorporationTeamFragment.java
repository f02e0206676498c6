/*
 * Shows the list of corporations and lets the user open their own corporation or apply to join
 * one. findview wires the title bar buttons and the pull-to-refresh list, then Date posts the
 * access token, app version and a fixed language to the corporation list endpoint through
 * Protocol, with this fragment as the callback. getMessage parses the reply with Gson into a
 * Corporation, then installs a CorporationAdapter and an item click handler that routes by the
 * user's own corporation id. onResume sends the same request again, so the list is fetched anew
 * whenever the fragment returns to the foreground.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftCorporationActivity;
import cn.quatevia.activity.LeftCorporationTeamApplyActivity1;
import cn.quatevia.activity.SlidingActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.CorporationAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Corporation;
import cn.quatevia.object.Corporations;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LeftCorporationTeamFragment extends Fragment implements View.OnClickListener, Protocol.CallBack {

	private PullToRefreshListView mPullRefreshListView;
	private TextView title_text,title_left_botton1,title_left_botton2,title_right;
	private LinearLayout title_left;
	private EditText search;
	private String keyword = "";
	private int LIMIT = 20;
	private ImageView delete;
	private ListView list;
	private RelativeLayout search_rl;
	View mview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout parameters declared on the layout's root are not
		// applied from the container.
		mview = inflater.inflate(R.layout.corporationteamfragment, null);
		findview();
		return mview;
	}

	private void findview() {
		// 标题栏初始化
		title_text = (TextView) mview.findViewById(R.id.title_middle_textview);
		title_text.setText("刷刷群组");
		title_left_botton1 = (TextView) mview.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		title_left_botton2 = (TextView) mview.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.VISIBLE);
		title_left = (LinearLayout) mview.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) mview.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		mPullRefreshListView = (PullToRefreshListView) mview.findViewById(R.id.books_listView_main);
		// Refresh is offered only by pulling up from the bottom of the list, not by pulling down
		// from the top.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The inner ListView is kept because getMessage sets the adapter and the item click
		// handler on it directly.
		list = mPullRefreshListView.getRefreshableView();
		delete = (ImageView) mview.findViewById(R.id.delete);
		delete.setOnClickListener(this);
		search_rl = (RelativeLayout) mview.findViewById(R.id.search_rl);
		// The search bar ends up hidden, because the last of the three visibility calls on it sets
		// GONE.
		search_rl.setVisibility(View.GONE);
		search_rl.setVisibility(View.VISIBLE);
		search = (EditText) mview.findViewById(R.id.search);
		search_rl.setVisibility(View.GONE);
		// First load, made with the initial empty keyword; onResume sends the same request again
		// once the fragment is shown.
		Date(keyword, LIMIT);
	}

	/**
	 * Builds the request parameters from the stored token and the app version, with the language
	 * fixed to CN; the reply comes back through getMessage because this fragment is passed as the
	 * Protocol callback.
	 */
	private void Date(String keyword2, int limit2) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(getActivity()));
		map.put("version", Util.getAppVersionName(getActivity()));
		map.put("language", "CN");
		Protocol isp = new Protocol(getActivity(),"http://api001.example/app-web/corporation/list",map,this);
	}

	@Override
	public void onClick(View v) {
		// Each case runs inside its own try block, so a failure is dropped silently after whatever
		// steps already ran, for example getCurrentFocus returning null when no view has focus, or
		// the host activity not being a SlidingActivity.
		switch (v.getId()) {
		case R.id.title_left_botton:
			try {
				 ((SlidingActivity) getActivity()).showMenu();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			break;
		case R.id.title_right_button1:
			try {
				 ((SlidingActivity) getActivity()).showSecondaryMenu();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}
			break;
		case R.id.delete:
			try {
				delete.setVisibility(View.GONE);
				search.setText("");
				
				InputMethodManager manager = ((InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

				// When no view has focus, getCurrentFocus returns null and the resulting exception
				// skips the reload below, leaving the search text cleared but the list unchanged.
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Reloads with an empty keyword, to match the search box that was just cleared.
				Date("", LIMIT);
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Date(keyword, LIMIT);
		
		//umeng
		MobclickAgent.onPageStart( this.getClass().getSimpleName() );
		// Records the page start before resuming the session; onPause does the reverse by ending
		// the page before pausing the session.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( this.getClass().getSimpleName() );
		MobclickAgent.onPause(getActivity());
		
	}

	@Override
	public void getMessage(String infomation, String url) {
		CorporationAdapter adapter;
		// Null or empty replies are ignored and any earlier adapter stays in place; a reply that
		// is not valid JSON makes Gson throw, and nothing here catches it.
		if (infomation != null && infomation.length() > 0) {
				Corporation corporation = new Gson().fromJson(infomation, new TypeToken<Corporation>() {
				}.getType());
				// A new adapter replaces the old one on every reply, so repeated loads replace the
				// list rather than add to it.
				adapter = new CorporationAdapter(getActivity(), corporation.corporations);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position is reduced by one to step past the header row that the
						// pull-to-refresh list places at position 0.
						Corporations c=corporation.corporations.get(position-1);
						// If the user has no corporation (id null or empty), the apply screen
						// opens for the tapped entry. If the tapped entry is the user's own
						// corporation, its page opens with the entry's name as title. Any other
						// entry only shows a toast.
						if(corporation.myCorporationId==null||corporation.myCorporationId.equals("")){
							Intent intent = new Intent(getActivity(), LeftCorporationTeamApplyActivity1.class);
							intent.putExtra("id", c.id);
							startActivity(intent);
						}else if(corporation.myCorporationId.equals(c.id)){
							Intent intent = new Intent(getActivity(), LeftCorporationActivity.class);
							intent.putExtra("title", c.name);
							startActivity(intent);
						}else{
							// The toast either says the user has already joined the named company
							// and cannot join another, or, when no name is known, asks the user to
							// join a company first.
							if(corporation.myCorporationName!=null&&!corporation.myCorporationName.equals("")){
								Util.Toast(getActivity(), "您已经加入"+corporation.myCorporationName+"公司,无法加入其他企业！");
							}else{
								Util.Toast(getActivity(), "您还没有加入任何企业请先加入企业！");
							}
						}
					
					}
				});
		}
	}
}
