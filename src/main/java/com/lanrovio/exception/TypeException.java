/*
 * Checked exception that can carry a detail message or none at all.
 */
package com.lanrovio.exception;

/**
 * 类型检查失败异常
 *
 */
public class TypeException extends Exception {
	
	public TypeException() {
		
	}
	
	public TypeException(String msg) {
		super(msg);
	}

}
