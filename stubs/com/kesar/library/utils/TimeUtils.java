// Stands in for the kesar library's TimeUtils: relative and short times for lists and chat.
package com.kesar.library.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /** "刚刚", "N分钟前", "N小时前", "N天前" (under 30 days), else yyyy-MM-dd; unreadable input comes back as is. */
    public static String getRencentTime(String time) {
        Date d = DateUtils.StringToDate(time);
        if (d == null) {
            return time;
        }
        long s = (System.currentTimeMillis() - d.getTime()) / 1000;
        if (s < 60) {
            return "刚刚";
        } else if (s < 3600) {
            return s / 60 + "分钟前";
        } else if (s < 86400) {
            return s / 3600 + "小时前";
        } else if (s < 30 * 86400L) {
            return s / 86400 + "天前";
        }
        return DateUtils.DateToString(d, DateUtils.DateStyle.YYYY_MM_DD);
    }

    /** Today HH:mm, yesterday "昨天", this year MM-dd, else yyyy-MM-dd. */
    public static String getShowTime(Date date) {
        int days = daysAgo(date);
        if (days == 0) {
            return DateUtils.DateToString(date, "HH:mm");
        } else if (days == 1) {
            return "昨天";
        }
        return DateUtils.DateToString(date, sameYear(date) ? "MM-dd" : "yyyy-MM-dd");
    }

    /** Today HH:mm, yesterday "昨天 HH:mm", this year MM-dd HH:mm, else yyyy-MM-dd HH:mm. */
    public static String getChatTime(Date date) {
        int days = daysAgo(date);
        String hm = DateUtils.DateToString(date, "HH:mm");
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            return "昨天 " + hm;
        }
        return DateUtils.DateToString(date, sameYear(date) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    private static boolean sameYear(Date date) {
        return DateUtils.DateToString(date, "yyyy").equals(DateUtils.DateToString(new Date(), "yyyy"));
    }

    private static int daysAgo(Date date) {
        return (int) Math.round((dayStart(System.currentTimeMillis()) - dayStart(date.getTime())) / 86400000.0);
    }

    private static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
