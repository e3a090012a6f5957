/*
 * A stand-in of the push server, for the tests and the start (not part of the app).
 *
 * The app's push client (com.draneza.gopushlibrary) finds it through the manifest's meta-data host and
 * port. It serves, on 127.0.0.1:18090 (HTTP):
 *   /server/get?k=KEY&p=2        the comet node: {"ret":0,"data":{"server":"127.0.0.1:18091"}}
 *   /msg/get?k=KEY&m=MID&pm=PMID the messages kept for KEY while it was not connected, newer than MID
 *                                (private, mtype 0) or PMID (other types):
 *                                {"ret":0,"data":{"msgs":[{"msg":…,"mid":…,"mtype":…},…]}}
 *   both take the form fields clientKey/clientSecret of the app it knows (merchant / merchant-secret);
 *   and control paths for the tests and the start:
 *   /ctl/push?k=KEY&msg=TEXT[&mtype=T]  a message to KEY: sent at once if KEY is subscribed, else kept
 *   /ctl/kick?k=KEY                     KEY's connections get "-s…" and are closed
 *   /ctl/reset                          kept messages dropped, every connection closed
 * and on 127.0.0.1:18091 the comet socket: a "*4" frame (sub, key, heartbeat, clientKey) subscribes and is
 * answered "+OK", a heartbeat "h" is answered "+h", and each message for the key is sent as "$<length>"
 * and then the line {"msg":…,"mid":…,"mtype":…}. Lines end in \r\n. Message ids grow across resets.
 *
 * The helpers push/kick/reset go through the HTTP control paths, so they work whichever class loader
 * (Robolectric makes one per test class) started the server.
 */
package com.draneza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class PushServer {
	public static final String HOST = "127.0.0.1";
	public static final int HTTP_PORT = 18090;
	public static final int COMET_PORT = 18091;
	private static final String APP_KEY = "merchant";
	private static final String APP_SECRET = "merchant-secret";

	private static boolean started;
	private static final Map<String, List<Conn>> subscribers = new HashMap<>();
	private static final List<Kept> kept = new ArrayList<>();
	private static long lastMid;

	private PushServer() {
	}

	/**
	 * Starts the server once; if its ports are taken, the server is taken to be serving already (and the
	 * next call tries again, in case that one has gone).
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		ServerSocket comet = null;
		try {
			InetAddress host = InetAddress.getByName(HOST);
			comet = new ServerSocket(COMET_PORT, 50, host);
			HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
			http.createContext("/", PushServer::serve);
			http.setExecutor(Executors.newCachedThreadPool(PushServer::daemon));
			http.start();
			ServerSocket listening = comet;
			daemon(() -> accept(listening)).start();
			started = true;
		} catch (BindException e) {
			close(comet);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pushes a private message (mtype 0) to a key. */
	public static void push(String key, String msgText) {
		push(key, msgText, 0);
	}

	/** Pushes a message of the given type to a key. */
	public static void push(String key, String msgText, int mtype) {
		control("/ctl/push", "k=" + enc(key) + "&msg=" + enc(msgText) + "&mtype=" + mtype);
	}

	/** Sends "-s" to the key's connections and closes them. */
	public static void kick(String key) {
		control("/ctl/kick", "k=" + enc(key));
	}

	/** Drops the kept messages and closes every connection. */
	public static void reset() {
		control("/ctl/reset", "");
	}

	private static void control(String path, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + HOST + ":" + HTTP_PORT + path)
					.openConnection(Proxy.NO_PROXY);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			conn.getInputStream().readAllBytes();
			conn.disconnect();
			if (code != 200) {
				throw new IllegalStateException(path + ": " + code);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP side

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String reply;
			switch (ex.getRequestURI().getPath()) {
			case "/server/get":
				reply = knownApp(p) && !p.getOrDefault("k", "").isEmpty()
						? ok("{\"server\":\"" + HOST + ":" + COMET_PORT + "\"}") : "{\"ret\":65535}";
				break;
			case "/msg/get":
				reply = knownApp(p) ? ok("{\"msgs\":[" + keptFor(p.getOrDefault("k", ""),
						num(p.get("m")), num(p.get("pm"))) + "]}") : "{\"ret\":65535}";
				break;
			case "/ctl/push":
				reply = ok("{\"mid\":" + deliver(p.getOrDefault("k", ""), p.getOrDefault("msg", ""),
						(int) num(p.get("mtype"))) + "}");
				break;
			case "/ctl/kick":
				kick(connections(p.getOrDefault("k", "")));
				reply = ok("{}");
				break;
			case "/ctl/reset":
				List<Conn> all = new ArrayList<>();
				synchronized (PushServer.class) {
					kept.clear();
					for (List<Conn> conns : subscribers.values()) {
						all.addAll(conns);
					}
					subscribers.clear();
				}
				for (Conn c : all) {
					close(c.socket);
				}
				reply = ok("{}");
				break;
			default:
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	private static boolean knownApp(Map<String, String> p) {
		return APP_KEY.equals(p.get("clientKey")) && APP_SECRET.equals(p.get("clientSecret"));
	}

	private static String ok(String data) {
		return "{\"ret\":0,\"data\":" + data + "}";
	}

	private static synchronized String keptFor(String key, long mid, long pmid) {
		StringBuilder out = new StringBuilder();
		for (Kept k : kept) {
			if (k.key.equals(key) && k.mid > (k.mtype == 0 ? mid : pmid)) {
				out.append(out.length() > 0 ? "," : "").append(k.json);
			}
		}
		return out.toString();
	}

	/** Sends the message to the key's connections, or keeps it when none is subscribed. */
	private static long deliver(String key, String text, int mtype) {
		String json;
		long mid;
		synchronized (PushServer.class) {
			mid = lastMid = Math.max(lastMid + 1, Instant.now().toEpochMilli());
			json = "{\"msg\":\"" + esc(text) + "\",\"mid\":" + mid + ",\"mtype\":" + mtype + "}";
			if (!subscribers.containsKey(key)) {
				kept.add(new Kept(key, mid, mtype, json));
				return mid;
			}
		}
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		for (Conn c : connections(key)) {
			c.send("$" + bytes.length + "\r\n" + json + "\r\n");
		}
		return mid;
	}

	private static synchronized List<Conn> connections(String key) {
		List<Conn> conns = subscribers.get(key);
		return conns == null ? new ArrayList<>() : new ArrayList<>(conns);
	}

	private static void kick(List<Conn> conns) {
		for (Conn c : conns) {
			c.send("-s kicked: signed in elsewhere\r\n");
			c.unsubscribe();
			close(c.socket);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	// ---- comet socket

	private static void accept(ServerSocket server) {
		while (true) {
			try {
				Socket s = server.accept();
				daemon(() -> new Conn(s).run()).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static final class Conn {
		final Socket socket;
		String key;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				int c;
				while ((c = in.read()) != -1) {
					if (c == 'h') {
						send("+h\r\n");
					} else if (c == '*') {
						int n = Integer.parseInt(line(in).trim());
						String[] parts = new String[n];
						for (int i = 0; i < n; i++) {
							line(in); // $<length>
							parts[i] = line(in);
						}
						if (n == 4 && "sub".equals(parts[0]) && APP_KEY.equals(parts[3]) && !parts[1].isEmpty()) {
							key = parts[1];
							synchronized (PushServer.class) {
								subscribers.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
							}
							send("+OK\r\n");
						} else {
							send("-unknown sub\r\n");
							break;
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				// the connection ends
			}
			unsubscribe();
			close(socket);
		}

		synchronized void send(String text) {
			try {
				OutputStream os = socket.getOutputStream();
				os.write(text.getBytes(StandardCharsets.UTF_8));
				os.flush();
			} catch (IOException e) {
				close(socket);
			}
		}

		void unsubscribe() {
			synchronized (PushServer.class) {
				List<Conn> conns = key == null ? null : subscribers.get(key);
				if (conns != null) {
					conns.remove(this);
					if (conns.isEmpty()) {
						subscribers.remove(key);
					}
				}
			}
		}
	}

	/** One line without its \r\n. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				throw new IOException("closed");
			}
			if (c != '\r') {
				out.write(c);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static final class Kept {
		final String key;
		final long mid;
		final int mtype;
		final String json;

		Kept(String key, long mid, int mtype, String json) {
			this.key = key;
			this.mid = mid;
			this.mtype = mtype;
			this.json = json;
		}
	}

	// ---- small things

	private static long num(String s) {
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		StringBuilder out = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				out.append('\\').append(ch);
			} else if (ch < 0x20) {
				out.append(String.format("\\u%04x", (int) ch));
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "push-stand-in");
		t.setDaemon(true);
		return t;
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
