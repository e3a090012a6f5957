/*
 * Decides on which thread a callback runs; the nested implementation queues each callback for the
 * main thread.
 */
package com.lanrovio.async;

import android.os.Handler;
import android.os.Looper;

/**
 * 决定回调在哪个线程上执行。
 */
public interface ICallbackExecutor {

	void execute(ICallback callback, Arguments arguments);

	/**
	 * 在主线程（主 Looper）上执行回调：每个回调都投递到主 Looper 的队列里。
	 */
	public static class LooperCallbackExecutor implements ICallbackExecutor {

		@Override
		public void execute(final ICallback callback, final Arguments arguments) {
			// Posting only queues the call, so execute returns at once, even on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(arguments);
				}
			});
		}

	}

}
