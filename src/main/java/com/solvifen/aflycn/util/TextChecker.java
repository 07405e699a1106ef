/*
 * Tells whether a string is null or blank; trim() makes a string of only whitespace count as
 * blank.
 */
package com.solvifen.aflycn.util;

public class TextChecker {

    /**
     * null、空串或只含空白字符时为true
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
