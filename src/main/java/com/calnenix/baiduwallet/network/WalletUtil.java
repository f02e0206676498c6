package com.calnenix.baiduwallet.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 钱包模块的公共工具：提示、判空、令牌、请求参数（ua、imei）和日期格式。
 */
public class WalletUtil {

	/** 短时提示 */
	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** 长时提示 */
	public static void ToastTime(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
	}

	/**
	 * 不为null且不为空：字符串去空格后非空且不是"null"，集合和Map非空，其他对象非null。
	 */
	public static boolean isNotNullAndEmpty(Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof CharSequence) {
			String s = object.toString().trim();
			return s.length() > 0 && !"null".equals(s);
		}
		if (object instanceof Collection) {
			return !((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map) {
			return !((Map<?, ?>) object).isEmpty();
		}
		return true;
	}

	/** 登录后保存的访问令牌 */
	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.getSharedFileKeyName(context),
				Context.MODE_PRIVATE);
		return sp.getString("accessToken", "");
	}

	/**
	 * 百度充值接口的ua参数：机型_系统版本_应用包名_应用版本。
	 */
	public static String getUA(Context context) {
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + context.getPackageName() + "_" + versionName;
	}

	/** 手机IMEI；读不到时用ANDROID_ID */
	public static String getPhoneImeil(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/** 是否安装了指定包名的应用 */
	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 退出登录时清空共享偏好中的账户和钱包信息 */
	public static void clearSharedPreferencesFox(Context context) {
		context.getSharedPreferences(Constant.getSharedFileKeyName(context), Context.MODE_PRIVATE).edit().clear()
				.commit();
	}

	/** 读取资源图片，按原图一半的采样率解码以省内存 */
	public static Bitmap getImageViewBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/** 毫秒数转日期 */
	public static Date getDate1(long time) {
		return new Date(time);
	}

	/** "yyyyMMdd"转日期，格式不对时为null */
	public static Date getFormatDate3(String date) {
		return parse("yyyyMMdd", date);
	}

	/** 两个日期相差的天数（date1 - date2） */
	public static long getSubtractDate(Date date1, Date date2) {
		return (date1.getTime() - date2.getTime()) / (24L * 60 * 60 * 1000);
	}

	/** "yyyyMMddHHmmss"转"yyyy-MM-dd HH:mm:ss" */
	public static String getNowTimeFormat0(String time) {
		return reformat(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
	}

	/** 日期转"yyyy-MM-dd HH:mm:ss" */
	public static String getNowTimeFormat01(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/** 日期转"yyyy-MM-dd HH:mm:ss" */
	public static String getNowTimeFormat02(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/** "yyyy-MM-dd HH:mm:ss"转日期，格式不对时为null */
	public static Date getNowTimeFormat020(String time) {
		return parse("yyyy-MM-dd HH:mm:ss", time);
	}

	/** 卡片交易日期+时间（"yyyyMMdd"+"HHmmss"）转"yyyy-MM-dd HH:mm:ss" */
	public static String getNowTimeFormat9(String time) {
		return reformat(time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
	}

	private static Date parse(String pattern, String time) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 格式不对时原样返回 */
	private static String reformat(String time, String from, String to) {
		Date date = parse(from, time);
		return date == null ? time : new SimpleDateFormat(to, Locale.CHINA).format(date);
	}

	/** 按格式（如"0.00"）四舍五入的金额 */
	public static Double getDoubleDecimal(Double value, String pattern) {
		return Double.valueOf(new java.text.DecimalFormat(pattern, java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(value));
	}

}
