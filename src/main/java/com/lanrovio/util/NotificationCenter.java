/*
 * A process-wide registry mapping names to lists of observers. on and off change the map under the
 * instance lock, and send copies one name's list under that lock and then calls each observer
 * outside it, on the sender's thread. Notification is an immutable pair of object and userInfo.
 */
package com.lanrovio.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知中心：按名称登记观察者；send 在发送者的线程上按登记顺序通知该名称的每个观察者。
 */
public class NotificationCenter {

	private static final NotificationCenter defaultCenter = new NotificationCenter();

	/**
	 * A name's list stays in the map once created, even after every observer is removed.
	 */
	private final Map<String, List<NotificationObserver>> observers = new HashMap<String, List<NotificationObserver>>();

	public static NotificationCenter getDefaultCenter() {
		return defaultCenter;
	}

	public synchronized void on(String name, NotificationObserver observer) {
		List<NotificationObserver> list = observers.get(name);
		if (list == null) {
			list = new ArrayList<NotificationObserver>();
			observers.put(name, list);
		}
		// Duplicates are kept: an observer registered twice is called twice per send.
		list.add(observer);
	}

	public synchronized void off(String name, NotificationObserver observer) {
		List<NotificationObserver> list = observers.get(name);
		if (list != null) {
			// List.remove removes only the first matching registration.
			list.remove(observer);
		}
	}

	/**
	 * Observers added while it runs are not called this time.
	 */
	public void send(String name, Notification notification) {
		List<NotificationObserver> list;
		synchronized (this) {
			List<NotificationObserver> registered = observers.get(name);
			if (registered == null) {
				return;
			}
			// Calling observers on a copy, outside the lock, lets them call on or off without a
			// ConcurrentModificationException. An observer removed during a send still receives
			// that send.
			list = new ArrayList<NotificationObserver>(registered);
		}
		for (NotificationObserver observer : list) {
			// An exception thrown by an observer skips the remaining observers and propagates to
			// the sender.
			observer.notify(name, notification);
		}
	}

	/**
	 * 通知内容：object 为主要内容，userInfo 为附加内容，都可以为 null。
	 */
	public static class Notification {

		private final Object object;

		private final Object userInfo;

		public Notification(Object object) {
			this(object, null);
		}

		public Notification(Object object, Object userInfo) {
			this.object = object;
			this.userInfo = userInfo;
		}

		public Object getObject() {
			return object;
		}

		public Object getUserInfo() {
			return userInfo;
		}

	}

	public interface NotificationObserver {
		void notify(String name, Notification notification);
	}

}
