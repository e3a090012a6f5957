/*
 * HTTP helpers for the push server: a connectivity check, a URL builder taking alternating
 * name/value arguments, and a form POST that always adds the app's clientKey and clientSecret.
 * post reads the whole reply as UTF-8 text and throws IOException for any status other than 200.
 */
package com.draneza.gopushlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draneza.gopushlibrary.client.definition.ClientDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送服务器HTTP接口的工具
 */
public class HttpUtils {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so 15 seconds each.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/** 当前是否有可用网络 */
	public static boolean isHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and having no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 拼接地址，如getURL("http", "127.0.0.1", 8090, "/server/get", "k", "u1", "p", 2)
	 * 得到http://127.0.0.1:8090/server/get?k=u1&p=2
	 * 
	 * @param params 参数名、参数值依次排列
	 */
	public static String getURL(String scheme, String host, int port, String path, Object... params) throws IOException {
		StringBuilder url = new StringBuilder(scheme).append("://").append(host).append(":").append(port).append(path);
		// Arguments are taken in pairs. An odd trailing name has no value and is dropped, so
		// ("k","u1","p") gives ?k=u1. Only values are URL-encoded; names are appended as given.
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append(i == 0 ? "?" : "&").append(params[i]).append("=")
					.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
		}
		return url.toString();
	}

	/**
	 * POST表单（params及应用的clientKey、clientSecret），返回应答内容
	 */
	public static String post(String url, Map<String, String> params, ClientDefinition clientDef) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (params != null) {
			form.putAll(params);
		}
		// These are put after the caller's params, so a caller entry with the same name is
		// overwritten.
		form.put("clientKey", clientDef.getClientKey());
		form.put("clientSecret", clientDef.getClientSecret());
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// The status is checked before reading, so an error body is never returned.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("推送服务器HTTP应答错误: " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
