package com.draneza.merchant.entity;

import java.io.Serializable;

/**
 * 产品信息.
 */
public class ProductInfEntity implements Serializable {
    /**
     * Serializable, so it can be stored in Intent extras.
     */
    private String piImage;//产品图片

    public String getPiImage() {
        return piImage;
    }

    public void setPiImage(String piImage) {
        this.piImage = piImage;
    }
}
