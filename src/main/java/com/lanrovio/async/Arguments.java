/*
 * Holds callback values by position; a null array is replaced by an empty one, so get(0) then
 * returns null.
 */
package com.lanrovio.async;

/**
 * 回调参数：按位置保存的值。
 */
public class Arguments {

	private final Object[] values;

	public Arguments(Object... values) {
		this.values = values == null ? new Object[0] : values;
	}

	/**
	 * The value at the index, or null past the end.
	 */
	public Object get(int index) {
		return index < values.length ? values[index] : null;
	}

}
