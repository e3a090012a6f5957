/*
 * Line-protocol helpers for the comet socket. Sending flushes at once, and reading returns one
 * line without its terminator, or null at end of stream.
 */
package com.draneza.gopushlibrary.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;

/**
 * comet节点的行协议读写（每行以\r\n结尾）
 */
public class IOUtil {

	/** 读一行，连接关闭时为null */
	public static String getMessage(BufferedReader reader) throws IOException {
		return reader.readLine();
	}

	/** 原样写出并立即发送 */
	public static void sendMessage(Writer writer, String message) throws IOException {
		writer.write(message);
		// Without this flush, a short message could stay in the buffer unsent.
		writer.flush();
	}

	/** 发送后读回一行应答 */
	public static String sendAndGetMessage(Writer writer, String message, BufferedReader reader) throws IOException {
		sendMessage(writer, message);
		return getMessage(reader);
	}
}
