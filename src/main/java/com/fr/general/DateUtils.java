/*
 * Formats dates as text for display.
 */
package com.fr.general;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具.
 */
public class DateUtils {

    /**
     * 日期转为 "yyyy-MM-dd HH:mm:ss" 形式的字符串.
     */
    public static String getDate2LStr(Date date) {
        // A new SimpleDateFormat is made on every call because that class is not thread-safe; it
        // uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
