package com.calnenix.headwallet.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnenix.baiduwallet.network.WalletUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 钱包首页（headwallet）的工具：提示、网络状态、令牌、版本号、金额和日期格式。
 */
public class HeadWalletUtil {

	public static void Toast(Context context, String text) {
		WalletUtil.Toast(context, text);
	}

	public static void ToastTime(Context context, String text) {
		WalletUtil.ToastTime(context, text);
	}

	public static boolean isNotNullAndEmpty(Object object) {
		return WalletUtil.isNotNullAndEmpty(object);
	}

	public static String getToken(Context context) {
		return WalletUtil.getToken(context);
	}

	/** 是否有可用的网络连接 */
	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 应用版本名 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 按格式（如"0.00"）四舍五入保留小数 */
	public static Double getDoubleDecimal(Double value, String pattern) {
		int scale = pattern.indexOf('.') < 0 ? 0 : pattern.length() - pattern.indexOf('.') - 1;
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 日期转"yyyyMMddHHmmss"（上传交易记录用） */
	public static String getNowTimeFormat7(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
	}
}
