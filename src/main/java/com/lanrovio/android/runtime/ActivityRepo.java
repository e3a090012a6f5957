/*
 * On the first find, builds maps from each activity declared in the app's package to its class and
 * to an int request code, plus the reverse map from code to name. getActivityCode and
 * getActivityName read these maps, so they rely on find having filled them first.
 */
package com.lanrovio.android.runtime;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class ActivityRepo {
	private static HashMap<String, Class<?>> activityMappings;
	private static HashMap<String, Integer> activityRequestCodes;
	private static HashMap<Integer, String> activityNames;
	static String TAG=" ============= ActivityRepo";
	public static Class<?> find(Context context,String name) {
		// The null check on activityMappings works as a one-time flag. Load errors are only
		// printed, so the maps may be partly filled, and find returns null for any unknown name.
		if (activityMappings == null) {
			activityMappings = new HashMap<String, Class<?>>();
			activityRequestCodes = new HashMap<String, Integer>();
			activityNames = new HashMap<Integer, String>();
			try {
				loadActivity(context,context.getPackageName());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return activityMappings.get(name);
	}

	private static void loadActivity(Context context, String packageName) throws IOException, ClassNotFoundException {

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = pi.activities;
			for (ActivityInfo activity : activities) {
				Class<?> aClass = Class.forName(activity.name);
				activityMappings.put(activity.name, aClass);
				// The arithmetic shift keeps the top 16 bits of the ActivityInfo's hash, for
				// example 0x12345678 gives 0x1234 (4660). If two activities get the same value,
				// activityNames keeps the later name.
				activityRequestCodes.put(activity.name, activity.hashCode() >> 16);
				activityNames.put(activity.hashCode() >> 16, activity.name);
				Log.i(TAG, activity.name+" Loaded");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static int getActivityCode(String name) {
		// Unboxing a missing entry throws NullPointerException, so an unknown name gives no code.
		return activityRequestCodes.get(name);
	}

	public static String getActivityName(int code) {
		return activityNames.get(code);
	}
}
