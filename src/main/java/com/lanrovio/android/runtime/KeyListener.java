/*
 * One method that takes a key code and returns a boolean result.
 */
package com.lanrovio.android.runtime;

public interface KeyListener {
	boolean onKeyPress(int keyCode);
}
