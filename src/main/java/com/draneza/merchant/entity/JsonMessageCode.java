/*
 * Immutable pair of error code and message text taken from a server reply.
 */
package com.draneza.merchant.entity;

/**
 * 应答中的 message：ec 为错误码（"0" 成功，"2" 未登录），em 为提示信息。
 */
public class JsonMessageCode {

	private String ec;
	private String em;

	public JsonMessageCode(String ec, String em) {
		this.ec = ec;
		this.em = em;
	}

	public String getEc() {
		return ec;
	}

	public String getEm() {
		return em;
	}
}
