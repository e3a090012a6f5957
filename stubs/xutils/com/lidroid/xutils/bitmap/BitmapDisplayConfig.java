/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * 显示设置：加载中与加载失败时的图片。
 */
public class BitmapDisplayConfig {

	/**
	 * xUtils 2's config also holds size and animation settings, which this stub lacks.
	 */
	private Drawable loadingDrawable;

	private Drawable loadFailedDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
