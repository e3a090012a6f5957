/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.exception;

import java.io.IOException;

/**
 * 请求失败：连接出错，或服务器回复的状态码不小于 300。
 */
public class HttpException extends IOException {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
