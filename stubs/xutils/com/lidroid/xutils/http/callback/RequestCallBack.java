/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 请求回调，都在主线程执行：先 onStart，下载时每收到一段 onLoading，最后 onSuccess 或 onFailure。
 */
public abstract class RequestCallBack<T> {

	/**
	 * xUtils 2 also has onCancelled, which nothing here ever calls.
	 */
	public void onStart() {
	}

	/**
	 * @param total 总字节数（服务器未告知时为 -1）
	 * @param current 已收到的字节数
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
