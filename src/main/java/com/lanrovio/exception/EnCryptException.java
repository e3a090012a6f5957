/*
 * Checked exception that can be thrown bare or wrapping an underlying cause.
 */
package com.lanrovio.exception;

public class EnCryptException extends Exception {
	
	public EnCryptException() {
		
	}
	
	public EnCryptException(Throwable e) {
		super(e);
	}

}
