/*
 * Read-only profile of the logged-in user. All fields are strings, and only getUserName changes
 * what it returns.
 */
package com.draneza.merchant.entity;

import com.draneza.merchant.util.StringUtils;

/**
 * 登录用户：由 JSONUtil 按字段名从登录应答的 data 填入。未登录时各字段为 null。
 */
public class UserBean {

	private String userId;//用户id
	private String userName;//用户名
	private String realName;//姓名
	private String sex;//性别
	private String mobile;//手机
	private String telephone;//固话
	private String roleName;//角色
	private String shopId;//店铺id

	public String getUserId() {
		return userId;
	}

	/**
	 * 用户名为空时返回"暂无"（MainActivity 据此判断未登录）
	 */
	public String getUserName() {
		// Null and empty both yield the placeholder, so the result is never null or empty.
		return StringUtils.isEmptyStr(userName) ? "暂无" : userName;
	}

	public String getRealName() {
		return realName;
	}

	public String getSex() {
		return sex;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getShopId() {
		return shopId;
	}
}
