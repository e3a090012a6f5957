/*
 * String helpers that treat null, empty and the literal text "null" alike. trim returns an empty
 * string or the given default for these and trims anything else; isEmptyStr tests for them;
 * numberFormat rounds a decimal string half-up to two places, so 2.345 gives 2.35.
 */
package com.draneza.merchant.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtils {
	public static String trim(String str) {
		return (TextUtils.isEmpty(str) || "null".equals(str)) ? "" : str
				.trim();
	}
	
	public static String trim(String str, String def) {
		return (TextUtils.isEmpty(str) || "null".equals(str)) ? def : str
				.trim();
	}
	
	public static String numberFormat(String number) {
		
		return (new BigDecimal(number)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
	
	public static boolean isEmptyStr(String str) {
		return (TextUtils.isEmpty(str) || "null".equals(str)) ? true : false;
	}
}
