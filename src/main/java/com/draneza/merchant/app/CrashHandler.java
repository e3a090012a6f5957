/*
 * Logs any uncaught exception with the thread name, then passes it to the default handler that
 * existed when this object was built.
 */
package com.draneza.merchant.app;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录异常后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
