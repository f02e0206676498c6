/*
 * Second step of the area picker: it takes a province name and id as extras, asks the server for
 * that province's child areas by id, and lists them by name. Tapping a row either returns the city
 * straight to the caller or opens the country screen and forwards its result. In both paths the
 * caller receives province, city and country names and ids under the "New..." extra keys. The
 * response handler appends to mAreaList and mList together, so a row's position indexes both
 * lists.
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_my_change_district_city_activity)
public class MyAccountChangeDistrictCityActivity extends BaseActivity implements
		NaviBarCallback {
	static String TAG = MyAccountChangeDistrictCityActivity.class.getName();

	/**
	 * Request code that ties the country screen's result to onActivityResultSelectCountry.
	 */
	private static final int REQUEST_CODE_COUNTRY = 1;

	@ViewById(R.id.listview_city)
	ListView mListViewCity;
	@ViewById(R.id.my_change_district_city_main_layout)
	LinearLayout mainPage;
	@Pref
	UserPref_ userPref;
	@Extra("province")
	String province;
	@Extra("provinceId")
	String provinceId;
	@ViewById(R.id.tv_location)
	TextView tvLocation;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	/**
	 * Raw server entries kept in step with mList; the click handler reads areaCode from here at
	 * the same position as the tapped display row.
	 */
	private List<AreaList> mAreaList;
	private List<Citys> mList;

	private MyAccountChangeDistrictProvinceAdapter mAdapter;
	private Citys currSelectedCity = null;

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

		// With no province id, no request is sent and the list stays empty.
		if (provinceId != null && !provinceId.isEmpty()) {
			ProtocolUtil.getAreaList(this, new AreaInfoHanlder(),
					userPref.accessToken().get(), provinceId);
		}

		mAreaList = new ArrayList<AreaList>();
		mList = new ArrayList<Citys>();
		mAdapter = new MyAccountChangeDistrictProvinceAdapter(mList, this);
		mListViewCity.setAdapter(mAdapter);

		mListViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "Click city" + mList.get(position));
				// Clearing the previous row's flag keeps at most one row marked as chosen.
				if (currSelectedCity != null) {
					currSelectedCity.setIsChoose(false);
				}

				currSelectedCity = mList.get(position);
				currSelectedCity.setIsChoose(true);

				ArrayList<String> retval = new ArrayList<String>();
				retval.add("北京");
				retval.add("上海");
				retval.add("天津");
				retval.add("重庆");

				// indexOf compares with equals, so only an exact match on one of the four
				// hard-coded names skips the country step; any other name gives -1 and opens the
				// country screen.
				int index = retval.indexOf(province);
				if (index >= 0) {
					Intent intent = new Intent();
					// Country fields are a single space rather than absent, so the province
					// screen's getStringExtra returns non-null and its joined text keeps the form
					// "province city  ".
					intent.putExtra("NewCountry", " ");
					intent.putExtra("NewCountryId", " ");
					intent.putExtra("NewCity", mList.get(position)
							.getCityname());
					intent.putExtra("NewCityId", mAreaList.get(position).areaCode);
					intent.putExtra("NewProvince", province);
					intent.putExtra("NewProvinceId", provinceId);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					MyAccountChangeDistrictCountryActivity_
							.intent(MyAccountChangeDistrictCityActivity.this)
							.city(mList.get(position).getCityname())
							.cityId(mAreaList.get(position).areaCode)
							.startForResult(REQUEST_CODE_COUNTRY);
				}
			}

		});

		// 显示已保存的地区信息
		tvLocation.setText(userPref.district().get());
	}

	/**
	 * Cancelled results are dropped. The country screen has already filled the country and city
	 * extras, and adding the province pair here gives the caller all six values.
	 */
	@OnActivityResult(REQUEST_CODE_COUNTRY)
	void onActivityResultSelectCountry(int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			data.putExtra("NewProvince", province);
			data.putExtra("NewProvinceId", provinceId);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Parses the area-list JSON. It only changes the lists when the return code equals
	 * Constant.RES_SUCCESS and the list is non-empty; otherwise the screen keeps what it shows.
	 */
	private class AreaInfoHanlder extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			Listarea result = new Gson().fromJson(resp, Listarea.class);
			if (result != null && !TextUtils.isEmpty(result.returnCode)) {
				if (result.returnCode.equals(Constant.RES_SUCCESS)) {
					if (result.areaList != null && result.areaList.size() > 0) {
						// Each entry goes into both lists in the same order, which keeps positions
						// aligned. The displayed Citys wrapper carries only the area name.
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
