/*
 * Static helpers over the JDK's MessageDigest and Cipher that turn their checked exceptions into
 * IllegalStateException, so callers need no try blocks.
 */
package com.dorvidex.idear.chipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and the symmetric cipher of the relay protocol: AES keyed by the 16-byte session key,
 * text taken as UTF-8.
 */
public class Chipher {

	/**
	 * PKCS5 padding fills up to 16-byte blocks: a 5-byte text encrypts to 16 bytes, a 16-byte text
	 * to 32.
	 */
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	public static byte[] toMd5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encrypt(String text, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * A new Cipher is made on every call, so no cipher object is shared between threads; a key
	 * that is not 16, 24 or 32 bytes fails in init and surfaces as IllegalStateException.
	 */
	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
