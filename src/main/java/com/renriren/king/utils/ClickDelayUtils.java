/*
 * Throttles repeated clicks using a single timestamp shared by every caller in the process.
 */
package com.renriren.king.utils;

public class ClickDelayUtils {

    /**
     * 上次点击时间
     */
    private static long mLastClickTime = 0;

    /**
     * 两次点击时间间隔，单位毫秒
     */
    private static int MIN_CLICK_DELAY_TIME = 400;

    public static void setClickDelayTime(int clickDelayTime){
        MIN_CLICK_DELAY_TIME = clickDelayTime;
    }

    public static boolean notFastClick() {
        return !isFastClick();
    }

    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Every call updates the timestamp, so each gap is measured from the previous tap. With
        // the 400 ms default, taps at 1000, 1300 and 1600 ms give: the first passes, and the next
        // two count as fast.
        if (Math.abs(curClickTime - mLastClickTime) >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = curClickTime;
            return false;
        }

        mLastClickTime = curClickTime;
        return true;
    }

    /**
     * Restores the 400 ms default and clears the timestamp, so the next click passes.
     */
    public static void reset() {
        MIN_CLICK_DELAY_TIME = 400;
        mLastClickTime = 0;
    }
}
