/*
 * A stand-in of the shop's server and of the update server, for the tests and the start (not part of
 * the app).
 *
 * One HTTP server on 127.0.0.1:18089 is the HTTP proxy that the JVM's http.proxyHost/http.proxyPort name,
 * so it gets each request with its full URL and serves, on the data of stubs/data/shop.json:
 *   http://shop.example/ehome/eshop/…        the shop's server: the ConstantsValue paths (a doubled slash
 *                                            is taken as one). Replies {"message":{"ec":…,"em":…},"data":{…}};
 *                                            sign-in (frame/signApp.do) decrypts passWord as DESUntil encrypts
 *                                            it (3DES, the user name as key) and opens a session (cookie
 *                                            JSESSIONID); every other path answers ec "2" without one.
 *   http://open.api.example/interFace/getAppUpdate.php   the update server: POST {"clientkey":…}; the app's
 *                                            key gets version, need_update and appurl, another key the
 *                                            reply {"msgcde":"1","rtnmsg":"系统中查询不到这个应用"}
 *   http://open.api.example/interFace/getAppUrl.php      {"url":"http://open.api.example/download/merchant.apk"}
 *   http://open.api.example/download/merchant.apk        an APK of the app's package: the aapt package of
 *                                            the build (target/aapt/resources.ap_), signed at run time with
 *                                            APK Signature Scheme v2 by a key made at start
 *   http://img.example/upload/NAME           a 48x48 PNG of the colour that the data's "images" give NAME
 * and, asked directly (not through the proxy), control paths for the tests and the start:
 *   /control/reset                           the data read again from the file, every session ended
 *   /control/update?version=V&need_update=B  the version that the update server offers
 *
 * The helpers reset/update go through the control paths, so they work whichever class loader (Robolectric
 * makes one per test class) started the server.
 */
package com.draneza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShopServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = Integer.getInteger("http.proxyPort", 18089);
	private static final String SHOP = "/ehome/eshop/";
	private static final String APK_URL = "http://open.api.example/download/merchant.apk";
	private static final String BASE_DIR = System.getProperty("basedir", System.getProperty("user.dir"));

	private static boolean started;
	private static JSONObject data;
	private static final Set<String> sessions = new HashSet<>();
	private static byte[] apk;

	private ShopServer() {
	}

	/** Starts the server once; if its port is taken, the server is taken to be serving already. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
			http.createContext("/", ShopServer::serve);
			http.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "shop-server");
				thread.setDaemon(true);
				return thread;
			}));
			load();
			http.start();
		} catch (BindException e) {
			// another class loader's ShopServer serves
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		started = true;
	}

	/** Puts the data back as the file has it and ends every session. */
	public static void reset() {
		control("/control/reset");
	}

	/** Makes the update server offer this version, forced or not. */
	public static void update(String version, boolean needUpdate) {
		control("/control/update?version=" + URLEncoder.encode(version, StandardCharsets.UTF_8) + "&need_update=" + needUpdate);
	}

	private static void control(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + path).openConnection(Proxy.NO_PROXY);
			if (conn.getResponseCode() != 200) {
				throw new IllegalStateException(path + ": " + conn.getResponseCode());
			}
			conn.getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static synchronized void load() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(BASE_DIR, "stubs/data/shop.json").toPath()), StandardCharsets.UTF_8));
		sessions.clear();
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> params = params(ex);
			if (uri.getHost() == null && path.equals("/control/reset")) {
				load();
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if (uri.getHost() == null && path.equals("/control/update")) {
				synchronized (ShopServer.class) {
					data.getJSONObject("update").put("version", params.get("version"))
							.put("need_update", Boolean.parseBoolean(params.get("need_update")));
				}
				send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			} else if ("shop.example".equals(uri.getHost()) && path.startsWith(SHOP)) {
				shop(ex, path.substring(SHOP.length()).replaceAll("/+", "/").replaceFirst("^/", ""), params);
			} else if ("open.api.example".equals(uri.getHost())) {
				updateServer(ex, path);
			} else if ("img.example".equals(uri.getHost()) && path.startsWith("/upload/")) {
				image(ex, path.substring("/upload/".length()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/* ---------------------------------------------------------------- the shop's server */

	private static synchronized void shop(HttpExchange ex, String action, Map<String, String> p) throws Exception {
		JSONObject user = data.getJSONObject("user");
		if (action.equals("frame/signApp.do")) {
			if (!user.getString("userName").equals(p.get("userName"))) {
				reply(ex, "1", "用户不存在", new JSONObject());
			} else if (!user.getString("password").equals(decrypt(p.get("passWord"), user.getString("userName")))) {
				reply(ex, "1", "密码错误", new JSONObject());
			} else {
				String session = UUID.randomUUID().toString();
				sessions.add(session);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=" + SHOP);
				reply(ex, "0", "登录成功", userData(user));
			}
			return;
		}
		String session = session(ex);
		if (session == null) {
			reply(ex, "2", "登录已失效，请重新登录", new JSONObject());
			return;
		}
		JSONArray orders = data.getJSONArray("orders");
		JSONArray letters = data.getJSONArray("letters");
		switch (action) {
		case "frame/outApp.do":
			sessions.remove(session);
			reply(ex, "0", "已退出", new JSONObject());
			break;
		case "esUser/viewApp.do":
			reply(ex, "0", "", userData(user));
			break;
		case "esUser/chanPassApp.do":
			String newPassword = decrypt(p.get("newpassword"), user.getString("userName"));
			if (!user.getString("password").equals(decrypt(p.get("oldpassword"), user.getString("userName")))) {
				reply(ex, "1", "原密码错误", new JSONObject());
			} else if (newPassword == null || newPassword.isEmpty()) {
				reply(ex, "1", "新密码不能为空", new JSONObject());
			} else {
				user.put("password", newPassword);
				reply(ex, "0", "密码修改成功", new JSONObject());
			}
			break;
		case "orderinfo/countOrder.do":
			reply(ex, "0", "", new JSONObject().put("count", ordersOfType(orders, "UNPANYMENT").size()));
			break;
		case "orderinfo/listApp.do":
			reply(ex, "0", "", paged(ordersOfType(orders, p.getOrDefault("type", "")), p, "orderList")
					.put("fileSerUrl", data.getString("fileSerUrl")));
			break;
		case "orderinfo/updateStatusApp.do":
			dealOrder(ex, find(orders, "id", p.get("enId")), p.get("enStatus"), p.get("enCancelreason"));
			break;
		case "myShop/viewApp.do":
			reply(ex, "0", "", new JSONObject().put("shopInfo", data.getJSONObject("shopInfo")));
			break;
		case "enInnerEmail/countWithRead.do":
			int unread = 0;
			for (int i = 0; i < letters.length(); i++) {
				unread += "1".equals(readState(letters.getJSONObject(i)).getString("ieIsRead")) ? 1 : 0;
			}
			reply(ex, "0", "", new JSONObject().put("count", unread));
			break;
		case "enInnerEmail/listApp.do":
			List<JSONObject> all = new ArrayList<>();
			for (int i = 0; i < letters.length(); i++) {
				all.add(letters.getJSONObject(i));
			}
			reply(ex, "0", "", paged(all, p, "list"));
			break;
		case "enInnerEmail/viewApp.do":
			JSONObject letter = find(letters, "ieId", p.get("ieId"));
			if (letter == null) {
				reply(ex, "1", "站内信不存在", new JSONObject());
			} else {
				readState(letter).put("ieIsRead", "0");
				reply(ex, "0", "", letter);
			}
			break;
		default:
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A status change as the order's state allows: UNPANYMENT to ACCEPT; UNPANYMENT or ACCEPT to FINISH,
	 * or to CANCEL with a reason; FINISH and CANCEL are final.
	 */
	private static void dealOrder(HttpExchange ex, JSONObject order, String to, String reason) throws Exception {
		String from = order == null ? null : order.getString("status");
		String refusal = order == null ? "订单不存在"
				: "FINISH".equals(from) ? "订单已完成，不能再处理"
				: "CANCEL".equals(from) ? "订单已取消，不能再处理"
				: "ACCEPT".equals(to) ? ("ACCEPT".equals(from) ? "订单已接受，不能重复接单" : null)
				: "FINISH".equals(to) ? null
				: "CANCEL".equals(to) ? (reason == null || reason.trim().isEmpty() ? "请填写取消原因" : null)
				: "不支持的操作";
		if (refusal != null) {
			reply(ex, "1", refusal, new JSONObject());
			return;
		}
		order.put("status", to);
		if ("CANCEL".equals(to)) {
			order.put("cancelReason", reason);
		}
		reply(ex, "0", "ACCEPT".equals(to) ? "接单成功" : "FINISH".equals(to) ? "订单已完成" : "订单已取消", new JSONObject());
	}

	/** "" gives every order; "UNPANYMENT" the orders in hand (UNPANYMENT and ACCEPT, both 处理中); others their status. */
	private static List<JSONObject> ordersOfType(JSONArray orders, String type) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < orders.length(); i++) {
			String status = orders.getJSONObject(i).getString("status");
			if (type.isEmpty() || type.equals(status) || ("UNPANYMENT".equals(type) && "ACCEPT".equals(status))) {
				list.add(orders.getJSONObject(i));
			}
		}
		return list;
	}

	/** The page that pageNow/pageSize ask for (1 and 10 when not given) under name, and "page". */
	private static JSONObject paged(List<JSONObject> all, Map<String, String> p, String name) throws Exception {
		int pageNow = Integer.parseInt(p.getOrDefault("pageNow", "1"));
		int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "10"));
		int pageTotal = Math.max(1, (all.size() + pageSize - 1) / pageSize);
		int from = Math.min(all.size(), (pageNow - 1) * pageSize);
		return new JSONObject().put(name, new JSONArray(all.subList(from, Math.min(all.size(), from + pageSize))))
				.put("page", new JSONObject().put("pageNow", pageNow).put("pageSize", pageSize).put("pageTotal", pageTotal));
	}

	private static JSONObject find(JSONArray array, String key, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject readState(JSONObject letter) throws Exception {
		return letter.getJSONObject("enInnerEmailShopRelEntity");
	}

	private static JSONObject userData(JSONObject user) throws Exception {
		JSONObject copy = new JSONObject(user.toString());
		copy.remove("password");
		return copy;
	}

	/** The live session the request's JSESSIONID cookie names, or null. */
	private static String session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.contains(pair[1])) {
					return pair[1];
				}
			}
		}
		return null;
	}

	/** DESUntil's encryption undone: 3DES/ECB/PKCS5 with the key text's UTF-8 bytes in 24 bytes, Base64. */
	private static String decrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static void reply(HttpExchange ex, String ec, String em, JSONObject body) throws Exception {
		JSONObject json = new JSONObject().put("message", new JSONObject().put("ec", ec).put("em", em)).put("data", body);
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/* ---------------------------------------------------------------- the update server and the images */

	private static synchronized void updateServer(HttpExchange ex, String path) throws Exception {
		JSONObject update = data.getJSONObject("update");
		JSONObject json;
		if (path.equals("/interFace/getAppUpdate.php")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			json = update.getString("clientkey").equals(new JSONObject(body).optString("clientkey"))
					? new JSONObject().put("version", update.getString("version")).put("need_update", update.getBoolean("need_update"))
							.put("appurl", "http://open.api.example/interFace/getAppUrl.php")
					: new JSONObject().put("msgcde", "1").put("rtnmsg", "系统中查询不到这个应用");
		} else if (path.equals("/interFace/getAppUrl.php")) {
			json = new JSONObject().put("url", APK_URL);
		} else if (path.equals(new URI(APK_URL).getPath())) {
			send(ex, 200, "application/vnd.android.package-archive", apk());
			return;
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void image(HttpExchange ex, String name) throws Exception {
		String colour;
		synchronized (ShopServer.class) {
			colour = data.getJSONObject("images").optString(name, null);
		}
		if (colour == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage picture = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			picture.setRGB(i % 48, i / 48, Integer.parseInt(colour.substring(1), 16));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	/* ---------------------------------------------------------------- the APK */

	/** The build's aapt package (the app's manifest and resources), signed with APK Signature Scheme v2. */
	private static byte[] apk() throws Exception {
		if (apk == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair key = generator.generateKeyPair();
			apk = signV2(Files.readAllBytes(new File(BASE_DIR, "target/aapt/resources.ap_").toPath()), key, certificate(key));
		}
		return apk;
	}

	/** A self-signed X.509 certificate (DER) of the key, CN=stand-in. */
	private static byte[] certificate(KeyPair key) throws Exception {
		byte[] algorithm = der(0x30, der(0x06, new byte[] { 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b }), new byte[] { 5, 0 });
		byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] { 0x55, 4, 3 }), der(0x0c, "stand-in".getBytes(StandardCharsets.UTF_8)))));
		byte[] validity = der(0x30, der(0x17, "200101000000Z".getBytes(StandardCharsets.US_ASCII)),
				der(0x17, "491231000000Z".getBytes(StandardCharsets.US_ASCII)));
		byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] { 2 })), der(0x02, new byte[] { 1 }), algorithm, name, validity, name,
				key.getPublic().getEncoded());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key.getPrivate());
		signature.update(tbs);
		return der(0x30, tbs, algorithm, der(0x03, new byte[] { 0 }, signature.sign()));
	}

	/**
	 * The zip with an APK Signing Block holding one v2 signer (RSA PKCS#1 v1.5, SHA-256 over 1 MB chunks
	 * of the entries, the central directory and the end record) put before its central directory.
	 */
	private static byte[] signV2(byte[] zip, KeyPair key, byte[] certificate) throws Exception {
		int end = zip.length - 22;
		int directory = (int) le(zip, end + 16);
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		ByteArrayOutputStream chunkDigests = new ByteArrayOutputStream();
		int chunks = 0;
		for (int[] section : new int[][] { { 0, directory }, { directory, end }, { end, zip.length } }) {
			for (int at = section[0]; at < section[1]; at += 1 << 20, chunks++) {
				int length = Math.min(1 << 20, section[1] - at);
				sha256.update((byte) 0xa5);
				sha256.update(le(length, 4));
				sha256.update(zip, at, length);
				chunkDigests.write(sha256.digest());
			}
		}
		sha256.update((byte) 0x5a);
		sha256.update(le(chunks, 4));
		sha256.update(chunkDigests.toByteArray());
		byte[] signedData = cat(lp(lp(le(0x0103, 4), lp(sha256.digest()))), lp(lp(certificate)), lp());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key.getPrivate());
		signature.update(signedData);
		byte[] signer = cat(lp(signedData), lp(lp(le(0x0103, 4), lp(signature.sign()))), lp(key.getPublic().getEncoded()));
		byte[] pair = cat(le(0x7109871a, 4), lp(lp(signer)));
		byte[] block = cat(le(pair.length + 32, 8), le(pair.length, 8), pair, le(pair.length + 32, 8),
				"APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
		return cat(Arrays.copyOfRange(zip, 0, directory), block, Arrays.copyOfRange(zip, directory, end + 16),
				le(directory + block.length, 4), Arrays.copyOfRange(zip, end + 20, zip.length));
	}

	private static byte[] der(int tag, byte[]... parts) {
		byte[] body = cat(parts);
		byte[] length = body.length < 128 ? new byte[] { (byte) body.length }
				: body.length < 256 ? new byte[] { (byte) 0x81, (byte) body.length }
				: new byte[] { (byte) 0x82, (byte) (body.length >> 8), (byte) body.length };
		return cat(new byte[] { (byte) tag }, length, body);
	}

	/** The parts, after their length as a little-endian uint32 */
	private static byte[] lp(byte[]... parts) {
		byte[] body = cat(parts);
		return cat(le(body.length, 4), body);
	}

	private static byte[] le(long value, int size) {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (value >>> (8 * i));
		}
		return bytes;
	}

	private static long le(byte[] bytes, int at) {
		return (bytes[at] & 0xffL) | (bytes[at + 1] & 0xffL) << 8 | (bytes[at + 2] & 0xffL) << 16 | (bytes[at + 3] & 0xffL) << 24;
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	/* ---------------------------------------------------------------- HTTP */

	/** The query's parameters and, for a form, the body's. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String form = type != null && type.startsWith("application/x-www-form-urlencoded")
				? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
