/*
 * Thin wrapper over android.util.Log.
 */
package com.renriren.king.logger;

/**
 * 日志输出，转交给 android.util.Log；e(msg) 使用固定的 TAG
 */
public class Log {
    private static final String TAG = "king";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so the platform logger never
        // gets a null message; the other methods do the same.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
