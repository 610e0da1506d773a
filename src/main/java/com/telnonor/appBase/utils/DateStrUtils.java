/*
 * Formats a millisecond time for lists, choosing the pattern by comparing its year and day of year
 * with the current time in the default time zone.
 */
package com.telnonor.appBase.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 列表中显示的时间：今天显示“今天”，今年省略年份，withTime时带HH:mm
 */
public class DateStrUtils {

	public static String toString(long time, boolean withTime) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		String pattern;
		if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy年M月d日";
		} else if (cal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "M月d日";
		} else {
			pattern = "今天";
		}
		if (withTime) {
			pattern += " HH:mm";
		}
		// Characters that are not ASCII letters, such as 年 and 今天, pass through SimpleDateFormat
		// as literal text, so a time today with withTime shows 今天 followed by the hour and minute.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
