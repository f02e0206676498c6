/*
 * Shows a wrist-ring wallet screen that loads a transit card's balance from the server and can
 * read a fresh balance from the ring over Bluetooth LE. On creation it reads cached device and
 * card state from the "accessToken" preferences, then asks the server for the wallet. Server
 * replies all come back through getMessage, which branches on the request URL and can chain
 * further requests. A tap on sync or recharge first checks the cached firmware version, and may
 * read the version from the ring before it continues. The ring paths run connectFindDevice →
 * connectSdkForMoney → (connectBleSdkForIdcard) → sendMoneyToBaidu, with every result posted back
 * to the main thread.
 */
package com.callavo.flyfuring.fragment;

import cn.quatevia.user.WebViewActivity_;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.SlidingActivity;
import cn.quatevia.activity.WalletBindActivity;
import cn.quatevia.activity.WalletHistoryActivity;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;
import cn.symenia.quinticble.TradingRecord;

import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.callavo.flyfuring.util.CustomDialog1;
import com.callavo.flyfuring.util.CustomDialog2;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrMyCardActivity;
import com.calnenix.baiduwallet.activity.BaiduWalletrRechargeActivity;
import com.calnenix.baiduwallet.activity.LoginActivity;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click listener for its own views and as Protocol.CallBack, so the wallet/get,
 * getCardInfo, sendRecords and listbinddevice requests it starts all land in the single getMessage
 * method.
 */
public class LeftWalletFragment extends Fragment implements View.OnClickListener,
		Protocol.CallBack {

	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private TextView title_right;
	private TextView title_text;
	private RelativeLayout wallet_addcard_rel;
	private RelativeLayout history_detail_rl;
	private RelativeLayout wallet_normal_rl;
	private RelativeLayout city_beijing_rel;
	private RelativeLayout city_lingnantong_rel;
	private LinearLayout wallet_choosecity_rel;
	private LinearLayout title_left;
	private TextView wallet_last_sycn_time;
	private WebViewForImage main_wallet_ad_id;
	private TextView wallet_lastdate;
	private TextView wallet_lastmoney;
	private TextView wallet_othermoney;
	private TextView wallet_recharge_history;
	private TextView wallet_common_problems;
	private TextView wallet_button_sycn;
	private TextView wallet_sycn_comment;
	/**
	 * Modal progress dialog created by sysnWalletMoney; the Bluetooth callbacks dismiss it when
	 * they finish or give up, so it must exist before any of them run.
	 */
	private android.app.Dialog dialog;
	/**
	 * Ring address passed to findDevice; it comes from preferences or from the last device in a
	 * listbinddevice reply, and an empty value sends the user to the hardware page.
	 */
	private String blindDeviceId;
	private String deviceSerial;
	private String deviceOtherMoney;
	/**
	 * Card serial cached in preferences; when it is empty, the balance upload first reads the card
	 * number from the ring.
	 */
	private String deviceCardId;
	/**
	 * Firmware version stored as an unsigned value from 0 to 255; 0 means not yet read and
	 * triggers a version read before sync or recharge.
	 */
	private Integer RING_VERSION_NOW = 0;
	private WebView wallet_webview;
	private ImageView wallet_bind_image;
	private LinearLayout wallet_bind_line;
	private RelativeLayout wallet_readyblind_rel;
	private RelativeLayout wallet_select_bottom_menu_rel;
	/**
	 * Card type taken from the server's card list; case 1 and case 3 pick different backgrounds
	 * and recharge behaviour, and it defaults to 1.
	 */
	private Integer deviceCityType = 1;
	/**
	 * Count of failed recharges read from preferences; any value above zero swaps in a stronger
	 * warning before recharge.
	 */
	private Integer WalletErrorTimes = 0;
	/**
	 * Request body for sendRecords; it is reused between calls, so each writer overwrites
	 * "records" and the other keys rather than starting fresh.
	 */
	private Map<String, Object> walletHistoryServer = new HashMap<String, Object>();
	/**
	 * Kept in step by the animation listener, so startWaiting does not restart a spin that is
	 * already running.
	 */
	private boolean isRotating = false;
	private RotateAnimation rotateAnimation;
	private ProgressBar progressBar1;

	View view;
	private FragmentManager allFragmentManager;
	private FragmentTransaction ft;
	private TextView login_out_baidu;
	RelativeLayout bj_wallet_city_id;
	public static SlidingMenu sm;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not applied against the
		// container.
		view = inflater.inflate(R.layout.leftwallet_addcard, null);
		// 初始化钱包页面
		intview();
		return view;
	}

	/**
	 * Binds views and listeners, starts the ad request, restores cached state and then picks the
	 * first screen, which is either the server wallet lookup or the hardware page.
	 */
	private void intview() {
	
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		title_left_botton1 = (TextView) view
				.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(TextView.GONE);

		title_left_botton2 = (TextView) view.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(TextView.VISIBLE);
		
		title_left = (LinearLayout) view.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);

		title_right = (TextView) view.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(TextView.VISIBLE);
		
		title_text = (TextView) view.findViewById(R.id.title_middle_textview);
		wallet_addcard_rel = (RelativeLayout) view
				.findViewById(R.id.wallet_addcard_rel);
		
		history_detail_rl = (RelativeLayout) view
				.findViewById(R.id.history_detail_rl);

		wallet_normal_rl = (RelativeLayout) view
				.findViewById(R.id.wallet_normal_rl);

		wallet_webview = (WebView) view.findViewById(R.id.wallet_webview);

		wallet_othermoney = (TextView) view
				.findViewById(R.id.wallet_othermoney);
		wallet_othermoney.setText("--");

		wallet_lastmoney = (TextView) view.findViewById(R.id.wallet_lastmoney);
		wallet_lastdate = (TextView) view.findViewById(R.id.wallet_lastdate);
		wallet_last_sycn_time = (TextView) view
				.findViewById(R.id.wallet_last_sycn_time);
		wallet_button_sycn = (TextView) view
				.findViewById(R.id.wallet_button_sycn);

		bj_wallet_recharge_sycn = (RelativeLayout) view.findViewById(R.id.bj_wallet_recharge_sycn);
		bj_wallet_recharge_sycn.setOnClickListener(this);
			
		wallet_button_sycn.setOnClickListener(this);
		wallet_common_problems = (TextView) view
				.findViewById(R.id.wallet_common_problems);
		wallet_recharge_history = (TextView) view
				.findViewById(R.id.wallet_recharge_history);

		wallet_common_problems.setOnClickListener(this);
		wallet_recharge_history.setOnClickListener(this);

		bj_wallet_city_id = (RelativeLayout) view.findViewById(R.id.bj_wallet_city_id);
		wallet_select_bottom_menu_rel = (RelativeLayout) view
				.findViewById(R.id.wallet_select_bottom_menu_rel);
		login_out_baidu = (TextView) view.findViewById(R.id.login_out_baidu);
		login_out_baidu.setOnClickListener(this);
		main_wallet_ad_id = (WebViewForImage) view
				.findViewById(R.id.main_wallet_ad_id);

		walletCms();
		if (SapiAccountManager.getInstance().isLogin()) {
			login_out_baidu.setText("更换百度账号");
		} else {
			login_out_baidu.setText("登录百度账号");
		}

		// The "accessToken" preferences file holds all of this screen's persisted state: device
		// id, serial, balance, card id, firmware version, error count and card type.
		SharedPreferences sp = getActivity().getSharedPreferences("accessToken",
				getActivity().MODE_APPEND);
		blindDeviceId = sp.getString("blindDeviceId", "");
		deviceSerial = sp.getString("deviceSerial", "");
		deviceOtherMoney = sp.getString("deviceOtherMoney", "");
		deviceCardId = sp.getString("deviceCardId", "");
		WalletErrorTimes = sp.getInt("WalletErrorTimes", 0);

		RING_VERSION_NOW = sp.getInt("RING_VERSION_NOW", 0);
		// Turns a stored signed byte back into its unsigned form; for example a stored -26 becomes
		// 230.
		RING_VERSION_NOW = RING_VERSION_NOW < 0 ? RING_VERSION_NOW + 256
				: RING_VERSION_NOW;

		// Shows the last locally cached ring balance, formatted with the "0.00" pattern, until
		// fresh data arrives; it stays "--" when nothing is cached.
		if (WalletUtil.isNotNullAndEmpty(wallet_othermoney)
				&& WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
			wallet_othermoney
					.setText(""
							+ WalletUtil.getDoubleDecimal(
									Double.valueOf(deviceOtherMoney), "0.00"));
		}

		// Ring access needs API 18 or later and a BLE-capable device; otherwise only a toast is
		// shown and no wallet request is made.
		if (Build.VERSION.SDK_INT >= 18
				&& getActivity().getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
				// 判断是否绑定过设备，
				sendServerGetWalletInfo();
			} else {
				jumpErrorPage();
			}
		} else {
			Util.ToastTime(
					getActivity(),
					getResources().getString(
							R.string.Not_System_Support_Comment));
		}
	}

	public void jumpErrorPage() {
		// Uses the fragment manager that ColorMenuFragment keeps in a static field, so this
		// fragment can swap the centre frame even though it sits inside it.
		allFragmentManager = ColorMenuFragment.allFragmentManager;
		ft = allFragmentManager.beginTransaction();
		LeftHardManageFirstFragment leftHardManageFirstFragment = new LeftHardManageFirstFragment();
		ft.replace(R.id.center_frame, leftHardManageFirstFragment,
				"leftHardManageFirstFragment");

		// Puts the left menu's hardware entry into its "off" colours when that menu fragment is
		// present, so the menu matches the page that replaces this one.
		ColorMenuFragment _LeftFragment = (ColorMenuFragment) allFragmentManager
				.findFragmentByTag("_LeftFragment");
		if (_LeftFragment != null) {
			_LeftFragment.bg();
			_LeftFragment.left_hardware_management_tv
					.setTextColor(getResources().getColor(
							R.color.left_frafment_text_color_off));
			_LeftFragment.hardware_textView.setBackgroundColor(getResources()
					.getColor(R.color.left_fragment_selector_off));
		}
		ft.show(leftHardManageFirstFragment);
		// Commits even after state is saved; if the commit still throws, the whole SlidingActivity
		// is relaunched as a fallback.
		try {
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Intent intent = new Intent(getActivity(), SlidingActivity.class);
			startActivity(intent);
		}
	}

	private RelativeLayout bj_wallet_recharge_sycn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_botton:
			((SlidingActivity) getActivity()).showMenu();
			break;
		case R.id.title_right_button1:
			((SlidingActivity) getActivity()).showSecondaryMenu();
			break;
		// Hides the add-card panel and shows the city chooser; the city rows are looked up and
		// wired only at this point because they are used only from this panel.
		case R.id.wallet_addcard_rel:
			wallet_addcard_rel.setVisibility(RelativeLayout.GONE);
			wallet_choosecity_rel = (LinearLayout) view
					.findViewById(R.id.wallet_choosecity_rel);
			title_text.setText("选择城市");
			wallet_choosecity_rel.setVisibility(LinearLayout.VISIBLE);
			city_beijing_rel = (RelativeLayout) view
					.findViewById(R.id.city_beijing_rel);
			city_beijing_rel.setOnClickListener(this);

			city_lingnantong_rel = (RelativeLayout) view
					.findViewById(R.id.city_lingnantong_rel);
			city_lingnantong_rel.setOnClickListener(this);

			break;
		case R.id.city_beijing_rel:
			// The extra "type" passed here, "1" or "3", uses the same values as deviceCityType.
			Intent intent = new Intent(getActivity(), WalletBindActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);

			break;
		case R.id.city_lingnantong_rel:
			intent = new Intent(getActivity(), WalletBindActivity.class);
			intent.putExtra("type", "3");
			startActivity(intent);

			break;
		case R.id.history_detail_rl:
			intent = new Intent(getActivity(), WalletHistoryActivity.class);
			startActivity(intent);
			break;

		case R.id.wallet_button_sycn:

			// Reads the version again instead of using the field, because connectSdkGetVersion may
			// have stored a new value since the page was built.
			SharedPreferences RVN_sp = getActivity().getSharedPreferences(
					"accessToken",
					getActivity().MODE_APPEND);
			RING_VERSION_NOW = RVN_sp.getInt("RING_VERSION_NOW", 0);
			RING_VERSION_NOW = RING_VERSION_NOW < 0 ? RING_VERSION_NOW + 256
					: RING_VERSION_NOW;
			// 230 or above goes to the battery warning, 0 (unknown) reads the version first with
			// sonType 1, and any other value gets the upgrade prompt.
			if (RING_VERSION_NOW >= 230) {
				isNeedBluetoothDialog("同步余额会消耗比较大的电量，当电量下降到一定程度时，将无法同步余额，但健康功能还可以使用较长时间，确定同步余额吗？", 1);

			} else if (RING_VERSION_NOW == 0) {
				boolean boolOpenBluetooth = new BluetoothDoneUtil()
						.boolOpenBluetoothFunc(getActivity());
				if (!boolOpenBluetooth) {
					openBluetoothDialog(3);
				} else {
					// type 2 asks connectFindDevice for the firmware version; sonType 1 makes the
					// version callback reopen the sync confirmation once the version is known.
					sysnWalletMoney(2, 1, "正在获取手环版本号");
				}
			} else {

				UpdateVersiondialog(
						"硬件版本提示",
						"您的固件版本过低，不支持此功能，请先升级固件，谢谢！",
						"前往升级",
						"取消");
			}
			break;
		case R.id.wallet_common_problems:
			intent = new Intent(getActivity(), BaiduWalletWebviewActivity.class);
			intent.putExtra("title", "常见问题");
			intent.putExtra("url", "http://static.ringapp.example/prepaidQuestion.html");
			startActivity(intent);

			break;

		// Recharge uses the same version gate as sync, then branches on card type: only case 1
		// goes on, case 3 shows a not-available toast, and other types do nothing.
		case R.id.bj_wallet_recharge_sycn:
			SharedPreferences RVN_recharge_sp = getActivity()
					.getSharedPreferences("accessToken",
							getActivity().MODE_APPEND);
			RING_VERSION_NOW = RVN_recharge_sp.getInt("RING_VERSION_NOW", 0);
			RING_VERSION_NOW = RING_VERSION_NOW < 0 ? RING_VERSION_NOW + 256
					: RING_VERSION_NOW;
			if (RING_VERSION_NOW >= 230) {
				switch (deviceCityType) {
				case 1:
					String comment;
					// A recorded earlier failure (WalletErrorTimes > 0) swaps in the stronger
					// warning; the recharge itself starts only after the user confirms.
					if (WalletErrorTimes > 0) {
						comment = "尊敬的刷刷用户，很抱歉，您已经充值失败一次，具体原因可能是手环电池电量不足或者网络不稳定导致，强烈建议您更换电池或者切换网络重试！！！！";
					} else {
						comment = "充值需要消耗较大电量，当电量不足时会导致无法连接手环和充值失败，请确保手环电量充足";
					}
					isNeedBluetoothDialog(comment, 2);

					break;
				case 3:

					Util.ToastTime(getActivity(), "岭南通在线充值模块尚未开通，敬请期待！");
					break;
				default:
					break;
				}

			} else if (RING_VERSION_NOW == 0) {
				switch (deviceCityType) {
				case 1:
					boolean boolOpenBluetooth = new BluetoothDoneUtil()
							.boolOpenBluetoothFunc(getActivity());
					if (!boolOpenBluetooth) {
						openBluetoothDialog(3);
					} else {
						// sonType 2 makes the version callback open the recharge confirmation
						// rather than the sync one.
						sysnWalletMoney(2, 2, "正在获取手环版本号");
					}
					break;
				case 3:

					Util.ToastTime(getActivity(), "岭南通在线充值模块尚未开通，敬请期待！");
					break;
				default:
					break;
				}
			} else {
				UpdateVersiondialog(
						"硬件版本提示",
						"您的固件版本过低，不支持此功能，请先升级固件，谢谢！",
						"前往升级",
						"取消");
			}
			break;
		case R.id.login_out_baidu:
			// When a session exists it is cleared before the login screen opens, so the button
			// serves both to change account and to log in.
			if (SapiAccountManager.getInstance().isLogin()) {
				BaiduLoginUtil.setLoginOutSession(getActivity());
				Intent in = new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
				Util.Toast(getActivity(), "当前账号已退出");
			} else {
				Intent in = new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}

			break;
		case R.id.wallet_recharge_history:
			// The card-history screen opens only with a live session, which is stored first
			// through BaiduLoginUtil; without one the login screen opens instead.
			if (SapiAccountManager.getInstance().isLogin()) {
				BaiduLoginUtil.setLoginSession(getActivity());
				Intent in = new Intent(getActivity(),
						BaiduWalletrMyCardActivity.class);
				startActivity(in);
			} else {
				Intent in = new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}

			break;

		}
	}

	/**
	 * Builds an endless one-second linear spin around the view's centre; its listener is the only
	 * code that sets or clears isRotating.
	 */
	private RotateAnimation init() {
		RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isRotating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isRotating = false;
			}
		});

		return animation;
	}

	/**
	 * Needs wallet_bind_image, which sysnWalletMoney takes from the progress dialog's layout, so
	 * it is called only after that dialog is built.
	 */
	public void startWaiting() {
		if (rotateAnimation == null) {
			rotateAnimation = init();
		}

		if (!isRotating) {
			wallet_bind_image.startAnimation(rotateAnimation);
		}
	}

	/**
	 * Only cancels the animation; isRotating is reset solely through the listener's
	 * onAnimationEnd.
	 */
	public void stopWaiting() {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
	}

	@Override
	public void getMessage(String infomation, String url) {

		// The spinner is hidden for every reply, whatever its URL, before any parsing.
		progressBar1.setVisibility(ProgressBar.GONE);
		// For a listbinddevice reply, each entry overwrites the device fields, so the last device
		// in the array is the one kept.
		if (url.equals("http://api.ringapp.example/ringapp-web/device/listbinddevice")) {
			String bindTime = null;
			try {
				if (MyStringUtils.isNotNullAndEmpty(infomation)) {
					JSONObject jsonobject = new JSONObject(infomation);
	
					JSONArray deviceArray = (JSONArray) jsonobject
							.get("devices");
					if (deviceArray != null) {
						for (int i = 0; i < deviceArray.length(); i++) {
							JSONObject adJsonObject = deviceArray
									.getJSONObject(i);
							blindDeviceId = adJsonObject
									.getString("deviceAddress");
							deviceSerial = adJsonObject
									.getString("deviceSerial");
							bindTime = adJsonObject.getString("bindDt");
							// Pads a short bind time with six zeros, so an 8-character value
							// becomes 14 characters before getFormatDate4 formats it.
							if (MyStringUtils.isNotNullAndEmpty(bindTime)
									&& bindTime.length() < 10) {
								bindTime = bindTime + "000000";
							}
						}
					} else {
						blindDeviceId = null;
					}
					// 写入到本地缓存
					SharedPreferences.Editor editor = getActivity().getSharedPreferences(
							"accessToken", getActivity().MODE_PRIVATE).edit();
					editor.putString("blindDeviceId", blindDeviceId);
					editor.putString("deviceSerial", deviceSerial);
					// Refreshing the bound device resets the cached firmware version and error
					// count to 0, so the next sync or recharge reads the version from the ring
					// again.
					editor.putInt("RING_VERSION_NOW", 0);
					editor.putInt("WalletErrorTimes", 0);
					editor.putString("FIRST_BLIND_TIME",
							MyStringUtils.getFormatDate4(bindTime));
					editor.commit();
				}
			} catch (Exception e) {
			}
		}
		// The remaining branches need a non-empty body; an empty reply leaves the screen as it
		// was, apart from the spinner.
		if (infomation != null && infomation.length() > 0) {
			// 判断卡类型
			if (url.equals("http://api.ringapp.example/ringapp-web/wallet/get")) {
				System.out.println(infomation);
				Gson gson = new Gson();
				Map<String, Object> ps = gson.fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				List<Map<String, String>> cardList = (List<Map<String, String>>) ps
						.get("cards");
				String return_code = (String) ps.get("returnCode");
				// Return code "c007" is treated the same as having no bound device and goes to the
				// hardware page.
				if ("c007".equals(return_code)) {
					jumpErrorPage();
				} else {
					
					// The type of the last card in the list decides deviceCityType; it is
					// persisted and applied to the UI before updateCardInfo sends that type to
					// getCardInfo.
					if (cardList != null && cardList.size() > 0) {
						title_text.setText("刷刷钱包");
						wallet_normal_rl.setVisibility(RelativeLayout.VISIBLE);
						history_detail_rl.setOnClickListener(this);
						String cardType = null;
						for (Map<String, String> mp : cardList) {
							cardType = mp.get("type");
						}
						SharedPreferences.Editor editor = getActivity()
								.getSharedPreferences("accessToken",
										getActivity().MODE_PRIVATE).edit();
						editor.putInt("deviceCityType",
								Integer.valueOf(cardType));
						deviceCityType = Integer.valueOf(cardType);

						changeCityCardUi();

						editor.commit();
						updateCardInfo();
					} else {
						title_text.setText("刷刷钱包");
						wallet_addcard_rel.setVisibility(RelativeLayout.VISIBLE);
						wallet_addcard_rel.setOnClickListener(this);
					}
				}	
			}
			// getCardInfo and sendRecords replies share one layout, so both refresh the balance
			// panel in the same way; only the sendRecords reply also shows a success toast.
			if (url.equals("http://api.ringapp.example/ringapp-web/wallet/getCardInfo")
					|| url.equals("http://api.ringapp.example/ringapp-web/wallet/sendRecords")) {
				if (url.equals("http://api.ringapp.example/ringapp-web/wallet/sendRecords")) {
					Util.ToastTime(getActivity(), "获取手环余额成功");
				}
				// Clears records kept from an earlier upload so the next sendRecords call does not
				// send them again.
				walletHistoryServer.put("records", null);
				Gson gson = new Gson();
				Map<String, Object> ps = gson.fromJson(infomation,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				Map<String, Object> cardList = (Map<String, Object>) ps
						.get("statistics");
				String balance = (String) ps.get("balance");
				String cardSerial = (String) ps.get("cardSerial");
				// When the server's card serial matches the cached one, or nothing is cached yet,
				// the bound-device list is requested again, which also resets the stored version
				// and error count.
				if (null != deviceCardId && null != cardSerial
						&& (deviceCardId.equals(cardSerial) 
								|| deviceCardId.equals(""))) {
					Map<String, String> parmaMap = new HashMap<String, String>();
					parmaMap.put("language", "CN");
					parmaMap.put("version", Util.getAppVersionName(getActivity()));
					parmaMap.put("accessToken", Util.getToken(getActivity()));
					new Protocol(getActivity(), "http://api.ringapp.example/ringapp-web/device/listbinddevice",
							parmaMap, this);
				}

				// 保存卡号
				deviceCardId = cardSerial;
				if (MyStringUtils.isNotNullAndEmpty(cardSerial)) {
					SharedPreferences.Editor editor = getActivity()
							.getSharedPreferences("accessToken",
									getActivity().MODE_PRIVATE).edit();
					editor.putString("deviceCardId", cardSerial);
					editor.commit();
				}

				String recentTradeAmount = (String) ps.get("recentTradeAmount");
				String recentTradeDate = (String) ps.get("recentTradeDate");
				String dataUpdateTime = (String) ps.get("dataUpdateTime");
				// "statistics" may be missing, so total and values stay null rather than throwing.
				String total = cardList == null ? null : (String) cardList.get("total");
				List<String> values = cardList == null ? null : (List<String>) cardList.get("values");
				// 余额
				if (MyStringUtils.isNotNullAndEmpty(balance)) {
					// Adds one decimal place to whole numbers; for example a balance of "25" is
					// shown as "25.0".
					if (!balance.contains(".")) {
						wallet_othermoney.setText(balance + ".0");
					} else {
						wallet_othermoney.setText(balance);
					}

				} else {
					Util.ToastTime(getActivity(), "未读取到余额，余额显示为 --元");
					wallet_othermoney.setText("--");
				}
				if (MyStringUtils.isNotNullAndEmpty(recentTradeAmount)) {
					wallet_lastmoney.setText(recentTradeAmount);
				} else {
					wallet_lastmoney.setText("0");
				}
				if (MyStringUtils.isNotNullAndEmpty(recentTradeDate)) {
					wallet_lastdate.setText(recentTradeDate);
				} else {
					wallet_lastdate.setText("无");
				}
				if (MyStringUtils.isNotNullAndEmpty(dataUpdateTime)) {
					wallet_last_sycn_time.setText("" + dataUpdateTime
							+ "余额数据");
				} else {
					wallet_last_sycn_time.setText("上次同步时间    暂无");
				}
				if (MyStringUtils.isNotNullAndEmpty(values)
						&& values.size() > 0) {
					// Joins the values with commas and wraps them in brackets; for example "3" and
					// "5" become "[3,5]".
					StringBuffer sb = new StringBuffer();
					for (String val : values) {
						if (sb.length() == 0) {
							sb.append(val);
						} else {
							sb.append("," + val);
						}
					}

					String s = "[" + sb.toString() + "]";
					if (MyStringUtils.isNotNullAndEmpty(total)) {

					}

				}

			}
		}

	}

	/**
	 * Turns ring trading records into string maps for the upload body; any missing field is sent
	 * as the string "0", not left out.
	 */
	public void convertRecordJsonList(List<TradingRecord> tradingRecordList) {
		List<Map<String, String>> recordMapList = new ArrayList<Map<String, String>>();

		for (TradingRecord tradingRecord : tradingRecordList) {
			Map<String, String> tradMap = new HashMap<String, String>();
			if (MyStringUtils.isNotNullAndEmpty(tradingRecord.getDate())) {
				tradMap.put("date", MyStringUtils.getNowTimeFormat7(tradingRecord.getDate()));
			} else {
				tradMap.put("date", "0");
			}
			if (MyStringUtils.isNotNullAndEmpty(tradingRecord.getAmount())) {
				tradMap.put("amount", "" + tradingRecord.getAmount());
			} else {
				tradMap.put("amount", "0");
			}
			if (MyStringUtils.isNotNullAndEmpty(tradingRecord.getType())) {
				tradMap.put("tradeType", "" + tradingRecord.getType());
			} else {
				tradMap.put("tradeType", "0");
			}
			if (MyStringUtils.isNotNullAndEmpty(tradingRecord.getTerminalNo())) {
				tradMap.put("terminalNo", "" + tradingRecord.getTerminalNo());
			} else {
				tradMap.put("terminalNo", "0");
			}
			if (MyStringUtils.isNotNullAndEmpty(tradingRecord
					.getOverdraftLimit())) {
				tradMap.put("overdraftLimit",
						"" + tradingRecord.getOverdraftLimit());
			} else {
				tradMap.put("overdraftLimit", "0");
			}
			if (MyStringUtils.isNotNullAndEmpty(tradingRecord.getSerial())) {
				tradMap.put("tradeSerial", "" + tradingRecord.getSerial());
			} else {
				tradMap.put("tradeSerial", "0");
			}
			recordMapList.add(tradMap);
		}

		walletHistoryServer.put("records", recordMapList);
	}

	/**
	 * Wraps a single balance, dated now, as a one-entry record list and stores it in
	 * walletHistoryServer through convertRecordJsonList.
	 */
	public void initOneDayBalanceHistory(BigDecimal balance) {
		List<TradingRecord> tradingRecordList = new ArrayList<TradingRecord>();
		TradingRecord tradingRecord = new TradingRecord();
		tradingRecord.setDate(new Date());
		tradingRecord.setAmount(balance);
		tradingRecordList.add(tradingRecord);
		convertRecordJsonList(tradingRecordList);
	}

	/**
	 * Asks the server for card details of the current deviceCityType; the reply is handled by the
	 * getCardInfo branch of getMessage.
	 */
	public void updateCardInfo() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("type", deviceCityType + "");
		map.put("accessToken", Util.getToken(getActivity()));
		new Protocol(getActivity(), "http://api.ringapp.example/ringapp-web/wallet/getCardInfo", map,
				this);
		progressBar1.setVisibility(ProgressBar.VISIBLE);

	}

	private void openBluetoothDialog(final Integer type) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
		ibuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Util.ToastTime(getActivity(), "蓝牙正在打开...");
						// Both toasts appear right around the openBluetoothFunc call without
						// waiting for the adapter, so the user is asked to repeat the action by
						// hand.
						new BluetoothDoneUtil()
								.openBluetoothFunc(getActivity());
						Util.ToastTime(getActivity(), "蓝牙开启成功，请重试功能");
						dialog.dismiss();
					}
				});
		ibuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		CustomDialog dialog = ibuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 初始化页面时向服务器获取钱包信息
	 */

	public void sendServerGetWalletInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessToken", Util.getToken(getActivity()));
		// The reply comes back through getMessage's wallet/get branch, which shows either the card
		// panel or the add-card panel.
		new Protocol(getActivity(), "http://api.ringapp.example/ringapp-web/wallet/get", map, this);

		progressBar1.setVisibility(ProgressBar.VISIBLE);
	}

	/**
	 * Shows a non-cancelable progress dialog with the given text and a spinning image, then starts
	 * the ring work; type 1 reads the balance and type 2 reads the firmware version, with sonType
	 * saying what to do next.
	 */
	public void sysnWalletMoney(final Integer type, final Integer sonType,
			final String comment) {
		dialog = new Dialog(getActivity(), R.style.myprocessstyle);
		dialog.setContentView(R.layout.popupwindow_alert);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// A failure to show the dialog is ignored, so the ring request still goes ahead.
		try {
			dialog.show();
		} catch (Exception e) {
		}
		wallet_bind_image = (ImageView) dialog
				.findViewById(R.id.wallet_bind_image);
		wallet_sycn_comment = (TextView) dialog
				.findViewById(R.id.wallet_sycn_comment);
		wallet_sycn_comment.setText(comment);
		startWaiting();
		connectFindDevice(type, sonType);
	}

	/**
	 * 提示打开蓝牙
	 * 
	 * @param buttonType
	 *            1 同步钱包 2充值钱包
	 */
	private void isNeedBluetoothDialog(String message, final Integer buttonType) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage(message);

		ibuilder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Bluetooth is checked again at confirm time, because it may have been
						// switched off since the first check.
						boolean boolOpenBluetooth = new BluetoothDoneUtil()
								.boolOpenBluetoothFunc(getActivity());
						if (!boolOpenBluetooth) {
							openBluetoothDialog(2);
						} else {
							if (buttonType == 1) {
								// Sync goes straight to the balance read (type 1), so sonType is
								// not needed and is null.
								sysnWalletMoney(1, null, "正在获取手环余额...");
							} else {
								Intent intent = new Intent(getActivity(),
										BaiduWalletrRechargeActivity.class);
								startActivity(intent);
							}
						}
						dialog.dismiss();
					}
				});
		ibuilder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = ibuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Switches the card image and, for case 1 only, shows the bottom menu; other types leave the
	 * UI unchanged.
	 */
	public void changeCityCardUi() {
		// 变化图片
		switch (deviceCityType) {
		case 1:
			bj_wallet_city_id.setBackgroundResource(R.drawable.bj_wallet);
			wallet_select_bottom_menu_rel.setVisibility(RelativeLayout.VISIBLE);
			break;
		case 3:
			bj_wallet_city_id
					.setBackgroundResource(R.drawable.lingnantong_card);
			wallet_select_bottom_menu_rel.setVisibility(RelativeLayout.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (SapiAccountManager.getInstance().isLogin()) {
			login_out_baidu.setText("更换百度账号");
		} else {
			login_out_baidu.setText("登录百度账号");
		}

		SharedPreferences sp = getActivity().getSharedPreferences("accessToken",
				getActivity().MODE_APPEND);
		String bool_update = sp.getString("BOOL_UPDATE_MAINPAGE", "");
		RING_VERSION_NOW = sp.getInt("RING_VERSION_NOW", 0);
		deviceOtherMoney = sp.getString("deviceOtherMoney", "");
		deviceCardId = sp.getString("deviceCardId", "");
		RING_VERSION_NOW = RING_VERSION_NOW < 0 ? RING_VERSION_NOW + 256
				: RING_VERSION_NOW;
		WalletErrorTimes = sp.getInt("WalletErrorTimes", 0);
		deviceCityType = sp.getInt("deviceCityType", 1);
		changeCityCardUi();
		// BOOL_UPDATE_MAINPAGE set to "1" means a new balance is waiting; the flag goes back to
		// "0" before the upload, so each new balance is shown and sent only once.
		if (bool_update.equals("1")) {
			wallet_othermoney.setText(deviceOtherMoney);
			SharedPreferences.Editor editor = getActivity().getSharedPreferences("accessToken",
					getActivity().MODE_PRIVATE).edit();
			editor.putString("BOOL_UPDATE_MAINPAGE", "0");
			editor.commit();
			if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
				initOneDayBalanceHistory(BigDecimal
						.valueOf(WalletUtil.getDoubleDecimal(
								Double.valueOf(deviceOtherMoney), "0.00")));

				sendMoneyToBaidu(""
						+ WalletUtil.getDoubleDecimal(
								Double.valueOf(deviceOtherMoney), "0.00"));
			}
		}
		// The analytics page start and resume calls here pair with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	    MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Connected ring handle; it is also stored in QuinticBleAPISdk.resultDeviceAll, so later syncs
	 * skip the findDevice scan.
	 */
	private QuinticDevice resultDeviceAll;
	/**
	 * Shared failure counter for the findDevice, balance and card-number retries; its limits are 2
	 * for findDevice and card reads and 3 for balance reads.
	 */
	Integer countError = 0;

	/**
	 * Separate retry counter, used only by the firmware-version read.
	 */
	private Integer countTrySum = 0;

	/**
	 * connectSdk 连接蓝牙寻找设备
	 * 
	 * @param type
	 *            1 获取余额 2 获取固件版本
	 */
	public void connectFindDevice(final Integer type, final Integer sonType) {
		// resultDeviceAll,(先看是否保存有)如果没有，重新连接
		if (MyStringUtils
				.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)) {
			// A ring handle saved by an earlier connection is reused at once, and no new scan is
			// made.
			resultDeviceAll = QuinticBleAPISdk.resultDeviceAll;
			if (type == 1) {
				connectSdkForMoney();
			} else if (type == 2) {
				connectSdkGetVersion(sonType);
			}
			return;
		} else {

			final QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
					.getInstanceFactory(getActivity());
			final Context context = getActivity();
			quinticDeviceFactory.findDevice(blindDeviceId,
					new QuinticCallback<QuinticDevice>() {
						@Override
						public void onComplete(final QuinticDevice resultDevice) {
							super.onComplete(resultDevice);
							// Each SDK result is posted to the main looper, so fields, dialogs and
							// views are touched only on the main thread.
							new Handler(context.getMainLooper())
									.post(new Runnable() {

										@Override
										public void run() {
											resultDeviceAll = resultDevice;
											QuinticBleAPISdk.resultDeviceAll = resultDeviceAll;
											if (type == 1) {
												connectSdkForMoney();
											} else if (type == 2) {
												connectSdkGetVersion(sonType);
											}
										}
									});
						}

						@Override
						public void onError(final QuinticException ex) {

							// 错误回调
							new Handler(context.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
											// With countError at 0 and then 1 the scan is retried,
											// so the third failure in a row shows the failure
											// toast and closes the progress dialog.
											if (countError < 2) {
												Log.d("connectFindDevice ex",
														ex.getCode()
																+ ex.getMessage());
												connectFindDevice(type, sonType);
												countError++;
											} else {
												Util.Toast(context, "手环连接失败");
												stopWaiting();
												dialog.dismiss();
											}
										}

									});
						}
					});
		}

	}

	/**
	 * Fills walletHistoryServer with the balance, device and card data, then sends it to
	 * sendRecords as one JSON string under a single form key; the reply refreshes the panel
	 * through getMessage.
	 */
	public void sendMoneyToBaidu(String result) {
		walletHistoryServer.put("balance", result);

		List<Map<String, String>> recordMapList = new ArrayList<Map<String, String>>();
		// Sets "records" to an empty list, replacing any records put there earlier.
		walletHistoryServer.put("records", recordMapList);
		walletHistoryServer.put("accessToken", Util.getToken(getActivity()));
		walletHistoryServer.put("deviceAddress", blindDeviceId);
		walletHistoryServer.put("deviceSerial", deviceSerial);
		// 城市卡类型,deviceCityType
		walletHistoryServer.put("type", deviceCityType + "");
		// cardSerial is added only when known; otherwise the key keeps whatever value an earlier
		// call stored in the reused map.
		if (MyStringUtils.isNotNullAndEmpty(deviceCardId)) {
			walletHistoryServer.put("cardSerial", deviceCardId);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("JSON_SENDWALLET_FOX", new Gson().toJson(walletHistoryServer));

		new Protocol(getActivity(), "http://api.ringapp.example/ringapp-web/wallet/sendRecords", map,
				this);
		progressBar1.setVisibility(ProgressBar.VISIBLE);
	}

	// 连接手环读取余额并上传
	public void connectSdkForMoney() {
		final Context context = getActivity();
		// The balance is read for the current deviceCityType, so the card type must already be set
		// from the server or from preferences.
		resultDeviceAll.getBalance(deviceCityType,
				new QuinticCallback<BigDecimal>() {

					@Override
					public void onComplete(final BigDecimal result) {
						new Handler(context.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										stopWaiting();
										dialog.dismiss();
										// 保存余额到本地
										SharedPreferences.Editor editor = getActivity()
												.getSharedPreferences(
														"accessToken",
														getActivity().MODE_PRIVATE)
												.edit();
										// The raw balance is cached before the upload, so onResume
										// and intview can show it even if the upload fails.
										editor.putString("deviceOtherMoney", ""
												+ String.valueOf(result));
										editor.commit();
										// With a known card serial the balance is uploaded at
										// once; otherwise the card number is read from the ring
										// first, and the upload follows from its callback.
										if (MyStringUtils
												.isNotNullAndEmpty(deviceCardId)) {// 已有卡号，直接上传余额
											sendMoneyToBaidu(""
													+ String.valueOf(result));

										} else {// 先读取卡号再上传余额
											connectBleSdkForIdcard(""
													+ String.valueOf(result),
													deviceCityType);
										}

									}
								});
					}

					@Override
					public void onError(final QuinticException ex) {
						new Handler(context.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										// Balance reads retry until countError reaches 3; after
										// that the progress dialog closes and a dialog lists the
										// likely causes.
										if (countError < 3) {
											connectSdkForMoney();
											countError++;
										} else {
											stopWaiting();
											dialog.dismiss();
											Util.ToastTime(getActivity(),
													"获取手环余额失败");
											CustomDialog2.Builder ibuilder = new CustomDialog2.Builder(
													getActivity());
											ibuilder.setTitle("同步失败");
											String alertM = "1.您的手环电量可能不足,无法同步余额\r\n2.您的手环可能与手机距离较远,无法连接到手环";
											ibuilder.setMessage(alertM);
											ibuilder.setNegativeButton("确认",
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
											CustomDialog dialog = ibuilder
													.create();
											dialog.show();
										}
									}
								});
					}

					@Override
					public void onProgress(int progress) {

					}

				});
	}

	/**
	 * Reads the firmware version, stores it in unsigned form and, depending on sonType, reopens
	 * the sync (1) or recharge (2) confirmation; any other sonType only saves the version.
	 */
	public void connectSdkGetVersion(final Integer sonType) {

		final Context context = getActivity();
		resultDeviceAll.getFirmwareVersion(new QuinticCallback<Integer>() {
			@Override
			public void onComplete(final Integer resultInt) {
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						stopWaiting();
						dialog.dismiss();
						SharedPreferences.Editor editor = getActivity()
								.getSharedPreferences("accessToken",
										getActivity().MODE_PRIVATE).edit();
						// A signed byte is mapped to 0 to 255; for example -26 becomes 230, which
						// passes the version gate in onClick.
						RING_VERSION_NOW = resultInt < 0 ? resultInt + 256
								: resultInt;
						editor.putInt("RING_VERSION_NOW", RING_VERSION_NOW);
						editor.commit();

						if (sonType == 1) {
							isNeedBluetoothDialog(
									"同步余额会消耗比较大的电量，当电量下降到一定程度时，将无法同步余额，但健康功能还可以使用较长时间，确定同步余额吗？",
									1);
						} else if (sonType == 2) {
							isNeedBluetoothDialog(
									"充值需要消耗较大电量，当电量不足时会导致无法连接手环和充值失败，请确保手环电量充足",
									2);
						}
					}
				});

			}

			@Override
			public void onError(final QuinticException ex) {
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Only codes 3 and 6 are retried; any other code fails at once and closes
						// the dialog.
						Integer exCode = ex.getCode();
						Log.e("SAMPLE_On_Error", exCode + "");
						if ((exCode == 3 || exCode == 6) && countTrySum < 2) {// 错误码 3 或 6 时最多重试两次
							countTrySum++;
							connectSdkGetVersion(sonType);
						} else {
							stopWaiting();
							dialog.dismiss();
							Util.Toast(context, "蓝牙设备连接失败");
						}

					}
				});

			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	/**
	 * Reads the card number for the given type from the ring, caches it both in the field and in
	 * preferences, and then uploads the balance it was given.
	 */
	public void connectBleSdkForIdcard(final String balance,
			final Integer cardType) {

		final Context context = getActivity();
		resultDeviceAll.getCardNo(cardType, new QuinticCallback<String>() {
			@Override
			public void onComplete(final String resultInt) {
				super.onComplete(resultInt);
				new Handler(context.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						deviceCardId = "" + resultInt;
						Log.e("cardid=", deviceCardId);
						SharedPreferences.Editor editor = context
								.getSharedPreferences("accessToken",
										Context.MODE_PRIVATE).edit();
						editor.putString("deviceCardId", resultInt);
						editor.commit();

						sendMoneyToBaidu(balance);
					}
				});
			}

			@Override
			public void onError(final QuinticException ex) {
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// On the final failure only a toast is shown, because connectSdkForMoney
						// has already closed the progress dialog before this call.
						if (countError < 2) {
							Log.d("connectSDKSycnWalkData ex",
									"" + ex.getCode());
							connectBleSdkForIdcard(balance, cardType);
							countError++;
						} else {
							WalletUtil.Toast(context, "手环连接失败");
						}

					}
				});

			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
			}
		});

	}

	/**
	 * Two-button prompt whose confirm button looks up the right-hand fragment by tag and starts
	 * its firmware update.
	 */
	private void UpdateVersiondialog(String title, String text, String yes,
			String no) {
		CustomDialog1.Builder ibuilder = new CustomDialog1.Builder(
				getActivity());
		ibuilder.setTitle(title);
		ibuilder.setMessage(text);
		ibuilder.setPositiveButton(yes,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						allFragmentManager = ColorMenuFragment.allFragmentManager;
						RightFragment _rightFragment = (RightFragment) allFragmentManager
								.findFragmentByTag("_RightFragment");
						_rightFragment.updateVersionFromGetVersion();
						dialog.dismiss();
					}
				});
		ibuilder.setNegativeButton(no,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = ibuilder.create();
		dialog.show();
		// Outside taps and the back key are both disabled, so the user has to choose one of the
		// two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	/**
	 * Loads the advertisement banner through the wallet library's own Protocol class and an inline
	 * callback, so its reply never reaches this fragment's getMessage.
	 */
	public void walletCms() {
		progressBar1.setVisibility(ProgressBar.VISIBLE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bizType", "1003000");
		params.put("subBizType", "1003001");
		params.put("returnType", "2");
		params.put("contentType", "CMS_SDK_BLUETOOTH_ADVERTISEMENT");
		params.put("ua", WalletUtil.getUA(getActivity()));
		new com.calnenix.baiduwallet.network.Protocol(getActivity(),
				"https://life.baifubao.com/ebbp/nologin/ajax/pubTransCardCms", params,
				new com.calnenix.baiduwallet.network.Protocol.CallBack() {

					@Override
					public void getMessage(String infomation, String url) {
						progressBar1.setVisibility(ProgressBar.GONE);
						if (WalletUtil.isNotNullAndEmpty(infomation)) {
							Gson gson = new Gson();
							Map<String, Object> ps = gson
									.fromJson(
											infomation,
											new TypeToken<Map<String, Object>>() {

											}.getType());
							Map<String, Object> contentMap = (Map<String, Object>) ps
									.get("content");
							// A reply without "content" leaves the banner empty and without a
							// click handler.
							if (contentMap == null) {
								return;
							}
							String imgurl = (String) contentMap.get("imgUrl");
							// Held in a final local so the banner's click listener can open the
							// linked page in the wallet web view.
							final String urlson=(String) contentMap.get("url");
							if (WalletUtil.isNotNullAndEmpty(imgurl)) {
								main_wallet_ad_id.setImageUrl(imgurl, 0f);
								main_wallet_ad_id.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), BaiduWalletWebviewActivity.class);
										intent.putExtra("title", "刷刷手环北京一卡通版充值..");
										intent.putExtra("url", urlson);
										startActivity(intent);
									}
								});
							}
						}
					}
				});

	}
}
