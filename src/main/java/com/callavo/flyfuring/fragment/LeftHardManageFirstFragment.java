/*
 * Shows the screen offered while no band is bound and starts pairing from it. onCreateView
 * inflates the layout, and onActivityCreated runs findview, which sets up the title bar and click
 * handlers. In onClick, the two title buttons open the host SlidingActivity's menus, and the
 * binding text checks for Bluetooth LE support before pairing. Pairing goes through
 * intentHardActivity, either at once if Bluetooth is on or after the user confirms the dialog in
 * openBluetoothDialog. onResume and onPause report page start and end to the analytics agent.
 */
package com.callavo.flyfuring.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.BindingBluetoothActivity;
import cn.quatevia.activity.SlidingActivity;

import com.callavo.flyfuring.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import cn.quatevia.util.Util;
import com.umeng.analytics.MobclickAgent;

public class LeftHardManageFirstFragment extends Fragment implements View.OnClickListener{

	private TextView title_text;
	private TextView title_left_botton1;
	private TextView title_left_botton2;
	private LinearLayout title_left;
	private TextView title_right;
	private TextView binding;
	/**
	 * Root view kept from onCreateView so findview can look up its children later.
	 */
	View leftHardManageFirstFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_ attributes on the layout's root element are not applied.
		leftHardManageFirstFragment = inflater.inflate(R.layout.lefthardmanagefirst,null);
		return leftHardManageFirstFragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run after onCreateView, which the fragment lifecycle guarantees, because findview
		// reads the view stored there.
		findview();
	}
	private void findview() {
		title_text = (TextView) leftHardManageFirstFragment.findViewById(R.id.title_middle_textview);
		title_text.setText("我的手环");
		title_left_botton1 = (TextView)leftHardManageFirstFragment.findViewById(R.id.title_left_botton1);
		title_left_botton1.setVisibility(View.GONE);
		title_left_botton2 = (TextView) leftHardManageFirstFragment.findViewById(R.id.title_left_button2);
		title_left_botton2.setVisibility(View.VISIBLE);
		title_left = (LinearLayout) leftHardManageFirstFragment.findViewById(R.id.title_left_botton);
		title_left.setOnClickListener(this);
		title_right = (TextView) leftHardManageFirstFragment.findViewById(R.id.title_right_button1);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		binding = (TextView)leftHardManageFirstFragment.findViewById(R.id.binding);
		binding.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		// The casts below assume the host activity is a SlidingActivity; any other host throws
		// ClassCastException.
		switch(v.getId()){
		case R.id.title_left_botton:
			((SlidingActivity)getActivity()).showMenu();
			break;
		case R.id.title_right_button1:
			((SlidingActivity)getActivity()).showSecondaryMenu();
			break;
		case R.id.binding:
			// Bluetooth LE needs API level 18 or higher, and the feature check excludes devices on
			// 18 or higher without LE hardware; failing either check shows a toast instead of
			// pairing.
			if(Build.VERSION.SDK_INT >=18 
				&& getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				boolean boolOpenBluetooth = new BluetoothDoneUtil().boolOpenBluetoothFunc(getActivity());
				if(!boolOpenBluetooth){
					openBluetoothDialog();
					// Returning here means the binding screen is not opened until the user answers
					// the dialog.
					return;
				}
				intentHardActivity();
			}else{
				Util.ToastTime(getActivity(), getResources().getString(R.string.Not_System_Support_Comment));
			}
			break;
		}

	}
	
	private void openBluetoothDialog() {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(getActivity());
		ibuilder.setTitle(R.string.prompt);
		ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
		ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new BluetoothDoneUtil().openBluetoothFunc(getActivity());
				// Confirming reaches the same binding screen as the case where Bluetooth was
				// already on.
				intentHardActivity();
				dialog.dismiss();
			}
		});
		ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = ibuilder.create();
		// Touches outside the dialog do not dismiss it, so it ends through one of its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void intentHardActivity(){
		// commit writes synchronously, so "comeType" is stored as "2" before
		// BindingBluetoothActivity starts.
		SharedPreferences.Editor editor=getActivity().getSharedPreferences("accessToken",Context.MODE_PRIVATE).edit();
		editor.putString("comeType", "2");
		editor.commit();
		Intent intent = new Intent(getActivity(), BindingBluetoothActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired by the class's simple name.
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
