/*
 * Runs HttpClient requests made by an Http with two threads against a JDK HttpServer on a free
 * local port. The server's handler either echoes the request's path, method, query, decoded body
 * and Cookie header as JSON, or answers with a 500, with text that is not JSON, or with a reply
 * held until a second request arrives. setUp builds an Http with a JSON decoder, the server's base
 * URL, a Looper callback executor and a fail callback that logs into events. Tests wait through
 * TestSupport.idleUntil until their callbacks have run. The session id is cleared on HttpClient
 * itself both before and after each test, because it is not held by the Http instance.
 */
package com.lanrovio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draneza.merchant.TestSupport;
import com.lanrovio.async.ICallbackExecutor;
import com.lanrovio.async.IPromise;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** HttpClient's rules against a small local server that echoes what it got. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	private HttpServer server;
	private Http http;
	private final List<String> events = new ArrayList<>();
	/**
	 * With a count of two, each both.do handler can see whether the other request reached the
	 * server within five seconds.
	 */
	private final CountDownLatch both = new CountDownLatch(2);

	@Before
	public void setUp() throws IOException {
		// Port 0 makes the system pick a free port; it is read back below for BASE_URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// A cached pool lets the server handle two requests at once, which both.do needs. On a
		// single handler thread the first both.do would wait out its full five seconds and answer
		// false.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		http = new Http(2).setContentDecoder(new IContentDecoder.JSONDecoder())
				.option(HttpOption.BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/ehome/eshop/")
				.callbackExecutor(new ICallbackExecutor.LooperCallbackExecutor())
				.fail(args -> events.add("FAIL_CALLBACK " + args.get(0).getClass().getSimpleName()));
		HttpClient.clearSessionId();
	}

	@After
	public void tearDown() {
		server.stop(0);
		HttpClient.clearSessionId();
	}

	/**
	 * The reply is chosen by the path's ending. err.do gives a 500 with no body, text.do gives
	 * plain text, both.do waits for its partner, and every other path gets the echo. login.do also
	 * sets the cookie SID=s1.
	 */
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		String reply;
		if (path.endsWith("/err.do")) {
			status = 500;
			reply = "";
		} else if (path.endsWith("/text.do")) {
			reply = "not json";
		} else if (path.endsWith("/both.do")) {
			both.countDown();
			try {
				// await gives false after five seconds, so "together" is true only when both
				// both.do requests were in the handler at the same time.
				reply = "{\"together\":" + both.await(5, TimeUnit.SECONDS) + "}";
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		} else {
			if (path.endsWith("/login.do")) {
				ex.getResponseHeaders().add("Set-Cookie", "SID=s1; Path=/");
			}
			try {
				reply = new JSONObject().put("path", path).put("method", ex.getRequestMethod())
						.put("query", ex.getRequestURI().getQuery())
						.put("body", URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"))
						.put("cookie", ex.getRequestHeaders().getFirst("Cookie")).toString();
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of any
		// length.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Runs the request and waits for always; returns what done got. */
	private JSONObject call(HttpClient client) {
		// Arrays let the lambdas write their results.
		Object[] result = new Object[1];
		boolean[] finished = new boolean[1];
		client.run().done(args -> result[0] = args.get(0)).always(args -> finished[0] = true);
		// The wait is on finished rather than on result, since result stays null when the request
		// fails and only always is certain to run.
		TestSupport.idleUntil(() -> finished[0]);
		return (JSONObject) result[0];
	}

	@Test
	public void paramsGoInUrlUnlessSetToGoInFormBody() {
		// A POST's params go in the query by default. The expected path shows that the base URL
		// and a path starting with a slash are joined with one slash, as is the path without a
		// slash below.
		JSONObject inUrl = call(http.post("/enInnerEmail/countWithRead.do").param("shopId", 5).param("q", "中文"));
		assertEquals("/ehome/eshop/enInnerEmail/countWithRead.do", inUrl.optString("path"));
		assertEquals("POST", inUrl.optString("method"));
		assertEquals("shopId=5&q=中文", inUrl.optString("query"));
		assertEquals("", inUrl.optString("body"));

		JSONObject inBody = call(http.post("orderinfo/updateStatusApp.do").encodeParamsInUrl(false)
				.param("enId", "o1").param("enCancelreason", "不要了 & 退款"));
		assertEquals("/ehome/eshop/orderinfo/updateStatusApp.do", inBody.optString("path"));
		// With encodeParamsInUrl(false) there is no query at all, and the params arrive as the
		// form body.
		assertTrue(inBody.isNull("query"));
		assertEquals("enId=o1&enCancelreason=不要了 & 退款", inBody.optString("body"));
	}

	@Test
	public void sessionCookieIsKeptAndCleared() {
		// The login request carries no cookie. Its Set-Cookie is expected on the later GET and
		// POST, and no longer after clearSessionId.
		assertTrue(call(http.get("login.do")).isNull("cookie"));
		assertEquals("SID=s1", call(http.get("echo.do")).optString("cookie"));
		assertEquals("SID=s1", call(http.post("echo.do")).optString("cookie"));
		HttpClient.clearSessionId();
		assertTrue(call(http.get("echo.do")).isNull("cookie"));
	}

	@Test
	public void twoRequestsRunAtOnceOnAnInstanceOfTwoThreads() {
		List<Boolean> together = new ArrayList<>();
		// Both requests are started before either can finish. Each done records whether the
		// handler saw its partner.
		http.get("both.do").run().done(args -> together.add(((JSONObject) args.get(0)).optBoolean("together")));
		http.get("both.do").run().done(args -> together.add(((JSONObject) args.get(0)).optBoolean("together")));
		TestSupport.idleUntil(() -> together.size() == 2);
		// Both values are true only if the Http ran the two requests at once.
		assertEquals(List.of(true, true), together);
	}

	@Test
	public void failuresGoToFailFailCallbackAndAlways() {
		// The three failures are an HTTP 500, a body the JSON decoder cannot parse, and port 1,
		// where no server is expected to be listening.
		for (String path : new String[] { "err.do", "text.do", "http://127.0.0.1:1/closed" }) {
			events.clear();
			IPromise promise = http.get(path).run()
					.done(args -> events.add("done"))
					.fail(args -> events.add("fail " + args.get(0).getClass().getSimpleName()))
					.always(args -> events.add("always"));
			TestSupport.idleUntil(() -> events.contains("always"));
			String error = path.equals("text.do") ? "JSONException" : path.equals("err.do") ? "IOException" : "ConnectException";
			// The expected order is the Http-wide fail callback, then the promise's own fail, then
			// always; done never runs.
			assertEquals(List.of("FAIL_CALLBACK " + error, "fail " + error, "always"), events);
			// added after the outcome is known: still runs, fail only
			promise.done(args -> events.add("late done")).fail(args -> events.add("late fail"));
			TestSupport.idleUntil(() -> events.contains("late fail"));
			// Four entries: the late fail callback ran once and the late done callback did not
			// run.
			assertEquals(4, events.size());
		}
	}
}
