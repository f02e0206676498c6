/*
 * Shows a fixed list of six locally built consumption entries in a list that can only be pulled
 * from its bottom end, and lets a header label open the host's sliding menu. onCreateView inflates
 * the layout, fills the adapter from geneItems() and attaches it. onActivityCreated runs
 * afterwards and wires the pull and click listeners onto the views found there, so it depends on
 * that order. Page visits are reported to the Umeng analytics agent in onResume and onPause.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.SlidingActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.callavo.flyfuring.model.WalkDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LeftPaymentConsumeFragment.java
 * @Description 消费记录列表界面
 */
public class LeftPaymentConsumeFragment extends Fragment {

	PullToRefreshListView mPullRefreshListView;
	private Context context;
	TextView showLeft;

	MainListViewAdapter adapter;

	private static final String TAG = "MainActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mainpage, null);
		showLeft = (TextView) v.findViewById(R.id.showLeft);

		// Stored so the pull listener can format the update time with it.
		context = container.getContext();
		// 上拉加载更多
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.books_listView_main);
		adapter = new MainListViewAdapter(getActivity(), "", (TextView) v.findViewById(R.id.title_middle_textview),
				mPullRefreshListView, (ProgressBar) v.findViewById(R.id.progressBar1));
		adapter.setData(geneItems());
		// Only the pull-up gesture at the bottom end triggers onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Abbreviated date and time of this pull, shown as the last-updated label.
						String label = DateUtils.formatDateTime(context
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// the list has nothing more to load: the pull ends here
						refreshView.onRefreshComplete();
					}

				});

		/**
		 * 响应向右滑动的事件
		 */
		showLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires a SlidingActivity host, or the cast throws ClassCastException on tap.
				SlidingActivity activity = ((SlidingActivity) getActivity());
				activity.showMenu();
			}
		});

	}

	private List<WalkDataBean> geneItems() {
		List<WalkDataBean> sNewsList = new ArrayList<WalkDataBean>();
		// Yields six beans. Every branch sets the same prefix, so the names are
		// "PaymentConsume0小时" through "PaymentConsume5小时", and all share one time and icon string.
		for (int i = 0; i != 6; ++i) {
			// create a bean object and add to sNewsList
			WalkDataBean news = new WalkDataBean();
			String strTest = "";
			switch (i % 3) {
			case 0:
				strTest = "PaymentConsume";
				break;

			case 1:
				strTest = "PaymentConsume";
				break;
			case 2:
				strTest = "PaymentConsume";
				break;
			case 3:
				strTest = "PaymentConsume";
				break;

			default:

				break;
			}
			news.setNameStr(strTest + i + "小时");

			news.setTimeStr("2014-07-22");
			news.setIconStr("aaaa");
			sNewsList.add(news);
		}
		return sNewsList;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page under the same simple class name that onResume opened.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}
}
