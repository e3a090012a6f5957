/*
 * Reports screen-on, screen-off and user-unlock events to a single ScreenStateListener.
 * requestScreenStateUpdate stores the listener, registers a receiver for the three system actions,
 * and then reports the current state, read from PowerManager.isScreenOn through reflection.
 * stopScreenStateUpdate unregisters that same receiver instance, so it belongs after a request
 * call.
 */
package com.draneza.merchant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenObserver {
	private Context context;
	private ScreenBroadcastReceiver screenReceiver;
	private ScreenStateListener screenStateListener;
	/**
	 * Shared by all instances, and every constructor looks it up again. If the first lookup fails
	 * it stays null and isScreenOn reports false.
	 */
	private static Method reflectScreenState;

	public ScreenObserver(Context context) {
		this.context = context;
		screenReceiver = new ScreenBroadcastReceiver();
		try {
			reflectScreenState = PowerManager.class.getMethod("isScreenOn");                                    //反射
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		screenStateListener = listener;
		startScreenBroadcastReceiver();
		// The receiver only reports later changes, so the current state is pushed once here, after
		// registering.
		firstGetScreenState();
	}

	/**
	 * Unregisters the receiver that requestScreenStateUpdate registered.
	 */
	public void stopScreenStateUpdate() {
		context.unregisterReceiver(screenReceiver);
	}

	private void firstGetScreenState() {
		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (isScreenOn(manager)) {
			if (screenStateListener != null) {
				screenStateListener.onScreenOn();
			}
		} else {
			if (screenStateListener != null) {
				screenStateListener.onScreenOff();
			}
		}
	}

	private void startScreenBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, filter);
	}

	private static boolean isScreenOn(PowerManager pm) {
		boolean screenState = false;
		try {
			// Any exception is swallowed and read as screen off, including the one thrown when the
			// Method is null.
			screenState = (Boolean) reflectScreenState.invoke(pm); //isScreenOn是通过反射得到的
		} catch (Exception e) {
		}
		return screenState;
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();

			// The three actions are the ones added to the filter in startScreenBroadcastReceiver,
			// each mapped to one listener call.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {                                                          // 开屏
				System.out.println("开电源");
				screenStateListener.onScreenOn();

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {                                                  // 锁屏
				System.out.println("关电源");
				screenStateListener.onScreenOff();

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {                                                // 解锁
				System.out.println("解锁");
				screenStateListener.onUnlock();
			}
		}
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUnlock();
	}
}
