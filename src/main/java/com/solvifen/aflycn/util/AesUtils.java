/*
 * Encrypts and decrypts byte arrays with AES in CBC mode. Both public methods go through one
 * helper that builds a new Cipher on each call, so no cipher state is shared between calls or
 * threads.
 */
package com.solvifen.aflycn.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. The key must be 16, 24 or 32 bytes and the iv 16 bytes.
 */
public class AesUtils {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    /**
     * 解密，结果按UTF-8转为字符串
     */
    public static String decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return new String(doFinal(Cipher.DECRYPT_MODE, data, key, iv), StandardCharsets.UTF_8);
    }

    /**
     * A key or iv of the wrong length makes init throw. Data whose padding does not check out on
     * decryption makes doFinal throw. Both exceptions reach the caller through throws Exception.
     */
    private static byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
