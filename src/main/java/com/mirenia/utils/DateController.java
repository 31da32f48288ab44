package com.mirenia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateController {

	/** 서버 날짜 형식 */
	public static final String DATE_TYPE_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_TYPE_DOT = "yyyy.MM.dd";
	public static final String DATE_TYPE_DOT_LONG = "yyyy.MM.dd HH:mm";

	/**
	 * 서버 날짜(DATE_TYPE_DEFAULT)를 type 형식으로 바꾼다. 읽을 수 없으면 받은 값 그대로.
	 */
	public static String getStringtoFormat(String date, String type) {
		try {
			return new SimpleDateFormat(type, Locale.KOREA).format(new SimpleDateFormat(DATE_TYPE_DEFAULT, Locale.KOREA).parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * type 형식의 날짜를 Calendar 로. null 을 돌려주지 않으며, 읽을 수 없으면 1970-01-01 00:00:00 (지난 날짜).
	 */
	public static Calendar getStringFormatToCalendar(String date, String type) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat(type, Locale.KOREA).parse(date));
		} catch (Exception e) {
			cal.setTimeInMillis(0);
		}
		return cal;
	}

	public static String getCalendarToStringFormat(Calendar cal, String type) {
		return new SimpleDateFormat(type, Locale.KOREA).format(cal.getTime());
	}
}
