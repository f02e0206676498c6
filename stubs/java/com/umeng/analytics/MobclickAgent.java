// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The SDK served on
// Maven Central (com.umeng.umsdk:common 9.8.9) lacks onResume(Context, String, String) and
// openActivityDurationTrack(boolean) that the app calls, so this plain stand-in takes its place:
// it sends nothing anywhere and only writes what it is told to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
    }

    public static void onResume(Context context, String appKey, String channel) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }

    public static void openActivityDurationTrack(boolean track) {
    }
}
