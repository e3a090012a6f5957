/*
 * Builds one HTTP request fluently and runs it on the given executor, returning a Promise that is
 * settled from that worker. request composes the address from BASE_URL and the encoded params, and
 * may answer from the cache. Otherwise it sends the headers, the session cookie and an optional
 * body, records any Set-Cookie, checks the status, then reads and decodes the reply and caches its
 * raw bytes. The static sessionId is shared by all instances under the class lock.
 */
package com.lanrovio.net;

import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.async.ICallbackExecutor;
import com.lanrovio.async.IPromise;
import com.lanrovio.async.Promise;
import com.lanrovio.cache.ICache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

/**
 * 一次 HTTP 请求。run() 在 Http 的线程池里通过 HttpURLConnection 发出请求（所以 JVM 的代理设置对它有效），
 * 返回的 IPromise：成功时 done 收到解码后的回复（get(0)）；连接失败、状态码不是 200、回复无法解码时
 * fail 收到异常（get(0)），设置里的每个 FAIL_CALLBACK 也收到；always 两种情况都执行。
 * 回调都经设置里的 CALLBACK_EXECUTOR 执行。
 * <p>
 * 服务器的会话 cookie（Set-Cookie）保存在静态变量里，之后的每个请求都带上，clearSessionId() 清除。
 */
public class HttpClient {

	public enum Method {
		GET, POST, PUT, DELETE
	}

	/** 会话 cookie，"名=值"，多个用 "; " 隔开 */
	private static String sessionId;

	private final ExecutorService executor;

	private final Method method;

	private final String url;

	/**
	 * settings() replaces this object rather than merging into it. It is read only when the
	 * request runs, so changes made to it before then are seen.
	 */
	private HttpSettings settings = new HttpSettings();

	private IContentDecoder<?> contentDecoder = new IContentDecoder.BinaryDecoder();

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * Ordered name/value pairs; duplicates are kept, so one name can be sent several times.
	 */
	private final List<String[]> params = new ArrayList<String[]>();

	private boolean encodeParamsInUrl = true;

	public HttpClient(ExecutorService executor, Method method, String url) {
		this.executor = executor;
		this.method = method;
		this.url = url;
	}

	public HttpClient settings(HttpSettings settings) {
		this.settings = settings;
		return this;
	}

	public HttpClient contentDecoder(IContentDecoder<?> decoder) {
		this.contentDecoder = decoder;
		return this;
	}

	public HttpClient header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/**
	 * 添加参数，值取 toString()，null 作为空字符串。
	 */
	public HttpClient param(String name, Object value) {
		params.add(new String[] { name, value == null ? "" : value.toString() });
		return this;
	}

	/**
	 * 默认 true：参数拼在地址后面；false：参数按表单编码放在请求体里。
	 */
	public HttpClient encodeParamsInUrl(boolean encode) {
		this.encodeParamsInUrl = encode;
		return this;
	}

	public static synchronized void clearSessionId() {
		sessionId = null;
	}

	private static synchronized String getSessionId() {
		return sessionId;
	}

	private static synchronized void setSessionId(String id) {
		sessionId = id;
	}

	public IPromise run() {
		ICallbackExecutor callbackExecutor = (ICallbackExecutor) settings.get(HttpOption.CALLBACK_EXECUTOR);
		// Without CALLBACK_EXECUTOR, callbacks run directly on the executor thread that performed
		// the request.
		if (callbackExecutor == null) {
			callbackExecutor = new ICallbackExecutor() {
				@Override
				public void execute(ICallback callback, Arguments arguments) {
					callback.call(arguments);
				}
			};
		}
		final ICallbackExecutor callbacks = callbackExecutor;
		final Promise promise = new Promise(callbacks);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Object result;
				try {
					// Any exception, including a non-200 status or a decoding failure, rejects the
					// promise.
					result = request();
				} catch (Exception e) {
					Arguments arguments = new Arguments(e);
					// FAIL_CALLBACK handlers are dispatched before reject, each with the exception
					// as its only argument.
					for (ICallback callback : settings.getCallbacks(HttpOption.FAIL_CALLBACK)) {
						callbacks.execute(callback, arguments);
					}
					promise.reject(e);
					return;
				}
				// resolve is outside the try, so an exception thrown by a done callback that runs
				// directly is not treated as a request failure.
				promise.resolve(result);
			}
		});
		return promise;
	}

	@SuppressWarnings("unchecked")
	private Object request() throws Exception {
		Charset charset = (Charset) settings.get(HttpOption.CHARSET);
		if (charset == null) {
			charset = Charset.forName("UTF-8");
		}
		String query = encodeParams(charset);
		String address = fullUrl();
		// For example, url "x.do?p=1" with params a=1 and b="x y" becomes "x.do?p=1&a=1&b=x+y".
		if (encodeParamsInUrl && query.length() > 0) {
			address += (address.indexOf('?') < 0 ? "?" : "&") + query;
		}

		ICache<String, byte[]> cache = (ICache<String, byte[]>) settings.get(HttpOption.CACHE);
		// The cache key is the full address including the query, so the same path with different
		// params is cached separately. A hit skips the network and cookie handling entirely.
		if (cache != null && Boolean.TRUE.equals(settings.get(HttpOption.AHEAD_READ_IN_CACHE))) {
			byte[] cached = cache.get(address);
			if (cached != null) {
				return contentDecoder.decode(cached, charset);
			}
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setRequestMethod(method.name());
			// HttpURLConnection's own response cache is bypassed; caching happens only through
			// CACHE.
			conn.setUseCaches(false);
			Object timeout = settings.get(HttpOption.CONNECT_TIMEOUT);
			if (timeout != null) {
				conn.setConnectTimeout(((Number) timeout).intValue());
			}
			timeout = settings.get(HttpOption.READ_TIMEOUT);
			if (timeout != null) {
				conn.setReadTimeout(((Number) timeout).intValue());
			}
			setHeader(conn, "User-Agent", settings.get(HttpOption.USER_AGENT));
			setHeader(conn, "Accept-Encoding", settings.get(HttpOption.ACCEPT_ENCODING));
			setHeader(conn, "Accept", settings.get(HttpOption.MIME));
			// The kept session cookie is sent unless a custom header of the same name, set below,
			// replaces it.
			setHeader(conn, "Cookie", getSessionId());
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}

			if (method == Method.POST || method == Method.PUT) {
				// With params in the URL, POST and PUT still send an empty body of length 0. The
				// fixed length must be set before getOutputStream.
				byte[] body = encodeParamsInUrl ? new byte[0] : query.getBytes(charset);
				setHeader(conn, "Content-Type", settings.get(HttpOption.REQUEST_CONTENT_TYPE));
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}

			int status = conn.getResponseCode();
			// Cookies are taken before the status check, so a session set on an error reply is
			// still kept.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					keepSession(header.getValue());
				}
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " " + address);
			}
			InputStream in = conn.getInputStream();
			// Only gzip is unpacked; other content encodings reach the decoder as received.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			byte[] content = readAll(in);
			Object result = contentDecoder.decode(content, charset);
			// Raw bytes are cached only after a 200 status and a successful decode, so a reply
			// that fails to decode is never cached.
			if (cache != null) {
				cache.set(address, content);
			}
			return result;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * A full "http…" address is used as it is; any other is appended to BASE_URL, with the slash
	 * doubled at the join dropped ("…/eshop/" + "/enInnerEmail/x.do" → "…/eshop/enInnerEmail/x.do").
	 */
	private String fullUrl() {
		String base = (String) settings.get(HttpOption.BASE_URL);
		// With no BASE_URL, every url is used as given.
		if (base == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		if (base.endsWith("/") && url.startsWith("/")) {
			return base + url.substring(1);
		}
		return base + url;
	}

	private String encodeParams(Charset charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(param[0], charset.name())).append('=')
					.append(URLEncoder.encode(param[1], charset.name()));
		}
		return sb.toString();
	}

	private static void setHeader(HttpURLConnection conn, String name, Object value) {
		if (value != null) {
			conn.setRequestProperty(name, value.toString());
		}
	}

	/**
	 * Keeps the "name=value" part of each Set-Cookie of the reply, replacing the cookie kept before.
	 */
	private static void keepSession(List<String> setCookies) {
		if (setCookies.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String cookie : setCookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			// Attributes after the first ';' are dropped: "sid=abc; Path=/; HttpOnly" keeps
			// "sid=abc", and two cookies become "a=1; b=2".
			int end = cookie.indexOf(';');
			sb.append(end < 0 ? cookie : cookie.substring(0, end));
		}
		// The whole kept value is replaced, so a reply that sets only one cookie drops any others
		// kept before.
		setSessionId(sb.toString().trim());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

}
