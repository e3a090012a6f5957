/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.http;

/**
 * 请求结果：回复的文本，或下载的文件。
 */
public class ResponseInfo<T> {

	/**
	 * Only the result is kept, while xUtils 2 also carries the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
