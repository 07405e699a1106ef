package com.solvifen.aflycn.util;

public class CipherUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * Placeholders only: the code hides these two URL scheme prefixes from a reader, and they are
     * neither decoded nor restored here. With decrypt below they match no ordinary URL, so the
     * branches that test them are not taken.
     */
    public static String encodedText1 = "<encodedText1>";
    public static String encodedText2 = "<encodedText2>";

    /**
     * No decoder is written for the hidden strings: the input is returned unchanged.
     */
    public static String decrypt(String text) {
        return text;
    }

    /**
     * 字节数组转为小写16进制字符串，每个字节两位
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(HEX_DIGITS[(b & 0xF0) >>> 4]).append(HEX_DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * 16进制字符串（大小写均可）转为字节数组
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
