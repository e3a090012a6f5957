/*
 * Lets a component receive a Business object through setBiz.
 */
package com.draneza.merchant.app;

import com.draneza.merchant.entity.Business;

/**
 * @Description: 用于注入Business的接口
 */
public interface BizInjector {
    void setBiz(Business biz);
}
