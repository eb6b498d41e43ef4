/*
 * Reformats server timestamp strings for display and returns the input unchanged when it cannot be
 * parsed.
 */
package com.tortalor.ebssign.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 服务器时间（yyyy-MM-dd'T'HH:mm:ss）转显示格式
 */
public class DateTimeUtil {
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public static String greenTimeToStr(String time) {
        // Drops the 'T' separator and the seconds, leaving date, hour and minute.
        return greenTimeToStr(time, SERVER_PATTERN, "yyyy-MM-dd HH:mm");
    }

    /**
     * 无法解析时原样返回
     */
    public static String greenTimeToStr(String time, String inPattern, String outPattern) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        try {
            // A null or empty time has already returned "" by this point; new formatters are
            // created per call, so no formatter is shared between threads.
            return new SimpleDateFormat(outPattern, Locale.CHINA)
                    .format(new SimpleDateFormat(inPattern, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
