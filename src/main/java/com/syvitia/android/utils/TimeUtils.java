/*
 * Converts between timestamps and date text. The private parseServerTime is the shared parser
 * behind DateToTimeStemp2, dealDateFormat and getStandardDate: all-digit text counts as seconds,
 * and anything else is tried against SERVER_PATTERNS. Parsed timestamps come back in milliseconds,
 * while TimeStempTODate and getTimeAgo take seconds.
 */
package com.syvitia.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳与日期文字的互相转换。
 */
public class TimeUtils {

	/**
	 * Indexed by digit value.
	 */
	private static final String[] CHINESE_NUMBERS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/* 服务器的时间文字可能的格式，依次尝试 */
	private static final String[] SERVER_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" };

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成毫秒时间戳（宽松解析，"24:00:00" 即次日零点）。
	 */
	public static long DateToTimeStemp(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
	}

	/**
	 * 服务器给的时间文字（如 created_at）转成毫秒时间戳。
	 */
	public static long DateToTimeStemp2(String date) throws ParseException {
		return parseServerTime(date).getTime();
	}

	/**
	 * 服务器给的时间文字转成 "yyyy-MM-dd"。
	 */
	public static String dealDateFormat(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parseServerTime(date));
	}

	/**
	 * "yyyy-MM-dd" 是星期几，如 "星期一"。
	 */
	public static String dayForWeek(String date) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 月、日的中文写法：5 为 "五"，10 为 "十"，12 为 "十二"，21 为 "二十一"。
	 */
	public static String monthToUppder(int number) {
		if (number < 10) {
			return CHINESE_NUMBERS[number];
		}
		// A tens digit of 1 is not written and a zero units digit is dropped, so 15 becomes 十五 and
		// 20 becomes 二十.
		int tens = number / 10;
		int ones = number % 10;
		return (tens > 1 ? CHINESE_NUMBERS[tens] : "") + "十" + (ones > 0 ? CHINESE_NUMBERS[ones] : "");
	}

	/**
	 * 秒级时间戳按 pattern 格式化。
	 */
	public static String TimeStempTODate(long seconds, String pattern) {
		// Seconds are multiplied to milliseconds and formatted in the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/**
	 * 服务器给的时间文字显示成距今多久（见 UIUtils.getTimeAgo）；解析不了时原样返回。
	 */
	public static String getStandardDate(String time) {
		try {
			// Divided by 1000 because getTimeAgo expects seconds.
			return UIUtils.getTimeAgo(parseServerTime(time).getTime() / 1000, null);
		} catch (ParseException e) {
			return time;
		}
	}

	/**
	 * 纯数字按秒级时间戳处理，否则按 SERVER_PATTERNS 依次解析。
	 */
	private static Date parseServerTime(String time) throws ParseException {
		if (time == null) {
			throw new ParseException("null", 0);
		}
		// All-digit text is read as seconds, so "60" means one minute after the epoch.
		if (time.matches("\\d+")) {
			return new Date(Long.parseLong(time) * 1000);
		}
		// Order matters: SimpleDateFormat.parse accepts text when a prefix matches, so a shorter
		// pattern tried first would accept text with fractional seconds or an offset and drop the
		// offset. The longer patterns therefore come first.
		for (String pattern : SERVER_PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		// Reached only when no pattern matched.
		throw new ParseException(time, 0);
	}
}
