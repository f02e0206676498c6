/*
 * Checks and turns on the phone's Bluetooth adapter, tests for the BLE system feature, and builds
 * a confirmation dialog whose buttons call back through BoolBleOpenCallBack. The two adapter
 * methods store the adapter they fetch in mBluetoothAdapter, so the field holds whatever the
 * latest call found.
 */
package com.calnenix.baiduwallet.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.calnenix.baiduwallet.activity.R;

public class BluetoothDoneUtil {
    BluetoothAdapter mBluetoothAdapter;

    /**
     * 方法描述：判断BLE开关是否开启<br>
     * 其他说明：<br>
     *
     * @return
     * @see
     */
    public Boolean boolOpenBluetoothFunc(Activity activity) {
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter.isEnabled()) return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void openBluetoothFunc(Activity activity) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // enable() turns the radio on without asking the user and returns before the adapter is
        // ready, so a check made right after may still return false.
        if (mBluetoothAdapter != null) mBluetoothAdapter.enable();
    }

    /**
     * 方法描述：判断系统BLE是否支持<br>
     * 其他说明：不支持BLE时返回true<br>
     *
     * @return
     * @see
     */
    public Boolean boolSupportBle(Activity activity) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 方法描述：提示打开蓝牙<br>
     * 其他说明：<br>
     *
     * @param
     * @return
     * @see
     */
    private static void openBluetoothDialog(final Context context, String title, String okbutton, String canclebutton, final BoolBleOpenCallBack boolBleOpenCallBack) {

        // The title always comes from R.string.prompt and the message is fixed; only the button
        // labels come from the arguments.
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(context);
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage("\u624b\u73af\u540c\u6b65\u64cd\u4f5c\u9700\u8981\u5f00\u542f\u624b\u673a\u84dd\u7259\u529f\u80fd\uff0c\u662f\u5426\u5141\u8bb8\uff1f");
        ibuilder.setPositiveButton(okbutton,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before dismiss(), so it sees the dialog still showing.
                        boolBleOpenCallBack.okFuncBack(dialog, which);
                        dialog.dismiss();
                    }
                });
        ibuilder.setNegativeButton(canclebutton,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolBleOpenCallBack.cancleFuncBack(dialog, which);
                        dialog.dismiss();
                    }
                });

        CustomDialog dialog = ibuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Receives the dialog and the button code from whichever button was pressed.
     */
    public interface BoolBleOpenCallBack {
        public abstract void okFuncBack(DialogInterface dialog, int which);

        public abstract void cancleFuncBack(DialogInterface dialog, int which);

    }

}
