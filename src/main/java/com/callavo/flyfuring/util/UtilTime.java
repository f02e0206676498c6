package com.callavo.flyfuring.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Weeks and months of the rankings: a week by its Monday ("yyyyMMdd"), a month as "yyyyMM". */
public class UtilTime {

	/** This week's Monday, "yyyyMMdd". */
	public static String getMondayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/** This month, "yyyyMM". */
	public static String getFristDateOfMonth() {
		return new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
	}

	/** The first day of this month, "yyyyMMdd". */
	public static String getFristDateOfMontht() {
		return getFristDateOfMonth() + "01";
	}

	/** The month of a "yyyyMM" or "yyyyMMdd" text, "yyyyMM". */
	public static String getFristDateOfMonthdate1(String month) {
		return month.substring(0, 6);
	}

	/** The first day of a "yyyyMM" month, "MM.dd". */
	public static String getFristDateOfMonthdate(String month) {
		return getFristDateOfMonthdate1(month).substring(4, 6) + ".01";
	}

	/** The last day of a "yyyyMM" month, "MM.dd". */
	public static String getLastDateOfMonthdate(String month) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyyMM").parse(getFristDateOfMonthdate1(month)));
		} catch (ParseException e) {
			return "";
		}
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("MM.dd").format(c.getTime());
	}
}
