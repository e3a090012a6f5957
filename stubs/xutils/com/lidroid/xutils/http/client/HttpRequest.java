/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.http.client;

/**
 * 请求方法。
 */
public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils 2 also lists PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
