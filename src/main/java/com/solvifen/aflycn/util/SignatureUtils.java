/*
 * Static, stateless helpers for request security. rsaEncryptToHex encrypts bytes with a Base64,
 * X.509-encoded RSA public key and renders the result as hex. buildSign concatenates the sorted
 * parameters with a key and hashes them through Md5Helper. md5Hex produces an upper-case MD5
 * digest of a string.
 */
package com.solvifen.aflycn.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;

public class SignatureUtils {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };
	public static final String ALGORITHM_RSA = "RSA";

	public static byte[] decodeBase64(String base64) throws Exception {
		return Base64.decode(base64, Base64.DEFAULT);
	}

	/**
	 * rsa加密，结果以16进制字符串返回
	 * 
	 * @param content
	 * @param publicKey Base64编码的公钥
	 * @throws Exception
	 */
	public static String rsaEncryptToHex(byte[] content, String publicKey) throws Exception {
		byte[] pubKeyBuf = decodeBase64(publicKey);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBuf);
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
		PublicKey k = keyFactory.generatePublic(keySpec);

		// The cipher is requested by the bare algorithm name "RSA", so mode and padding are the
		// provider's defaults.
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, k);
		byte[] encrypted = cipher.doFinal(content);
		// Reading the bytes as a positive BigInteger drops leading zeros, so a leading byte of
		// 0x0A renders as "a…" and the hex can be shorter than twice the ciphertext length.
		BigInteger bigInteger = new BigInteger(1, encrypted);
		return bigInteger.toString(16);
	}

	@SuppressWarnings("unchecked")
	public static String buildSign(Map<String, Object> reqParams, String key) {
		StringBuffer sb = new StringBuffer();
		ArrayList listKeys = new ArrayList<>(reqParams.keySet());
		// Keys are sorted by natural order and then cast to String, so any key that is not a
		// String fails at the sort or the cast.
		Collections.sort(listKeys);
		for (int i = 0, keysLen = listKeys.size(); i < keysLen; i++) {
			String akey = (String) listKeys.get(i);
			// The "sign" entry and null values are skipped; for example, {b=2, a=1} with key k
			// gives "a1|b2|k" before hashing.
			if (!"sign".equals(akey)) {
				Object value = reqParams.get(akey);
				String aval = value != null ? value.toString() : null;
				if (aval != null) {
					sb.append((akey + aval));
					sb.append("|");
				}
			}
		}
		sb.append(key);
		String signStr = sb.toString();
		String sign = Md5Helper.md5(signStr);
		sign = sign.toLowerCase();

		return sign;
	}

	public static String md5Hex(String string) {

		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes differently
			// across charsets.
			md.update(string.getBytes());
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// If MD5 is unavailable, the input string is returned unchanged instead of a digest.
		return string;
	}

	private static String toHex(byte[] bytes) {
		final int length = bytes.length;
		final StringBuilder hex = new StringBuilder(length * 2);

		for (int i = 0; i < length; ++i) {
			// Emits the high nibble, then the low nibble; 0xAB becomes "ab", which the final
			// upper-casing turns into "AB".
			hex.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]).append(HEX_DIGITS[bytes[i] & 0x0F]);
		}
		return hex.toString().toUpperCase();
	}
}
