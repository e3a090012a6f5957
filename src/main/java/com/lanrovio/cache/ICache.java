/*
 * Generic key-value cache contract; Http stores one under HttpOption.CACHE.
 */
package com.lanrovio.cache;

public interface ICache<K,V> {

	V get(K key);

	void set(K key,V value);
	
}
