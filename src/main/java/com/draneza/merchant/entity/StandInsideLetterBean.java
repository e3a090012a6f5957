/*
 * Serializable internal message with title, content, channel, sender and receiver. The read state
 * and the mail id are stored in an embedded InnerEmailShopRelEntity, reached through getIeState,
 * setIeState and getIeSiId.
 */
package com.draneza.merchant.entity;

import java.io.Serializable;

public class StandInsideLetterBean implements Serializable {

	private String ieId;//内部邮件id
	
	private String ieTitle;//标题
	
	private String ieContent;//内容
	
	private String ieChannel;//内部邮件类型 0：平台消息 1：商家消息
	
	private String ieSendType;//0:系统消息，1：平台消息 ，2：商户消息
	
	private String ieReceiveId;//接收的商户id 
	
	private String ieUserid;//发送人id 可以是商户 可以是系统
	
	private String createTime;//创建日期


	//组合对象
	private InnerEmailShopRelEntity enInnerEmailShopRelEntity;

	public String getIeId() {
		return ieId;
	}

	public void setIeId(String ieId) {
		this.ieId = ieId;
	}

	public String getIeTitle() {
		// A send type of "0" replaces the stored title with a fixed one. Every other type returns
		// ieTitle.
		if ("0".equals(this.ieSendType)){
			return  "系统提示";
		}
		return ieTitle;
	}

	public void setIeTitle(String ieTitle) {
		this.ieTitle = ieTitle;
	}

	public String getIeContent() {
		return ieContent;
	}

	public void setIeContent(String ieContent) {
		this.ieContent = ieContent;
	}

	public String getIeChannel() {
		return ieChannel;
	}

	public void setIeChannel(String ieChannel) {
		this.ieChannel = ieChannel;
	}

	public String getIeReceiveId() {
		return ieReceiveId;
	}

	public void setIeReceiveId(String ieReceiveId) {
		this.ieReceiveId = ieReceiveId;
	}

	public String getIeUserid() {
		return ieUserid;
	}

	public void setIeUserid(String ieUserid) {
		this.ieUserid = ieUserid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Boolean getIeState() {
		// True only when the relation's ieIsRead is "0". This needs the embedded relation to be
		// non-null, as do setIeState and getIeSiId.
		return  "0".equals(enInnerEmailShopRelEntity.getIeIsRead());
	}

	public void setIeState(String ieState) {
		// Writes the raw string into the relation, so "0" makes getIeState return true.
		enInnerEmailShopRelEntity.setIeIsRead(ieState);
	}

	public String getIeSiId() {
		return enInnerEmailShopRelEntity.getIeSiId();
	}

}
