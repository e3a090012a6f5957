/*
 * Null-or-empty test for strings; whitespace-only counts as non-empty.
 */
package com.draneza.gopushlibrary.utils;

public class StrUtils {

	/** null或空串时为true */
	public static boolean StringIsEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
