/*
 * Holder for one business entry's settings, plus a static pointer to the business shown now.
 * SlideMenuFragment matches classpath against a fragment class's full name to pick the business to
 * switch to.
 */
package com.draneza.merchant.entity;

import java.util.List;

/**
 * 业务：assets/conf/biz.xml 中的一个 biz 元素（MyApplication.getBusiness 读入）。
 * 业务的 fragment 以 name 为 tag，由 classpath 指定的类创建。
 */
public class Business {

	/** 当前显示的业务，BaseFragment 切换业务时设置 */
	private static Business currentBiz;

	private String name;//业务名称
	/**
	 * Must be the fully qualified class name to match Class.getName in
	 * SlideMenuFragment.switchBusiness.
	 */
	private String classpath;//fragment类名
	private String url;
	private String icon;
	private String pressedIcon;
	private String color;
	private String pressedColor;
	private String textColor;
	private String textPressedColor;
	private List<Banner> banners;//业务的广告
	private Fact currentFact;//业务当前打开的第三方页面，没有时为null

	/**
	 * Static, so one value is shared across the whole process; it is null until first set.
	 */
	public static Business getCurrentBiz() {
		return currentBiz;
	}

	public static void setCurrentBiz(Business biz) {
		currentBiz = biz;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setPressedIcon(String pressedIcon) {
		this.pressedIcon = pressedIcon;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setPressedColor(String pressedColor) {
		this.pressedColor = pressedColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setTextPressedColor(String textPressedColor) {
		this.textPressedColor = textPressedColor;
	}

	public void setBanners(List<Banner> banners) {
		this.banners = banners;
	}

	public Fact getCurrentFact() {
		return currentFact;
	}

	/**
	 * Passing null clears the open page.
	 */
	public void setCurrentFact(Fact currentFact) {
		this.currentFact = currentFact;
	}
}
