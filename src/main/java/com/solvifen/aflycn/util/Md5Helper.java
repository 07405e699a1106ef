/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex through
 * CipherUtils.toHexString.
 */
package com.solvifen.aflycn.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {

    /**
     * UTF-8字符串的MD5，32位小写16进制
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The 16 digest bytes become two hex characters each, giving 32 characters. A null
            // text throws.
            return CipherUtils.toHexString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
