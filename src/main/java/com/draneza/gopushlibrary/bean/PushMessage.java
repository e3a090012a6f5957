/*
 * Serializable record of one pushed message: its text, its mid id and its mtype code.
 */
package com.draneza.gopushlibrary.bean;

import java.io.Serializable;

/**
 * 消息推送Message实体
 *
 */
public class PushMessage implements Serializable {

	public String msg;
	public long mid;
	public int mtype;

	public PushMessage(String msg, long mid,int mtype) {
		this.msg = msg;
		this.mid = mid;
		this.mtype = mtype;
	}

	public PushMessage() {
	}
}
