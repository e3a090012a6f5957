/*
 * Static wrappers over android.util.Log that print only while the public flag openLog is true.
 * String.valueOf turns a null message into the text "null".
 */
package com.lanrovio.util;

import android.util.Log;

/**
 * 日志，openLog 为 false 时不输出。
 */
public class Logger {

	public static boolean openLog = true;

	private static final String TAG = "Logger";

	public static void e(String msg) {
		// Messages without a tag are logged under "Logger".
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (openLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (openLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (openLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

}
