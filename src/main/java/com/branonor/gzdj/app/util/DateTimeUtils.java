package com.branonor.gzdj.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's dates for display. Every method gives "" for a null date.
 */
public class DateTimeUtils {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String format(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 2016-05-04 */
    public static String adjustDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** 14:05 */
    public static String adjustTime(Date date) {
        return format("HH:mm", date);
    }

    /** 星期三 */
    public static String adjustDayOfWeek(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 2016年05月04日 */
    public static String adjustOriginalDate(Date date) {
        return format("yyyy年MM月dd日", date);
    }

    /** 2016-05-04, the form the server takes */
    public static String adjustOriginalDateToYMD(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** 2016-05-04 14:05, the form the server takes */
    public static String adjustDateToYMDHM(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** 2016-05-04 14:05 */
    public static String adjustDateTime(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** 05月04日 14:05 */
    public static String adjustVolDate(Date date) {
        return format("MM月dd日 HH:mm", date);
    }

    /**
     * How long ago: 刚刚, N分钟前, N小时前, 昨天 14:05, then the plain date.
     */
    public static String adjustAcceptableDateTime(Date date) {
        if (date == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 0) {
            return adjustDateTime(date);
        }
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        if (!date.before(startOfToday.getTime())) {
            return minutes / 60 + "小时前";
        }
        startOfToday.add(Calendar.DAY_OF_MONTH, -1);
        if (!date.before(startOfToday.getTime())) {
            return "昨天 " + adjustTime(date);
        }
        return adjustDate(date);
    }

    /**
     * Whether today is still before the given moment (it has not come yet).
     */
    public static boolean isBeforeToday(Date date) {
        return date != null && new Date().before(date);
    }

    /**
     * Whether today is already after the given moment (it has passed).
     */
    public static boolean isAfterToday(Date date) {
        return date != null && new Date().after(date);
    }
}
