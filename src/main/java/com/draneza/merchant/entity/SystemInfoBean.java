/*
 * Declares an empty class with no fields or methods.
 */
package com.draneza.merchant.entity;

public class SystemInfoBean {
}
