/*
 * Checks whether Bluetooth is on, turns it on, and tests for the Bluetooth LE feature, all through
 * the calling Activity. The two adapter methods fetch the adapter from the system BluetoothManager
 * and keep it in a shared field.
 */
package com.callavo.flyfuring.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

public class BluetoothDoneUtil {
	// 初始化蓝牙相关
	BluetoothAdapter mBluetoothAdapter;

	//判断蓝牙是否已打开
	public  Boolean boolOpenBluetoothFunc(Activity context){
		try{
			BluetoothManager mBluetoothManager=(BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
			mBluetoothAdapter=mBluetoothManager.getAdapter();
			if (mBluetoothAdapter.isEnabled()) {
				return true;
			}
			return false;
		}catch(Exception e){
			// Any failure, such as a device with no adapter, is reported as not enabled instead of
			// being thrown.
			return false;
		}
	}
	/**
	 * 打开蓝牙功能
	 */
	public  void openBluetoothFunc(Activity context){
		final BluetoothManager mBluetoothManager=(BluetoothManager) context.getSystemService(context.BLUETOOTH_SERVICE);
		mBluetoothAdapter=mBluetoothManager.getAdapter();

		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
	}

	//不支持BLE时返回true
	 public Boolean boolSupportBle(Activity context){
		// The sense is inverted: true means the device lacks the LE feature.
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return true;
		}else{
			return false;
		}

	}
}
