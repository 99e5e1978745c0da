package com.yoyo.yoyoplat.util;

import java.util.Calendar;

/**
 * Stand-in for the platform library's time helper: not the real library; calendar-day checks in
 * the local time zone.
 */
public class TimeUtils {

    /** Whether millis falls on today's date. */
    public static boolean isToday(long millis) {
        return isSameDay(calendarOf(millis), Calendar.getInstance());
    }

    /** Whether today is the day after the date of millis (millis was yesterday). */
    public static boolean isSecondDay(long millis) {
        Calendar nextDay = calendarOf(millis);
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        return isSameDay(nextDay, Calendar.getInstance());
    }

    private static Calendar calendarOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
