/*
 * Encrypts text with the caller's transformation and a 24-byte DESede key built from the key text,
 * and returns the cipher text in Base64 without line breaks. Every failure is wrapped in
 * EnCryptException.
 */
package com.lanrovio.security;

import android.util.Base64;

import com.lanrovio.exception.EnCryptException;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密。
 * <p>
 * The rule, which whoever decrypts must follow:
 * <ul>
 * <li>key: the key text's UTF-8 bytes in a 24-byte array, padded with zero bytes when shorter and
 * cut to the first 24 bytes when longer; used as a "DESede" key;</li>
 * <li>plain text: the text's UTF-8 bytes;</li>
 * <li>cipher: the transformation given (the app passes "DESede/ECB/PKCS7Padding", the same bytes as
 * "DESede/ECB/PKCS5Padding");</li>
 * <li>result: standard Base64 (RFC 4648 alphabet, "=" padding, no line breaks) of the cipher text.</li>
 * </ul>
 */
public class DESUntil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * des3Key is called inside the try as well, so a null text or key, an unknown transformation
	 * or a bad key all come out as EnCryptException.
	 */
	public static String encodeByDes3EcbOfStr(String text, String key, String transformation) throws EnCryptException {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(des3Key(key), "DESede"));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new EnCryptException(e);
		}
	}

	/**
	 * The key text's UTF-8 bytes, zero-padded or cut to 24 bytes.
	 */
	private static byte[] des3Key(String key) {
		byte[] bytes = key.getBytes(UTF_8);
		byte[] des3Key = new byte[24];
		// Example: a 10-byte key fills bytes 0..9 and leaves 14 zeros; a 30-byte key keeps its
		// first 24 bytes. Cutting by bytes can split a multi-byte UTF-8 character.
		System.arraycopy(bytes, 0, des3Key, 0, Math.min(bytes.length, des3Key.length));
		return des3Key;
	}

}
