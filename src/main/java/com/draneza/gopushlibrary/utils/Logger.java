/*
 * Android log wrappers that print nothing unless sIsLogEnabled is set; it starts false.
 */
package com.draneza.gopushlibrary.utils;

import android.util.Log;

/**
 * 推送日志，sIsLogEnabled为false时不打印
 */
public class Logger {

	public static boolean sIsLogEnabled = false;

	public static void i(String tag, String msg) {
		if (sIsLogEnabled) {
			// String.valueOf turns a null msg into "null" instead of passing null to Log.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (sIsLogEnabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (sIsLogEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
