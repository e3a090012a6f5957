/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls. Requests run through HttpURLConnection on background threads, so the JVM's proxy
 * setting applies; every callback runs on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

/**
 * HTTP 请求与文件下载。
 */
public class HttpUtils {

	/** Background threads of the requests and of BitmapUtils' loads */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "xutils");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Sends the request; the reply's text comes to onSuccess, a failed connection or a status of 300
	 * or more to onFailure.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		// send returns nothing here, so a request cannot be cancelled, whereas xUtils 2 returns an
		// HttpHandler.
		onMain(callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				HttpURLConnection conn = open(url, method.name());
				HttpEntity entity = params == null ? null : params.getBodyEntity();
				if (entity != null) {
					conn.setDoOutput(true);
					if (entity.getContentType() != null) {
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					}
					try (OutputStream out = conn.getOutputStream()) {
						entity.writeTo(out);
					}
				}
				String text = new String(readAll(input(conn)), charset(conn.getContentType()));
				onMain(() -> callBack.onSuccess(new ResponseInfo<String>(text)));
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Saves the reply's body in the file at target, telling onLoading each piece received; the file
	 * comes to onSuccess.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		onMain(callBack::onStart);
		EXECUTOR.execute(() -> {
			File file = new File(target);
			try {
				HttpURLConnection conn = open(url, "GET");
				InputStream in = input(conn);
				long total = conn.getContentLengthLong();
				file.getParentFile().mkdirs();
				// FileOutputStream always rewrites the file from the start, so this stub has no
				// resume, unlike the download options of xUtils 2.
				try (OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					long current = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						current += n;
						long done = current;
						onMain(() -> callBack.onLoading(total, done, false));
					}
				} finally {
					in.close();
				}
				onMain(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (Exception e) {
				fail(callBack, e);
			}
		});
	}

	static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/** The reply's body; a status of 300 or more is an HttpException. */
	static InputStream input(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code + " " + conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	static void onMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The charset that the Content-Type names, UTF-8 when it names none. */
	private static Charset charset(String contentType) {
		int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		return at < 0 ? Charset.forName("UTF-8") : Charset.forName(contentType.substring(at + 8).trim());
	}

	private static void fail(RequestCallBack<?> callBack, Exception e) {
		HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
		onMain(() -> callBack.onFailure(error, e.getMessage()));
	}
}
