/*
 * Static date helpers that shift a Date by an offset, measure the gap between two Dates and parse
 * strings into Dates. Each REG_n regex finds a date inside surrounding text, and the FORMAT_n
 * pattern with the same number parses it; FORMAT_6 and FORMAT_7 have no regex. The parsers return
 * null on empty input or on a ParseException instead of throwing.
 */
package com.solleto.novel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {


    public static String REG_1 = "([0-9]{4}/[0-9]{2}/[0-9]{2} [0-9]{2}:[0-9]{2})";
    public static String FORMAT_1 = "yyyy/MM/dd HH:mm";
    public static String REG_2 = "([0-9]{4}年[0-9]{2}月[0-9]{2}日)";
    public static String FORMAT_2 = "yyyy年MM月dd日";
    public static String REG_3 = "([0-9]{4}/[0-9]{2}/[0-9]{2})";
    public static String FORMAT_3 = "yyyy/MM/dd";
    /**
     * The regex allows one- or two-digit month, day, hour and minute. Parsing still works with the
     * two-letter pattern, because the fields are separated by non-digit characters and
     * SimpleDateFormat reads each one at the width it appears.
     */
    public static String REG_4 = "([0-9]{4}年[0-9]{1,2}月[0-9]{1,2}日 [0-9]{1,2}:[0-9]{1,2})";
    public static String FORMAT_4 = "yyyy年MM月dd日 HH:mm";
    public static String REG_5 = "([0-9]{4}年[0-9]{1,2}月[0-9]{1,2}日\\(.\\) [0-9]{1,2}:[0-9]{1,2})";
    /**
     * The E field is parsed in the default locale, so the day name in the text must match that
     * locale's names.
     */
    public static String FORMAT_5 = "yyyy年M月d日(E) HH:mm";
    public static String FORMAT_6 = "yyyy/MM/dd HH:mm:ss";
    public static String FORMAT_7 = "yyyy-MM-dd HH:mm:ss";

    /**
     * Each offset helper converts its unit to milliseconds and adds it; a negative offset moves
     * the date backward.
     */
    public static Date getOffsetDateByMilliSec(Date startDate, long offset) {
        return new Date(startDate.getTime() + offset);
    }

    public static Date getOffsetDateBySecond(Date startDate, long offset) {
        return new Date(getOffsetTimeBySecond(startDate, offset));
    }

    public static Date getOffsetDateByMinute(Date startDate, long offset) {
        Date date = new Date(startDate.getTime() + TimeUnit.MINUTES.toMillis(offset));
        return date;
    }

    public static Date getOffsetDateByHour(Date startDate, long offset) {
        Date date = new Date(startDate.getTime() + TimeUnit.HOURS.toMillis(offset));
        return date;
    }

    public static Date getOffsetDateByDay(Date startDate, long offset) {
        Date date = new Date(startDate.getTime() + TimeUnit.DAYS.toMillis(offset));
        return date;
    }

    public static long getOffsetTimeBySecond(Date startDate, long offset) {
        long time = startDate.getTime() + TimeUnit.SECONDS.toMillis(offset);
        return time;
    }

    public static long getOffsetTimeBySecond(long startTime, long offset) {
        long time = startTime + TimeUnit.SECONDS.toMillis(offset);
        return time;
    }

    public static long getElapsedTimeByMiliSec(Date startDate, Date endDate) {
        return (endDate.getTime() - startDate.getTime());
    }

    /**
     * Integer division truncates toward zero, so 1999 ms gives 1.
     */
    public static long getElapsedTimeBySec(Date startDate, Date endDate) {
        return (endDate.getTime() - startDate.getTime()) / 1000;
    }

    /**
     * Works in whole minutes and drops leftover seconds. Example: 5400000 ms is 90 minutes, so h=1
     * and m=30 and both parts appear. Exactly 120 minutes omits the minute part, and 59 seconds
     * yields zero minutes.
     */
    public static String getElapsedTimeByHM(Date startDate, Date endDate) {
        long diff = (endDate.getTime() - startDate.getTime()) / 1000;
        diff = diff / 60;
        long h = diff / 60;
        long m = diff % 60;
        String result = "";
        if (h > 0) {
            result = h + "時間";
            if (m > 0) {
                result += m + "分";
            }
        } else {
            result = m + "分";
        }
        return result;
    }

    /**
     * Parses only FORMAT_1. A new SimpleDateFormat per call keeps formatter instances unshared
     * between threads. parse may stop before the end of the string, so trailing text is ignored.
     */
    public static Date createDate(String dateStr) {
        if (StringUtil.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf = null;
        Date date = null;
        if (dateStr != null) {
            sdf = new SimpleDateFormat(TimeUtil.FORMAT_1);
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static Date getDateFromStringBasic(String dateStr) {
        if (StringUtil.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(TimeUtil.FORMAT_6);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date getDateFromString(String dateStr, String format) {
        if (StringUtil.isEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date getDateFromString(String beforeDate, String reg, String format) {
        if (StringUtil.isEmpty(beforeDate)) {
            return null;
        }
        // Uses the last match in the text, so when several dates appear the one furthest along
        // wins; no match gives null.
        String dateStr = StringUtil.getMatchStringLast(beforeDate, reg);
        Date date = null;
        if (dateStr != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }
}
