/*
 * Entry step of the area picker. On start it requests a device location and the top-level area
 * list together. Tapping a province opens the city screen for a result, and the returned names and
 * ids are saved to the server through updatePersonalArea. Tapping the location row instead saves
 * the district resolved from the device position. Both paths set selectedArea before sending, and
 * UpdateMsgHandler stores that text in preferences and returns it as "NewArea" when the server
 * reports success.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.location.LocationListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.AreaList;
import cn.quatevia.object.Citys;
import cn.quatevia.object.Constant;
import cn.quatevia.object.DistrictInfo;
import cn.quatevia.object.Listarea;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.GpsUtil;
import cn.quatevia.util.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_my_change_district_province_activity)
public class MyAccountChangeDistrictProvinceActivity extends BaseActivity
		implements NaviBarCallback {
	static String TAG = MyAccountChangeDistrictProvinceActivity.class
			.getName();

	/**
	 * Request code that ties the city screen's result to onActivityResultSelectCity.
	 */
	private static final int REQUEST_CODE_CITY = 1;

	@ViewById(R.id.listview_province)
	ListView mListViewProvince;
	@ViewById(R.id.my_change_district_province_main_layout)
	LinearLayout mainPage;
	@Pref
	UserPref_ userPref;
	@ViewById(R.id.tv_location)
	TextView tvLocation;
	@ViewById(R.id.iv_location)
	ImageView ivLocation;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	private List<AreaList> mAreaList;
	private List<Citys> mList;

	private MyAccountChangeDistrictProvinceAdapter mAdapter;
	/**
	 * One handler instance serves both save paths; each success reads whatever selectedArea holds
	 * at that moment.
	 */
	private UpdateMsgHandler updateMsgHanlder = new UpdateMsgHandler();
	private Citys currSelectedCity = null;
	/**
	 * Display text of the area being saved, set just before each update request and read by
	 * UpdateMsgHandler on success. It holds names, not ids.
	 */
	private String selectedArea;

	LocationListener locationListener = null;
	/**
	 * Set only by a successful district lookup; while null, tapping the location row does nothing.
	 */
	private DistrictInfo autoLocateDistrictInfo = null;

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

		getLocation();

		// An empty parent id is sent for the top-level (province) list, whereas the city and
		// country screens pass a parent area code.
		ProtocolUtil.getAreaList(this, new AreaInfoHanlder(),
				userPref.accessToken().get(), "");

		mAreaList = new ArrayList<AreaList>();
		mList = new ArrayList<Citys>();
		mAdapter = new MyAccountChangeDistrictProvinceAdapter(mList, this);
		mListViewProvince.setAdapter(mAdapter);

		mListViewProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "Click province" + mList.get(position));
				if (currSelectedCity != null) {
					currSelectedCity.setIsChoose(false);
				}

				currSelectedCity = mList.get(position);
				currSelectedCity.setIsChoose(true);

				// Passes the tapped row's name and the areaCode at the same position in mAreaList;
				// the city screen uses that code as the parent for its own lookup.
				MyAccountChangeDistrictCityActivity_
						.intent(MyAccountChangeDistrictProvinceActivity.this)
						.province(currSelectedCity.getCityname())
						.provinceId(mAreaList.get(position).areaCode)
						.startForResult(REQUEST_CODE_CITY);
			}
		});
	}

	@OnActivityResult(REQUEST_CODE_CITY)
	void onActivityResultSelectCity(int resultCode, Intent data) {
		// The extras may come from the city screen alone, with country values of a single space,
		// or from the country screen via the city screen.
		if (resultCode != RESULT_CANCELED) {
			String newProvince, newCity, newCountry;
			String newProvinceId, newCityId, newCountryId;
			newProvince = data.getStringExtra("NewProvince");
			newProvinceId = data.getStringExtra("NewProvinceId");

			newCity = data.getStringExtra("NewCity");
			newCityId = data.getStringExtra("NewCityId");
			newCountry = data.getStringExtra("NewCountry");
			newCountryId = data.getStringExtra("NewCountryId");
			// Example: province "P", city "C", and country " " from the city screen give "P C  ",
			// with the trailing spaces kept.
			selectedArea = newProvince + " " + newCity + " " + newCountry;

			ProtocolUtil.updatePersonalArea(
					MyAccountChangeDistrictProvinceActivity.this,
					updateMsgHanlder, userPref.accessToken().get(),
					newProvinceId, newCityId, newCountryId);
		}
	}

	private class AreaInfoHanlder extends RowMessageHandler {

		@Override
		protected void handleResp(String resp) {
			Listarea result = new Gson().fromJson(resp, Listarea.class);
			if (result != null && !TextUtils.isEmpty(result.returnCode)) {
				if (result.returnCode.equals(Constant.RES_SUCCESS)) {
					if (result.areaList != null && result.areaList.size() > 0) {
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

	@Click(R.id.ll_location)
	void onClickAutoLocate() {
		// All three levels must be present with non-empty codes; a partial lookup result makes the
		// tap a no-op.
		if (autoLocateDistrictInfo != null
				&& autoLocateDistrictInfo.province != null
				&& !autoLocateDistrictInfo.province.code.isEmpty()
				&& autoLocateDistrictInfo.city != null
				&& !autoLocateDistrictInfo.city.code.isEmpty()
				&& autoLocateDistrictInfo.county != null
				&& !autoLocateDistrictInfo.county.code.isEmpty()) {
			selectedArea = autoLocateDistrictInfo.province.name + " "
					+ autoLocateDistrictInfo.city.name + " "
					+ autoLocateDistrictInfo.county.name;
			ProtocolUtil
					.updatePersonalArea(
							MyAccountChangeDistrictProvinceActivity.this,
							updateMsgHanlder, userPref.accessToken().get(),
							autoLocateDistrictInfo.province.code,
							autoLocateDistrictInfo.city.code,
							autoLocateDistrictInfo.county.code);
		}
	}

	/**
	 * On success it persists selectedArea as the district shown by the city and country screens,
	 * then returns it as NewArea and finishes. Otherwise it shows a toast and stays open.
	 */
	private class UpdateMsgHandler extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			Log.d(TAG, "recv resp " + resp.toString());
			if (ProtocolUtil.isSuccess(resp)) {
				userPref.district().put(selectedArea);
				Intent intent = new Intent();
				intent.putExtra("NewArea", selectedArea);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Util.showToast(
						MyAccountChangeDistrictProvinceActivity.this,
						"更新地区失败");
			}
		}
	}

	/**
	 * Asks the server to turn coordinates into a province, city and county; longitude is passed
	 * before latitude.
	 */
	private void getDistrictInfobyGPS(double longitude, double latitude) {
		ProtocolUtil.getDistrictInfobyGPS(
				MyAccountChangeDistrictProvinceActivity.this,
				new DistrictInfoHanlder(), userPref.accessToken().get(),
				longitude, latitude);
	}

	private class DistrictInfoHanlder extends RowMessageHandler {
		@Override
		protected void handleResp(String resp) {
			// On success the result is kept for onClickAutoLocate, and the names are shown with
			// missing levels left blank. For example, a null county gives "P C ".
			DistrictInfo result = new Gson().fromJson(resp, DistrictInfo.class);
			if (result != null && !TextUtils.isEmpty(result.returnCode)
					&& result.returnCode.equals(Constant.RES_SUCCESS)) {
				autoLocateDistrictInfo = result;
				tvLocation.setText((result.province != null ? result.province.name : "") + " "
						+ (result.city != null ? result.city.name : "") + " "
						+ (result.county != null ? result.county.name : ""));
			} else {
				// A failed lookup shows the not-found text and swaps the location icon, the same
				// display used for an unusable fix.
				tvLocation.setText(R.string.not_found_location);
				ivLocation.setImageResource(R.drawable.act_outdate);
			}
		}
	}

	private void getLocation() {
		GpsUtil.getBDLocation(getApplicationContext(), new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				int locType = location.getLocType();
				// Only these four fix types are resolved to a district; any other type goes to the
				// not-found display.
				if (locType == BDLocation.TypeGpsLocation
						|| locType == BDLocation.TypeNetWorkLocation
						|| locType == BDLocation.TypeOffLineLocation
						|| locType == BDLocation.TypeCacheLocation) {
					getDistrictInfobyGPS(location.getLongitude(),
							location.getLatitude());
				} else {
					tvLocation.setText(R.string.not_found_location);
					ivLocation.setImageResource(R.drawable.act_outdate);
				}
				// Stop location service
				GpsUtil.mLocationClient.unRegisterLocationListener(this);
				GpsUtil.mLocationClient.stop();
			}
		});
	}
}
