/*
 * Final step of the area picker: it takes a city name and id as extras, fetches that city's child
 * areas by id, and lists them. Tapping a row returns RESULT_OK with the chosen country's name and
 * id, plus the city name and id passed through unchanged, then finishes. No province extras are
 * set here; the city screen adds them before passing the result on. As in the other steps,
 * mAreaList and mList are filled together so one position indexes both.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.AreaList;
import cn.quatevia.object.Citys;
import cn.quatevia.object.Constant;
import cn.quatevia.object.Listarea;
import cn.quatevia.prefs.UserPref_;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_my_change_district_country_activity)
public class MyAccountChangeDistrictCountryActivity extends BaseActivity
		implements NaviBarCallback {
	static String TAG = MyAccountChangeDistrictCountryActivity.class.getName();

	@ViewById(R.id.listview_country)
	ListView mListViewCountry;
	@ViewById(R.id.my_change_district_country_main_layout)
	LinearLayout mainPage;
	@Pref
	UserPref_ userPref;
	/**
	 * Echoed back unchanged as NewCity and NewCityId in the result intent.
	 */
	@Extra("city")
	String city;
	@Extra("cityId")
	String cityId;
	@ViewById(R.id.tv_location)
	TextView tvLocation;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	private List<AreaList> mAreaList;
	private List<Citys> mList;

	private MyAccountChangeDistrictProvinceAdapter mAdapter;

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
	}

	@AfterViews
	void onInit() {
		naviBar.setCallback(this);

		// With no city id, no request is sent and the list stays empty.
		if (cityId != null && !cityId.isEmpty()) {
			ProtocolUtil.getAreaList(this, new AreaInfoHanlder(),
					userPref.accessToken().get(), cityId);
		}

		mAreaList = new ArrayList<AreaList>();
		mList = new ArrayList<Citys>();
		mAdapter = new MyAccountChangeDistrictProvinceAdapter(mList, this);
		mListViewCountry.setAdapter(mAdapter);

		mListViewCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "Click country" + mList.get(position));

				// These keys are the ones the city and province screens read back; the
				// NewCountryId value is the server areaCode at the tapped position.
				Intent intent = new Intent();
				intent.putExtra("NewCountry", mList.get(position).getCityname());
				intent.putExtra("NewCountryId", mAreaList.get(position).areaCode);
				intent.putExtra("NewCity", city);
				intent.putExtra("NewCityId", cityId);
				setResult(RESULT_OK, intent);
				finish();
			}

		});

		// 显示已保存的地区信息
		tvLocation.setText(userPref.district().get());
	}

	/**
	 * Parses the area-list JSON. It appends only on a success return code with a non-empty list,
	 * then refreshes the adapter.
	 */
	private class AreaInfoHanlder extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			Listarea result = new Gson().fromJson(resp, Listarea.class);
			if (result != null && !TextUtils.isEmpty(result.returnCode)) {
				if (result.returnCode.equals(Constant.RES_SUCCESS)) {
					if (result.areaList != null && result.areaList.size() > 0) {
						// Appending to both lists in one loop keeps the display row and its server
						// entry at the same index.
						for (AreaList al : result.areaList) {
							mAreaList.add(al);
							Citys citys = new Citys();
							citys.setCityname(al.areaName);
							mList.add(citys);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
	}
}
