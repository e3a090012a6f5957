/*
 * Combines caches into levels searched in list order. A hit at a later level is copied into every
 * earlier one so the next lookup stops sooner, and set writes every level.
 */
package com.lanrovio.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级缓存：按顺序查找，在后一级命中时写回前面各级；写入时写入每一级。
 */
public class ChainedCache<K, V> implements ICache<K, V> {

	private final List<ICache<K, V>> caches = new ArrayList<ICache<K, V>>();

	public ChainedCache(List<ICache<K, V>> caches) {
		this.caches.addAll(caches);
	}

	/**
	 * 内存缓存（最多 maxBytes，按 sizer 计算大小）在前，名为 name 的磁盘缓存在后。
	 */
	public static <K, V> ChainedCache<K, V> create(int maxBytes, MemoryCache.Sizer<K, V> sizer, String name,
			DiskCache.Serialization<K, V> serialization) {
		List<ICache<K, V>> caches = new ArrayList<ICache<K, V>>();
		caches.add(new MemoryCache<K, V>(maxBytes, sizer));
		caches.add(new DiskCache<K, V>(name, serialization));
		return new ChainedCache<K, V>(caches);
	}

	@Override
	public V get(K key) {
		for (int i = 0; i < caches.size(); i++) {
			V value = caches.get(i).get(key);
			// A null from a level counts as a miss, so null values are never cached; with memory
			// before disk, a disk hit is written back into memory.
			if (value != null) {
				for (int j = 0; j < i; j++) {
					caches.get(j).set(key, value);
				}
				return value;
			}
		}
		return null;
	}

	@Override
	public void set(K key, V value) {
		for (ICache<K, V> cache : caches) {
			cache.set(key, value);
		}
	}

}
