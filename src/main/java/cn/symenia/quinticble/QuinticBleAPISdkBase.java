package cn.symenia.quinticble;

import android.content.Context;
import android.util.Log;

/**
 * app各处共用的手环：resultDevice（同步、提醒等），resultDeviceAll（钱包）
 */
public class QuinticBleAPISdkBase {
    public static QuinticDevice resultDevice;
    public static QuinticDevice resultDeviceAll;

    public static QuinticDeviceFactory getInstanceFactory(Context context) {
        return QuinticDeviceFactory.getInstance(context);
    }

    /**
     * 同步取得该地址的手环（已连接过的直接返回），失败返回null
     */
    public static QuinticDevice connectAddress(String address, Context context) {
        try {
            return getInstanceFactory(context).findDeviceSync(address);
        } catch (QuinticException e) {
            Log.e("QuinticBleAPISdk", "connectAddress " + e.getCode() + e.getMessage());
            return null;
        }
    }
}
