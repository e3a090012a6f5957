/*
 * Operations on a web view: go to a URL and get an ActionResult, go back, close, read the current
 * URL and get the hosting Fragment.
 */
package com.lanrovio.android.browser;

import android.support.v4.app.Fragment;

import com.lanrovio.android.actions.ActionResult;

/**
 * WebView 操作接口
 *
 */
public interface WebAction {

	ActionResult go(String url);

	void back();

	void close();

	String getURL();

	public Fragment getFragment();
}
