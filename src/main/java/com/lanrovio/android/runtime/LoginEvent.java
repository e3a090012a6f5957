/*
 * One no-argument notification method, onLogin.
 */
package com.lanrovio.android.runtime;

public interface LoginEvent {
	void onLogin();
}
