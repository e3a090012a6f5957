/*
 * Static helpers that keep the gesture lock state and password in preferences through the
 * application instance. Setters store raw values. The state getter turns the stored code into a
 * display label.
 */
package com.draneza.merchant.entity;

import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.util.PreferencesUtils;

/**
 * 手势密码，持久保存
 */
public class GestureLock {

	/**
	* 是否设置手势密码
	*/
	public static String getIsSetGestureLock() {
		// The codes "open" and "close" get their own labels. "no", a missing entry (read as
		// "unset") and any other value all return the same unset label.
		String state =  PreferencesUtils.getString(MyApplication.getInstance(), ConstantsValue.isSetGestureLock,"unset");
		if ("no".equals(state)) {
			return "未设置";
		} else if ("open".equals(state)) {
			return "已打开";
		} else if("close".equals(state)){
			return "已关闭";
		} else {
			return "未设置";
		}
	}

	/**
	* 保存手势密码设置状态
	*
	* @param isSetGestureLock
	*/
	public static void setIsSetGestureLock(String isSetGestureLock) {
		PreferencesUtils.putString(MyApplication.getInstance(),
				ConstantsValue.isSetGestureLock, isSetGestureLock);
	}

	/**
	 * 获取手势密码
	 */
	public static String getGestureLockPwd() {
		// Returns an empty string when no password has been stored.
		return PreferencesUtils.getString(MyApplication.getInstance(), ConstantsValue.gestureLockPwd, "");
	}

	/**
	 * 设置手势密码
	 *
	 * @param gestureLockPwd
	 */
	public static void setGestureLockPwd(String gestureLockPwd) {
		PreferencesUtils.putString(MyApplication.getInstance(),
				ConstantsValue.gestureLockPwd, gestureLockPwd);
	}
}
