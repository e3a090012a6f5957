/*
 * Connection settings for the push client plus the highest message ids received so far. Only mid,
 * pmid and gid have setters, so every other field keeps the value it was loaded with. mid and pmid
 * are read back when building the offline-message request.
 */
package com.draneza.gopushlibrary.client.definition;

/**
 * 推送客户端的配置：字段名即client_config.properties的键，由ClientLoader按名字反射填入。
 */
public class ClientDefinition {

	/** 推送服务器地址（清单meta-data：host） */
	private String host;
	/** 推送服务器HTTP端口（清单meta-data：port） */
	private int port;
	/** 订阅的key：登录用户的id，未登录时为空 */
	private String key;
	/** 心跳间隔，单位秒 */
	private int heartbeat;
	/** 应用的key和secret（清单meta-data：clientKey、clientSecret） */
	private String clientKey;
	/**
	 * Sent together with clientKey in every HttpUtils.post form.
	 */
	private String clientSecret;
	/** 已收到的最大私信mid */
	private long mid;
	/** 已收到的最大公共消息mid */
	private long pmid;
	/** 已收到的最大群组消息mid */
	private long gid;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getKey() {
		return key;
	}

	public int getHeartbeat() {
		return heartbeat;
	}

	public String getClientKey() {
		return clientKey;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public long getPmid() {
		return pmid;
	}

	public void setPmid(long pmid) {
		this.pmid = pmid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}
}
