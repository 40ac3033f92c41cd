/*
 * One static RSA encryption step that rebuilds the public key from its encoded bytes on every call
 * and lets every failure escape as Exception.
 */
package com.dorvidex.idear.chipher;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding, used to hand the session key to the relay.
 */
public class RSACoder {

	/**
	 * Encrypts data with an RSA public key given as X.509 DER bytes.
	 */
	public static byte[] encryptByPublicKey(byte[] data, byte[] key) throws Exception {
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// With PKCS#1 padding the input may be at most the key size minus 11 bytes, e.g. 117 for a
		// 1024-bit key, so a 16-byte key fits.
		return cipher.doFinal(data);
	}
}
