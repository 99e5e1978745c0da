/*
 * Base for presenters that keeps a Context and offers static helpers for the shared request
 * parameters. getDefaultParams collects the values, getDefaultBuild joins them into a string that
 * callers extend with their own pairs, and getKey passes the finished string, the app context and
 * a type to NativeLib.e.
 */
package com.renriren.king.base;

import android.content.Context;

import com.android.nativelib.NativeLib;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.renriren.king.InitApp;
import com.renriren.king.tongdun.TongDunManager;
import com.renriren.king.utils.ConfigUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的公共参数：time, requestType, versionCode, versionName, oaid, blackBox（按此顺序）；
 * the OAID goes under "oaid", since callers append their own "deviceId" (the Shumei id)
 */
public class BasePresenter {

    /**
     * Context as passed by the subclass.
     */
    protected Context mContext;

    public BasePresenter(Context context) {
        mContext = context;
    }

    public static StringBuilder getDefaultBuild(Context context) {
        // Uses requestType 1.
        return getDefaultBuild(context, 1);
    }

    /**
     * "k=v&k=v" without a leading "&", so callers can append "&k=v".
     */
    public static StringBuilder getDefaultBuild(Context context, int requestType) {
        StringBuilder buffer = new StringBuilder();
        for (Map.Entry<String, Object> entry : getDefaultParams(context, requestType).entrySet()) {
            // The separator goes only between entries, e.g. "time=...&requestType=1&...", with no
            // trailing "&".
            if (buffer.length() > 0) {
                buffer.append("&");
            }
            // Values are appended with their string form and no URL encoding.
            buffer.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return buffer;
    }

    public static Map<String, Object> getDefaultParams(Context context) {
        return getDefaultParams(context, 1);
    }

    private static Map<String, Object> getDefaultParams(Context context, int requestType) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("time", ConfigUtils.getCurrentTime());
        params.put("requestType", requestType);
        params.put("versionCode", AppUtils.getAppVersionCode());
        params.put("versionName", StringUtils.null2Length0(AppUtils.getAppVersionName()));
        // getInstance is null before InitApp.onCreate runs; then oaid is sent as an empty string.
        params.put("oaid", InitApp.getInstance() != null ? StringUtils.null2Length0(InitApp.getInstance().getOAID()) : "");
        // null2Length0 keeps a missing value from appearing as the text "null" in the joined
        // string.
        params.put("blackBox", StringUtils.null2Length0(TongDunManager.getBlackBox()));
        return params;
    }

    /**
     * 请求参数编码
     */
    public static String getKey(StringBuilder buffer, int type) {
        // Uses InitApp's context, which is null before InitApp.onCreate runs.
        return NativeLib.e(InitApp.getAppContext(), buffer.toString(), type);
    }
}
