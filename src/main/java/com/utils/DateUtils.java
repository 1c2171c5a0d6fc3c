/*
 * Thin helpers over SimpleDateFormat and Calendar. Each call makes its own formatter, so the
 * methods can run on several threads at once. All of them use the default time zone and locale.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting and comparisons.
 */
public class DateUtils {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The day as yyyy-MM-dd.
	 */
	public static String formatDay(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	/**
	 * A time in milliseconds as yyyy-MM-dd HH:mm.
	 */
	public static String getDateToStr(long time) {
		return formatDate(new Date(time), "yyyy-MM-dd HH:mm");
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss; null when the text does not match.
	 */
	public static Date parse(String str) {
		try {
			// The time part is required: text with only the day and no time fails to parse and
			// gives null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * True when both dates fall in the same calendar week.
	 */
	public static boolean isSameWeekDates(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		// Both calendars use the default locale, which decides the first day of the week.
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// Same week number and less than a week apart, also across a year's end
		return cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)
				&& Math.abs(date1.getTime() - date2.getTime()) < 7L * 24 * 3600 * 1000;
	}
}
