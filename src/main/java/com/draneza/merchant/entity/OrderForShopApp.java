/*
 * Serializable order record for the shop-side app. Most fields are strings kept as received. A few
 * getters derive values: the paid total is parsed to double, an empty delivery method is replaced
 * by a placeholder, the shipping flag becomes a boolean, and the delivery window is built as text.
 * The product list carries an annotation that names its element type for JSON mapping.
 */
package com.draneza.merchant.entity;

import android.util.Log;

import com.draneza.merchant.util.StringUtils;
import com.lanrovio.json.annotation.JSONCollection;

import java.io.Serializable;
import java.util.List;

public class OrderForShopApp implements Serializable{

	private String id;//订单id
	private String createTime;//创建日期
	private String sequence;//序号
	private String orderType;//订单类型
	private String totalAmount;//订单总金额
	private String totalPaidAmount;//实支付总金额
	/**
	 * This field is public, so code can assign it directly and skip the log in setStatus.
	 */
	public String status;//订单状态
	private String unsubTime;//退订时间
	private String concessions;//优惠信息
	private String conAmount;//优惠金额
	private String buyerId;//买家id
	private String buyerName;//买家名称
	private String contact;//联系方式
	private String address;//收货地址
	private String reserve;//配送方式
	private String shipping;//是否包邮  Y-是
	private String pricetime;//下单时间
	private String sendtime;//送货时间
	private String oktime;//完成订单时间
	private String orderid;//订单id
	private String orderchildid;//子订单id
	private String isread;//已读标记
	private String selectsTime;//送货时段开始
	private String selecteTime;//送货时段结束
	private String cancelReason;//订单取消原因
	private String image;	//订单商品图片
	/**
	 * Declares OrderProductBean as the element type of the list, which the generic type alone does
	 * not carry at runtime.
	 */
	@JSONCollection(type=OrderProductBean.class)
	private List<OrderProductBean> productList;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	/**
	 * Parses the stored string on every call, for example "12.50" gives 12.5. A null value throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public double getTotalPaidAmount() {
		
		return Double.parseDouble(totalPaidAmount);
	}
	public void setTotalPaidAmount(String totalPaidAmount) {
		this.totalPaidAmount = totalPaidAmount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		// Logs each status assignment under the tag "@dev" before storing it.
		Log.d("@dev", "status..." + status);
		this.status = status;
	}
	public String getUnsubTime() {
		return unsubTime;
	}
	public void setUnsubTime(String unsubTime) {
		this.unsubTime = unsubTime;
	}
	public String getConcessions() {
		return concessions;
	}
	public void setConcessions(String concessions) {
		this.concessions = concessions;
	}
	public String getConAmount() {
		return conAmount;
	}
	public void setConAmount(String conAmount) {
		this.conAmount = conAmount;
	}
	public String getBuyerId() {
		return buyerId;
	}
	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}
	public String getBuyerName() {
		return buyerName;
	}
	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getReserve() {
		// When StringUtils.isEmptyStr reports the field empty, the getter writes the placeholder
		// into the field. Later reads and serialization then see the placeholder, not the empty
		// value.
		if(StringUtils.isEmptyStr(reserve)){
			reserve = "暂无";
		}
		return reserve;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	
	public boolean getShipping() {
		// Only an exact "Y" gives true. "y", "N" or null all give false.
		return "Y".equals(shipping);
	}
	public void setShipping(String shipping) {
		this.shipping = shipping;
	}
	public String getPricetime() {
		return pricetime;
	}
	public void setPricetime(String pricetime) {
		this.pricetime = pricetime;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getOktime() {
		return oktime;
	}
	public void setOktime(String oktime) {
		this.oktime = oktime;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOrderchildid() {
		return orderchildid;
	}
	public void setOrderchildid(String orderchildid) {
		this.orderchildid = orderchildid;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getSelectsTime() {
		return selectsTime;
	}
	public void setSelectsTime(String selectsTime) {
		this.selectsTime = selectsTime;
	}
	public String getSelecteTime() {
		return selecteTime;
	}
	public void setSelecteTime(String selecteTime) {
		this.selecteTime = selecteTime;
	}
	/**
	 * 获取送货时间段
	 * */
	public String getSendBeginToEndTime(){
		// Covers four cases. With both times, for example "09:00" and "11:00", the result is
		// "09:00 至\n11:00" on two lines. With only the start, " 开始" is appended. With only the
		// end, " 截止" is appended. With neither, the result is an empty string. The two inner ifs
		// cannot both match.
		StringBuilder sBuilder = new StringBuilder();
		if(!StringUtils.isEmptyStr(getSelecteTime())&&!StringUtils.isEmptyStr(getSelectsTime())){
			sBuilder.append(getSelectsTime()).append(" 至\n").append(getSelecteTime());
		}else{
			if(!StringUtils.isEmptyStr(getSelectsTime())&&StringUtils.isEmptyStr(getSelecteTime())){
				sBuilder.append(getSelectsTime()).append(" 开始");
			}
			if(!StringUtils.isEmptyStr(getSelecteTime())&&StringUtils.isEmptyStr(getSelectsTime())){
				sBuilder.append(getSelecteTime()).append(" 截止");
			}
		}
		return sBuilder.toString();
	}
	public String getCancelReason() {
		return cancelReason;
	}
	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	public List<OrderProductBean> getProductList() {
		return productList;
	}
	public void setProductList(List<OrderProductBean> productList) {
		this.productList = productList;
	}
	
	
}
