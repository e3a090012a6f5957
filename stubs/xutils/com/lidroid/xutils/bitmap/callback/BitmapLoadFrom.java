/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.bitmap.callback;

/**
 * 图片的来源：这里只有网络。
 */
public enum BitmapLoadFrom {
	/**
	 * xUtils 2 also has MEMORY_CACHE and DISK_CACHE.
	 */
	URI
}
