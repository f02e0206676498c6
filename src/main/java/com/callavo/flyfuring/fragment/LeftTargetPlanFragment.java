/*
 * Builds a two-page personal plan screen: a ViewPager holding a goal page and a plan page, two
 * header tabs that switch between them, and a cursor image that slides under the selected tab.
 * onCreateView inflates both pages, positions the cursor with initeCursor and wires the set-goal
 * button. onActivityCreated installs the page listener, which animates the cursor, recolours the
 * tabs and calls initPlanList on page 1. initPlanList binds the plan list to a static adapter that
 * is created once from three sample rows, and each pull-up refresh runs TargetPlanDataTask on that
 * adapter and list.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftAddPlanActivity;
import cn.quatevia.activity.LeftSetGoalActivity;
import cn.quatevia.activity.SlidingActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.PersonTargetPlanListViewAdapter;
import com.callavo.flyfuring.adapter.TargetPlanViewPagerAdapter;
import com.callavo.flyfuring.model.PersonTargetPlanDataBean;
import com.callavo.flyfuring.network.TargetPlanDataTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LeftTargetPlanFragment.java
 * @Description 个人计划
 */
public class LeftTargetPlanFragment extends Fragment implements
		View.OnClickListener {
	private Context context;
	private TextView textView1, textView2;
	private ImageView imageView;
	TextView showLeft;
	/**
	 * Width of the cursor bitmap in pixels, or 10 when the drawable fails to decode.
	 */
	private int bmWidth;
	/**
	 * Left margin computed in initeCursor; one tab switch moves the cursor by offSet * 2 +
	 * bmWidth.
	 */
	private int offSet;
	/**
	 * Index of the page last handled by onPageSelected, used to pick the direction of the cursor
	 * animation.
	 */
	private int currentItem;
	private ViewPager viewPager;
	private TargetPlanViewPagerAdapter myAdapter;
	// 个人计划视图列表
	private List<View> lists = new ArrayList<View>();
	private LayoutInflater inflater;
	// 光标视图
	private Bitmap cursor;
	private Animation animation;
	private Matrix matrix = new Matrix();
	// 计划列表
	public static PullToRefreshListView mPullRefreshListView;
	/**
	 * Created only while null, so the sample rows are generated on the first initPlanList call and
	 * kept across later instances.
	 */
	public static PersonTargetPlanListViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = container.getContext();
		View v = inflater.inflate(R.layout.left_fragment_targetplan, null);

		showLeft = (TextView) v.findViewById(R.id.showLeft);
		showLeft.setOnClickListener(this);
		imageView = (ImageView) v.findViewById(R.id.cursor);
		textView1 = (TextView) v.findViewById(R.id.person_goal);
		textView1.setOnClickListener(this);
		textView2 = (TextView) v.findViewById(R.id.person_plan);
		textView2.setOnClickListener(this);
		TextView TitleMiddleTextview = (TextView) v
				.findViewById(R.id.title_middle_textview);
		TitleMiddleTextview.setText("个人计划");
		// 初始化个人计划视图列表

		lists.add(inflater.inflate(R.layout.left_fragment_targetplan_goal, null));
		// Order matters: index 0 is the goal page and index 1 is the plan page, matching the tab
		// clicks and the onPageSelected cases.
		lists.add(inflater.inflate(R.layout.left_fragment_targetplan_plan, null));
		// Must run before the pager is shown, because it sets the cursor's starting offset and
		// resets currentItem to 0.
		initeCursor();
		myAdapter = new TargetPlanViewPagerAdapter(lists);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setAdapter(myAdapter);

		// 倒三角设置目标
		TextView textviewSetgoal = (TextView) lists.get(0).findViewById(
				R.id.left_targetplan_goal_setgoal);
		textviewSetgoal.setOnClickListener(this);

		return v;

	}

	/**
	 * 初始化计划页面
	 */
	public void initPlanList() {
		// Looks the views up through the whole pager hierarchy, so the plan page must already be
		// attached to the pager for these lookups to succeed.
		mPullRefreshListView = (PullToRefreshListView) viewPager
				.findViewById(R.id.plan_list_main);
		TextView addPlanView = (TextView) viewPager
				.findViewById(R.id.left_targetplan_add_plan);
		addPlanView.setOnClickListener(this);
		if (adapter == null) {
			adapter = new PersonTargetPlanListViewAdapter(context);
			adapter.setData(geneItems());
		}
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(context
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Every refresh starts a new TargetPlanDataTask on the shared static
						// adapter and list.
						new TargetPlanDataTask(adapter, mPullRefreshListView)
								.execute();
					}

				});
	}

	/**
	 * 产生测试数据
	 * 
	 * @return PersonTargetPlanDataBean
	 */
	private List<PersonTargetPlanDataBean> geneItems() {

		List<PersonTargetPlanDataBean> sNewsList = new ArrayList<PersonTargetPlanDataBean>();
		// Three identical sample rows.
		for (int i = 0; i != 3; ++i) {
			// create a bean object and add to sNewsList
			PersonTargetPlanDataBean news = new PersonTargetPlanDataBean();
			news.setPlanWalkNum("10,000步");
			news.setRepeatTime("周一 周二 周三 周四 周五 周六 周天");
			news.setTimeType("上午");
			news.setStartPlanTime("11:00");
			sNewsList.add(news);
		}
		return sNewsList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		new Thread(new Runnable() {
			public void run() {
				// 设置viewPage滑动监听器
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						switch (arg0) {
						case 0:
							// A new animation is built only when coming from the other page;
							// returning to page 0 slides from offSet * 2 + bmWidth back to 0.
							if (currentItem == 1) {
								animation = new TranslateAnimation(
										offSet * 2 + bmWidth, 0, 0, 0);

								textView1.setTextColor(getResources().getColor(
										R.color.head_plangoal_text));
								textView2
										.setTextColor(getResources().getColor(
												R.color.head_plangoal_change_text));
							}
							break;
						case 1:
							if (currentItem == 0) {
								animation = new TranslateAnimation(0, offSet
										* 2 + bmWidth, 0, 0);
								textView2.setTextColor(getResources().getColor(
										R.color.head_plangoal_text));
								textView1
										.setTextColor(getResources().getColor(
												R.color.head_plangoal_change_text));
							}
							// Runs on every selection of page 1, so the plan list and its
							// listeners are rebound each time.
							initPlanList();
							break;
						}
						// Recorded after the switch so that the next selection knows which page it
						// is leaving.
						currentItem = arg0;
						animation.setDuration(500);
						// 将此属性设置为true可以使光标停在动画结束时的位置
						animation.setFillAfter(true);
						imageView.startAnimation(animation);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

				});
			}
		}).start();

	}

	private void initeCursor() {
		cursor = BitmapFactory.decodeResource(getResources(),
				R.drawable.targetplan_line);
		// Falls back to a 10-pixel width so the offset arithmetic below still works without the
		// bitmap.
		if (cursor == null) {
			bmWidth = 10;
		} else {
			bmWidth = cursor.getWidth();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Integer division spreads the space left after two cursor widths. For example, with a
		// 1080-pixel screen and bmWidth 40, offSet = (1080 - 80) / 5 = 200, and a tab switch moves
		// the cursor 200 * 2 + 40 = 440 pixels.
		offSet = (screenWidth - bmWidth * 2) / 5;
		// setImageMatrix has a visible effect only if the ImageView uses ScaleType.MATRIX.
		matrix.setTranslate(offSet, 0);
		// 设置初始化图片位置
		imageView.setImageMatrix(matrix);
		currentItem = 0;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.person_goal:
			// The tab click also calls initGoal or initPlanList directly, in addition to whatever
			// onPageSelected does.
			viewPager.setCurrentItem(0);
			initGoal();
			break;
		case R.id.person_plan:
			viewPager.setCurrentItem(1);
			initPlanList();
			break;
		case R.id.showLeft:
			SlidingActivity activity = ((SlidingActivity) getActivity());
			activity.showMenu();
			break;
		// 倒三角设置目标
		case R.id.left_targetplan_goal_setgoal:
			Intent setgoal = new Intent(getActivity(), LeftSetGoalActivity.class);
			startActivity(setgoal);
			break;
		// 添加个人计划
		case R.id.left_targetplan_add_plan:
			Intent addPlan = new Intent(getActivity(), LeftAddPlanActivity.class);
			startActivity(addPlan);
			break;
		}
	}

	/**
	 * 设置目标
	 */
	public void initGoal() {
		// Finds the set-goal button again through the pager and points it back at onClick; it
		// makes the same binding that onCreateView already made.
		TextView textviewSetgoal = (TextView) viewPager
				.findViewById(R.id.left_targetplan_goal_setgoal);
		textviewSetgoal.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking begins on resume and ends in onPause, both under the runtime class's
		// simple name.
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
