/*
 * Static registry of live activities, so that all of them can be finished at once.
 */
package com.draneza.merchant.util;

import android.app.Activity;

import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记打开的页面，需要时一次全部关闭（如未登录、退出程序）。
 * 页面在 onCreate 中 add，在 onDestroy 中 remove。
 */
public class CloseMe {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有登记的页面
	 * @param code 关闭原因，如错误码"2"（未登录）：此时同时清除登录用户，使登录页显示表单
	 */
	public static void close(String code) {
		// Any other code just finishes the pages and leaves the user unchanged.
		if ("2".equals(code)) {
			MyApplication.getInstance().setUserInfo(new UserBean());
		}
		// The loop runs over a copy and the list is cleared first, so remove calls made while
		// pages finish cannot alter the list being looped over.
		List<Activity> held = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : held) {
			activity.finish();
		}
	}
}
