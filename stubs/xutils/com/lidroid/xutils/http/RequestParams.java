/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/**
 * 请求参数：请求体。
 */
public class RequestParams {

	private HttpEntity bodyEntity;

	/** The request's body, sent with its content type */
	public void setBodyEntity(HttpEntity bodyEntity) {
		// This stub takes only a body, while xUtils 2 also takes query, form and header
		// parameters.
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
