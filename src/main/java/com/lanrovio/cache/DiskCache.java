/*
 * Stores each value as its own file under base directory / name, using the serialization to turn
 * values into bytes and back. The base directory is static and shared by every instance, and it is
 * read on each get and set, so caches created before setBaseDir start working once it is set.
 * Until then get returns null and set does nothing.
 */
package com.lanrovio.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 磁盘缓存：每个值一个文件，放在 基础目录/缓存名 下，文件名是键的 MD5。
 * 基础目录由 setBaseDir 设定，每次读写时才取；没有设定时不读也不写。读写出错按没有缓存处理。
 */
public class DiskCache<K, V> implements ICache<K, V> {

	/**
	 * 值与字节之间的转换。
	 */
	public interface Serialization<K, V> {
		byte[] serialize(K key, V value);

		V deserialize(K key, byte[] data);
	}

	/**
	 * byte[] 原样保存。
	 */
	public static class ByteArraySerialization<K> implements Serialization<K, byte[]> {
		@Override
		public byte[] serialize(K key, byte[] value) {
			return value;
		}

		@Override
		public byte[] deserialize(K key, byte[] data) {
			return data;
		}
	}

	private static File baseDir;

	private final String name;

	private final Serialization<K, V> serialization;

	public DiskCache(String name, Serialization<K, V> serialization) {
		this.name = name;
		this.serialization = serialization;
	}

	public static synchronized void setBaseDir(File dir) {
		baseDir = dir;
	}

	private static synchronized File getBaseDir() {
		return baseDir;
	}

	@Override
	public synchronized V get(K key) {
		File file = file(key);
		// A missing file, or a path that is a directory, counts as a miss.
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return serialization.deserialize(key, out.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public synchronized void set(K key, V value) {
		File file = file(key);
		if (file == null) {
			return;
		}
		// The per-name folder is created on the first write; if it cannot be made, opening the
		// file fails with an IOException.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(serialization.serialize(key, value));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Deleting the partly written file keeps a later get from reading a truncated value.
			file.delete();
		}
	}

	private File file(K key) {
		File base = getBaseDir();
		if (base == null) {
			return null;
		}
		try {
			// The name is built from the key's String.valueOf text, so a null key maps to "null".
			// The 16-byte digest becomes a 32-character lowercase hex file name.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(new File(base, name), sb.toString());
		} catch (Exception e) {
			// Reached only if MD5 or UTF-8 is unavailable.
			throw new IllegalStateException(e);
		}
	}

}
