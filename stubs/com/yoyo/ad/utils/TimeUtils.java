package com.yoyo.ad.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the ad SDK's time helper: not the real SDK; formats a time in the local time zone.
 */
public class TimeUtils {

    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
