/*
 * Serializable payload from a started activity: a result code that ActivityHelper reads (0 for
 * complete, -1 for error) and an ActivityMessage.
 */
package com.lanrovio.android.runtime;

import java.io.Serializable;

public class ActivityResult<R> implements Serializable {
	private int      resultCode;
	private ActivityMessage<R> message;

	public int getResultCode() {
		return resultCode;
	}

	public ActivityMessage<R> getMessage() {
		return message;
	}
}
