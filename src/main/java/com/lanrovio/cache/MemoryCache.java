/*
 * Keeps values in an access-ordered LinkedHashMap, so even get reorders entries and iteration
 * starts at the least recently read or written one. size tracks the sum of the Sizer results.
 */
package com.lanrovio.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存缓存：所有值的大小（由 Sizer 计算）之和不超过 maxSize，超出时先丢弃最久没用过的。
 */
public class MemoryCache<K, V> implements ICache<K, V> {

	/**
	 * 计算一个值占用的大小。
	 */
	public interface Sizer<K, V> {
		int sizeOf(K key, V value);
	}

	/**
	 * byte[] 的大小就是它的长度。
	 */
	public static class ByteArraySizer<K> implements Sizer<K, byte[]> {
		@Override
		public int sizeOf(K key, byte[] value) {
			return value.length;
		}
	}

	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true);

	private final int maxSize;

	private final Sizer<K, V> sizer;

	private int size;

	public MemoryCache(int maxSize, Sizer<K, V> sizer) {
		this.maxSize = maxSize;
		this.sizer = sizer;
	}

	@Override
	public synchronized V get(K key) {
		return map.get(key);
	}

	@Override
	public synchronized void set(K key, V value) {
		V old = map.put(key, value);
		if (old != null) {
			size -= sizer.sizeOf(key, old);
		}
		size += sizer.sizeOf(key, value);
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		// Evicts from the oldest end until the total fits. With maxSize 10 holding a(4) and b(4),
		// setting c(5) gives 13 and removes a, leaving 9. A value larger than maxSize ends up
		// evicting itself too.
		while (size > maxSize && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			size -= sizer.sizeOf(eldest.getKey(), eldest.getValue());
			it.remove();
		}
	}

}
