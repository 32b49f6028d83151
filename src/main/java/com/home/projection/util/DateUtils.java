/*
 * Each call reads a fresh Calendar in the default time zone, so two calls near midnight may
 * disagree about the day.
 */
package com.home.projection.util;

import java.util.Calendar;

/**
 * Parts of today's date.
 */
public class DateUtils {
    private static final String[] WEEK_TEXT = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getWeekText() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one indexes the array starting at
        // Sunday.
        return WEEK_TEXT[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
