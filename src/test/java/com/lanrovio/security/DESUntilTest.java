/*
 * Encrypts a password with DESUntil, using the user name as the key. It then decrypts the Base64
 * text separately with the JDK's DESede, where the key is the name's UTF-8 bytes padded with zeros
 * to 24 bytes, and expects the password back.
 */
package com.lanrovio.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The sign-in password's text decrypts, by the rule in DESUntil's Javadoc, back to the password. */
@RunWith(RobolectricTestRunner.class)
public class DESUntilTest {

	@Test
	public void textDecryptsWithKeyFromTheSameName() throws Exception {
		String name = "shop01";
		String text = DESUntil.encodeByDes3EcbOfStr("123456", name, "DESede/ECB/PKCS7Padding");

		// For an 8-byte block cipher such as DESede, PKCS5 and PKCS7 padding are the same, so the
		// JDK's PKCS5Padding undoes the PKCS7Padding that was asked for.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// "shop01" gives 6 bytes, and copyOf adds 18 zero bytes to reach the 24 bytes a DESede key
		// takes.
		byte[] key = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 24);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		assertEquals("123456", new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8));
	}
}
