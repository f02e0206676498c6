/*
 * Entry point of the binding flow. The bind button walks a fixed chain of checks on stored
 * preferences (nickname and gender, weight and height, a saved target for this user, then a stored
 * device serial) and opens the screen for the first missing step, the search screen when no device
 * is bound, or DeviceInfoActivity_ once one is bound. BindDeviceListCallback handles a server
 * reply listing bound devices: it copies the first device into deviceBindPref and opens device
 * info, or it clears the stored binding and opens the search screen. The back key and the left
 * navigation button just finish this screen.
 */
package cn.quatevia.device;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.ui.search.V6SearchHandLoopActivity_;
import cn.quatevia.user.BMIActivity_;
import cn.quatevia.user.ImproveBasicInfoActivity_;
import cn.quatevia.user.ImprovePersoninfoActivity_;
import cn.quatevia.user.WebViewActivity_;
import cn.quatevia.util.BackKeyHandlerSimpleImp;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_start_binding_device)
public class StartBindingDeviceActivtiy extends BaseActivity implements NaviBarCallback {

	private static String TAG = StartBindingDeviceActivtiy.class.getName();

	@Pref
	ConfigPref_ configPref;

	@Pref
	UserPref_ userPref;

	@Pref
	DeviceBindPref_ deviceBindPref;

	@ViewById(R.id.navi)
	NaviBar naviBar;

	@Extra
	boolean isSetting;
	@Extra
	boolean isNoSyncDevice;
	@Extra
	boolean isMyDevice;

	@ViewById(R.id.start_bind_main_layout)
	LinearLayout mainPage;

	private BackKeyHandler backKeyHandler = new BackKeyHandler();

	@Override
	protected void initActivityName() {
		activityName = TAG;
	}

	@Override
	protected void setActivityBg() {
		mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}

	private BindDeviceListCallback bindDeviceListCallback = new BindDeviceListCallback();
	private class BackKeyHandler extends BackKeyHandlerSimpleImp {
		@Override
		protected boolean handleBackKey() {
			finish();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return !backKeyHandler.handle(keyCode, event)
				? super.onKeyDown(keyCode, event)
				: true;
	}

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
	}

	@Click(R.id.tv_no_bracelet)
	public void onNoBraceletClick() {
		// 没有手环
		Intent intent = new Intent(this, WebViewActivity_.class);
		// The web view receives the page address and its title through extras.
		intent.putExtra("url", "http://ok.jd.com/m/index-1000001870.htm");
		intent.putExtra("title", getString(R.string.buy_calnenix_bond));
		startActivity(intent);
	}

	@Click(R.id.btn_bind_bracelet)
	public void onBindDeviceClick() {
		toBindDevice();
	}

	/**
	 * 跳转 绑定设备页面
	 */
	private void toBindDevice() {
		// 验证个人信息是否完善
		if ( TextUtils.isEmpty(userPref.nickname().get()) || TextUtils.isEmpty(userPref.gender().get())) {
			// 昵称、性别
			Intent intent = new Intent(this, ImprovePersoninfoActivity_.class);
			intent.putExtra("isBindSuccess", true);
			startActivity(intent);
		} else if (TextUtils.isEmpty(userPref.weight().get()) || TextUtils.isEmpty(userPref.height().get())){
			// 先完善基本信息
			Util.startActivity(this, ImproveBasicInfoActivity_.class);
		} else {

			// Stays null when no target is stored or the stored text is not valid JSON; both cases
			// send the user to BMIActivity_.
			JSONObject jo = null;
			if (!TextUtils.isEmpty(configPref.userTarget().get())) {
				try {
					jo = new JSONObject(configPref.userTarget().get());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
      
			// 验证完善BMI是否设置过
			if (jo == null || !jo.has("" + userPref.userId().get() + "")) {
				// The target object is keyed by user id as text: with userId 42, a stored object
				// holding the key "42" counts as set, and any other key does not.
				Util.startActivity(this, BMIActivity_.class);
			} else if (ValidatingUtil.isEmpty(deviceBindPref.deviceSerial().get())) {
				// 未绑定设备，去搜索手环
				Intent intent = new Intent(this, V6SearchHandLoopActivity_.class);
				// No serial stored means no device is bound yet.
				startActivity(intent);
			} else {
				// 如果有绑定过
				Util.startActivity(this, DeviceInfoActivity_.class);
			}
		}
	}
  
	class BindDeviceListCallback extends BaseMessageHandler {

		@Override
		protected void handleResp(JSONObject resp) {
			try {

				// A reply that is not a success leaves the preferences untouched and opens
				// nothing.
				if (ProtocolUtil.isSuccess(resp)) {
					if (resp.has("devices")) {
						JSONArray bindDeviceList = (JSONArray) resp.get("devices");
						if (bindDeviceList != null && bindDeviceList.length() > 0) {
							// Only the first listed device is kept, as the bound one.
							JSONObject device = (JSONObject) bindDeviceList.get(0);
							Log.d(TAG, "my bind device " + device.getString("deviceMac"));
							deviceBindPref.deviceAddress().put(device.getString("deviceMac"));
							deviceBindPref.deviceSerial().put(device.getString("deviceSerial"));
							deviceBindPref.bindDt().put(device.getLong("bindTime"));
							String generationStr = device.getString("generation");
							// generation is saved as an int only when present and non-empty;
							// otherwise the previously stored generation remains.
							if (generationStr != null && !generationStr.isEmpty()) {
								int generation = Integer.parseInt(generationStr);
								deviceBindPref.deviceGeneration().put(generation);
							}
							Util.startActivity(StartBindingDeviceActivtiy.this, DeviceInfoActivity_.class);

						} else {
							// An empty or null list clears every stored binding value, so the
							// later serial check sees no bound device.
							deviceBindPref.clear();
							Intent intent = new Intent(StartBindingDeviceActivtiy.this, V6SearchHandLoopActivity_.class);
							startActivity(intent);
						}
					} else {
						// A reply without a devices field opens the search screen but keeps any
						// stored binding.
						Intent intent = new Intent(StartBindingDeviceActivtiy.this, V6SearchHandLoopActivity_.class);
						startActivity(intent);
					}

				}

			} catch (JSONException ex) {
				// A missing or mistyped field, such as an absent deviceMac, ends here with a log
				// line only, and any puts made before it stay in place.
				Log.e(TAG, "check bind device error " + ex.getMessage());
			}
		}

	}
}
