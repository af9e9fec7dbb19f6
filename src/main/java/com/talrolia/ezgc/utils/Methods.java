package com.talrolia.ezgc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the time pickers.
 */
public class Methods {

	/**
	 * True when start ("yyyy-MM-dd HH:mm", or a day "yyyy-MM-dd") is not after end; false when
	 * either can't be read.
	 */
	public static boolean dateCompare(String start, String end) {
		Date startDate = parse(start);
		Date endDate = parse(end);
		return startDate != null && endDate != null && !startDate.after(endDate);
	}

	/**
	 * "yyyy-MM-dd HH:mm" as {year, month from 0, day, hour, minute}; now when it can't be read.
	 */
	public static int[] StringToDate(String time) {
		Calendar calendar = calendar(time);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE) };
	}

	/**
	 * "yyyy-MM-dd" as {year, month from 0, day}; today when it can't be read.
	 */
	public static int[] StringToDate2(String day) {
		Calendar calendar = calendar(day);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH) };
	}

	private static Calendar calendar(String time) {
		Calendar calendar = Calendar.getInstance();
		Date date = parse(time);
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		String[] patterns = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(time.trim());
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}
}
