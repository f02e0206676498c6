package cn.quatevia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import cn.quatevia.run.RunTabFragment;

import java.util.regex.Pattern;

/**
 * Input checks (phone number, password), the masked phone number, the one shared waiting
 * dialog, light backgrounds and the device id sent with phone data.
 */
public class ValidatingUtil {

	/** A mainland mobile number: 11 digits starting with 1 and 3-9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static ProgressDialog dialog;

	/** Null, blank or the text "null" (what "" + null gives). */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** A password of 6 to 16 characters ("请输入6-16位密码"). */
	public static boolean isValidPasswd(String passwd) {
		return passwd != null && passwd.length() >= 6 && passwd.length() <= 16;
	}

	/** The phone number with its middle four digits hidden: "13812345678" gives "138****5678". */
	public static String mobileByPasswd(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/** Shows the waiting dialog (one at a time) until cancelDialog. */
	public static void showDialog(Context context, String msg) {
		cancelDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void cancelDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// its screen is already gone
			}
			dialog = null;
		}
	}

	/** A drawable resource decoded light (see MyStringUtils.decodeStreamBitmap), for big backgrounds. */
	public static Drawable getImageById(Context context, int resId) {
		return new BitmapDrawable(context.getResources(), MyStringUtils.decodeStreamBitmap(context, resId));
	}

	/** The phone's device id (IMEI); "" where the system does not give it. */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// newer systems keep the IMEI from apps
		}
		return imei == null ? "" : imei;
	}

	/** The icon for the server's weather text, as the run tab shows it. */
	public static int getWeatherIconResId(String weather) {
		return RunTabFragment.getWeatherIconResId(weather);
	}
}
