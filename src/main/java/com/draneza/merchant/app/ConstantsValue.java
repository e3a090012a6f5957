/*
 * Holds the server base URL, the endpoint paths resolved against it, and plain string keys for
 * app-wide flags and events. Every field is public static but not final, so any code can reassign
 * one at runtime and every later reader sees the change.
 */
package com.draneza.merchant.app;

public class ConstantsValue {

	/**
	 * MyApplication.initHttp sets this as the Http base URL. The paths below are relative to it,
	 * some with a leading slash and some without.
	 */
	public static String baseUrl="http://shop.example/ehome/eshop/";
	
	public static String APP_KEY = "YOUR_APP_KEY";
	
	/**
	 * 商户登录
	 */
	public static String login = "frame/signApp.do";
	
	/**
	 * 商户退出
	 */
	public static String logout = "/frame/outApp.do";
	
	/**
	 * 查询商户信息
	 */
	public static String userInfo = "esUser/viewApp.do";
	
	
	//修改登录人密码
	public static String modifyPwd="esUser/chanPassApp.do";
	
	//订单计数
	public static String orderCounter = "orderinfo/countOrder.do";
	
	//订单列表
	public static String orderList = "orderinfo/listApp.do";
	
	//店铺查看
	public static String shopInfo = "myShop/viewApp.do";
	
	// 未读站内信飘红统计
	public static String standInsideLetterUnReadCount = "/enInnerEmail/countWithRead.do";
	
	// 我的站内信
	public static String standInsideLetter = "/enInnerEmail/listApp.do";
	
	//站内信详情
	public static String standInsideLetterDetail = "/enInnerEmail/viewApp.do";
	
	//处理订单
	public static String dealOrder = "/orderinfo/updateStatusApp.do";
	
	/**
	 **************************************系统使用常量***********************************************************
	 */
	
	/*** 1.是否设置了手势密码
	 */
	public static String isSetGestureLock="isSetGestureLock";
	
	//手势密码
	public static String gestureLockPwd="gestureLockPwd";
	
	public static String clientId="clientId";
	
	//接单提示音
	public static String noticeVoice="noticeVoice";
	
	public static String switchToHome="switchToHome";
	
	//首页刷新
	public static String refreshHome="refreshHome";

	//计数器刷新
	public static String refreshCounter="refreshCounter";
	
	public static String refreshOrderStatus="refreshOrderStatus";
	
	/**
	 * 系统是否被激活
	 */
	public static String isActive="isActive";
	
	/**
	 * 系统手势密码使用情况改变
	 */
	public static String getstureLockStateChange="getstureLockStateChange";
	
	
	/**
	 * 退出系统
	 */
	public static String exitSystem="exitSystem";
	
}
