/*
 * Turns the broadcasts GoPushManage sends into service calls: start passes the userId extra on to
 * GoPushService, check starts it without one, and stop stops it and clears its notifications.
 */
package com.draneza.gopushlibrary.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draneza.gopushlibrary.utils.Logger;

public class GoPushReceiver extends BroadcastReceiver {
	
	private Intent serviceIntent;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The actions are set only in the GoPushManage constructor; before it runs they are null
		// and no branch matches.
		if(intent.getAction().equals(GoPushManage.ACTION_START_SERVICE)){
			Logger.d("GoPushReceiver", "收到广播==>开启服务");
			serviceIntent = new Intent(context,GoPushService.class);
			String userid = intent.getStringExtra("userId");
			serviceIntent.putExtra("userId", userid);
			context.startService(serviceIntent);
		}else if(intent.getAction().equals(GoPushManage.ACTION_CHECK_SERVICE)){
			Logger.d("GoPushReceiver", "收到广播==>检查服务");
			serviceIntent = new Intent(context,GoPushService.class);
			context.startService(serviceIntent);
		}else if(intent.getAction().equals(GoPushManage.ACTION_STOP_SERVICE)){
			Logger.d("GoPushReceiver", "收到广播==>关闭服务");
			serviceIntent = new Intent(context,GoPushService.class);
			context.stopService(serviceIntent);
			GoPushService.clearNofitic(context);
		}
	}
	
}
