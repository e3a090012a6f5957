/*
 * Keeps option values and callback lists in maps guarded by the instance lock, so a request on a
 * worker thread can read them while other threads change them. A missing or null value reads as
 * unset.
 */
package com.lanrovio.net;

import com.lanrovio.async.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个 Http 实例的设置；它创建的 HttpClient 在请求时读取。
 */
public class HttpSettings {

	private final Map<HttpOption, Object> values = new HashMap<HttpOption, Object>();

	private final Map<HttpOption, List<ICallback>> callbacks = new HashMap<HttpOption, List<ICallback>>();

	public synchronized HttpSettings set(HttpOption name, Object value) {
		values.put(name, value);
		return this;
	}

	public synchronized Object get(HttpOption name) {
		return values.get(name);
	}

	public synchronized HttpSettings addCallback(HttpOption name, ICallback callback) {
		List<ICallback> list = callbacks.get(name);
		if (list == null) {
			list = new ArrayList<ICallback>();
			callbacks.put(name, list);
		}
		list.add(callback);
		return this;
	}

	/**
	 * A copy of the callbacks added under the name, in the order added.
	 */
	public synchronized List<ICallback> getCallbacks(HttpOption name) {
		List<ICallback> list = callbacks.get(name);
		// Returning a copy lets run iterate the FAIL_CALLBACK handlers without holding the lock
		// while other handlers are added.
		return list == null ? new ArrayList<ICallback>() : new ArrayList<ICallback>(list);
	}

}
