/*
 * Shows a seven-day health summary. On start it requests the week ending at Util.lbgetTime(), and
 * the date arrows shift that window while curDate remembers its end date. Each request goes
 * through ProtocolUtil.getWeekDate to the shared GetWeekDataHandler. That handler rebuilds the
 * distance, calorie, sleep and date-label lists, fills the average and weekly text views, and
 * passes the lists to the three ChartLimitView charts. The four lists are reused across requests
 * and cleared at the start of every successful response.
 */
package cn.quatevia.run;

import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.ChartLimitView;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_health_userinfo)
public class HealthUserInfoActivity extends BaseActivity {
	
	@ViewById(R.id.chart_limit_view_distance)
	ChartLimitView chartViewDistance;

	@ViewById(R.id.chart_limit_view_calorie)
	ChartLimitView chartViewCalorie;

	@ViewById(R.id.chart_limit_view_sleep)
	ChartLimitView chartViewSleep;

	@ViewById(R.id.health_avg_distance)
	TextView healthAvgDistance;

	@ViewById(R.id.health_avg_calorie)
	TextView healthAvgCalorie;

	@ViewById(R.id.health_avg_sleep)
	TextView healthAvgSleep;

	@ViewById(R.id.health_week_distance)
	TextView healthWeekDistance;

	@ViewById(R.id.health_week_calorie)
	TextView healthWeekCalorie;

	@ViewById(R.id.health_week_sleep)
	TextView healthWeelSleep;

	@ViewById(R.id.fm_main_layout)
	LinearLayout mainPage;

	@Pref
	UserPref_ userPref;

	@ViewById(R.id.health_title)
	TextView title;

	ArrayList<Float> distance = new ArrayList<>();

	ArrayList<Float> calorie = new ArrayList<>();

	ArrayList<Float> sleepTime = new ArrayList<>();

	ArrayList<String> targetDate = new ArrayList<>();

	String avgCalorie = "--";
	String avgDistance = "--";
	String avgSleepTotalTime = "--";
	
	/**
	 * End date of the window currently shown; clickRightDate compares it with Util.lbgetTime() to
	 * stop moving past the initial week.
	 */
	String curDate = "";

	GetWeekDataHandler getWeekDataHandler = new GetWeekDataHandler();

	@AfterViews
	void onInit() {
		String endDate = Util.lbgetTime();
		String startDate = Util.getBeforeDate_6(endDate);
		curDate = endDate;
		title.setText(Util.ymdaaHealth(startDate) + "至" + Util.ymdaaHealth(endDate));
		ProtocolUtil.getWeekDate(HealthUserInfoActivity.this, getWeekDataHandler, userPref.accessToken().get(),startDate, endDate);

	}

	@Click(R.id.left_back)
	void clickLeftFinish() {
		finish();
	}

	@Click(R.id.common_title_date_left)
	void clickLeftDate() {
		// The new end date is derived from the old curDate, then the start from the new end, the
		// same way onInit builds its window.
		String endDate = Util.getBeforeDate_7(curDate);
		String startDate = Util.getBeforeDate_6(endDate);
		curDate = endDate;
		title.setText(Util.ymdaaHealth(startDate) + "至" + Util.ymdaaHealth(endDate));
		ProtocolUtil.getWeekDate(HealthUserInfoActivity.this, getWeekDataHandler, userPref.accessToken().get(),startDate, endDate);
	}

	@Click(R.id.common_title_date_right)
	void clickRightDate() {
		if (curDate.equals(Util.lbgetTime())) {
			Util.showToast(HealthUserInfoActivity.this, "已经是最后一天啦");
		} else {
			// Both new dates are computed from the old curDate before it is overwritten; moving
			// the assignment earlier would shift the start date a second time.
			String endDate = Util.getAfterDate_7(curDate);
			String startDate = Util.getAfterDate(curDate);
			curDate = endDate;
			title.setText(Util.ymdaaHealth(startDate) + "至" + Util.ymdaaHealth(endDate));
			ProtocolUtil.getWeekDate(HealthUserInfoActivity.this, getWeekDataHandler, userPref.accessToken().get(),
					startDate, endDate);
		}

	}

	@Override
	protected void initActivityName() {
		activityName = HealthUserInfoActivity.class.getName();
	}

	@Override
	protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);

	}

	private class GetWeekDataHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			if (ProtocolUtil.isSuccess(resp)) {
				// Clearing first makes each response replace the previous week instead of
				// appending to it. Nothing is touched on a failed response, so the old charts
				// stay.
				distance.clear();
				calorie.clear();
				sleepTime.clear();
				targetDate.clear();
				try {
					if (resp.has("sleepDetailList")) {
						JSONArray ja = resp.getJSONArray("sleepDetailList");
						// Missing days are padded at the front. With 5 entries, 2 zero values and
						// '--' labels are inserted at index 0, so the real days fill the last five
						// slots.
						if (ja.length() < 7) {
							for (int i = 0; i < 7 - ja.length(); i++) {
								sleepTime.add(0, 0F);
								targetDate.add(0, "--");
							}
						}
							// temp keeps the month of the first entry only. A later entry in that
							// month gets just its day (characters 6–8); any other entry gets month
							// and day (characters 4–8).
							String temp = null;
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								if (jo.has("totalTime")) {
									sleepTime.add(Float.parseFloat(jo.getString("totalTime")));
								}
								if (jo.has("sleepDate")) {
									if (i == 0) {
										//第一项显示月日，并记下月份
										targetDate.add(jo.getString("sleepDate").substring(4, 8));
										temp = jo.getString("sleepDate").substring(4, 6);
									} else {
										if (!temp.equals(jo.getString("sleepDate").substring(4, 6))) {
											targetDate.add(jo.getString("sleepDate").substring(4, 8));
										} else {
											targetDate.add(jo.getString("sleepDate").substring(6, 8));
										}
									}
									
								}
							}
					} else {
						// With no sleep list at all, seven zeros and placeholder labels keep the
						// date axis the same length as the other charts.
						for (int i = 0; i < 7; i++) {
							sleepTime.add(0F);
							targetDate.add("--");
						}
					}

					if (resp.has("sportDetailList")) {
						JSONArray ja = resp.getJSONArray("sportDetailList");
						// Same front padding as the sleep list, but no labels are added here; all
						// three charts share the labels built from sleepDetailList.
						if (ja.length() < 7) {
							for (int i = 0; i < 7 - ja.length(); i++) {
								calorie.add(0, 0F);
								distance.add(0, 0F);
							}
						}
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								if (jo.has("calorie")) {
									// Calories are rounded to the nearest whole number, e.g. 123.6
									// becomes 124.0.
									calorie.add((float) Math.round(Float.parseFloat(jo.getString("calorie"))));
								}

								if (jo.has("distance")) {
									float disNum = Float.parseFloat(jo.getString("distance"));
									// Locale.US forces a '.' decimal separator so Float.parseFloat
									// can read the formatted text back. The round trip keeps two
									// decimals, e.g. 3.14159 becomes 3.14.
									DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
									float temp = Float.parseFloat(decimalFormat.format(disNum));
									distance.add(temp);
								}
							}
					} else {
						for (int i = 0; i < 7; i++) {
							calorie.add(0F);
							distance.add(0F);
						}
					}

					if (resp.has("avgCalorie")) {
						// The cast truncates: an average of 312.7 shows as 312 and the weekly
						// figure as 312*7 = 2184. Without the field, both views show the '--'
						// placeholder.
						int avgNum = (int) Float.parseFloat(resp.getString("avgCalorie"));
						healthAvgCalorie.setText(String.format(getString(R.string.health_avg_calorie),avgNum));
						healthWeekCalorie.setText(String.format(getString(R.string.health_week_calorie),avgNum*7));
					} else {
						healthAvgCalorie.setText(String.format(getString(R.string.health_avg_calorie),avgCalorie));
						healthWeekCalorie.setText(String.format(getString(R.string.health_week_calorie),avgCalorie));
					}

					if (resp.has("avgDistance")) {
						avgDistance = resp.getString("avgDistance");
						float disNum = Float.parseFloat(avgDistance);
						// This text is only displayed, never parsed, so the default locale is
						// used. The weekly figure multiplies the unrounded average by 7 before
						// formatting.
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						healthAvgDistance.setText(String.format(getString(R.string.health_avg_distance), decimalFormat.format(disNum)));
						healthWeekDistance.setText(String.format(getString(R.string.health_week_distance), decimalFormat.format(disNum*7)));
					} else {
						healthAvgDistance.setText(String.format(getString(R.string.health_avg_distance), avgDistance));
						healthWeekDistance.setText(String.format(getString(R.string.health_week_distance), avgDistance));
					}

					if (resp.has("avgSleepTotalTime")) {
						// The value is split into whole hours and leftover minutes, dropping the
						// minutes part when it is zero. 450 gives 7 hours 30 minutes, its week
						// total 3150 gives 52 hours 30 minutes, and 420 gives 7 hours only. If the
						// field is absent, these two views keep their previous text.
						int time = Integer.parseInt(resp.getString("avgSleepTotalTime"));
						avgSleepTotalTime = time / 60 + "小时";
						if ((time % 60) != 0) {
							avgSleepTotalTime = (time / 60) + "小时" + (time % 60) + "分";
						}

						String weekTime = (time * 7) / 60 + "小时";
						if (((time * 7) % 60) != 0) {
							weekTime = (time * 7) / 60 + "小时" + ((time * 7) % 60) + "分";
						}
						healthAvgSleep.setText(String.format(getString(R.string.health_avg_sleep), avgSleepTotalTime));
						healthWeelSleep.setText(String.format(getString(R.string.health_week_sleep), weekTime));
					}

					// All three charts get the same targetDate list; the third argument is the
					// unit label drawn with the values.
					chartViewCalorie.updateData(calorie,targetDate,"大卡");
					chartViewDistance.updateData(distance,targetDate,"千米");
					chartViewSleep.updateData(sleepTime, targetDate,"m");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
