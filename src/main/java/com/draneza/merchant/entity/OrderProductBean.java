/*
 * Read-only product line of an order: four text fields with getters only, with numbers kept as
 * strings so nothing is parsed here.
 */
package com.draneza.merchant.entity;

import java.io.Serializable;

/**
 * 订单中的一件商品；随订单放入 Intent，所以可序列化。金额与数量保存收到的文本。
 */
public class OrderProductBean implements Serializable {

	private String productName;//商品名称
	private String productimage;//商品图片路径（拼在图片服务器地址后）
	private String price;//单价
	private String buyNum;//购买数量

	public String getProductName() {
		return productName;
	}

	public String getProductimage() {
		return productimage;
	}

	public String getPrice() {
		return price;
	}

	public String getBuyNum() {
		return buyNum;
	}
}
