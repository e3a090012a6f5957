/*
 * Holds a format template and optional string arguments. getMessage returns the template unchanged
 * when there are no arguments, otherwise it formats it in the default locale.
 */
package com.lanrovio.android.runtime;

import java.io.Serializable;
import java.util.Locale;

public class ActivityMessage<P> implements Serializable{
	private String template;
	private String[] params;

	public String getMessage() {
		if(this.params == null){
			return this.template;
		}

		return String.format(Locale.getDefault(), this.template, this.params);
	}
}
