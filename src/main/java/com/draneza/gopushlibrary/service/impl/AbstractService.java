/*
 * Base of the push client. It opens a socket to a comet node and sends the subscription header,
 * fetches offline messages over HTTP, then reads online messages until the connection ends.
 * initSocket must run before getOnlineMsg, because crawl uses the reader and writer that
 * initSocket creates. Subclasses supply sendHeader, crawl and destory, and the shared settings
 * come from GoPushService.clientDef.
 */
package com.draneza.gopushlibrary.service.impl;

import com.draneza.gopushlibrary.bean.PushMessage;
import com.draneza.gopushlibrary.client.definition.ClientDefinition;
import com.draneza.gopushlibrary.client.loader.ClientLoader;
import com.draneza.gopushlibrary.listener.Listener;
import com.draneza.gopushlibrary.service.GoPushService;
import com.draneza.gopushlibrary.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送客户端的基础：comet节点的socket连接、离线消息的获取和在线消息的读取。
 */
public abstract class AbstractService {

	public Listener listener;

	public Socket socket;

	public BufferedReader reader;

	/** 心跳也经此发送 */
	public BufferedWriter writer;

	/** 是否已取得comet节点 */
	public boolean isGetNode = false;

	/** 当前连接是否已经释放 */
	public boolean isDesotry = false;

	/**
	 * 连接comet节点并发送订阅协议
	 * 
	 * @param node 节点的host和port
	 */
	public void initSocket(String[] node) throws Exception {
		// node[0] is the host and node[1] the port, and trim lets " 8080" parse. A non-numeric
		// port throws before the socket field is replaced.
		socket = new Socket(node[0], Integer.parseInt(node[1].trim()));
		// 新连接尚未释放：握手失败时destory可以关闭它
		isDesotry = false;
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		sendHeader();
	}

	/**
	 * 向推送服务器取回当前key在已存mid（私信）和pmid（公共消息）之后的离线消息，按消息类型分组，
	 * 并存下每类最大的mid，下次只取更新的消息。
	 * 
	 * @return 消息类型（mtype）==>该类消息（按mid先后）
	 */
	public Map<String, List<PushMessage>> getOfflineMessage() throws Exception {
		ClientDefinition clientDef = GoPushService.clientDef;
		String url = HttpUtils.getURL("http",
				clientDef.getHost(),
				clientDef.getPort(),
				"/msg/get",
				"k", clientDef.getKey(),
				"m", clientDef.getMid(),
				"pm", clientDef.getPmid());

		// A null params map means the form carries only clientKey and clientSecret; k, m and pm
		// travel in the query string.
		JSONObject data = new JSONObject(HttpUtils.post(url, null, clientDef));
		int ret = data.getInt("ret");
		if (ret != 0) {
			throw new Exception("获取离线消息时返回码错误: " + ret);
		}

		Map<String, List<PushMessage>> messages = new LinkedHashMap<String, List<PushMessage>>();
		// A reply with no msgs array yields an empty map rather than an error.
		JSONArray msgs = data.getJSONObject("data").optJSONArray("msgs");
		if (msgs == null) {
			return messages;
		}
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject jot = msgs.getJSONObject(i);
			PushMessage msg = new PushMessage(jot.getString("msg"), jot.getLong("mid"), jot.getInt("mtype"));
			// Groups are keyed by mtype as text, so mtype 1 goes under "1". The LinkedHashMap
			// keeps types in order of first appearance.
			String type = String.valueOf(msg.mtype);
			// ArrayList：GoPushService按ArrayList取用
			List<PushMessage> list = messages.get(type);
			if (list == null) {
				list = new ArrayList<PushMessage>();
				messages.put(type, list);
			}
			list.add(msg);
			ClientLoader.updateProperty(String.valueOf(msg.mid), msg.mtype, clientDef);
		}
		return messages;
	}

	/**
	 * 读取在线消息，直到连接结束；出错时通知listener
	 */
	public void getOnlineMsg() {
		try {
			crawl();
		} catch (Exception e) {
			// Any failure inside crawl, socket errors included, ends reading and is reported here,
			// so listener must be set before this runs.
			listener.onError(e, e.getMessage());
		}
	}

	/** 发送订阅协议 */
	public abstract void sendHeader() throws Exception;

	/** 循环读取在线消息 */
	public abstract void crawl() throws Exception;

	/** 断开连接，释放资源 */
	public abstract void destory();
}
