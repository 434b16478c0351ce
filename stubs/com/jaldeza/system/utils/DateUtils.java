// Replacement of the maker's core library (com.jaldeza.system), which is not to be had here.
package com.jaldeza.system.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * The first and the last day of a period, counted back from today: 11 today, 12 yesterday,
	 * 13 the last 7 days, 14 the last 30 days. Any other code gives two nulls.
	 */
	public static Date[] calculatePeriod(Long code) {
		int fromDaysAgo;
		int toDaysAgo = 0;
		if (code == 11L) {
			fromDaysAgo = 0;
		} else if (code == 12L) {
			fromDaysAgo = 1;
			toDaysAgo = 1;
		} else if (code == 13L) {
			fromDaysAgo = 6;
		} else if (code == 14L) {
			fromDaysAgo = 29;
		} else {
			return new Date[2];
		}
		return new Date[] { startDate(daysAgo(fromDaysAgo)), endDate(daysAgo(toDaysAgo)) };
	}

	private static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	/**
	 * The start of the date's day, 00:00:00.000.
	 */
	public static Date startDate(Date date) {
		return atTime(date, 0, 0, 0, 0);
	}

	/**
	 * The end of the date's day, 23:59:59.999.
	 */
	public static Date endDate(Date date) {
		return atTime(date, 23, 59, 59, 999);
	}

	private static Date atTime(Date date, int hour, int minute, int second, int millisecond) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, millisecond);
		return c.getTime();
	}

	public static String printDate(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy").format(date);
	}
}
