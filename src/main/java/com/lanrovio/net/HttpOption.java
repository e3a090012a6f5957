package com.lanrovio.net;

/**
 * Http 的设置项，值的类型写在各项后面。
 */
public enum HttpOption {
	/** 相对地址前面拼接的地址（String） */
	BASE_URL,
	/** 请求头 User-Agent（String） */
	USER_AGENT,
	/** 请求头 Accept-Encoding（String），回复为 gzip 时解压 */
	ACCEPT_ENCODING,
	/** 请求体的 Content-Type（String） */
	REQUEST_CONTENT_TYPE,
	/** 请求头 Accept（String） */
	MIME,
	/** 连接超时，毫秒（Integer） */
	CONNECT_TIMEOUT,
	/** 读取超时，毫秒（Integer） */
	READ_TIMEOUT,
	/** 参数编码和回复解码用的字符集（Charset），默认 UTF-8 */
	CHARSET,
	/** 回复内容的缓存（ICache&lt;String, byte[]&gt;，键为完整地址） */
	CACHE,
	/** 为 true 时先查缓存，命中则不再请求（Boolean） */
	AHEAD_READ_IN_CACHE,
	/** 回调的执行者（ICallbackExecutor），没有则在请求线程上执行 */
	CALLBACK_EXECUTOR,
	/** 每次请求失败都执行的回调（ICallback，可以有多个） */
	FAIL_CALLBACK
}
