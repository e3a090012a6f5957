package com.draneza.gopushlibrary.utils;

/**
 * 推送服务广播的Action（使用时前面加上应用包名和"."）
 */
public class Constant {

	/** 开启推送服务 */
	public static final String ALARM_START_ACTION = "gopush.START_SERVICE";
	/** 定时检查推送服务 */
	public static final String ALARM_CHECK_ACTION = "gopush.CHECK_SERVICE";
	/** 关闭推送服务 */
	public static final String ALARM_STOP_ACTION = "gopush.STOP_SERVICE";
}
