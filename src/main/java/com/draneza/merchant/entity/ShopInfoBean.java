/*
 * Shop profile shaped for display. Setters store raw values. Getters trim them, replace empty ones
 * with the placeholder "暂无", map the status and invoice codes to labels, and getDoBusiness joins
 * the opening and closing hours into one string.
 */
package com.draneza.merchant.entity;

import com.draneza.merchant.util.StringUtils;

/**
 * 商店基本信息.
 */
public class ShopInfoBean {
    private String siShopname;//商店名称

    private String siStatus;//商家状态 0 开放 1 关闭

    private String siContact;//联系人

    private String siPhone;//联系电话

    private String siQq;//QQ

    private String absSiLogo;//商家logo图片

    private String siMobile;//商家手机号

    private String siName;//商家姓名

    private String siAddress;//商家地址

    private String siBusbegintime;//营业开始时间

    private String siBusendtime;//营业结束时间

    private String pcName;//商家分类

    private String siIsInvoice;//是否提供发票

    private String siIntroduce;//服务介绍

    private String siDesc;//细节描述

    public String getAbsSiLogo() {
        // Trimmed only, with no placeholder, so an empty logo stays empty for the caller to check.
        return StringUtils.trim(absSiLogo);
    }

    public void setAbsSiLogo(String absSiLogo) {
        this.absSiLogo = absSiLogo;
    }

    public String getSiShopname() {
        // Emptiness is judged on the trimmed value. A non-empty name is returned as stored,
        // surrounding spaces included.
        String value = StringUtils.trim(siShopname);
        return StringUtils.isEmptyStr(value)?"暂无":siShopname;
    }

    public void setSiShopname(String siShopname) {
        this.siShopname = siShopname;
    }

    public String getSiStatus() {
        // "0" maps to 开放, "1" maps to 关闭, and any other value, including null, maps to 暂无.
        return StringUtils.trim("0".equals(siStatus)?"开放":"1".equals(siStatus)?"关闭":"暂无");
    }

    public void setSiStatus(String siStatus) {
        this.siStatus = siStatus;
    }

    public String getSiContact() {
        // The placeholder test runs on the raw field, then the chosen value is trimmed. The
        // getters below that return 暂无 follow the same order.
        return StringUtils.trim(StringUtils.isEmptyStr(siContact)?"暂无":siContact);
    }

    public void setSiContact(String siContact) {
        this.siContact = siContact;
    }

    public String getSiPhone() {
        return StringUtils.trim(StringUtils.isEmptyStr(siPhone)?"暂无":siPhone);
    }

    public void setSiPhone(String siPhone) {
        this.siPhone = siPhone;
    }

    public String getSiMobile() {
        return StringUtils.trim(StringUtils.isEmptyStr(siMobile)?"暂无":siMobile);
    }

    public void setSiMobile(String siMobile) {
        this.siMobile = siMobile;
    }

    public String getSiQq() {
        return StringUtils.trim(StringUtils.isEmptyStr(siQq)?"暂无":siQq);
    }

    public void setSiQq(String siQq) {
        this.siQq = siQq;
    }

    public String getSiName() {
        return StringUtils.trim(StringUtils.isEmptyStr(siName)?"暂无":siName);
    }

    public void setSiName(String siName) {
        this.siName = siName;
    }

    public String getSiAddress() {
        return StringUtils.trim(StringUtils.isEmptyStr(siAddress)?"暂无":siAddress);
    }

    public void setSiAddress(String siAddress) {
        this.siAddress = siAddress;
    }

    public String getSiBusbegintime() {
        // The hours are trimmed but get no placeholder, so getDoBusiness can tell which of them
        // are present.
        return StringUtils.trim(siBusbegintime);
    }

    public void setSiBusbegintime(String siBusbegintime) {
        this.siBusbegintime = siBusbegintime;
    }

    public String getSiBusendtime() {
        return StringUtils.trim(siBusendtime);
    }

    public void setSiBusendtime(String siBusendtime) {
        this.siBusendtime = siBusendtime;
    }

    public String getDoBusiness() {
        // Covers four cases. With only the begin time, it is returned alone. With only the end
        // time, it is returned alone. With both, they are joined, for example "08:00--20:00". With
        // neither, the result is 暂无. Each check calls the trimmed getters.
        if (!StringUtils.isEmptyStr(getSiBusbegintime()) && StringUtils.isEmptyStr(getSiBusendtime())) {
            return getSiBusbegintime();
        }
        if (StringUtils.isEmptyStr(getSiBusbegintime()) && !StringUtils.isEmptyStr(getSiBusendtime())) {
            return getSiBusendtime();
        }
        if (!StringUtils.isEmptyStr(getSiBusbegintime()) && !StringUtils.isEmptyStr(getSiBusendtime())) {
            return getSiBusbegintime() + "--" + getSiBusendtime();
        }
        return "暂无";
    }

    public String getPcName() {
        return StringUtils.trim(StringUtils.isEmptyStr(pcName)?"暂无":pcName);
    }

    public void setPcName(String pcName) {
        this.pcName = pcName;
    }

    public String getSiIsInvoice() {
        // Only an exact "YES" maps to 是. "yes", "Y" and null all map to 否.
        return "YES".equals(siIsInvoice)?"是":"否";
    }

    public void setSiIsInvoice(String siIsInvoice) {
        this.siIsInvoice = siIsInvoice;
    }

    public String getSiIntroduce() {
        return StringUtils.trim(StringUtils.isEmptyStr(siIntroduce)?"暂无":siIntroduce);
    }

    public void setSiIntroduce(String siIntroduce) {
        this.siIntroduce = siIntroduce;
    }

    public String getSiDesc() {
        return StringUtils.trim(StringUtils.isEmptyStr(siDesc)?"暂无":siDesc);
    }

    public void setSiDesc(String siDesc) {
        this.siDesc = siDesc;
    }
}
