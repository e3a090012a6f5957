/*
 * Four status values: PENDING, RESOLVED, REJECTED and CANCELED.
 */
package com.lanrovio.async;

public enum State {
	PENDING, RESOLVED, REJECTED, CANCELED
}
