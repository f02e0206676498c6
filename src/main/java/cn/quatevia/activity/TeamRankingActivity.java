/*
 * Shows a team's member ranking for one day, week or month, fetched from the server and shown in a
 * pull-to-refresh list. The period mode is kept in numq ("0" day, "1" week, "2" month), which is
 * read from and saved to the "accessToken" preferences, so the last chosen mode comes back on the
 * next open. The static getdaydate, getweeddate and getmonthdate hold the period on screen. The
 * arrows step it back or forward, update title_time and call dayDate, weekDate or monthDate. Each
 * of these posts through Protocol, and the reply arrives in getMessage, which fills the list or
 * shows the empty view gxd.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callavo.flyfuring.adapter.LeaderBoardAdapter;
import com.callavo.flyfuring.adapter.TeamRankingAdapter;
import com.callavo.flyfuring.network.Protocol;
import cn.quatevia.object.Rankings;
import cn.quatevia.object.TeamRanking;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.callavo.flyfuring.util.UtilTime;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TeamRankingActivity extends Activity implements View.OnClickListener,
		Protocol.CallBack {
	private LinearLayout title_left_botton;
	private LinearLayout title_middle_textview_linear;
	private TextView title_middle_textview;
	private LinearLayout title_right_botton;
	/**
	 * Team id from the launching Intent's "id" extra, sent as teamId in every request;
	 * getStringExtra leaves it null when the extra is absent.
	 */
	String id;
	private ProgressBar progressBar;
	private RelativeLayout lb_left;
	private RelativeLayout lb_right;
	TextView day;
	TextView sun;
	TextView month;
	private TextView day_xh;
	private TextView sun_xh;
	private TextView month_xh;
	private TextView grph_dw;
	private TextView grph_tv;
	private TextView tdph_dw;
	private TextView tdph_tv;
	private TextView gxd;
	/**
	 * Static so the static showdayTitle can write to it; it points at the view of the instance
	 * whose findview ran last.
	 */
	private static TextView title_time;
	private TextView time;

	private static String getdaydate;// 选择的每天的的时间
	private static String getweeddate;// 选择周的第一天
	private static String getmonthdate;// 选择每月的第一天

	/**
	 * Period mode: "0" day, "1" week, "2" month; any other value matches no branch, so nothing is
	 * loaded or titled.
	 */
	String numq = "0";
	LeaderBoardAdapter adapter;
	private PopupWindow mPopupWindow;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	/**
	 * Last parsed reply; the item click handler reads it at click time, so taps always map onto
	 * the most recent answer.
	 */
	TeamRanking personal;
	/**
	 * Sent as limit while skip stays "0", so only the first 20 members of a period are ever
	 * requested.
	 */
	String NUMB = "20";
	private View popline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teamrankingactivity);
		findview();
	}

	private void findview() {
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		SharedPreferences sp = getSharedPreferences("accessToken",
				Context.MODE_APPEND);

		// A missing or empty stored mode falls back to day mode.
		if (sp.getString("numq", "") == null
				|| sp.getString("numq", "").equals("")) {
			numq = "0";
		} else {
			numq = sp.getString("numq", "");
		}

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		title_middle_textview_linear = (LinearLayout) this
				.findViewById(R.id.title_middle_textview_linear);
		title_middle_textview_linear.setOnClickListener(this);
		title_middle_textview = (TextView) this
				.findViewById(R.id.title_middle_textview);

		title_left_botton = (LinearLayout) this
				.findViewById(R.id.title_left_botton);
		title_right_botton = (LinearLayout) this
				.findViewById(R.id.title_right_button_linear);

		title_left_botton.setOnClickListener(this);
		title_right_botton.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.books_listView_main);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list = mPullRefreshListView.getRefreshableView();
		popline = findViewById(R.id.popline);
		grph_dw = (TextView) findViewById(R.id.grph_dw);
		grph_tv = (TextView) findViewById(R.id.grph_tv);
		tdph_dw = (TextView) findViewById(R.id.tdph_dw);
		tdph_tv = (TextView) findViewById(R.id.tdph_tv);
		gxd = (TextView) this.findViewById(R.id.gxd);
		lb_left = (RelativeLayout) this.findViewById(R.id.lb_left);
		lb_left.setOnClickListener(this);
		lb_right = (RelativeLayout) this.findViewById(R.id.lb_right);
		lb_right.setOnClickListener(this);
		title_time = (TextView) this.findViewById(R.id.title_time);
		time = (TextView) this.findViewById(R.id.time);
		// Every period starts at the current one: today, this week's Monday and this month's first
		// day.
		getdaydate = Util.lbgetTime();// 获取当天的时间
		getweeddate = UtilTime.getMondayOfThisWeek();// 获取当周第一天的时间
		getmonthdate = UtilTime.getFristDateOfMonth();// 获取当月第一天的时间
		// Runs after numq is read because building the popup highlights the stored mode straight
		// away.
		popupwindow();
		titletv(numq);
		// The three ifs are exclusive, so exactly one request is sent for a valid mode.
		if (numq.equals("0")) {// 日期
			showdayTitle(getdaydate);
			dayDate(getdaydate);
		}
		if (numq.equals("1")) {// 周日期
			title_time.setText(Util.getweekfirst(getweeddate) + "~"
					+ Util.getweeklast(getweeddate));
			weekDate(getweeddate);
		}
		if (numq.equals("2")) {// 月日期
			title_time.setText(UtilTime.getFristDateOfMontht() + "月");
			monthDate(getmonthdate);
		}
	}

	/**
	 * The reply comes back asynchronously through getMessage, which tells the three requests apart
	 * only by URL.
	 */
	private void dayDate(String date) {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(this));
		mp.put("version", Util.getAppVersionName(this));
		mp.put("language", "CN");
		mp.put("day", date);
		mp.put("limit", NUMB);
		mp.put("teamId", id);
		mp.put("skip", "0");
		new Protocol(this,
				"http://api001.example/app-web/teamRanking/memberDaily",
				mp, this);
	}

	/**
	 * Sends the week's Monday under the same "day" key that the daily request uses.
	 */
	private void weekDate(String date) {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(this));
		mp.put("version", Util.getAppVersionName(this));
		mp.put("language", "CN");
		mp.put("day", date);
		mp.put("limit", NUMB);
		mp.put("teamId", id);
		mp.put("skip", "0");
		new Protocol(this,
				"http://api001.example/app-web/teamRanking/memberWeekly",
				mp, TeamRankingActivity.this);
	}

	/**
	 * Unlike the other two requests, the period goes under "month"; the value is later compared
	 * with "201410" and cut at characters 4 to 6, so it is handled as a year followed by a
	 * two-digit month.
	 */
	private void monthDate(String date) {
		progressBar.setVisibility(View.VISIBLE);
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("accessToken", Util.getToken(this));
		mp.put("version", Util.getAppVersionName(this));
		mp.put("language", "CN");
		mp.put("month", date);
		mp.put("limit", NUMB);
		mp.put("teamId", id);
		mp.put("skip", "0");
		new Protocol(this,
				"http://api001.example/app-web/teamRanking/memberMonthly",
				mp, this);
	}

	private void popupwindow() {
		View popupView = getLayoutInflater().inflate(
				R.layout.leaderboardpop,
				null);
		// The fourth argument makes the popup focusable, so it takes touches and the back key
		// while shown.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set, even an empty one, because PopupWindow needs one for
		// outside touches to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		LinearLayout day_l = (LinearLayout) popupView.findViewById(R.id.day_l);// 日
		LinearLayout sun_l = (LinearLayout) popupView.findViewById(R.id.sun_l); // 周
		LinearLayout month_l = (LinearLayout) popupView
				.findViewById(R.id.month_l);// 月

		day = (TextView) popupView.findViewById(R.id.day);// 日
		// Only the row layouts get the listener, so a tap anywhere on a row reaches onClick; the
		// TextViews are kept only for recolouring.
		day_l.setOnClickListener(this);
		sun = (TextView) popupView.findViewById(R.id.sun);// 周
		sun_l.setOnClickListener(this);
		month = (TextView) popupView.findViewById(R.id.month);// 月
		month_l.setOnClickListener(this);

		day_xh = (TextView) popupView.findViewById(R.id.day_xh);
		sun_xh = (TextView) popupView.findViewById(R.id.sun_xh);
		month_xh = (TextView) popupView.findViewById(R.id.month_xh);
		title_popupwindow(numq);
	}

	/**
	 * Only turns the chosen label green and never resets the others, which is why the click
	 * handlers call titlecolor first.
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

	// 关于显示时间：用以显示指定日期的 "今天" 或 "昨天" 或 "前天" 或 "详细时间"
	public static boolean showdayTitle(String dateStr) {
		// Returns false only when the date's day-of-year is later than today's; an empty dateStr
		// leaves the title untouched and returns true. Example: today is day 120, the date is day
		// 118 of the same year, so the difference is -2 and the title becomes "前天".
		boolean result = true;
		if (MyStringUtils.isNotNullAndEmpty(dateStr)) {
			Date theDate = MyStringUtils.lbgetFormatDate(dateStr);
			Calendar theCalendar = Calendar.getInstance();
			Calendar nowCalendar = Calendar.getInstance();
			// 给定日期所在的年、月、日全面如果等于当前年、月、日显示:"今天"
			theCalendar.setTime(theDate);
			nowCalendar.setTime(new Date());
			// Year, month and day are compared field by field, so any time of day in the parsed
			// date has no effect on the "今天" match.
			if (theCalendar.get(Calendar.YEAR) == nowCalendar
					.get(Calendar.YEAR)
					&& theCalendar.get(Calendar.MONTH) == nowCalendar
							.get(Calendar.MONTH)
					&& theCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar
							.get(Calendar.DAY_OF_MONTH)) {
				title_time.setText("今天");
			} else if (theCalendar.before(nowCalendar)
					&& theCalendar.get(Calendar.DAY_OF_YEAR)
							- nowCalendar.get(Calendar.DAY_OF_YEAR) == -1) {
				// 给定的日期在一年中是第几天 和当前时间的 所在天数相差1天则为 "昨天"
				title_time.setText("昨天");
			} else if (theCalendar.before(nowCalendar)
					&& theCalendar.get(Calendar.DAY_OF_YEAR)
							- nowCalendar.get(Calendar.DAY_OF_YEAR) == -2) {
				title_time.setText("前天");
			} else if (theCalendar.get(Calendar.DAY_OF_YEAR)
					- nowCalendar.get(Calendar.DAY_OF_YEAR) > 0) {
				// 晚于今天的日期也显示为 "今天"
				title_time.setText("今天");
				result = false;
			} else {
				// Any date further back than two days is shown in the format Util.ymd produces.
				title_time.setText(Util.ymd(dateStr));
			}
		}
		return result;
	}

	/**
	 * Resets all three popup labels to black so that only the newly chosen one ends up green.
	 */
	private void titlecolor() {
		day.setTextColor(getResources().getColor(R.color.black));
		sun.setTextColor(getResources().getColor(R.color.black));
		month.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title bar, the popup rows and the two arrow areas.
		switch (v.getId()) {
		case R.id.title_left_botton:
			finish();
			break;
		case R.id.day_l:
			// Picking a mode from the popup always jumps back to the current period, dropping any
			// earlier navigation.
			getdaydate = Util.lbgetTime();
			numq = "0";
			// Must follow the numq assignment, because pptype saves numq and sets the title from
			// it.
			pptype();
			titlecolor();
			showdayTitle(getdaydate);
			dayDate(getdaydate);
			break;
		case R.id.sun_l:
			getweeddate = UtilTime.getMondayOfThisWeek();
			numq = "1";
			titlecolor();
			pptype();
			weekDate(getweeddate);
			title_time.setText(Util.getweekfirst(getweeddate) + "~"
					+ Util.getweeklast(getweeddate));
			break;
		case R.id.month_l:
			getmonthdate = UtilTime.getFristDateOfMonth();
			numq = "2";
			titlecolor();
			pptype();
			monthDate(getmonthdate);
			title_time.setText(UtilTime.getFristDateOfMontht().substring(4, 6) + "月");
			break;
		case R.id.title_middle_textview_linear:
			// Re-reads the saved mode before highlighting; since pptype commits every choice, this
			// matches numq.
			SharedPreferences sp = getSharedPreferences("accessToken",
					Context.MODE_APPEND);
			if (sp.getString("numq", "") == null
					|| sp.getString("numq", "").equals("")) {
				numq = "0";
			} else {
				numq = sp.getString("numq", "");
			}
			title_popupwindow(numq);
			mPopupWindow.showAsDropDown(popline);
			break;
		// The left arrow steps back one day, seven days or one month, and stops with a toast once
		// the fixed earliest day, week or month is reached.
		case R.id.lb_left:
			if (numq.equals("0")) {
				// Exact string equality, so the stop only triggers when stepping lands exactly on
				// this value.
				if (!getdaydate.equals("20141015")) {
					getdaydate = Util.getBeforeDate(getdaydate);
					showdayTitle(getdaydate);
					dayDate(getdaydate);
				} else {
					Util.Toast(this, "史前无排行啊，亲");
				}
			}
			if (numq.equals("1")) {
				if (!getweeddate.equals("20141012")) {
					getweeddate = Util.getBeforeDate_7(getweeddate);
					title_time.setText(Util.getweekfirst(getweeddate) + "~"
							+ Util.getweeklast(getweeddate));
					weekDate(getweeddate);
				} else {
					Util.Toast(this, "史前无排行啊，亲");
				}
			}
			if (numq.equals("2")) {
				if (!getmonthdate.equals("201410")) {
					getmonthdate = Util.getMonth_f(getmonthdate);
					title_time.setText(getmonthdate.substring(4, 6) + "月");
					monthDate(getmonthdate);
				} else {
					Util.Toast(this, "史前无排行啊，亲");
				}

			}
			break;
		case R.id.lb_right:
			if (numq.equals("0")) {
				// Today is recomputed on each tap, so the forward limit moves with the clock.
				if (!Util.lbgetTime().equals(getdaydate)) {
					getdaydate = Util.getAfterDate(getdaydate);
					showdayTitle(getdaydate);
					dayDate(getdaydate);
				} else {
					Util.Toast(this, "亲，未来的排行谁知道呢？");
				}
			}
			if (numq.equals("1")) {

				// Forward is blocked when the Monday of the shown week, via getweekfirst1, equals
				// this week's Monday; otherwise getBeforeDate_7_7 moves the week on.
				if (UtilTime.getMondayOfThisWeek().equals(
						Util.getweekfirst1(getweeddate))) {
					Util.Toast(this, "亲，未来的排行谁知道呢？");
				} else {
					getweeddate = Util.getBeforeDate_7_7(getweeddate);
					title_time.setText(Util.getweekfirst(getweeddate) + "~"
							+ Util.getweeklast(getweeddate));
					weekDate(getweeddate);
				}
			}
			if (numq.equals("2")) {// 月日期
				// Forward is blocked when the shown month's first day equals the current month's
				// first day.
				if (UtilTime.getFristDateOfMonth().equals(
						UtilTime.getFristDateOfMonthdate1(getmonthdate))) {
					Util.Toast(this, "亲，未来的排行谁知道呢？");
				} else {
					getmonthdate = Util.getMonth_l(getmonthdate);
					title_time.setText(getmonthdate.substring(4, 6) + "月");
					monthDate(getmonthdate);
				}

			}
			break;
		case R.id.grph:
			grph_dw.setBackground(getResources().getDrawable(
					R.drawable.lb_bottom_left));
			grph_tv.setTextColor(getResources().getColor(R.color.botton_green));
			titletv(numq);
			if (numq.equals("0")) {// 日期
				showdayTitle(getdaydate);
				dayDate(getdaydate);
			}
			if (numq.equals("1")) {// 周日期
				title_time.setText(Util.getweekfirst(getweeddate) + "~"
						+ Util.getweeklast(getweeddate));
				weekDate(getweeddate);
			}
			if (numq.equals("2")) {// 月日期
				title_time.setText(UtilTime.getFristDateOfMonthdate(getmonthdate) + "~"
						+ UtilTime.getLastDateOfMonthdate(getmonthdate));
				monthDate(getmonthdate);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the mode, closes the popup and sets the title, in that order.
	 */
	private void pptype() {
		editor();
		mPopupWindow.dismiss();
		titletv(numq);
	}

	/**
	 * All three modes currently set the same title text.
	 */
	private void titletv(String num) {

		if (num.equals("0")) {
			title_middle_textview.setText("成员排行");
		}
		if (num.equals("1")) {
			title_middle_textview.setText("成员排行");
		}
		if (num.equals("2")) {
			title_middle_textview.setText("成员排行");
		}
	}

	/**
	 * commit writes synchronously, so a later read of "numq" in onClick sees the new mode.
	 */
	private void editor() {
		SharedPreferences.Editor editor = getSharedPreferences("accessToken",
				Context.MODE_PRIVATE).edit();
		editor.putString("numq", numq);
		editor.commit();
	}

	@Override
	public void getMessage(String infomation, String url) {
		// An empty or null reply changes nothing: the old list stays and the progress bar is not
		// hidden.
		if (infomation != null && infomation.length() > 0) {
			progressBar.setVisibility(View.GONE);
			// The three URL branches parse the same TeamRanking shape and render it the same way.
			if (url.equals("http://api001.example/app-web/teamRanking/memberWeekly")) {
				Gson gson = new Gson();
				personal = gson.fromJson(infomation,
						new TypeToken<TeamRanking>() {
						}.getType());
				// An empty ranking hides the list and shows gxd instead.
				if (personal.list.size() > 0) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					gxd.setVisibility(View.GONE);
					list.setAdapter(new TeamRankingAdapter(TeamRankingActivity.this,
							personal,0));
				} else {
					mPullRefreshListView.setVisibility(View.GONE);
					gxd.setVisibility(View.VISIBLE);
				}
			}

			if (url.equals("http://api001.example/app-web/teamRanking/memberDaily")) {
				Gson gson = new Gson();
				personal = gson.fromJson(infomation,
						new TypeToken<TeamRanking>() {
						}.getType());
				if (personal.list.size() > 0) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					gxd.setVisibility(View.GONE);
					list.setAdapter(new TeamRankingAdapter(TeamRankingActivity.this,
							personal,0));
				} else {
					mPullRefreshListView.setVisibility(View.GONE);
					gxd.setVisibility(View.VISIBLE);
				}
			}
			if (url.equals("http://api001.example/app-web/teamRanking/memberMonthly")) {
				Gson gson = new Gson();
				personal = gson.fromJson(infomation,
						new TypeToken<TeamRanking>() {
						}.getType());
				if (personal.list.size() > 0) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					gxd.setVisibility(View.GONE);
					list.setAdapter(new TeamRankingAdapter(TeamRankingActivity.this,
							personal,0));
				} else {
					mPullRefreshListView.setVisibility(View.GONE);
					gxd.setVisibility(View.VISIBLE);
				}
			}
			// The listener is set again on every non-empty reply and reads personal only when
			// tapped.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(TeamRankingActivity.this,
							LeaderBoardActivity.class);
					// Position 0 belongs to the pull-to-refresh header, so position 1 is the first
					// ranking, hence the minus one.
					Rankings p = personal.list.get(arg2 - 1);
					intent.putExtra("id", p.id);
					intent.putExtra("url", p.avatar);
					intent.putExtra("gender", p.gender);
					intent.putExtra("location", p.location);
					intent.putExtra("user_name", p.nickname);
					startActivity(intent);
				}
			});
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
