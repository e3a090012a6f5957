/*
 * Plain holder for an advertisement's name and icon, filled through setters.
 */
package com.draneza.merchant.entity;

/**
 * 广告条目：biz.xml 中的 banner 元素，业务按 tags 中的名称引用。
 */
public class Banner {

	private String name;
	private String icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
