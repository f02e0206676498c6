/*
 * Helpers that get the device's BluetoothAdapter in a way suited to the Android version and report
 * BLE support and adapter state. isBlueToothEnabled and openBluetooth both obtain their adapter
 * through getAdaptor.
 */
package cn.quatevia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 蓝牙相关的工具函数
 */
public class BluetoothUtil {

    /**
     * 获取BluetoothAdpter
     */
    static BluetoothAdapter getAdaptor(Context activity)
    {
        BluetoothAdapter mBluetoothAdapter=null;
        // BluetoothManager exists only from API 18, so API 17 and below use the static default
        // adapter.
        if(Build.VERSION.SDK_INT<=17)
        {
            mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        }
        else
        {
            BluetoothManager manager;
            manager= (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter =manager.getAdapter();
        }
        return  mBluetoothAdapter;
    }


    /**
     * 判断Android设备的蓝牙是能否为支持低能耗蓝牙的版本
     * @param activity 上下文
     * @return 如果不支持，返回值就是true
     */
    public static Boolean boolSupportBle(Activity activity)
    {
        // Use this check to determine whether BLE is supported on the device.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The result is inverted: true means the device lacks the BLE feature.
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * 判断Android设备的蓝牙功能是否打开
     */
    public static Boolean isBlueToothEnabled(Context activity)
    {
        try {
            // A null adapter makes isEnabled throw; the catch turns that, like any other
            // exception, into false.
            BluetoothAdapter ba=getAdaptor(activity);
            if(ba.isEnabled())
            {
                return true;
            }else
            {
                return false;
            }
        }catch (Exception e)
        {
            return false ;
        }
    }

    /**
     * 主动打开Android设备的蓝牙功能
     */
    public static void openBluetooth(Activity activity)
    {
        BluetoothAdapter ba=getAdaptor(activity);
        // Without Bluetooth hardware the adapter is null and nothing happens; otherwise enable()
        // asks the adapter to switch on.
        if(ba!=null)
        {
            ba.enable();
        }
    }
}
