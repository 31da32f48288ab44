/*
 * Static logging front end: every call goes to android.util.Log under one tag, and nothing is
 * logged or formatted while isDebug is false.
 */
package com.mirenia.utils;

import android.util.Log;

import com.mirenia.tbroad.BuildConfig;

/**
 * android.util.Log 래퍼. isDebug 일 때만 로그를 남긴다 (릴리즈: BuildConfig.DEBUG = false).
 */
public class CustomLog {

	/**
	 * Public and not final, so it can be switched at run time.
	 */
	public static boolean isDebug = BuildConfig.DEBUG;

	private static final String TAG = "TBROAD";

	public static void d(String msg) {
		// String.valueOf writes a null message as the text "null".
		if (isDebug) Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String format, Object... args) {
		if (isDebug) Log.d(TAG, String.format(format, args));
	}

	public static void i(String msg) {
		if (isDebug) Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (isDebug) Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String format, Object... args) {
		if (isDebug) Log.e(TAG, String.format(format, args));
	}

	public static void e(Throwable t) {
		if (isDebug) Log.e(TAG, String.valueOf(t), t);
	}
}
