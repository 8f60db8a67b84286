package com.briveno.qiekenao.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/** Puts text on the clipboard. */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * A time in epoch milliseconds, given as its decimal text, shown as its age: see formatAge.
	 * Text that is no number is returned as it is.
	 */
	public static String fixTimeFormate(String millis) {
		try {
			return formatAge(Long.parseLong(millis));
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	/**
	 * A server time "yyyy-MM-dd HH:mm:ss" (raw_add_time) shown as its age: see formatAge. Text in
	 * another form is returned as it is.
	 */
	public static String fixTimeFormateFromYMD(String time) {
		if (time == null) {
			return "";
		}
		try {
			return formatAge(getFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			return time;
		}
	}

	public static String getFormattTime(String pattern, Date date) {
		return getFormat(pattern).format(date);
	}

	/**
	 * Today as "yyyy-MM-dd": the daily-active event is sent once a day, when this differs from
	 * the value stored at the last event.
	 */
	public static String getLastDauTime() {
		return getFormattTime("yyyy-MM-dd", new Date());
	}

	/** finished of total as a whole percentage text, e.g. "45%"; "0%" for a zero total. */
	public static String getPercentage(long finished, long total) {
		return getPercentageInt(finished, total) + "%";
	}

	/** finished of total as a whole percentage, e.g. 45; 0 for a zero total. */
	public static int getPercentageInt(long finished, long total) {
		if (total == 0) {
			return 0;
		}
		return (int) (finished * 100 / total);
	}

	/**
	 * The age in whole years of someone born on birthday ("yyyy-MM-dd"); 0 when the date can't be
	 * read or lies in the future.
	 */
	public static int getYearAt(String birthday) {
		Calendar born = Calendar.getInstance();
		try {
			born.setTime(getFormat("yyyy-MM-dd").parse(birthday));
		} catch (ParseException e) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return Math.max(age, 0);
	}

	/**
	 * For an activity's endtime (epoch seconds, e.g. "1442135999"): true while that time is still
	 * ahead, i.e. the activity can be joined; false once it has passed or when endtime is no
	 * number.
	 */
	public static boolean isExpire(String endtime) {
		try {
			return Long.parseLong(endtime) * 1000 > System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Under a minute "刚刚" (also for a time slightly ahead of the phone's clock), under an hour
	 * "N分钟前", under a day "N小时前", then "MM-dd HH:mm" within this year and "yyyy-MM-dd" before.
	 */
	private static String formatAge(long time) {
		long age = System.currentTimeMillis() - time;
		if (age < MINUTE) {
			return "刚刚";
		} else if (age < HOUR) {
			return age / MINUTE + "分钟前";
		} else if (age < DAY) {
			return age / HOUR + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
			return getFormattTime("MM-dd HH:mm", then.getTime());
		}
		return getFormattTime("yyyy-MM-dd", then.getTime());
	}

	private static SimpleDateFormat getFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setLenient(false);
		return format;
	}
}
