/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 图片加载回调，在主线程执行。
 */
public abstract class BitmapLoadCallBack<T extends View> {

	/**
	 * This stub has only the two outcomes, while xUtils 2 also has start and progress hooks.
	 */
	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from);

	/**
	 * @param drawable 加载失败时的图片（未设置时为 null）
	 */
	public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
