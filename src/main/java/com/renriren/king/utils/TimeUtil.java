/*
 * Time helpers built on the wall clock cover an hour-window check, relative "time ago" strings,
 * date parsing, same-day and day-gap checks, and elapsed time in milliseconds, hours, days or
 * formatted seconds. The getUseTime overloads share the static sLastTime, so any call that updates
 * it changes where the next getUseTime(boolean) measures from. Date formatting uses the default
 * time zone.
 */
package com.renriren.king.utils;

import android.text.format.Time;

import com.renriren.king.logger.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String TAG = "TimeUtil";

    /**
     * These second-based spans feed getTransformedDateString, which counts a month as 30 days and
     * a year as 365.
     */
    private static final long TIME_SECOND_DAY = 60 * 60 * 24;

    private static final long TIME_SECOND_HOUR = 60 * 60;

    private static final long TIME_SECOND_MINUTE = 60;

    private static final long TIME_SECOND_MONTH = 60 * 60 * 24 * 30;

    private static final long TIME_SECOND_YEAR = 60 * 60 * 24 * 365;

    public static final long SECOND = 1000;

    public static final long MINUTE = SECOND * 60;

    public static final long HOUR = MINUTE * 60;

    public static final long DAY = HOUR * 24;

    private static long sLastTime = 0;

    /**
     * @param startTime 如22
     * @param endTime   如10 会被用来判断22:00:00 - 9:59:59
     * @return
     */
    public static boolean isInOpenTime(int startTime, int endTime) {
        // Both zero means no window is configured.
        if (startTime == 0 && endTime == 0) {
            return false;
        }

        Time t = new Time();
        t.set(System.currentTimeMillis());
        int now = t.hour;
        Log.d(TAG, "startTime = " + startTime + ", endTime = " + endTime + ", now = " + now);
        boolean result;
        // Hours 0..23 are compared with the current hour, and the end is exclusive. When start >
        // end the window wraps midnight: with 22 and 10, hours 23 and 9 are inside but 10 is not.
        // Equal non-zero values give an empty window.
        if (startTime <= endTime) {
            result = now >= startTime && now < endTime;
        } else {
            result = now >= startTime || now < endTime;
        }
        return result;
    }

    public static String getTransformedDateString(String dt) {
        String result = dt;
        try {
            // Unparseable input, a future time or any other failure returns the input unchanged.
            // Example: 5400 seconds ago is under a day, so 5400 / 3600 gives "1小时前"; 40 days ago
            // passes the 30-day month and gives "1月前".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            Date date = dateFormat.parse(dt);
            if (date == null) {
                return dt;
            }
            long dateMillis = date.getTime();
            long nowTime = System.currentTimeMillis();
            if (nowTime < dateMillis) {
                return dt;
            }
            long deltaSecond = (nowTime - dateMillis) / 1000;
            if (deltaSecond < TIME_SECOND_MINUTE) {
                return "刚刚";
            }
            if (deltaSecond < TIME_SECOND_HOUR) {
                return (int) (deltaSecond / TIME_SECOND_MINUTE) + "分钟前";
            }
            if (deltaSecond < TIME_SECOND_DAY) {
                return (int) (deltaSecond / TIME_SECOND_HOUR) + "小时前";
            }
            if (deltaSecond < TIME_SECOND_MONTH) {
                return (int) (deltaSecond / TIME_SECOND_DAY) + "天前";
            }
            if (deltaSecond < TIME_SECOND_YEAR) {
                return (int) (deltaSecond / TIME_SECOND_MONTH) + "月前";
            } else {
                return (int) (deltaSecond / TIME_SECOND_YEAR) + "年前";
            }
        } catch (Throwable e) {
        }
        return result;
    }

    public static long format(String str, SimpleDateFormat format) {
        long time = 0;
        try {
            // Returns 0 when parsing fails.
            Date date = format.parse(str);
            time = date.getTime();
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(long time) {
        // Compares calendar dates, so 23:59 and 00:01 of the next day differ though minutes apart.
        long toDay = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = sdf.format(toDay);
        String date = sdf.format(time);
        return date.equals(todayDate);
    }

    /**
     * 返回间隔天数
     */
    public static int intervalDay(final long time) {
        // The gap is absolute, so past and future times both count, and partial days are dropped:
        // 47 hours gives 1.
        return (int) (Math.abs(time - System.currentTimeMillis()) / DAY);
    }

    /**
     * 返回传入时间与当前时间之差, 单位是ms
     *
     * @param curTime
     * @return
     */
    public static long getUseTime(long curTime) {
        return System.currentTimeMillis() - curTime;
    }

    /**
     * 计算两个时间之间的间隔时间，单位是ms
     *
     * @param curTime
     * @return
     */
    public static long getUseTime(long curTime, boolean isUpdateLastTime) {
        long nowTime = System.currentTimeMillis();
        long useTime = nowTime - curTime;
        if (isUpdateLastTime) {
            sLastTime = nowTime;
        }
        return useTime;
    }

    /**
     * 计算与上次使用计算时间方法的间隔时间，单位是毫秒
     *
     * @param isUpdateLastTime
     * @return
     */
    public static long getUseTime(boolean isUpdateLastTime) {
        long nowTime = System.currentTimeMillis();
        // Before any update sLastTime is 0, so the first result is the whole epoch time.
        long useTime = nowTime - sLastTime;
        if (isUpdateLastTime) {
            sLastTime = nowTime;
        }
        return useTime;
    }

    public static String getUseTimeStr(long curTime) {
        long nowTime = System.currentTimeMillis();
        return getUseTimeStr(curTime, nowTime);
    }

    public static String getUseTimeStr(long curTime, long time) {
        long useTime = time - curTime;
        // Cuts the gap to tenths of a second: 3240 ms becomes 32 and prints "3.2", with the
        // decimal mark taken from the default locale. From 5 s up, whole seconds are printed, so
        // 7900 ms gives "7".
        useTime /= 100;
        if (useTime >= 50) {
            return String.valueOf(useTime / 10);
        }
        return String.format("%.1f", useTime / 10.0);
    }

    public static long getHours(long curTime) {
        // 0 is treated as unset and returns 0; otherwise the elapsed time is truncated to whole
        // hours.
        if (curTime == 0) {
            return 0;
        }
        long nowTime = System.currentTimeMillis();
        long useTime = nowTime - curTime;
        return (useTime / HOUR);
    }

    public static long getDays(long curTime) {
        if (curTime == 0) {
            return 0;
        }
        long nowTime = System.currentTimeMillis();
        long useTime = nowTime - curTime;
        return (useTime / DAY);
    }


    public static String getDaysStr(long curTime) {
        if (curTime == 0) {
            return "0";
        }
        long nowTime = System.currentTimeMillis();
        long useTime = nowTime - curTime;
        // Divides by a tenth of a day (8,640,000 ms). Under one day it prints one decimal, so 12
        // hours gives "0.5"; from one day on it prints whole days, so 36 hours gives "1".
        useTime /= 100 * 3600 * 24;
        if (useTime < 10) {
            return String.format("%.1f", useTime / 10.0);
        } else {
            return String.valueOf(useTime / 10);
        }
    }

}
