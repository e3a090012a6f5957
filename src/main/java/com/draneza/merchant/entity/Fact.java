/*
 * Holds a Business entry with extra display data: tags, an icon, background and pressed colours,
 * and a login requirement code.
 */
package com.draneza.merchant.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fact extends Business implements Serializable {

	private List<String> tags;
	private String icon;
	private String normalColor;//背景色
	private String pressedColor;// 按下颜色
	private String login;//是否需要登陆 1-需要，2-仅登录用户
	/**
	 * These two constants are the codes expected in login, as described on the field above.
	 */
	public final static String NEED_LOGIN = "1";
	public final static String ONLY_LOGIN = "2";
	public Fact()
	{
		// Starts as an empty list with capacity 3, so getTags is non-null until setTags replaces
		// the list, possibly with null.
		tags = new ArrayList<String>(3);
	}

	public String getNormalColor() {
		return normalColor;
	}


	public void setNormalColor(String normalColor) {
		this.normalColor = normalColor;
	}


	public String getPressedColor() {
		return pressedColor;
	}


	public void setPressedColor(String pressedColor) {
		this.pressedColor = pressedColor;
	}


	public List<String> getTags()
	{
		return tags;
	}

	public void setTags(List<String> tags)
	{
		this.tags = tags;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	
	public String getLogin() {
		return login;
	}	
}
