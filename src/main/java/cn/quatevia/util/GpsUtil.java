package cn.quatevia.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * One Baidu location client for the app. getBDLocation starts it with the caller's listener;
 * the listener, once it has its fix, unregisters itself and stops mLocationClient.
 */
public class GpsUtil {

	public static LocationClient mLocationClient;

	public static void getBDLocation(Context context, BDLocationListener listener) {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context.getApplicationContext());
		}
		mLocationClient.registerLocationListener(listener);
		mLocationClient.start();
	}
}
