/*
 * Robolectric tests of the push path. A user signs in, PushServer queues or sends messages, and
 * hostStarts plays the host's part by running GoPushService on each start intent. The tests check
 * the notifications that result, how sign-out and kick stop the service until the next
 * startGoPush, that GoPushCli.crawl drops repeated or older mids, and that getOfflineMessage
 * groups messages by type and returns them only once.
 */
package com.draneza.gopushlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.draneza.gopushlibrary.bean.PushMessage;
import com.draneza.gopushlibrary.client.loader.ClientLoader;
import com.draneza.gopushlibrary.listener.Listener;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.util.PreferencesUtils;
import com.draneza.stubs.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Push messages from the push server's stand-in become notifications. */
@RunWith(RobolectricTestRunner.class)
public class GoPushTest {

	@After
	public void settle() {
		TestSupport.settle();
	}
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Static fields outlive a Robolectric test: the push singletons must hold this test's Application.
		GoPushManage.goPushManage = null;
		MyApplication.goPushManage = GoPushManage.getInstance(app);
		// The MyAlarmManager singleton field is private, so it is cleared by reflection.
		ReflectionHelpers.setStaticField(MyAlarmManager.class, "instance", null);
	}

	@After
	public void closeConnections() {
		TestSupport.standIns();
	}

	@Test
	public void offlineAndOnlineMessagesBecomeNotificationsUntilSignOut() {
		String userId = TestSupport.signIn().getUserId();
		// Pushed before the service starts, this message must still appear as a notification once
		// the service connects.
		PushServer.push(userId, order("离线时的新订单"));
		ServiceController<GoPushService> service = hostStarts(null);
		assertEquals(userId, GoPushService.clientDef.getKey());
		TestSupport.idleUntil(() -> notice("离线时的新订单") != null);
		// With default preferences the notification uses DEFAULT_SOUND; after noticeVoice is set
		// to false, the next one must use DEFAULT_VIBRATE.
		assertEquals(Notification.DEFAULT_SOUND, notice("离线时的新订单").defaults);

		PreferencesUtils.putBoolean(app, ConstantsValue.noticeVoice, false);
		PushServer.push(userId, order("在线时的新订单"));
		TestSupport.idleUntil(() -> notice("在线时的新订单") != null);
		assertEquals(Notification.DEFAULT_VIBRATE, notice("在线时的新订单").defaults);

		MyApplication.getInstance().stopGoPush();
		shadowOf(Looper.getMainLooper()).idle();
		// stopGoPush must ask the host to stop GoPushService, and destroying the service must
		// close the client's socket.
		assertEquals(GoPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertTrue(GoPushService.goPushCli.socket.isClosed());
	}

	@Test
	public void kickKeepsThePushOffUntilTheNextSignIn() {
		String userId = TestSupport.signIn().getUserId();
		ServiceController<GoPushService> service = hostStarts(null);
		TestSupport.idleUntil(this::connected);

		PushServer.kick(userId);
		// Waits until the client state stored for the app reads "-s" after the kick.
		TestSupport.idleUntil(() -> "-s".equals(ClientLoader.getClientState(app)));
		MyApplication.goPushManage.resumePushService(userId);
		hostStarts(service);
		// resumePushService still starts the service, but the stored uid key stays empty, so no
		// connection is made until startGoPush is called with the user id.
		assertEquals("", ClientLoader.getUidKey());

		MyApplication.getInstance().startGoPush(userId);
		hostStarts(service);
		TestSupport.idleUntil(this::connected);
		PushServer.push(userId, order("重新登录后的订单"));
		TestSupport.idleUntil(() -> notice("重新登录后的订单") != null);
	}

	@Test
	public void signOutKeepsThePushOffUntilTheNextSignIn() {
		String userId = TestSupport.signIn().getUserId();
		ServiceController<GoPushService> service = hostStarts(null);
		TestSupport.idleUntil(this::connected);

		MyApplication.getInstance().stopGoPush();
		service.destroy();
		MyApplication.goPushManage.resumePushService(userId);
		service = hostStarts(null);
		// A service created after sign-out must not start its thread.
		assertNull(service.get().startThread);

		MyApplication.getInstance().startGoPush(userId);
		hostStarts(service);
		TestSupport.idleUntil(this::connected);
	}

	@Test
	public void aRepeatedOrOlderMidIsDropped() throws Exception {
		ClientLoader.initDef(app, GoPushService.clientDef);
		GoPushService.clientDef.setMid(10);
		List<Long> delivered = new ArrayList<>();
		GoPushCli cli = new GoPushCli(app, new Recorder(delivered));
		cli.socket = new Socket();
		// The stored mid starts at 10 and frames 11, 11, 9 and 12 are read. The second 11 and the
		// 9 are dropped, so only 11 and 12 reach the listener and the stored mid ends at 12.
		cli.reader = new BufferedReader(new StringReader(frame(11) + frame(11) + frame(9) + frame(12)));
		cli.crawl();
		assertEquals(Arrays.asList(11L, 12L), delivered);
		assertEquals(12, GoPushService.clientDef.getMid());
	}

	@Test
	public void offlineMessagesComeGroupedByTypeAndOnlyOnce() throws Exception {
		TestSupport.standIns();
		ClientLoader.initDef(app, GoPushService.clientDef);
		ClientLoader.setUidKey(app, "u-offline");
		PushServer.push("u-offline", "a");
		PushServer.push("u-offline", "b", 1);
		PushServer.push("u-offline", "c");
		GoPushCli cli = new GoPushCli(app, null);

		Map<String, List<PushMessage>> messages = cli.getOfflineMessage();
		// The keys follow the order the types first appeared: "a" and "c" have no type given and
		// land under "0", while "b" was pushed with 1. The second call being empty shows offline
		// messages are handed out once.
		assertEquals(Arrays.asList("0", "1"), new ArrayList<>(messages.keySet()));
		assertEquals("a", messages.get("0").get(0).msg);
		assertEquals("c", messages.get("0").get(1).msg);
		assertEquals("b", messages.get("1").get(0).msg);
		assertTrue(cli.getOfflineMessage().isEmpty());
	}

	/** Does the host's part of startService: runs GoPushService on the intent GoPushReceiver started. */
	private ServiceController<GoPushService> hostStarts(ServiceController<GoPushService> running) {
		// Idling the main looper runs the queued work that issues startService before the next
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(GoPushService.class.getName(), started.getComponent().getClassName());
		if (running == null) {
			// The first start creates the service and delivers the intent with startId 1; a later
			// start reuses the same instance with startId 2.
			return Robolectric.buildService(GoPushService.class, started).create().startCommand(0, 1);
		}
		return running.withIntent(started).startCommand(0, 2);
	}

	private boolean connected() {
		return GoPushService.goPushCli.CONN_STATE == GoPushService.goPushCli.CONNECT;
	}

	private Notification notice(String em) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Notifications are matched by their EXTRA_TEXT equal to em; null means none has been
			// posted yet.
			if (em.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}

	private static String order(String em) {
		// em is inserted without escaping, so it must not contain quotes or backslashes.
		return "{\"message\":{\"ec\":\"0\",\"em\":\"" + em + "\"}}";
	}

	private static String frame(long mid) {
		String json = "{\"msg\":\"m" + mid + "\",\"mid\":" + mid + ",\"mtype\":0}";
		// Example: mid 11 gives a 32-character JSON, so the frame is "$32", CRLF, the JSON, then
		// CRLF.
		return "$" + json.length() + "\r\n" + json + "\r\n";
	}

	/**
	 * Records the mid of each online message; every other callback does nothing.
	 */
	private static class Recorder implements Listener {
		private final List<Long> delivered;

		Recorder(List<Long> delivered) {
			this.delivered = delivered;
		}

		public void onOnlineMessage(PushMessage message) {
			delivered.add(message.mid);
		}

		public void onOpen() {
		}

		public void onError(Throwable e, String message) {
		}

		public void onClose() {
		}

		public void onOfflineMessage(Map<String, List<PushMessage>> messages) {
		}

		public void breakSocket() {
		}
	}
}
