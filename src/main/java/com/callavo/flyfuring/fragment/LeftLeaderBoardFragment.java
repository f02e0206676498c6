/*
 * Shows a personal or team leaderboard for one day, week or month, and lets the user step between
 * periods with the arrow views. Two pieces of state pick each request. num is the period code ("0"
 * day, "1" week, "2" month) and is persisted under "num" in the "accessToken" preferences. type_gt
 * is the board (1 personal, 2 team). Each click updates the static date cursors and title, then
 * calls one of six request methods that hand a parameter map to Protocol with this fragment as
 * callback. getMessage receives the reply, picks a branch by exact URL match, parses it with Gson
 * into Personal and fills the list with an adapter and a row-click handler.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeaderBoardActivity;
import cn.quatevia.activity.LeaderRankingActivity;
import cn.quatevia.activity.SlidingActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.LeaderBoardAdapter;
import com.callavo.flyfuring.adapter.LeaderRankingAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Personal;
import cn.quatevia.object.PersonalList;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.callavo.flyfuring.util.UtilTime;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the title bar, tabs, arrows and popup rows. Also acts as the
 * Protocol callback, so every request made here reports back through getMessage.
 */
public class LeftLeaderBoardFragment extends Fragment implements View.OnClickListener, Protocol.CallBack {

	private View mView, popline;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	LeaderBoardAdapter adapter;
	private ProgressBar progressBar;
	private LinearLayout grph, tdph;
	private TextView grph_dw, grph_tv, tdph_dw, tdph_tv, gxd, time;
	private RelativeLayout lb_left, lb_right;
	/**
	 * num must always hold one of "0", "1" or "2": every branch compares against these exact
	 * strings. Any other value makes the day/week/month checks all fail, so nothing is requested
	 * or titled.
	 */
	String num = "0", numt = "0";
	/**
	 * Static because the static showdayTitle writes to it, so it always points at the title view
	 * of the most recently created fragment view.
	 */
	private static TextView title_time;
	private TextView title_middle_textview;
	private LinearLayout title_middle_textview_linear;
	private LinearLayout title_left_botton, title_right_botton;
	private PopupWindow mPopupWindow;
	TextView day, sun, month;
	private TextView day_xh, sun_xh, month_xh;
	/**
	 * 1 selects the personal request methods (dayDate, weekDate, monthDate) and 2 the team ones
	 * (dayDatet, weekDatet, monthDatet); the arrow handlers branch on it.
	 */
	private int type_gt = 1;
	/**
	 * Holds the last parsed reply; the row-click listeners read it when tapped, so they always use
	 * whichever response arrived last.
	 */
	Personal personal;
	/**
	 * Cursor for the day being shown; compared with Util.lbgetTime() to stop forward stepping and
	 * with a fixed literal to stop backward stepping.
	 */
	private static String getdaydate;
	/**
	 * Cursor for the week being shown, starting at UtilTime.getMondayOfThisWeek(); it is sent as
	 * the "day" parameter of the weekly requests.
	 */
	private static String getweeddate;
	/**
	 * Cursor for the month being shown; the month digits for the title come from substring(4, 6)
	 * of it.
	 */
	private static String getmonthdate;

	public LeftLeaderBoardFragment() {
		super();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout params are not applied
		// by a parent; findview must run after this because every lookup goes through mView.
		mView = inflater.inflate(R.layout.leftleaderboardfragment, null);// 获取view
		findview();
		return mView;
	}

	private void findview() {
		// Restores the last chosen period; a missing or empty stored value falls back to "0", the
		// daily view.
		SharedPreferences sp = getActivity().getSharedPreferences(
				"accessToken", Context.MODE_APPEND);

		if (sp.getString("num", "") != null
				&& !sp.getString("num", "").equals("")) {
			num = sp.getString("num", "");
		} else {

			num = "0";
		}

		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
		title_middle_textview_linear = (LinearLayout) mView
				.findViewById(R.id.title_middle_textview_linear);
		title_middle_textview_linear.setOnClickListener(this);
		title_middle_textview = (TextView) mView
				.findViewById(R.id.title_middle_textview);
		title_left_botton = (LinearLayout) mView
				.findViewById(R.id.title_left_botton);
		title_right_botton = (LinearLayout) mView
				.findViewById(R.id.title_right_button_linear);
		title_left_botton.setOnClickListener(this);
		title_right_botton.setOnClickListener(this);
		/**************下拉刷新***********************/
		mPullRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.books_listView_main);
		// The list only accepts a pull from its bottom end, not from the top.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list = mPullRefreshListView.getRefreshableView();
		// gxd is the empty-state view: shown when a reply has no entries or while the team board
		// is loading, hidden when a list is shown.
		gxd = (TextView) mView.findViewById(R.id.gxd);// 暂未更新
		popline = mView.findViewById(R.id.popline);

		grph = (LinearLayout) mView.findViewById(R.id.grph);
		tdph = (LinearLayout) mView.findViewById(R.id.tdph);
		grph.setOnClickListener(this);
		tdph.setOnClickListener(this);
		grph_dw = (TextView) mView.findViewById(R.id.grph_dw);
		grph_tv = (TextView) mView.findViewById(R.id.grph_tv);
		tdph_dw = (TextView) mView.findViewById(R.id.tdph_dw);
		tdph_tv = (TextView) mView.findViewById(R.id.tdph_tv);
		lb_left = (RelativeLayout) mView.findViewById(R.id.lb_left);
		lb_left.setOnClickListener(this);
		lb_right = (RelativeLayout) mView.findViewById(R.id.lb_right);
		lb_right.setOnClickListener(this);

		title_time = (TextView) mView.findViewById(R.id.title_time);
		time = (TextView) mView.findViewById(R.id.time);
		// All three cursors are reset to the current day, week and month every time the view is
		// created, so arrow navigation always starts from the present.
		getdaydate = Util.lbgetTime();
		getweeddate = UtilTime.getMondayOfThisWeek();
		getmonthdate = UtilTime.getFristDateOfMonth();
		// popupwindow must run before anything calls title_popupwindow or titlecolor, because it
		// is what assigns the day, sun and month text views they colour.
		popupwindow();
		
		// The screen always opens on the personal board with type_gt 1; only the period choice in
		// num survives across openings.
		title_middle_textview.setText("个人排行");
		type_gt = 1;
		// With a valid num exactly one of these three branches runs, setting the title and sending
		// the first personal request for that period.
		if (num.equals("0")) {
			showdayTitle(getdaydate);
			dayDate(getdaydate);
		}

		if (num.equals("1")) {
			title_time.setText(Util.getweekfirst(getweeddate) + "~"
					+ Util.getweeklast(getweeddate));
			weekDate(getweeddate);
		}
		if (num.equals("2")) {
			// substring(4, 6) keeps the two characters after the first four, for example "03" from
			// a value starting "201503". A string shorter than six characters throws
			// StringIndexOutOfBoundsException.
			title_time.setText(UtilTime.getFristDateOfMontht()
					.substring(4, 6) + "月");
			monthDate(getmonthdate);
		}

	}
	  /**
	   * Starts the per-page analytics session under the class's simple name; it must stay paired
	   * with the onPageEnd call in onPause for the same name.
	   */
	  @Override  
	   public void onResume() {  
	       super.onResume();  
	       MobclickAgent.onPageStart(getClass().getSimpleName());  
	       MobclickAgent.onResume(getActivity());	      
	   }  
	 @Override  
	  public void onPause() {  
	       // Ends the analytics page session opened in onResume, keeping the start and end calls
	       // balanced.
	       super.onPause();  
	       MobclickAgent.onPageEnd(getClass().getSimpleName());  
	       MobclickAgent.onPause(getActivity());  
	  }  
	
	/**
	 * Maps a period code to its personal endpoint, date value and parameter key in one place. The
	 * weekly case, like weekDate, sends its Monday under the "day" key, and the monthly case uses
	 * "month".
	 */
	private void Date(String num) {
		progressBar.setVisibility(View.VISIBLE);
		String d = "", u = "", ym = "";
		if (num.equals("0")) {
			d = Util.lbgetTime();
			u = "http://api001.ranking.example/rank-web/ranking/personalDaily";
			ym = "day";
		}
		if (num.equals("1")) {
			d = UtilTime.getMondayOfThisWeek();
			u = "http://api001.ranking.example/rank-web/ranking/personalWeekly";
			ym = "day";
		}
		if (num.equals("2")) {
			d = UtilTime.getFristDateOfMonth();
			u = "http://api001.ranking.example/rank-web/ranking/personalMonthly";
			ym = "month";
		}
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put(ym, d);
		mp.put("number", "100");
		new Protocol(getActivity(), u, mp, this);
		progressBar.setVisibility(View.VISIBLE);

	}

	/******************* 每日数据 ***********************************/
	private void dayDate(String date) {

		// Building a Protocol with this fragment as CallBack sends the request. The reply comes
		// back to getMessage together with the same endpoint string, and that exact string decides
		// which parsing branch runs. The progress bar shown here stays visible until getMessage
		// hides it.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put("day", date);
		mp.put("number", "100");
		new Protocol(getActivity(), "http://api001.ranking.example/rank-web/ranking/personalDaily", mp, this);
		progressBar.setVisibility(View.VISIBLE);
	}
	/******************* 每周数据 *****************************/
	private void weekDate(String date) {
	
		// The week is identified by its Monday date sent under the "day" key, not a separate week
		// key.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put("day", date);
		mp.put("number", "100");
		new Protocol(getActivity(), "http://api001.ranking.example/rank-web/ranking/personalWeekly", mp, this);
		progressBar.setVisibility(View.VISIBLE);
	}
	/****************每月数据 ************************************/
	private void monthDate(String date) {

		// Monthly requests put the cursor under "month"; the server endpoint, not the key alone,
		// tells day and month apart.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put("month", date);
		mp.put("number", "100");
		new Protocol(getActivity(), "http://api001.ranking.example/rank-web/ranking/personalMonthly", mp, this);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**************************** 每日数据 **********************************/
	private void dayDatet(String date) {
		// Same parameters as dayDate but sent to the team daily endpoint, so the reply lands in
		// the getMessage branch that uses LeaderRankingAdapter.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put("day", date);
		mp.put("number", "100");
		new Protocol(getActivity(), "http://api001.ranking.example/rank-web/ranking/teamDaily", mp, this);
		progressBar.setVisibility(View.VISIBLE);
	}

	/*******************每周数据 ***************************************/
	private void weekDatet(String date) {
		// Team weekly request; like weekDate it sends the Monday cursor under "day".
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put("day", date);
		mp.put("number", "100");
		new Protocol(getActivity(), "http://api001.ranking.example/rank-web/ranking/teamWeekly", mp, this);
		progressBar.setVisibility(View.VISIBLE);

	}

	/*********************** 每月数据 ***************************************/
	private void monthDatet(String date) {
		// Team monthly request; the reply is handled by the team monthly branch of getMessage.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(getActivity()));
		mp.put("version", Util.getAppVersionName(getActivity()));
		mp.put("language", "CN");
		mp.put("month", date);
		mp.put("number", "100");
		new Protocol(getActivity(), "http://api001.ranking.example/rank-web/ranking/teamMonthly", mp, this);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The popup is built once per view creation and reused for every later showAsDropDown call.
	 */
	private void popupwindow() {
		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.leaderboardpop, null);
		// The final true makes the popup focusable, so it takes key and touch focus while open.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// An empty background drawable is set so that setOutsideTouchable takes effect and a touch
		// outside closes the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		LinearLayout day_l, sun_l, month_l;
		day_l = (LinearLayout) popupView.findViewById(R.id.day_l);
		sun_l = (LinearLayout) popupView.findViewById(R.id.sun_l);
		month_l = (LinearLayout) popupView.findViewById(R.id.month_l);
		day = (TextView) popupView.findViewById(R.id.day);
		day_l.setOnClickListener(this);
		sun = (TextView) popupView.findViewById(R.id.sun);
		sun_l.setOnClickListener(this);
		month = (TextView) popupView.findViewById(R.id.month);
		month_l.setOnClickListener(this);
		day_xh = (TextView) popupView.findViewById(R.id.day_xh);
		sun_xh = (TextView) popupView.findViewById(R.id.sun_xh);
		month_xh = (TextView) popupView.findViewById(R.id.month_xh);
	
		// Highlights the row for the restored period so the popup opens with the current choice
		// marked.
		title_popupwindow(num);

	}

	/**
	 * Only ever turns one row green and never resets the others; titlecolor is what returns all
	 * three rows to black.
	 */
	private void title_popupwindow(String num) {
		if (num.equals("0")) {
			day.setTextColor(getResources().getColor(R.color.botton_green));
		}

		if (num.equals("1")) {
			sun.setTextColor(getResources().getColor(R.color.botton_green));
		}
		if (num.equals("2")) {
			month.setTextColor(getResources().getColor(R.color.botton_green));
		}
	}
	 /** 显示日期 */  
    public static boolean showdayTitle(String dateStr){  
    	// Sets title_time from dateStr and returns false only when the date lies ahead of today
    	// (that case still shows the today label); a null or empty dateStr changes nothing and
    	// returns true. Past days are told apart by their DAY_OF_YEAR difference from now. For
    	// example, with now on day 100 and the date on day 99 the difference is -1 and the
    	// yesterday label is shown; at -2 the day-before label is shown. Any other past date falls
    	// through to Util.ymd(dateStr).
    	boolean b=true;
    	if(MyStringUtils.isNotNullAndEmpty(dateStr)){  
            Date theDate = MyStringUtils.lbgetFormatDate(dateStr);  
            Calendar theCalendar = Calendar.getInstance();  
            Calendar nowCalendar = Calendar.getInstance();  
            theCalendar.setTime(theDate);  
            nowCalendar.setTime(new Date());  
            if(theCalendar.get(Calendar.YEAR)==nowCalendar.get(Calendar.YEAR) && theCalendar.get(Calendar.MONTH)==nowCalendar.get(Calendar.MONTH) && theCalendar.get(Calendar.DAY_OF_MONTH)==nowCalendar.get(Calendar.DAY_OF_MONTH)){  
                //是今天  
            	title_time.setText("今天");  
            	
            }else if(theCalendar.before(nowCalendar)  && (theCalendar.get(Calendar.DAY_OF_YEAR)-nowCalendar.get(Calendar.DAY_OF_YEAR)) == -1){  
                //是昨天  
            	title_time.setText("昨天");  
            
            }else if(theCalendar.before(nowCalendar)  && (theCalendar.get(Calendar.DAY_OF_YEAR)-nowCalendar.get(Calendar.DAY_OF_YEAR)) == -2){  
                //是前天  
            	title_time.setText("前天");  
            	
            }else if(theCalendar.get(Calendar.DAY_OF_YEAR)-nowCalendar.get(Calendar.DAY_OF_YEAR)>0){  
                //是未来的日期  
            	title_time.setText("今天");  
            	// Marks the future-date case; this is the only path that changes the result from
            	// true.
            	b=false;
            	
            }else{  
            
            	// Dates more than two days back, or equal-looking days that are not caught above,
            	// are shown as formatted text from Util.ymd.
            	title_time.setText(Util.ymd(dateStr));  
            }  
        }   
    	return b;
    }  
	/**
	 * Clears the green highlight from all three popup rows; click handlers call this before
	 * changing num.
	 */
	private void titlecolor() {
		day.setTextColor(getResources().getColor(R.color.black));
		sun.setTextColor(getResources().getColor(R.color.black));
		month.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * Each case sets state first (num, type_gt, cursors), then updates the title, then sends the
	 * request; the request methods read nothing but their argument, so the cursor must be updated
	 * before the call.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_botton: // 打开左侧菜单

			((SlidingActivity) getActivity()).showMenu();
			break;
		case R.id.title_right_button_linear: // 打开右侧菜单

			((SlidingActivity) getActivity()).showSecondaryMenu();
			break;
		case R.id.day_l:// 每日排行
			// num is set before pptype because pptype persists whatever num holds at that moment.
			titlecolor();
			num = "0";
			pptype();
			getdaydate = Util.lbgetTime();
			showdayTitle(getdaydate);
			// The day cursor is reset to today, and the request goes to the personal or team daily
			// endpoint depending on type_gt.
			if (type_gt == 1) {
				dayDate(getdaydate);
			}
			if (type_gt == 2) {

				dayDatet(getdaydate);
			}

			break;
		case R.id.sun_l:// 每周排行

			titlecolor();

			num = "1";
			// The week cursor is reset to this week's Monday before the title range is built from
			// it.
			getweeddate = UtilTime.getMondayOfThisWeek();
			pptype();
			title_time.setText(Util.getweekfirst(getweeddate) + "~"
					+ Util.getweeklast(getweeddate));
			if (type_gt == 1) {
				weekDate(getweeddate);
			}
			if (type_gt == 2) {
				weekDatet(getweeddate);
			}
			break;
		case R.id.month_l:// 每月排行

			titlecolor();
			num = "2";
			// The month cursor is reset to the current month; the title shows characters 4–5 of
			// UtilTime.getFristDateOfMontht().
			getmonthdate = UtilTime.getFristDateOfMonth();
			pptype();
			title_time.setText(UtilTime.getFristDateOfMontht().substring(4, 6)
					+ "月");
			if (type_gt == 1)
				monthDate(getmonthdate);
			if (type_gt == 2)
				monthDatet(getmonthdate);

			break;
		case R.id.title_middle_textview_linear:// 弹出日/周/月选择
			// Reloads num from preferences so the popup highlights the last persisted period, even
			// if num was changed in memory without being saved.
			SharedPreferences sp = getActivity().getSharedPreferences(
					"accessToken", Context.MODE_APPEND);

			if (sp.getString("num", "") == null) {

				num = "1";
			} else {
				num = sp.getString("num", "");
			}
			title_popupwindow(num);
			// Anchors the dropdown below the popline view.
			mPopupWindow.showAsDropDown(popline);

			break;

		/************** 左右点击 **********************/
		case R.id.lb_left:
			// Steps the current period's cursor one unit back and reloads; each period stops at a
			// fixed lowest cursor value and shows a toast instead of requesting. The type_gt 1 and
			// type_gt 2 blocks differ only in which request method they call.
			if (type_gt == 1) {
				if (num.equals("0")) {
					if (!getdaydate.equals("20141015")) {
						getdaydate = Util.getBeforeDate(getdaydate);
						showdayTitle(getdaydate);
						dayDate(getdaydate);
					} else {
						Util.Toast(getActivity(), "史前无排行啊，亲");
					}
				}
				if (num.equals("1")) {

					if (!getweeddate.equals("20141012")) {

						// Util.getBeforeDate_7 produces the previous week's cursor, and the range
						// title is recomputed from the new value.
						getweeddate = Util.getBeforeDate_7(getweeddate);
						title_time.setText(Util.getweekfirst(getweeddate) + "~"
								+ Util.getweeklast(getweeddate));
						weekDate(getweeddate);
					} else {
						Util.Toast(getActivity(), "史前无排行啊，亲");
					}

				}
				if (num.equals("2")) {

					if (!getmonthdate.equals("201410")) {
						// Util.getMonth_f gives the previous month's cursor. The title then takes
						// characters 4–5 of the new cursor.
						getmonthdate = Util.getMonth_f(getmonthdate);
						title_time.setText(getmonthdate.substring(4, 6) + "月");
						monthDate(getmonthdate);
					} else {
						Util.Toast(getActivity(), "史前无排行啊，亲");
					}
				}

			}if(type_gt == 2){
				// Team-board counterpart of the block above; same lower bounds and toasts, but it
				// calls the team request methods.
				if (num.equals("0")) {
					if (!getdaydate.equals("20141015")) {

						getdaydate = Util.getBeforeDate(getdaydate);
						showdayTitle(getdaydate);
						dayDatet(getdaydate);
					} else {
						Util.Toast(getActivity(), "史前无排行啊，亲");
					}
				}
				if (num.equals("1")) {

					if (!getweeddate.equals("20141012")) {

						getweeddate = Util.getBeforeDate_7(getweeddate);
						title_time.setText(Util.getweekfirst(getweeddate) + "~"
								+ Util.getweeklast(getweeddate));
						weekDatet(getweeddate);
					} else {
						Util.Toast(getActivity(), "史前无排行啊，亲");
					}

				}
				if (num.equals("2")) {

					if (!getmonthdate.equals("201410")) {
						getmonthdate = Util.getMonth_f(getmonthdate);
						title_time.setText(getmonthdate.substring(4, 6) + "月");
						monthDatet(getmonthdate);
					} else {
						Util.Toast(getActivity(), "史前无排行啊，亲");
					}
				}
			}

			break;
		case R.id.lb_right:
			if (type_gt == 1) {
				// Steps forward only while the day cursor differs from Util.lbgetTime(), so today
				// is the last reachable day.
				if (num.equals("0")) {

					if (!Util.lbgetTime().equals(getdaydate)) {
						getdaydate = Util.getAfterDate(getdaydate);
						showdayTitle(getdaydate);
						dayDate(getdaydate);

					} else {
						Util.Toast(getActivity(), "亲，未来的排行谁知道呢？");
					}
				}
				if (num.equals("1")) {

					// Forward week stepping stops once Util.getweekfirst1 of the cursor equals
					// this week's Monday; otherwise Util.getBeforeDate_7_7 advances the cursor.
					if (UtilTime.getMondayOfThisWeek().equals(
							Util.getweekfirst1(getweeddate))) {
						Util.Toast(getActivity(), "亲，未来的排行谁知道呢？");
					} else {

						getweeddate = Util.getBeforeDate_7_7(getweeddate);

						title_time.setText(Util.getweekfirst(getweeddate) + "~"
								+ Util.getweeklast(getweeddate));

						weekDate(getweeddate);
					}
				}

				if (num.equals("2")) {

					// Forward month stepping stops once UtilTime.getFristDateOfMonthdate1 of the
					// cursor equals the current month's first date; otherwise Util.getMonth_l
					// advances it.
					if (UtilTime.getFristDateOfMonth().equals(
							UtilTime.getFristDateOfMonthdate1(getmonthdate))) {
						Util.Toast(getActivity(), "亲，未来的排行谁知道呢？");
					} else {

						getmonthdate = Util.getMonth_l(getmonthdate);
						title_time.setText(getmonthdate.substring(4, 6) + "月");

						monthDate(getmonthdate);
					}
				}
			}
			if (type_gt == 2) {
				// Team-board mirror of the forward stepping above, with the same upper bounds.
				if (num.equals("0")) {

					if (!Util.lbgetTime().equals(getdaydate)) {
						getdaydate = Util.getAfterDate(getdaydate);
						showdayTitle(getdaydate);
						dayDatet(getdaydate);

					} else {
						Util.Toast(getActivity(), "亲，未来的排行谁知道呢？");
					}
				}
				if (num.equals("1")) {

					if (UtilTime.getMondayOfThisWeek().equals(
							Util.getweekfirst1(getweeddate))) {
						Util.Toast(getActivity(), "亲，未来的排行谁知道呢？");
					} else {

						getweeddate = Util.getBeforeDate_7_7(getweeddate);
						title_time.setText(Util.getweekfirst(getweeddate) + "~"
								+ Util.getweeklast(getweeddate));
						weekDatet(getweeddate);
					}
				}

				if (num.equals("2")) {

					if (UtilTime.getFristDateOfMonth().equals(
							UtilTime.getFristDateOfMonthdate1(getmonthdate))) {
						Util.Toast(getActivity(), "亲，未来的排行谁知道呢？");
					} else {

						getmonthdate = Util.getMonth_l(getmonthdate);
						title_time.setText(getmonthdate.substring(4, 6) + "月");

						monthDatet(getmonthdate);
					}
				}
			}
			break;
		case R.id.grph:

			// Switching to the personal tab greys both tabs through phtype, then highlights the
			// left one. It always loads today's daily list; num and the week and month cursors are
			// left unchanged.
			title_middle_textview.setText("个人排行");
			type_gt = 1;
			phtype();
			grph_dw.setBackground(getResources().getDrawable(
					R.drawable.lb_bottom_left));
			grph_tv.setTextColor(getResources().getColor(R.color.botton_green));
			/******** 重网络取得数据 *****************/
			getdaydate = Util.lbgetTime();
			showdayTitle(getdaydate);
			dayDate(getdaydate);
			break;
		case R.id.tdph:
			// Switching to the team tab resets all three cursors and forces the daily period. That
			// choice is saved through pptype, which also closes the popup.
			title_middle_textview.setText("群组排行");
			type_gt = 2;
			getdaydate = Util.lbgetTime();
			getweeddate = UtilTime.getMondayOfThisWeek();
			getmonthdate = UtilTime.getFristDateOfMonth();
			num = "0";
			phtype();
			tdph_dw.setBackground(getResources().getDrawable(
					R.drawable.lb_bottom_right));
			tdph_tv.setTextColor(getResources().getColor(R.color.botton_green));
			// Clearing the adapter and showing gxd keeps the previous board's rows from staying
			// visible until the team reply arrives.
			list.setAdapter(null);
			gxd.setVisibility(View.VISIBLE);
			title_time.setText("");
			time.setText("");
			titlecolor();
			pptype();
			getdaydate = Util.lbgetTime();
			showdayTitle(getdaydate);
			dayDatet(getdaydate);
			break;

		}

	}

	/**
	 * Puts both tabs into their off style so the caller can highlight exactly one afterwards.
	 */
	private void phtype() {
		grph_dw.setBackground(getResources().getDrawable(
				R.drawable.lb_bottom_left_off));
		grph_tv.setTextColor(getResources().getColor(R.color.lb_gray));
		tdph_dw.setBackground(getResources().getDrawable(
				R.drawable.lb_bottom_right_off));
		tdph_tv.setTextColor(getResources().getColor(R.color.lb_gray));
	}

	/**
	 * Persists num and then closes the popup; the period-change handlers rely on both steps.
	 */
	private void pptype() {
		editor();
		mPopupWindow.dismiss();
	}

	/**
	 * commit writes synchronously, so findview and the popup-opening handler read the new value
	 * immediately afterwards.
	 */
	private void editor() {
		SharedPreferences.Editor editor = getActivity().getSharedPreferences(
				"accessToken", Context.MODE_PRIVATE).edit();
		editor.putString("num", num);
		editor.commit();
	}

	/**
	 * The progress bar is hidden before any check, so a null or empty reply leaves the list and
	 * empty view exactly as they were. Branches match the endpoint string exactly. Any endpoint
	 * not listed here is ignored.
	 */
	@Override
	public void getMessage(String infomation, String url) {
		progressBar.setVisibility(View.GONE);
		if (infomation != null && infomation.length() > 0) {

			// 每周数据
			if (url.equals("http://api001.ranking.example/rank-web/ranking/personalWeekly")) {
				// Parses the whole reply into Personal; malformed JSON makes Gson throw
				// JsonSyntaxException.
				personal = new Gson().fromJson(infomation,
						new TypeToken<Personal>() {
						}.getType());
				// A non-empty list shows the update time, hides gxd and shows the list; an empty
				// list shows gxd and hides the list.
				if (personal.list.size() > 0) {
					String da = personal.date;
					// Util.ymdmmxx formats the server's date field, and a suffix is appended to
					// show when the ranking was updated.
					time.setText(Util.ymdmmxx(da) + "更新");
					
					
					time.setVisibility(View.VISIBLE);

					gxd.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					list.setAdapter(new LeaderBoardAdapter(getActivity(),
							personal));
					// Row positions are offset by one from list indices: position 1 opens
					// personal.list entry 0.
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									LeaderBoardActivity.class);
							getActivity();
							SharedPreferences sp = getActivity()
									.getSharedPreferences("accessToken",
											Context.MODE_APPEND);
							// Positions above 99 open the detail screen with type 100 and the
							// user's own avatar, gender, district and nickname read from
							// preferences, instead of a list entry.
							if (position > 99) {

								intent.putExtra("type", 100);
								intent.putExtra("url",
										sp.getString("avatar", ""));
								intent.putExtra("gender",
										sp.getString("gender", ""));
								intent.putExtra("location",
										sp.getString("district", ""));
								intent.putExtra("user_name",
										sp.getString("nickname", ""));
							} else {
								PersonalList p = personal.list.get(position - 1);
								intent.putExtra("id", p.id);
								intent.putExtra("url", p.avatar);
								intent.putExtra("gender", p.gender);
								intent.putExtra("location", p.location);
								intent.putExtra("user_name", p.nickname);
							}
							startActivity(intent);
						}

					});

				} else {
					gxd.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);

				}
			}
			/******************* 每日数据 ***********************************/
			if (url.equals("http://api001.ranking.example/rank-web/ranking/personalDaily")) {
				// Daily personal reply; parsed and shown the same way as the weekly branch.
				personal = new Gson().fromJson(infomation,
						new TypeToken<Personal>() {
						}.getType());
				if (personal.list.size() > 0) {
					
					String da = personal.date;
					time.setText(Util.ymdmmxx(da) + "更新");
					
				
					time.setVisibility(View.VISIBLE);

					gxd.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					list.setAdapter(new LeaderBoardAdapter(getActivity(),
							personal));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									LeaderBoardActivity.class);
							SharedPreferences sp = getActivity()
									.getSharedPreferences("accessToken",
											Context.MODE_APPEND);
							// Here the threshold is 100, so positions 1 to 100 map to list entries
							// 0 to 99; beyond that only type and the stored avatar are sent.
							if (position > 100) {
								intent.putExtra("type", 100);
								intent.putExtra("url",
										sp.getString("avatar", ""));
							} else {
								PersonalList p = personal.list.get(position - 1);
								intent.putExtra("id", p.id);
								intent.putExtra("url", p.avatar);
								intent.putExtra("gender", p.gender);
								intent.putExtra("location", p.location);
								intent.putExtra("user_name", p.nickname);
							}

							startActivity(intent);
						}

					});

				} else {
					gxd.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);

				}

			}
			/****************每月数据 ************************************/
			if (url.equals("http://api001.ranking.example/rank-web/ranking/personalMonthly")) {
				// Monthly personal reply; the adapter is held in a local variable rather than in
				// the adapter field.
				personal = new Gson().fromJson(infomation,
						new TypeToken<Personal>() {
						}.getType());
				if (personal.list.size() > 0) {

					String da = personal.date;
					time.setText(Util.ymdmmxx(da) + "更新");
					
					
					time.setVisibility(View.VISIBLE);

					gxd.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					LeaderBoardAdapter adapter = new LeaderBoardAdapter(getActivity(), personal);
					list.setAdapter(adapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									LeaderBoardActivity.class);
							getActivity().getSharedPreferences(
									"accessToken", Context.MODE_APPEND);
							// Positions above 99 send only type 100, with no profile extras.
							if (position > 99) {
								intent.putExtra("type", 100);

							} else {

								PersonalList p = personal.list.get(position - 1);
								intent.putExtra("id", p.id);
								intent.putExtra("url", p.avatar);
								intent.putExtra("gender", p.gender);
								intent.putExtra("location", p.location);
								intent.putExtra("user_name", p.nickname);
							}

							startActivity(intent);
						}

					});

				} else {
					gxd.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);

				}

			}
			/******************* 团队数据 ***********************************/
			/******************** 每日数据 **********************************/
			if (url.equals("http://api001.ranking.example/rank-web/ranking/teamDaily")) {

				// Team daily reply; team rows use LeaderRankingAdapter and open
				// LeaderRankingActivity.
				personal = new Gson().fromJson(infomation,
						new TypeToken<Personal>() {
						}.getType());
				if (personal.list.size() > 0) {

					String da = personal.date;
					time.setText(Util.ymdmmxx(da) + "更新");
					
					
					time.setVisibility(View.VISIBLE);

					gxd.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					list.setAdapter(new LeaderRankingAdapter(getActivity(), personal));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									LeaderRankingActivity.class);
							// Team entries send logo, name and subsidiaryName in place of the
							// personal avatar, nickname and gender, with the same one-off position
							// offset.
							PersonalList p = personal.list.get(position - 1);
							intent.putExtra("id", p.id);
							intent.putExtra("url", p.logo);
							intent.putExtra("location", p.location);
							intent.putExtra("user_name", p.name);
							intent.putExtra("subsidiaryName", p.subsidiaryName);
							startActivity(intent);
						}

					});
			
				} else {
					gxd.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);

				}

			}
			/*******************每周数据 ***************************************/
			if (url.equals("http://api001.ranking.example/rank-web/ranking/teamWeekly")) {
				// Team weekly reply, handled the same way as the team daily branch.
				personal = new Gson().fromJson(infomation,
						new TypeToken<Personal>() {
						}.getType());
				if (personal.list.size() > 0) {

					String da = personal.date;
					time.setText(Util.ymdmmxx(da) + "更新");
					
					
					time.setVisibility(View.VISIBLE);

					gxd.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					list.setAdapter(new LeaderRankingAdapter(getActivity(), personal));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									LeaderRankingActivity.class);
							PersonalList p = personal.list.get(position - 1);
							intent.putExtra("id", p.id);
							intent.putExtra("url", p.logo);
							intent.putExtra("location", p.location);
							intent.putExtra("user_name", p.name);
							intent.putExtra("subsidiaryName", p.subsidiaryName);
							startActivity(intent);
						}

					});
					
				} else {
					gxd.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);

				}

			}

			/*********************** 每月数据 ***************************************/
			if (url.equals("http://api001.ranking.example/rank-web/ranking/teamMonthly")) {
				// Team monthly reply. It is the last branch; a reply from any endpoint not matched
				// above is never shown.
				personal = new Gson().fromJson(infomation,
						new TypeToken<Personal>() {
						}.getType());
				if (personal.list.size() > 0) {
					String da = personal.date;
					time.setText(Util.ymdmmxx(da) + "更新");
					
					
					time.setVisibility(View.VISIBLE);

					gxd.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.VISIBLE);
					list.setAdapter(new LeaderRankingAdapter(getActivity(), personal));
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getActivity(),
									LeaderRankingActivity.class);
							// Each tap reads personal at click time, so it always uses the most
							// recently parsed team list.
							PersonalList p = personal.list.get(position - 1);
							intent.putExtra("id", p.id);
							intent.putExtra("url", p.logo);
							intent.putExtra("location", p.location);
							intent.putExtra("user_name", p.name);
							intent.putExtra("subsidiaryName", p.subsidiaryName);
							startActivity(intent);
						}

					});
					
				} else {
					gxd.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);

				}

			}

		}

	}
}
