/*
 * Serializable pair of one offline message type and the messages of that type.
 */
package com.draneza.gopushlibrary.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一类离线消息：消息类型及该类型的消息（按mid先后）
 */
public class PushMessageMap implements Serializable {

	public String type;
	public ArrayList<PushMessage> pushMessages;
}
