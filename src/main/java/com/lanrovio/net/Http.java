/*
 * Hands out per-request HttpClient objects that share one instance's thread pool, settings object
 * and response decoder. Chainable methods such as option, cache and fail write into that single
 * HttpSettings, which createHttpClient passes to every client it builds, so call them before the
 * requests they should affect. The three static instances differ in pool size and decoder, and the
 * static block gives them one shared LooperCallbackExecutor.
 */
package com.lanrovio.net;

import com.lanrovio.async.ICallback;
import com.lanrovio.async.ICallbackExecutor;
import com.lanrovio.cache.ICache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Http {
	
	//默认的HttpInstance
	private static final Http defaultInstance = new Http(2).setContentDecoder(new IContentDecoder.JSONDecoder());
	//加载Bitmap的HttpInstance
	private static final Http imageInstance = new Http(6).setContentDecoder(new IContentDecoder.BitmapDecoder());
	//下载网络文件
	private static final Http fileInstance = new Http(2).setContentDecoder(new IContentDecoder.BinaryDecoder());
	//缓存HttpClient请求资源上次访问时间
	private static final Map<String , Long> accessTimeStamp;
	
	static {
		// Static fields initialize in textual order, so the three instances above already exist
		// when this block runs, and all three get the same executor object.
		ICallbackExecutor.LooperCallbackExecutor callbackExecutor = new ICallbackExecutor.LooperCallbackExecutor();
		defaultInstance.callbackExecutor(callbackExecutor);
		imageInstance.callbackExecutor(callbackExecutor);
		fileInstance.callbackExecutor(callbackExecutor);
		accessTimeStamp = new HashMap<String,Long>();
	}
	
	private HttpSettings httpSettings;
	
	private ExecutorService executor;
	
	/**
	 * Used when setContentDecoder is never called; each static instance replaces it.
	 */
	private IContentDecoder<?> contentDecoder = new IContentDecoder.BinaryDecoder();
	
	public Http(int threadCount) {
		this.httpSettings = new HttpSettings();
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are both threadCount and the queue is unbounded, so the pool never
		// grows past threadCount: with imageInstance's 6, a seventh request waits in the queue.
		this.executor = new ThreadPoolExecutor(threadCount, threadCount, 3, TimeUnit.SECONDS, queue);
		// These defaults are set before any option call, so option can override them.
		this.httpSettings.set(HttpOption.USER_AGENT,"android");
		this.httpSettings.set(HttpOption.ACCEPT_ENCODING,"gzip");
		this.httpSettings.set(HttpOption.REQUEST_CONTENT_TYPE,"application/x-www-form-urlencoded; charset=UTF-8");
	}

	//改变http设置属性
	public Http option(HttpOption name,Object value) {
		httpSettings.set(name, value);
		return this;
	}
	
	public Http setContentDecoder(IContentDecoder decoder) {
		this.contentDecoder = decoder;
		return this;
	}
	
	public <K,V> Http cache(ICache<K,V> cache) {
		httpSettings.set(HttpOption.CACHE, cache);
		return this;
	}
	
	public Http aheadReadInCache(boolean read) {
		httpSettings.set(HttpOption.AHEAD_READ_IN_CACHE, read);
		return this;
	}
	
	public Http callbackExecutor(ICallbackExecutor callbackExecutor) {
		httpSettings.set(HttpOption.CALLBACK_EXECUTOR, callbackExecutor);
		return this;
	}
	
	public Http fail(final ICallback failCallback) {
		httpSettings.addCallback(HttpOption.FAIL_CALLBACK, failCallback);
		return this;
	}
	
	private HttpClient createHttpClient(HttpClient.Method method,String url) {
		// Each client gets this instance's executor, settings and decoder, plus a channel header.
		HttpClient httpClient = new HttpClient(this.executor,method,url).settings(this.httpSettings).contentDecoder(this.contentDecoder);
		httpClient.header("channel", "android");
		return httpClient;
	}
	
	public HttpClient get(String url) {
		return this.createHttpClient(HttpClient.Method.GET, url);
	}
	
	public HttpClient post(String url) {
		return this.createHttpClient(HttpClient.Method.POST, url);
	}
	
	public HttpClient put(String url) {
		return this.createHttpClient(HttpClient.Method.PUT, url);
	}
	
	public HttpClient delete(String url) {
		return this.createHttpClient(HttpClient.Method.DELETE, url);
	}

	public static Http instance() {
		return defaultInstance;
	}
	
	public static Http imageInstance() {
		return imageInstance;
	}
	
	/**
	 * Returns the shared map itself, not a copy, so writes by callers are seen everywhere.
	 */
	public static Map<String , Long> getAccessTimeStamp() {
		return accessTimeStamp;
	}

}
