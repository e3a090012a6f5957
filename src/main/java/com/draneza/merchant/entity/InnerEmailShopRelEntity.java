/*
 * Serializable link between an internal mail and a merchant, including the mail's read flag.
 */
package com.draneza.merchant.entity;

import java.io.Serializable;

/**
 * 内部邮件与商家关系模型.
 */
public class InnerEmailShopRelEntity implements Serializable {

    private String siId;//商家id

    private String ieId;//内部邮件关系id

    private String ieSiId;//内部邮件id

    /**
     * Stored as a string. StandInsideLetterBean reads it through getIeState and writes it through
     * setIeState.
     */
    private String ieIsRead;//是否阅读 0：阅读 1：未阅读

    public String getSiId() {
        return siId;
    }

    public void setSiId(String siId) {
        this.siId = siId;
    }

    public String getIeId() {
        return ieId;
    }

    public void setIeId(String ieId) {
        this.ieId = ieId;
    }

    public String getIeSiId() {
        return ieSiId;
    }

    public void setIeSiId(String ieSiId) {
        this.ieSiId = ieSiId;
    }

    public String getIeIsRead() {
        return ieIsRead;
    }

    public void setIeIsRead(String ieIsRead) {
        this.ieIsRead = ieIsRead;
    }
}
