package cn.quatevia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.quatevia.R;
import de.greenrobot.event.EventBus;

/**
 * App-wide helpers: toasts, starting screens, EventBus, screen sizes and dates.
 * Day strings (getCurrentDate, lbgetTime, getBeforeDate, getAfterDate, getDaySub,
 * tasktimeSystem, syncTime) are all "yyyyMMdd", the form the sync server and the
 * cached days use.
 */
public class Util {

	private static final String DAY_FORMAT = "yyyyMMdd";

	public static void showToast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void Toast(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showNetworkError(Context context) {
		showToast(context, context.getString(R.string.no_newwork));
	}

	/**
	 * The v6 screens' toast: white text on a dark rounded box, in the middle of the screen.
	 */
	public static void showV6Toast(Context context, String msg) {
		v6Toast(context, msg, Gravity.CENTER);
	}

	/**
	 * The same box as showV6Toast, at the usual toast place near the bottom.
	 */
	public static void showV6Toast2(Context context, String msg) {
		v6Toast(context, msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	private static void v6Toast(Context context, String msg, int gravity) {
		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		int pad = dipToPx(context, 12);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(dipToPx(context, 8));
		tv.setBackgroundDrawable(bg);
		android.widget.Toast toast = new android.widget.Toast(context);
		toast.setView(tv);
		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : dipToPx(context, 64));
		toast.show();
	}

	public static void startActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Starts the screen as the root of a fresh task; the screens below it are closed
	 * (used after login and logout).
	 */
	public static void startActivityNewTask(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Goes back to the screen's running instance, closing the screens above it.
	 */
	public static void startActivitySingleTop(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	public static void eventRegister(Object subscriber) {
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public static void eventUnregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public static void eventPost(Object event) {
		EventBus.getDefault().post(event);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when this app's process is the one the user sees.
	 */
	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (context.getPackageName().equals(p.processName)) {
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** Width the view wants when it is not limited. */
	public static int getViewMeasuredWidth(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth();
	}

	/** Height the view wants when it is not limited. */
	public static int getViewMeasuredHeight(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredHeight();
	}

	/** A number above zero, such as a height or weight the server sent. */
	public static boolean isValidNumber(String value) {
		if (value == null) {
			return false;
		}
		try {
			return Double.parseDouble(value.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A distance as text with two decimals, e.g. "12.5" gives "12.50". */
	public static String twodb(String value) {
		try {
			return new DecimalFormat("0.00").format(Double.parseDouble(value));
		} catch (Exception e) {
			return value;
		}
	}

	/** The phone's pedometer record, as the putdata request sends it (the JSON text itself). */
	public static String phoneDateTrun(String record) {
		return record;
	}

	// ---- days, "yyyyMMdd" ----

	/** Today, "yyyyMMdd". */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DAY_FORMAT).format(new Date());
	}

	/** Today, "yyyyMMdd", as the ranking, mission and health screens ask the server for it. */
	public static String lbgetTime() {
		return getCurrentDate();
	}

	public static String getBeforeDate(String date) {
		return addDays(date, -1);
	}

	public static String getBeforeDate_6(String date) {
		return addDays(date, -6);
	}

	public static String getBeforeDate_7(String date) {
		return addDays(date, -7);
	}

	public static String getAfterDate(String date) {
		return addDays(date, 1);
	}

	public static String getAfterDate_7(String date) {
		return addDays(date, 7);
	}

	private static String addDays(String date, int days) {
		SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date));
			cal.add(Calendar.DAY_OF_MONTH, days);
			return sdf.format(cal.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Whole days from begin to end (end - begin), both "yyyyMMdd" (or "yyyy-M-d", as the older
	 * screens give them): ("20150801", "20150803") gives 2, and a begin after end gives a negative
	 * count.
	 */
	public static long getDaySub(String begin, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT);
		try {
			Calendar b = Calendar.getInstance();
			b.setTime(parseDay(sdf, begin));
			Calendar e = Calendar.getInstance();
			e.setTime(parseDay(sdf, end));
			// Noon on both days keeps a daylight-saving hour out of the division.
			b.set(Calendar.HOUR_OF_DAY, 12);
			e.set(Calendar.HOUR_OF_DAY, 12);
			return Math.round((e.getTimeInMillis() - b.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
		} catch (ParseException ex) {
			return 0;
		}
	}

	/** Milliseconds of the start of a "yyyyMMdd" day; the sync server names days this way. */
	public static long tasktimeSystem(String date) {
		try {
			return new SimpleDateFormat(DAY_FORMAT).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The "yyyyMMdd" day of a time in milliseconds. */
	public static String syncTime(long time) {
		return new SimpleDateFormat(DAY_FORMAT).format(new Date(time));
	}

	// ---- texts shown to the user ----

	/** A day as a label, e.g. "08月05日". */
	public static String messageDate(long time) {
		return new SimpleDateFormat("MM月dd日").format(new Date(time));
	}

	/** A message's time, e.g. "2015-08-05 14:30". */
	public static String messageTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** A slot's start, "yyyy-MM-dd HH:mm:ss", which the run detail screen parses back. */
	public static String sportTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** "yyyyMMdd" as month and day, e.g. "08月05日". */
	public static String readableMD(String date) {
		return reformat(date, "MM月dd日");
	}

	/** "yyyyMMdd" for the health week title, e.g. "2015.08.05". */
	public static String ymdaaHealth(String date) {
		return reformat(date, "yyyy.MM.dd");
	}

	/** "yyyyMMdd" in words, e.g. "1991年06月15日" (the birthday box). */
	public static String ymwz(String date) {
		return reformat(date, "yyyy年MM月dd日");
	}

	/**
	 * A day as "yyyy-MM-dd", from "yyyyMMdd" or from a server time such as
	 * "2015-08-05 10:00:00": the first eight digits are the day.
	 */
	public static String ymd(String date) {
		if (date == null) {
			return "";
		}
		String digits = date.replaceAll("\\D", "");
		if (digits.length() < 8) {
			return date;
		}
		return digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
	}

	/** The day of a server time in milliseconds (lastStatisticsTm), "yyyy-MM-dd". */
	public static String yyyyMMddFormat(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	private static String reformat(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new SimpleDateFormat(DAY_FORMAT).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	private static Date parseDay(SimpleDateFormat sdf, String day) throws ParseException {
		return day.contains("-") ? new SimpleDateFormat("yyyy-MM-dd").parse(day) : sdf.parse(day);
	}

	// ---- the older screens' helpers ----

	/** The access token of the signed-in user (prefs "accessToken"). */
	public static String getToken(Context context) {
		return context.getSharedPreferences("accessToken", Context.MODE_PRIVATE).getString("accessToken", "");
	}

	/** A toast that stays longer. */
	public static void ToastTime(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show();
	}

	/** A mobile number: 11 digits starting with 1. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** Today, "yyyy-MM-dd" (as getDaySub takes it). */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A server time (digits of "yyyyMMdd..." first) as its day in words, e.g. "2015年08月05日". */
	public static String tasktime(String time) {
		return ymwz(ymd(time).replace("-", ""));
	}

	/** A ranking's update time, "yyyyMMddHHmm..." digits, as "MM-dd HH:mm". */
	public static String ymdmmxx(String time) {
		String d = time == null ? "" : time.replaceAll("\\D", "");
		return d.length() < 12 ? ymd(time) : d.substring(4, 6) + "-" + d.substring(6, 8) + " " + d.substring(8, 10) + ":" + d.substring(10, 12);
	}

	/** The Monday of the week of a "yyyyMMdd" day, "yyyyMMdd". */
	public static String getweekfirst1(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(DAY_FORMAT).parse(date));
			int day = c.get(Calendar.DAY_OF_WEEK);
			c.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
			return new SimpleDateFormat(DAY_FORMAT).format(c.getTime());
		} catch (ParseException e) {
			return date;
		}
	}

	/** The Monday of the week of a "yyyyMMdd" day, as "MM.dd". */
	public static String getweekfirst(String date) {
		return reformat(getweekfirst1(date), "MM.dd");
	}

	/** The Sunday of the week of a "yyyyMMdd" day, as "MM.dd". */
	public static String getweeklast(String date) {
		return reformat(addDays(getweekfirst1(date), 6), "MM.dd");
	}

	/** The week after: a "yyyyMMdd" day 7 days later. */
	public static String getBeforeDate_7_7(String date) {
		return addDays(date, 7);
	}

	/** The month before a "yyyyMM" month. */
	public static String getMonth_f(String month) {
		return addMonths(month, -1);
	}

	/** The month after a "yyyyMM" month. */
	public static String getMonth_l(String month) {
		return addMonths(month, 1);
	}

	private static String addMonths(String month, int months) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(month));
			c.add(Calendar.MONTH, months);
			return sdf.format(c.getTime());
		} catch (ParseException e) {
			return month;
		}
	}

	/** What the screen shows, as a picture (to share). */
	public static Bitmap captureScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return bmp;
	}

	/** The web view's page as far as it is shown, as a picture (to share). */
	public static Bitmap captureWebView(WebView webView) {
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, webView.getWidth()), Math.max(1, webView.getHeight()), Bitmap.Config.ARGB_8888);
		webView.draw(new Canvas(bmp));
		return bmp;
	}

	/** A picture as JPEG bytes, for an upload. */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A picture file scaled down to fit width x height. */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = Math.max(1, Math.min(opt.outWidth / width, opt.outHeight / height));
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opt);
	}

}
