/*
 * Logs a named event, adding its params as Gson JSON when a map is given, and marks the key true
 * in the "report" SPUtils store. isReport then tells whether that key was ever reported. Reporting
 * a key again logs again and leaves its stored flag true.
 */
package com.renriren.king.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.logger.Log;

import java.util.Map;

/**
 * 统计事件：打日志，并记录该事件已上报过（"report" 存储）
 */
public class ReportUtils {
    private static final String TAG = "ReportUtils";
    private static final String SP_NAME = "report";

    public static void report(String key) {
        report(key, null);
    }

    public static void report(String key, Map<String, ?> params) {
        Log.d(TAG, "report " + key + (params != null ? " " + GsonUtils.toJson(params) : ""));
        // The flag is written after logging, whatever the params were. A null map only drops the
        // JSON part of the log line.
        SPUtils.getInstance(SP_NAME).put(key, true);
    }

    /**
     * 该事件以前是否上报过
     */
    public static boolean isReport(String key) {
        return SPUtils.getInstance(SP_NAME).getBoolean(key, false);
    }
}
