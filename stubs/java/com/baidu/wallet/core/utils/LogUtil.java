// Stand-in for the Baidu wallet SDK (com.baidu.wallet.core.utils): its logger, writing to the
// Android log.
package com.baidu.wallet.core.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "BaiduWallet";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logd(String msg) {
        Log.d(TAG, msg);
    }
}
