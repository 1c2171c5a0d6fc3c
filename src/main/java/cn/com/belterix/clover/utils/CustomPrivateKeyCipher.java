package cn.com.belterix.clover.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a text with a shared private key so that it can travel in a URL path: AES (ECB, PKCS5
 * padding) under the MD5 digest of the key, written as lower-case hex. The server decodes it with
 * the same key.
 */
public class CustomPrivateKeyCipher {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	private final SecretKeySpec keySpec;

	public CustomPrivateKeyCipher(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			keySpec = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte[] data = cipher.doFinal(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(data.length * 2);
			for (byte b : data) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
