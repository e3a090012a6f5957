/*
 * Reads and writes simple values in one private SharedPreferences file named merchant.
 */
package com.draneza.merchant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的持久保存（用户名、手势密码、接单提示音等）
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "merchant";

	private static SharedPreferences preferences(Context context) {
		// Looked up on every call; no instance is cached here.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回 null
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	/**
	 * defaultValue is returned when the key was never saved.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously, so the value is saved by the time the method returns.
		preferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return preferences(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}
}
