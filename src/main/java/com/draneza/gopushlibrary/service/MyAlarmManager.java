/*
 * Lazily created singleton that schedules a repeating alarm, which broadcasts ACTION_CHECK_SERVICE
 * to GoPushReceiver; the alarm can be cancelled again.
 */
package com.draneza.gopushlibrary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.draneza.gopushlibrary.utils.Logger;

/**
 * 闹钟管理类（单例），定时发送检查推送服务是否启动的广播。
 */

public class MyAlarmManager {

	private static MyAlarmManager instance=null;
	/**
	 * Repeat period in milliseconds (30 s).
	 */
	private final int timer = 30*1000;
	
	private AlarmManager checkAManager;
	private PendingIntent checkPIntent;
	private Intent checkIntent;
	private MyAlarmManager(Context context){
		checkAManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		checkIntent =new Intent(context,GoPushReceiver.class);
		checkIntent.setAction(GoPushManage.ACTION_CHECK_SERVICE);
		// Request code 0 and flags 0; cancel matches on this same PendingIntent.
		checkPIntent = PendingIntent.getBroadcast(context, 0, checkIntent, 0);
	}
	/**
	 * Synchronized so that concurrent first calls build one instance; the Context from the first
	 * call is the one used.
	 */
	public static synchronized MyAlarmManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyAlarmManager(context);
		} else {
			// 已经存在
			Logger.i("GoPush_MyAlarmManager", "MyAlarmManager单例已存在");
		}
		return instance;
	}
	/**
	 * 打开定时器检查服务启动的任务。
	 */
	public void chekcAlarmService(){
		
		long firstime=SystemClock.elapsedRealtime();
		Logger.i("GoPush_MyAlarmManager", "startAManager==>打开定时检查服务启动的任务。");
		
		// Fires immediately and then every 30 s, waking the device if it is asleep.
		checkAManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, timer, checkPIntent);
	}
	/**
	 * 停止定时服务
	 */
	public void cancleAlarmService(){
		// Once an instance exists this check always passes, so the cancel runs whenever the method
		// is called.
		if(instance!=null){
			Logger.i("GoPush_MyAlarmManager", "startAManager==>取消定时检查服务启动的任务。");
			checkAManager.cancel(checkPIntent);
		}
	}
}
