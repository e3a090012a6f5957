/*
 * Public-field holder for a version-check reply, with getters for two fields.
 */
package com.draneza.merchant.entity;

/**
 * 更新服务器的版本应答。
 */
public class VersionInfo {

	public String version;//最新版本名
	public boolean need_update;//是否强制更新
	public String appurl;//获取apk下载地址的地址

	public boolean getNeed_update() {
		return need_update;
	}

	public String getAppurl() {
		return appurl;
	}
}
