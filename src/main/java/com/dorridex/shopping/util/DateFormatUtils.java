/*
 * Formats dates with a new SimpleDateFormat on each call and a fixed Chinese locale, so no
 * formatter instance is ever shared between threads.
 */
package com.dorridex.shopping.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化
 */
public class DateFormatUtils {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 毫秒时间按 pattern 格式化，timeZone 为 null 时用本地时区
     */
    public static String format(long millis, TimeZone timeZone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Without a zone the formatter keeps the JVM default, so the same millis can print
        // differently on devices set to other zones.
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }
}
