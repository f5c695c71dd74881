// Stands in for the kesar library's DateUtils: formats dates and re-formats date strings.
package com.kesar.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Patterns, longest first, so parsing tries the fullest one first. */
    public enum DateStyle {
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"), YYYY_MM_DD("yyyy-MM-dd"), MM_DD_HH_MM("MM-dd HH:mm");

        final String pattern;

        DateStyle(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String DateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String DateToString(Date date, DateStyle style) {
        return DateToString(date, style.pattern);
    }

    /** Reads the date in any DateStyle pattern and writes it in the given style; null if unreadable. */
    public static String StringToString(String date, DateStyle style) {
        Date d = StringToDate(date);
        return d == null ? null : DateToString(d, style);
    }

    static Date StringToDate(String date) {
        if (date != null) {
            for (DateStyle s : DateStyle.values()) {
                try {
                    return new SimpleDateFormat(s.pattern).parse(date);
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return null;
    }
}
