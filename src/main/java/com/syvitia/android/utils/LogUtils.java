/*
 * Thin wrappers over android.util.Log at the debug and error levels, using Config.APP_NAME as the
 * tag when none is given.
 */
package com.syvitia.android.utils;

import android.util.Log;

import com.syvitia.android.Config;

/**
 * 日志输出。不给 tag 时用应用名作 tag。
 */
public class LogUtils {

	private static final String DEFAULT_TAG = Config.APP_NAME;

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
