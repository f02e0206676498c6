/*
 * Shows and manages the bound band's details, such as its serial, firmware version, last sync time
 * and binding state, all read from the "accessToken" preferences in findview. If a device id is
 * stored and the version is nonzero, findview asks the server whether newer firmware exists. The
 * bind button either confirms and calls the unbind endpoint or, when nothing is bound, swaps the
 * center frame for LeftHardManageFirstFragment. getMessage handles both server replies, choosing
 * the branch by the request URL it receives as type. Several views and the SlidingMenu sm are
 * static and shared across instances; sm is never assigned here and must be non-null before any
 * fragment swap in this class.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.LeftHardManageLocationActivity;
import cn.quatevia.activity.SlidingActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.network.Protocol;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 硬件管理
 * @category Fragment
 *
 */

public class LeftHardwareManagement extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,Protocol.CallBack {

	public View lefthardwaremanagement;
	private TextView title_text;
	/**
	 * Static like the other shared views: each findview or setContentTextView call overwrites it
	 * with the latest instance's view.
	 */
	public static TextView bind_device_name_id;
	private FragmentTransaction ft;
	private FragmentManager allFragmentManager;
	public static SlidingMenu sm;
	public RelativeLayout rl_nickname;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	public static TextView end_binding;
	public static TextView hardware_bind_state_id;
	public static TextView hardware_bind_location_id;
	private TextView wear_position;
	// 接受开启的文本
	private LinearLayout synchronization_messge_linear;
	// 开启时的下边线
	private View synchronization_messge_line;
	// 开启接受数据的checkBox
	private CheckBox synchronization_messge_checkbox;
	// 一个小时的checkBox
	private CheckBox time_one_checkbox;
	// 三个小时的checkBox
	private CheckBox time_three_checkbox;
	// 七小时的checkBox
	private CheckBox time_seven_checkbox;
	// 硬件升级的图标
	public TextView hardware_upgrade_icon;
	/**
	 * Read from "RING_VERSION_NOW", with 0 meaning no version is known; findview maps negative
	 * values into 0..255.
	 */
	private Integer versionId;// 版本号
	private ProgressBar progressBar;
	// 硬件版本号的文本
	public TextView hardware_upgrade_version;
	/**
	 * An empty string means no device is bound; the field is reloaded in onResume and in the
	 * unbind confirmation.
	 */
	String blindDeviceId = null;
	// 上次同步时间
	private String lastSynchronousDate_LongDate;
	// 设备工号
	private String deviceSerial;

	/**
	 * Three rows act as one choice group; time_two_rl selects time_three_checkbox and
	 * time_three_rl selects time_seven_checkbox.
	 */
	private RelativeLayout time_one_rl;
	private RelativeLayout time_two_rl;
	private RelativeLayout time_three_rl;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		lefthardwaremanagement = inflater.inflate(R.layout.lefthardwaremanagement, null);
		SharedPreferences sp = getActivity().getSharedPreferences(
				"accessToken", Context.MODE_APPEND);
		// If no sync time is stored, the current time formatted by getNowTimeFormat2 is used. It
		// must be read before findview, which reformats it for display.
		lastSynchronousDate_LongDate = sp.getString(
				"lastSynchronousDate_LongDate",
				MyStringUtils.getNowTimeFormat2(new Date()));

		findview();
		return lefthardwaremanagement;
	}

	/**
	 * 显示已绑定状态及设备工号
	 */
	public void setContentTextView(View lefthardwaremanagement) {
		// If a view is missing from the given layout, setText throws; the catch drops the error,
		// so labels set before it remain and later ones are skipped.
		try {

			bind_device_name_id = (TextView) lefthardwaremanagement.findViewById(R.id.bind_device_name_id);
			end_binding = (TextView) lefthardwaremanagement.findViewById(R.id.end_binding);
			hardware_bind_state_id = (TextView) lefthardwaremanagement.findViewById(R.id.hardware_bind_state_id);
			end_binding.setText("解绑");
			hardware_bind_state_id.setText("已绑定");

			bind_device_name_id.setText("ID:"+ deviceSerial);

		} catch (Exception localException) {

		}

	}

	
	private void findview() {

		SharedPreferences sp = getActivity().getSharedPreferences("accessToken", Context.MODE_APPEND);
		blindDeviceId = sp.getString("blindDeviceId", "");
		deviceSerial = sp.getString("deviceSerial", "");
		versionId = sp.getInt("RING_VERSION_NOW", 0);
		// A negative stored value is read as an unsigned byte, for example -3 becomes 253; values
		// of 0 or more are unchanged.
		versionId = versionId < 0 ? versionId + 256 : versionId;
		
		bind_device_name_id = (TextView) lefthardwaremanagement.findViewById(R.id.bind_device_name_id);
		// 设备的工号
		bind_device_name_id.setText("ID:" + deviceSerial);

		title_text = (TextView) lefthardwaremanagement.findViewById(R.id.title_middle_textview);
		title_text.setText("硬件管理");
		RelativeLayout hardware_synch_data_rel_id = (RelativeLayout) lefthardwaremanagement.findViewById(R.id.hardware_synch_data_rel_id);
		hardware_synch_data_rel_id.setOnClickListener(this);
		hardware_bind_location_id = (TextView) lefthardwaremanagement.findViewById(R.id.hardware_bind_location_id);
		hardware_bind_location_id.setText("模式：运动");

		TextView hardware_synch_lasttime_id = (TextView) lefthardwaremanagement.findViewById(R.id.hardware_synch_lasttime_id);
		String synroTime = MyStringUtils.getNowTimeFormat6(lastSynchronousDate_LongDate);

		hardware_synch_lasttime_id.setText("" + synroTime);
		hardware_bind_state_id = (TextView) lefthardwaremanagement.findViewById(R.id.hardware_bind_state_id);
		title_left_botton1 = (TextView) lefthardwaremanagement.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		title_left_botton2 = (TextView) lefthardwaremanagement.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.VISIBLE);
		title_left = (LinearLayout) lefthardwaremanagement.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) lefthardwaremanagement.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		end_binding = (TextView) lefthardwaremanagement.findViewById(R.id.end_binding);
		end_binding.setOnClickListener(this);
		wear_position = (TextView) lefthardwaremanagement.findViewById(R.id.wear_position);
		wear_position.setOnClickListener(this);
		synchronization_messge_linear = (LinearLayout) lefthardwaremanagement.findViewById(R.id.synchronization_messge_linear);
		synchronization_messge_line = lefthardwaremanagement.findViewById(R.id.synchronization_messge_line);
		synchronization_messge_checkbox = (CheckBox) lefthardwaremanagement.findViewById(R.id.synchronization_messge_checkbox);
		synchronization_messge_checkbox.setOnCheckedChangeListener(this);

		time_one_checkbox = (CheckBox) lefthardwaremanagement.findViewById(R.id.time_one_checkbox);
		time_three_checkbox = (CheckBox) lefthardwaremanagement.findViewById(R.id.time_three_checkbox);
		time_seven_checkbox = (CheckBox) lefthardwaremanagement.findViewById(R.id.time_seven_checkbox);

		time_one_checkbox.setOnCheckedChangeListener(this);
		time_three_checkbox.setOnCheckedChangeListener(this);
		time_seven_checkbox.setOnCheckedChangeListener(this);

		rl_nickname = (RelativeLayout) lefthardwaremanagement.findViewById(R.id.rl_nickname);
		hardware_upgrade_icon = (TextView) lefthardwaremanagement.findViewById(R.id.hardware_upgrade_icon);
		hardware_upgrade_version = (TextView) lefthardwaremanagement.findViewById(R.id.hardware_upgrade_version);
		// The firmware check runs only with a bound device id. A version of 0 hides the upgrade
		// icon and shows a prompt instead of a number.
		if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)) {
			if (versionId != 0) {
				hardware_upgrade_version.setText("" + versionId);
				Map<String, String> parmaMap = new HashMap<String, String>();
				parmaMap.put("withData", "0");
				parmaMap.put("firmwareVersion", versionId + "");
				parmaMap.put("accessToken", Util.getToken(getActivity()));
				// getMessage recognises this reply only by comparing its type with this exact URL
				// string, so the two literals must stay identical.
				new Protocol(getActivity(), "https://api001.fitband.example/band-web/param/updateFirmware", parmaMap, this);
			} else {

				hardware_upgrade_icon.setVisibility(View.GONE);
				hardware_upgrade_version.setText("点击获取版本号");

			}

		}
		rl_nickname.setOnClickListener(this);
		time_one_rl = (RelativeLayout) lefthardwaremanagement.findViewById(R.id.time_one_rl);
		time_two_rl = (RelativeLayout) lefthardwaremanagement.findViewById(R.id.time_two_rl);
		time_three_rl = (RelativeLayout) lefthardwaremanagement.findViewById(R.id.time_three_rl);
		time_one_rl.setOnClickListener(this);
		time_two_rl.setOnClickListener(this);
		time_three_rl.setOnClickListener(this);

		// The view shows the unbound state only when both the id and the serial are empty; either
		// one alone counts as bound.
		if (!MyStringUtils.isNotNullAndEmpty(blindDeviceId) && !MyStringUtils.isNotNullAndEmpty(deviceSerial)) {
			hardware_bind_state_id.setText("未绑定");
			end_binding.setText("绑定手环");

		} else {

			end_binding.setText("解绑");
			hardware_bind_state_id.setText("已绑定");

		}
		// getMessage and the unbind confirmation both use progressBar, so findview must have run
		// before either is reached.
		progressBar = (ProgressBar) lefthardwaremanagement.findViewById(R.id.progressBar1);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 滑动左侧
		case R.id.title_left_botton:
			((SlidingActivity) getActivity()).showMenu();
			break;
		// 滑动右侧
		case R.id.title_right_button1:
			((SlidingActivity) getActivity()).showSecondaryMenu();
			break;

		case R.id.end_binding:
			// The button's own label decides the action: the unbind label leads to a confirmation
			// dialog, and any other label opens the pairing screen.
			String bindText = (String) end_binding.getText();
			if ("解绑".equals(bindText)) {
				Alldialog("解绑提醒", "您确定要解除绑定的手环吗？", "是", "否");
			} else {
				// The shared manager from ColorMenuFragment hides this fragment by its
				// "hardware_fragment" tag and replaces center_frame. Then the sliding menu is
				// closed to reveal the new content.
				allFragmentManager = ColorMenuFragment.allFragmentManager;
				ft = allFragmentManager.beginTransaction();
				LeftHardwareManagement fragment = (LeftHardwareManagement) allFragmentManager
						.findFragmentByTag("hardware_fragment");
				if (fragment != null) {
					ft.hide(fragment);
				}
				LeftHardManageFirstFragment fragment1 = new LeftHardManageFirstFragment();
				ft.replace(R.id.center_frame, fragment1,
						"leftHardManageFirstFragment");

				ft.show(fragment1);
				LeftHardwareManagement.sm.showContent();
				ft.commit();

			}
			break;
		case R.id.wear_position:
			Intent intent = new Intent(getActivity(),
					LeftHardManageLocationActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_nickname:
			// 更新固件
			allFragmentManager = ColorMenuFragment.allFragmentManager;
			// findFragmentByTag returns null if no fragment carries "_RightFragment", and the next
			// call would then throw.
			RightFragment _rightFragment = (RightFragment) allFragmentManager
					.findFragmentByTag("_RightFragment");
			_rightFragment.updateVersionFromGetVersion();
			break;
		case R.id.hardware_synch_data_rel_id:
			allFragmentManager = ColorMenuFragment.allFragmentManager;
			ft = allFragmentManager.beginTransaction();
			LeftHardwareManagement fragment2 = (LeftHardwareManagement) ColorMenuFragment.allFragmentManager
					.findFragmentByTag("hardware_fragment");
			if (fragment2 != null) {
				ft.hide(fragment2);
			}
			CenterListFragment centerFragment = new CenterListFragment();
			ft.replace(R.id.center_frame, centerFragment, "_centerFragment");

			ft.show(centerFragment);
			LeftHardwareManagement.sm.showContent();
			ft.commit();
			break;
		// cheched clears all three boxes first, so after a row tap exactly one box is checked.
		// Each setChecked reaches onCheckedChanged, which ignores these boxes.
		case R.id.time_one_rl:
			cheched();
			time_one_checkbox.setChecked(true);
			break;
		case R.id.time_two_rl:
			cheched();
			time_three_checkbox.setChecked(true);
			break;
		case R.id.time_three_rl:
			cheched();
			time_seven_checkbox.setChecked(true);
			break;

		default:
			break;
		}

	}

	/**
	 * 点击一个变化图片,其他均设置与点击一个不相同
	 */
	private void cheched() {
		time_one_checkbox.setChecked(false);
		time_seven_checkbox.setChecked(false);
		time_three_checkbox.setChecked(false);
	}

	// check
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.synchronization_messge_checkbox:
			// Checked shows the message options and hides the separator line; unchecked does the
			// reverse.
			if (isChecked) {
				synchronization_messge_linear.setVisibility(View.VISIBLE);
				synchronization_messge_line.setVisibility(View.GONE);
			} else {
				synchronization_messge_linear.setVisibility(View.GONE);
				synchronization_messge_line.setVisibility(View.VISIBLE);

			}
		default:
			break;
		}
	}

	// Dailog
	private void Alldialog(String title, String text, String yes, String no) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(
				getActivity());
		ibuilder.setTitle(title);
		ibuilder.setMessage(text);
		ibuilder.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The stored id and serial are removed before the server call, so the app
						// treats the band as unbound locally even if the request then fails.
						SharedPreferences sp = getActivity()
								.getSharedPreferences("accessToken",
										Context.MODE_APPEND);
						blindDeviceId = sp.getString("blindDeviceId", "");
						SharedPreferences.Editor ed = sp.edit();
						ed.remove("blindDeviceId");
						ed.remove("deviceSerial");
						ed.commit();

						Map<String, String> parmaMap = new HashMap<String, String>();
						// Shown for the request and hidden at the end of getMessage.
						progressBar.setVisibility(View.VISIBLE);
						parmaMap.put("language", "CN");
						parmaMap.put("version", Util.getAppVersionName(getActivity()));
						// 调用解绑接口
						parmaMap.put("accessToken", Util.getToken(getActivity()));
						new Protocol(
								getActivity(),
								"https://api001.fitband.example/band-web/device/cancelbinddevice",
								parmaMap, LeftHardwareManagement.this);

						dialog.dismiss();

					}

				});
		ibuilder.setNegativeButton(no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				});
		ibuilder.create().show();
	}

	// 回调
	@Override
	public void getMessage(String infomation, String type) {
		try {

			// This branch does not inspect the reply body. Any callback with this type shows the
			// success toast, resets RightFragment's bind label and swaps in
			// LeftHardManageFirstFragment, as onClick does.
			if (type.equals("https://api001.fitband.example/band-web/device/cancelbinddevice")) {
				Util.Toast(getActivity(), "解绑成功");
				RightFragment.right_bind_button_id.setText("绑定手环");
				
				// 跳转到第一个界面
				allFragmentManager = ColorMenuFragment.allFragmentManager;
				ft = allFragmentManager.beginTransaction();
				LeftHardwareManagement fragment = (LeftHardwareManagement) allFragmentManager
						.findFragmentByTag("hardware_fragment");
				if (fragment != null) {
					ft.hide(fragment);
				}
				LeftHardManageFirstFragment fragment1 = new LeftHardManageFirstFragment();
				ft.replace(R.id.center_frame, fragment1,
						"leftHardManageFirstFragment");
				ft.show(fragment1);
				LeftHardwareManagement.sm.showContent();
				ft.commit();

			}
			// 检查服务器是否有新的固件版本
			if (type.equals("https://api001.fitband.example/band-web/param/updateFirmware")) {
				Log.e("update info:", infomation);
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				// The reply is parsed as a flat map of strings. For example,
				// {"upgradeVersion":"12"} shows the upgrade icon, while a missing or empty value
				// leaves it unchanged. Non-string values make Gson throw, which is caught below.
				Map<String, String> maps = gson.fromJson(infomation,
						new TypeToken<Map<String, String>>() {
						}.getType());
				String newVersion = maps.get("upgradeVersion");
				if (MyStringUtils.isNotNullAndEmpty(newVersion)) {
					// 说明版本有更新
					hardware_upgrade_icon.setVisibility(View.VISIBLE);
				}
			}
			// Runs after either reply type. If an earlier step throws, it is skipped and the bar
			// stays visible.
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sp = getActivity().getSharedPreferences(
				"accessToken", Context.MODE_APPEND);
		// The default is "" rather than null, so the label is rewritten on each resume with the
		// serial kept from findview, which is not re-read here.
		blindDeviceId = sp.getString("blindDeviceId", "");

		if (blindDeviceId != null) {
			bind_device_name_id = (TextView) lefthardwaremanagement
					.findViewById(R.id.bind_device_name_id);
			bind_device_name_id.setText("ID:" + deviceSerial);
		}
		// Page tracking is paired with onPageEnd in onPause under the same simple class name.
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
