package cn.quatevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Null/empty checks, date texts and a light bitmap decoder.
 * Format 1 is "yyyy-MM-dd HH:mm:ss" (the stored last sync time); format 2 is "yyyyMMdd"
 * (a day, as Util's day helpers use it).
 */
public class MyStringUtils {

	private static final String FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_2 = "yyyyMMdd";

	private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

	public static boolean isNotNullAndEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean isNotNullAndEmpty(Collection<?> list) {
		return list != null && !list.isEmpty();
	}

	public static boolean isNotNullAndEmpty(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	public static boolean isNotNullAndEmpty(Object obj) {
		return obj != null;
	}

	/** A time in format 1, "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate1(Date date) {
		return new SimpleDateFormat(FORMAT_1).format(date);
	}

	/** Milliseconds of a format 1 time; 0 when there is none yet. */
	public static long getNowTimeFormatToLong(String time) {
		try {
			return new SimpleDateFormat(FORMAT_1).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** A format 1 time shortened for the "last sync" labels, e.g. "08-05 14:30". */
	public static String getNowTimeFormat6(String time) {
		if (time == null || time.length() == 0) {
			return "";
		}
		try {
			return new SimpleDateFormat("MM-dd HH:mm").format(new SimpleDateFormat(FORMAT_1).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/** A server time in milliseconds as format 1, e.g. "1438740000000" gives "2015-08-05 10:00:00". */
	public static String getFormatDate4(String millis) {
		try {
			return formatDate1(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/** The day of a format 2 ("yyyyMMdd") text; null when it is not one. */
	public static Date getFormatDate2(String date) {
		try {
			return new SimpleDateFormat(FORMAT_2).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The day of a "yyyyMMdd" text from Util.lbgetTime; null when it is not one. */
	public static Date lbgetFormatDate(String date) {
		return getFormatDate2(date);
	}

	/**
	 * A server time such as "2015-08-05 10:00:00" (or "2015-08-05") turned into its day in
	 * format 2, "20150805", the form the registration day (regDT) is kept in.
	 */
	public static String getDate2FormatDate1Convert(String time) {
		if (time == null) {
			return "";
		}
		String digits = time.replaceAll("\\D", "");
		return digits.length() < 8 ? time : digits.substring(0, 8);
	}

	/**
	 * Text for a repeat period as the period screen writes it ("周一 周五 "):
	 * none is "永不", all seven days "每天", Monday to Friday "工作日", Saturday and Sunday "周末",
	 * anything else the days themselves.
	 */
	public static String getPeriodDisplayString(Context context, String period) {
		if (period == null || period.trim().length() == 0) {
			return "永不";
		}
		boolean[] on = new boolean[WEEK_DAYS.length];
		int count = 0;
		for (int i = 0; i < WEEK_DAYS.length; i++) {
			on[i] = period.contains("周" + WEEK_DAYS[i]);
			if (on[i]) {
				count++;
			}
		}
		if (count == 7) {
			return "每天";
		}
		if (count == 5 && !on[5] && !on[6]) {
			return "工作日";
		}
		if (count == 2 && on[5] && on[6]) {
			return "周末";
		}
		return period.trim();
	}

	/** A drawable resource decoded as RGB_565 straight from its stream, to keep big backgrounds small. */
	public static Bitmap decodeStreamBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// ---- the older screens' dates: "yyyy-MM-dd" (their format 1, a day, as the day records are
	// kept), "yyyy-MM-dd HH:mm:ss" (their format 2) and "yyyyMMdd" (a day as the server names it) ----

	/** A day as "yyyy-MM-dd". */
	public static String getNowTimeFormat1(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** A time as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTimeFormat2(Date date) {
		return formatDate1(date);
	}

	/** The day of a "yyyy-MM-dd" text (a time after the day is ignored); null when it is none. */
	public static Date getFormatDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/** The bind time kept as "yyyy-MM-dd" (or a time on that day): its day. */
	public static Date getNowTimeFormat8(String time) {
		return getFormatDate(time);
	}

	/** The day of a server time: its first eight digits, "yyyyMMdd"; null when it has none. */
	public static Date getFormatDate3(String time) {
		return time == null ? null : getFormatDate2(getDate2FormatDate1Convert(time));
	}

	/** The day of a "yyyyMMdd" text (the registration day, regDT). */
	public static Date getDate2FormatDate1(String date) {
		return getFormatDate2(date);
	}

	/** A day as the bracelet's record names it, "yyyy-M-d" (no zero padding), as "yyyyMMdd". */
	public static String getTimeConvertTimeOther(String date) {
		Date day = getFormatDate(date);
		return day == null ? date : new SimpleDateFormat(FORMAT_2).format(day);
	}

	/** "yyyy-MM-dd" as "yyyyMMdd". */
	public static String getDate1FormatDate2(String date) {
		return date == null ? null : date.replace("-", "");
	}

	/** A time in milliseconds (a wallet record's dateValue) as a date. */
	public static Date getNowTimeFormat9(String millis) {
		return new Date(Long.parseLong(millis));
	}

	/** A card record's time as "yyyy-MM-dd HH:mm". */
	public static String getNowTimeFormat7(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** A day as the share page names it, "yyyyMMdd". */
	public static String getNowTimeFormata(Date date) {
		return new SimpleDateFormat(FORMAT_2).format(date);
	}

	/** A task's server time as its day in words, e.g. "08月05日". */
	public static String getNowTimeFormat_ryan(String time) {
		Date day = getFormatDate3(time);
		return day == null ? time : new SimpleDateFormat("MM月dd日").format(day);
	}

	/** The date the given number of days later (earlier when negative). */
	public static Date getMoveDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The day so many days after a "yyyy-MM-dd" day, as a chart label "MM-dd". */
	public static String getMoveDateStr(String date, Integer days) {
		return new SimpleDateFormat("MM-dd").format(getMoveDate(getFormatDate(date), days));
	}

	/** Whole days from b to a (a - b), counted by calendar day. */
	public static Long getSubtractDate(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(getFormatDate(getNowTimeFormat1(a)));
		Calendar cb = Calendar.getInstance();
		cb.setTime(getFormatDate(getNowTimeFormat1(b)));
		ca.set(Calendar.HOUR_OF_DAY, 12);
		cb.set(Calendar.HOUR_OF_DAY, 12);
		return Math.round((ca.getTimeInMillis() - cb.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
	}

	/** Whether b is on a or a later day. */
	public static boolean getBigDate(Date a, Date b) {
		return getSubtractDate(b, a) >= 0;
	}

	/** A number rounded as the DecimalFormat pattern says, e.g. (2.456, "0.00") gives 2.46. */
	public static Double getDoubleDecimal(double value, String pattern) {
		return Double.valueOf(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value));
	}

	/** A number rounded to a whole one as the pattern says, e.g. (2.6, "0") gives 3. */
	public static Integer getDoubleIntDecimal(double value, String pattern) {
		return getDoubleDecimal(value, pattern).intValue();
	}

	/** The whole hours of a number of minutes. */
	public static int xx(int minutes) {
		return minutes / 60;
	}

	/** The minutes left over after the whole hours. */
	public static int yy(int minutes) {
		return minutes % 60;
	}

}
