/*
 * Stateless input checks: a Luhn checksum for card numbers, blank text through TextChecker, web
 * URLs through Android Patterns, an email regex and an 11-digit mainland mobile pattern.
 */
package com.solvifen.aflycn.util;

import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    /**
     * Luhn 校验（如银行卡号）
     */
    public static boolean isLuhnValid(String cardId) {
        if (TextUtils.isEmpty(cardId)) return false;
        // The string is reversed so the check digit sits at index 0; for example, "79927398713"
        // gives 42 from even positions plus 28 from doubled odd ones, and 70 passes.
        String validStr = new StringBuffer(cardId).reverse().toString();
        int nEvenSum = 0;
        int nOddSum = 0;
        for (int i = 0; i < validStr.length(); i++) {
            // Character.digit returns -1 for a non-digit, and that value is still added to the
            // sum.
            int currentDigit = Character.digit(validStr.charAt(i), 10);
            if ((i % 2) == 0) {
                nEvenSum += currentDigit;
            } else {
                nOddSum += currentDigit * 2;
                if (currentDigit >= 5) {
                    // Subtracting 9 when the digit is 5 or more equals summing the two digits of
                    // the doubled value; for example, 8 doubles to 16, which counts as 7.
                    nOddSum -= 9;
                }
            }
        }
        return (nEvenSum + nOddSum) % 10 == 0;
    }

    /**
     * 是否为空字符串
     */
    public static boolean isBlankText(String text) {
        return TextChecker.isBlank(text);
    }

    /**
     * 校验网址
     */
    public static boolean isWebUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * 检测email格式
     *
     * @param string
     * @return true:email格式;false：不是正确的邮箱格式
     */
    public static boolean isEmail(@NonNull String string) {
        String regexBase = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regexBase);
        Matcher m = p.matcher(string);
        return m.matches();
    }

    /**
     * 大陆手机号码11位数，以1开头，第二位为3-9，后9位任意数字
     */
    public static boolean isChinaMobile(@NonNull String mobile) {
        // "13812345678" matches, while "12812345678" fails on the second digit.
        String regex = "^1[3-9]\\d{9}$";
        return Pattern.matches(regex, mobile);
    }
}
