/*
 * Routes setContentView to the SlidingMenu's content and setBehindContentView to its menu, and
 * puts the SlidingMenu into the window once, at the start of the first onStart. Back closes an
 * open menu.
 */
package com.lanrovio.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovio.slidingmenu.SlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 设置上层的内容，setBehindContentView 设置下层的菜单。
 * 子类可以在 onCreate 中 super.onCreate 之后再 requestWindowFeature，所以侧滑菜单在 onCreate 之后、
 * 片段挂到界面上之前（onStart 开头）才放进窗口。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;
	private boolean attached;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, so setContentView and setBehindContentView only work after super.onCreate.
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onStart() {
		// 必须在 super.onStart 之前：片段的 onActivityCreated 和待执行的事务在那里运行，要在窗口中找到它们的容器
		if (!attached) {
			// onStart runs again on every return from the stopped state, and the flag makes sure
			// the window content is set only once.
			attached = true;
			// Calls the superclass directly, because the overridden setContentView would try to
			// put the SlidingMenu inside itself.
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		super.onStart();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's layout_ attributes; SlidingMenu
		// measures its children to exact sizes anyway.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	/**
	 * 设置菜单的布局
	 */
	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 打开或关上菜单
	 */
	public void toggle() {
		slidingMenu.toggle();
	}

	/**
	 * 菜单打开时，返回键关上菜单
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the menu is open, so it closes the menu instead of leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
