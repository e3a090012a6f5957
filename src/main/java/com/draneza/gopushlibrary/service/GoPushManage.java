/*
 * Singleton entry point the app uses to start, resume or stop the push service. Each call sends a
 * broadcast with a package-specific action to GoPushReceiver, and start and stop also update the
 * state file and the alarm.
 */
package com.draneza.gopushlibrary.service;

import android.content.Context;
import android.content.Intent;

import com.draneza.gopushlibrary.client.loader.ClientLoader;
import com.draneza.gopushlibrary.utils.Constant;
import com.draneza.gopushlibrary.utils.Logger;

public class GoPushManage {
	
	private Intent startIntent;
	private Intent stopIntent;
	
	public static Context context;
	
	public static GoPushManage goPushManage = null;
	
	public static String ACTION_START_SERVICE = null;
	
	public static String ACTION_CHECK_SERVICE = null;
	
	public static String ACTION_STOP_SERVICE = null;
	
	/**
	 * The first caller's context is kept for all later calls, and later contexts are ignored.
	 */
	public static synchronized GoPushManage getInstance(Context context){
		if(goPushManage == null){
			goPushManage = new GoPushManage(context);
		}else{
			Logger.i("GoPushManage", "goPushManage单例已存在");
		}
		return goPushManage ;
	}
	
	/**
	 * The package-name prefix keeps the actions distinct for each app; they stay null until this
	 * constructor runs.
	 */
	private GoPushManage(Context context){
		GoPushManage.context = context;
		ACTION_START_SERVICE = context.getPackageName() + "." + Constant.ALARM_START_ACTION;
		ACTION_CHECK_SERVICE = context.getPackageName() + "." + Constant.ALARM_CHECK_ACTION;
		ACTION_STOP_SERVICE = context.getPackageName() + "." + Constant.ALARM_STOP_ACTION;
	}
	
	
	/**
	 * @param userid 开启推送服务
	 */
	public void startPushService(String userid) {
		// Clearing the "-s" mark first lets an explicit start override an earlier forced stop.
		ClientLoader.writeClientState(context, "");
		resumePushService(userid);
	}
	
	/**
	 * @param userid 用于非强制关闭推送服务，可在任何时候恢复
	 */
	public void resumePushService(String userid){
		MyAlarmManager.getInstance(context).chekcAlarmService();
		startIntent = new Intent(context,GoPushReceiver.class);
		startIntent.setAction(ACTION_START_SERVICE);
		startIntent.putExtra("userId", userid);
		context.sendBroadcast(startIntent);
	}
	
	/**
	 * 强制关闭推送服务
	 */
	public void stopPushService(){
		// Writing "-s" records a forced stop, the same mark a "-s" reply leaves in GoPushCli.
		ClientLoader.writeClientState(context, "-s");
		MyAlarmManager.getInstance(context).cancleAlarmService();
		stopIntent = new Intent(context, GoPushReceiver.class);
		stopIntent.setAction(ACTION_STOP_SERVICE);
		context.sendBroadcast(stopIntent);
	}
	
	/**
	 * 设置日志打印开关
	 * @param isDeburMode 开启或关闭
	 */
	public void setDebugMode(boolean isDeburMode){
		if(isDeburMode){
			Logger.sIsLogEnabled = true;
		}else{
			Logger.sIsLogEnabled = false;
		}
	}
}
