/*
 * Lets the user pick an hour for the sedentary reminder and returns it to the calling activity as
 * HH:mm text. onInit seeds the selection from the "time" extra, falling back to the current clock
 * time when that text does not parse. The hour wheel's listener keeps currHour in step with the
 * wheel and enlarges the selected label. onClickSave formats the chosen hour into the result
 * Intent and finishes, while cancel finishes with no result set.
 */
package cn.quatevia.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.wheeldialog.WheelDateAdapter;
import cn.quatevia.wheelview.OnWheelChangedListener;
import cn.quatevia.wheelview.WheelView;
import cn.quatevia.wheelview.adapters.AbstractWheelTextAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_device_sedentary_time_setting)
public class SedentaryTimeSettingActivity extends BaseActivity {

	static String TAG = SedentaryTimeSettingActivity.class.getName();

	@ViewById(R.id.tv_title)
	TextView tvTitle;

	@ViewById(R.id.main_layout)
	LinearLayout mainPage;

	// 时钟
	@ViewById(R.id.wheel_view_hour)
	WheelView wvHour;

	@ViewById(R.id.wheel_view_min)
	WheelView wvMinute;


	/**
	 * Expected as HH:mm text, for example "08:30"; it decides which hour the wheel starts on.
	 */
	@Extra("time")
	String time;

	private String currTime;

	@Pref
	UserPref_ userPref;

	// 时钟
	private int currHour = 0;
	/**
	 * Together with currHour, holds the selection; the wheel listener updates currHour and
	 * onClickSave reads it.
	 */
	private int currMin = 0;


	// 当前item字体大小
	private int maxTextSize = 18;
	// 非当前item字体大小
	private int minTextSize = 14;

	/**
	 * Kept as fields so the change listener can look up item text and reach the adapter's label
	 * views.
	 */
	WheelDateAdapter hourAdapter;
	WheelDateAdapter minAdapter;


	@AfterViews
	void onInit() {
		
		// Defaults used when the extra fails to parse: the hour and minute of the device clock
		// now.
		Calendar calendar = Calendar.getInstance();
		currHour = calendar.get(Calendar.HOUR_OF_DAY);
		currMin = calendar.get(Calendar.MINUTE);

		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date dt;
		try {
			// A successful parse overrides the defaults, so "08:30" gives currHour 8 and currMin
			// 30.
			dt = df.parse(time);
			currHour = dt.getHours();
			currMin = dt.getMinutes();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 时钟
		hourAdapter = new WheelDateAdapter(this, 0, 23, "时",currHour);
		// The adapter covers 0 to 23, so an item's index equals its hour and the index can be
		// passed straight to setCurrentItem.
		wvHour.setViewAdapter(hourAdapter);
		wvHour.setCurrentItem(currHour);
		OnWheelChangedListener hourlistener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Because the range starts at 0, the new index is already the hour value.
				currHour = newValue;
				String currentText = (String) hourAdapter.getItemText(wheel
						.getCurrentItem());
				// Restyles the visible labels so the newly selected hour is drawn larger.
				setTextviewSize(currentText, hourAdapter);
			}
		};
		wvHour.addChangingListener(hourlistener);
	}

	@Override
	protected void initActivityName() {
		this.activityName = TAG;

	}

	protected void setActivityBg() {
		if (BgTransitionUtil.bgDrawable != null) {
			mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
		}
	}

	@Click(R.id.btn_cancel)
	void onClickCancel() {
		finish();
	}

	@Click(R.id.btn_save)
	void onClickSave() {

		Intent intent = new Intent();
		
		Calendar calendar = Calendar.getInstance();
		// Only hour and minute affect the output, because the format below prints HH:mm; the
		// minute is passed as 0, so hour 8 gives "08:00".
		calendar.set(2015, 12, 12, currHour, 0);
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		currTime = df.format(calendar.getTime());
		// The caller gets the text under Constant.ALARM_TIME together with RESULT_OK.
		intent.putExtra(Constant.ALARM_TIME, currTime);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Walks every label view the adapter holds and compares its text with the selected item's
	 * text: matches get maxTextSize (18), all others get minTextSize (14). If several labels carry
	 * the same text, all of them are enlarged.
	 */
	public void setTextviewSize(String curriteItemText,
			AbstractWheelTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}

}
