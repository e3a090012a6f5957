/*
 * Single-method interface whose invoke receives an untyped message object.
 */
package com.lanrovio.android.runtime;

public interface Callback {
	public void invoke(Object message);
}
