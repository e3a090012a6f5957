/*
 * Describes one row of a list: a key and value text, an optional icon, a target Class, first and
 * last row flags, and an optional switch listener. Each constructor fills a different subset of
 * fields. Unset fields stay null or false.
 */
package com.draneza.merchant.entity;

import android.widget.CompoundButton;

/**
 * 列表项数据
 *
 */
public class ItemBean {
	private String itemKye,itemValue;
	/**
	 * Kept exactly as given; nothing here checks which Class it is.
	 */
	private Class toActivity;
	/**
	 * Both flags are false unless the seven-argument constructor or the setters set them.
	 */
	private boolean firstItem,lastItem;
	private String icon;
	/**
	 * Only the seven-argument constructor or the setter sets this. It is null otherwise.
	 */
	private  CompoundButton.OnCheckedChangeListener switchBtnInterface;

	public ItemBean() {
		super();
	}
	
	public ItemBean(String itemKye, String itemValue) {
		super();
		this.itemKye = itemKye;
		this.itemValue = itemValue;
	}

	public ItemBean(String icon, String itemKye, String itemValue,
			Class toActivity) {
		super();
		this.icon = icon;
		this.itemKye = itemKye;
		this.itemValue = itemValue;
		this.toActivity = toActivity;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getItemKye() {
		return itemKye;
	}

	public void setItemKye(String itemKye) {
		this.itemKye = itemKye;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public Class getToActivity() {
		return toActivity;
	}

	public void setToActivity(Class toActivity) {
		this.toActivity = toActivity;
	}

	public boolean isFirstItem() {
		return firstItem;
	}

	public void setFirstItem(boolean firstItem) {
		this.firstItem = firstItem;
	}

	public boolean isLastItem() {
		return lastItem;
	}

	public void setLastItem(boolean lastItem) {
		this.lastItem = lastItem;
	}

	public ItemBean(boolean firstItem, boolean lastItem, String icon,
			String itemKye, String itemValue, Class toActivity,CompoundButton.OnCheckedChangeListener switchBtnInterface) {
		super();
		this.firstItem = firstItem;
		this.lastItem = lastItem;
		this.icon = icon;
		this.itemKye = itemKye;
		this.itemValue = itemValue;
		this.toActivity = toActivity;
		this.switchBtnInterface = switchBtnInterface;
	}

	public CompoundButton.OnCheckedChangeListener getSwitchBtnInterface() {
		return switchBtnInterface;
	}

	public void setSwitchBtnInterface(CompoundButton.OnCheckedChangeListener switchBtnInterface) {
		this.switchBtnInterface = switchBtnInterface;
	}
	
	
}
