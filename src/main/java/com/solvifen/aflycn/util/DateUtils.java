package com.solvifen.aflycn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String nowFormatted() {
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss time (local time zone) into epoch millis, so nowFormatted()
     * gives the current time to the second. Returns 0 when the text does not parse.
     */
    public static long parseDefaultMillis(String time) {
        try {
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
