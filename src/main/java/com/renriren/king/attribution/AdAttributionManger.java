/*
 * Reports activation, next-day retention and related events to the attribution server. Each event
 * type is sent at most once, and its send time is kept both in sEventTimeMap and in the
 * "AdAttribution" preferences under "eventTime_<type>", where a positive value means done.
 * reportActiveIfNeed and reportSecondDayActiveIfNeed are the entry points: each checks
 * isNeedEvent, skips types already stamped, stamps the current time and hands off to report. The
 * activation time stored under "eventTime_1001" is written only inside report's response handling,
 * and the retention windows and the three-day cut-off in isNeedEvent are measured from it. A
 * caller must set sNeedEvent to true before anything is sent.
 */
package com.renriren.king.attribution;

import android.app.AlarmManager;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.constant.Constant;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.ReportUtils;
import com.yoyo.yoyoplat.util.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AdAttributionManger {

    private static final String TAG = "AdAttributionManger";
    /**
     * Activation sub-types are the parent code 1001 times 100 plus a sequence number, so
     * 1001*100+1 = 100101. report relies on 100101..100106 being contiguous.
     */
    public static final int EVENT_TYPE_ACTIVE_OUTSIDE_FOREGROUND = 100101;
    private static final int EVENT_TYPE_ACTIVE = 1001;
    public static final int EVENT_TYPE_ACTIVE_REQUEST_AD = 100102;
    public static final int EVENT_TYPE_ACTIVE_SHOW_AD = 100103;
    public static final int EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND = 100104;
    public static final int EVENT_TYPE_ACTIVE_PRIVACY_CLICK_OK = 100105;
    public static final int EVENT_TYPE_ACTIVE_PERMISSION_END = 100106;
    public static final int EVENT_TYPE_SPLASH_SHOW = 100107;
    public static final int EVENT_TYPE_INTERACTION_SHOW = 100108;

    public static final int EVENT_TYPE_OUTSIDE_NATIVE_SHOW = 100109;
    public static final int EVENT_TYPE_OUTSIDE_NATIVE_SHOW_AGAIN = 100110;
    public static final int EVENT_TYPE_OUTSIDE_INTERACTION_SHOW = 100111;
    public static final int EVENT_TYPE_OUTSIDE_INTERACTION_SHOW_AGAIN = 100112;
    public static final int EVENT_TYPE_INSIDE_INTERACTION_SHOW = 100113;
    public static final int EVENT_TYPE_INSIDE_INTERACTION_SHOW_AGAIN = 100114;
    public static final int EVENT_TYPE_ACTIVE_APP_START = 100115;
    public static final int EVENT_TYPE_INSIDE_REWARD_SHOW = 100116;
    public static final int EVENT_TYPE_INSIDE_REWARD_SHOW_AGAIN = 100117;
    /**
     * Loaded lazily from "eventTime_1001": null means not read yet and 0 means no matched
     * activation yet. Once it is positive, report never overwrites it.
     */
    private static Long sEventActiveTime;

    /**
     * Retention sub-types follow the same scheme, 1002*100+n, so 100201 through 100209.
     */
    public static final int EVENT_TYPE_SECOND_ACTIVE = 1002;
    public static final int EVENT_TYPE_SECOND_ACTIVE_DAY_INSIDE_FOREGROUND = 100201;
    public static final int EVENT_TYPE_SECOND_ACTIVE_DAY_OUTSIDE_FOREGROUND = 100202;
    public static final int EVENT_TYPE_SECOND_ACTIVE_DAY_BACKGROUND = 100203;
    public static final int EVENT_TYPE_SECOND_ACTIVE_24H_INSIDE_FOREGROUND = 100204;
    public static final int EVENT_TYPE_SECOND_ACTIVE_24H_OUTSIDE_FOREGROUND = 100205;
    public static final int EVENT_TYPE_SECOND_ACTIVE_24H_BACKGROUND = 100206;
    public static final int EVENT_TYPE_SECOND_ACTIVE_DAY_NATIVE_SHOW = 100207;
    public static final int EVENT_TYPE_SECOND_ACTIVE_DAY_INTERACTION_SHOW = 100208;
    public static final int EVENT_TYPE_SECOND_ACTIVE_DAY_REWARD_SHOW = 100209;

    public static final int EVENT_TYPE_KEY_ACTION = 1003;
    /**
     * Master switch checked by isNeedEvent, which turns it back off for good once three days have
     * passed since the activation time.
     */
    public static boolean sNeedEvent = false;

    /**
     * In-memory mirror of the "eventTime_<type>" preference values, filled on first lookup, 0
     * included, so later checks skip the preferences read.
     */
    private static Map<Integer, Long> sEventTimeMap = new HashMap<>();
    private static Long sEventSecondActiveTime;
    private static Long sEventKeyActionTime;

    /**
     * Builds the query from BasePresenter's default parameters plus eventType, appId and os, and
     * sends it as the key string produced by BasePresenter.getKey(buffer, 3). canRetry allows one
     * resend on status 1206.
     */
    public static void report(Context context, int eventType, boolean canRetry) {
        LogUtils.d(TAG, "report eventType = " + getEventTypeStr(eventType));

        StringBuilder buffer = BasePresenter.getDefaultBuild(context);
        buffer.append("&eventType=" + eventType);
        buffer.append("&appId=" + context.getPackageName());
        buffer.append("&os=android");

        LogUtils.d(TAG, "report buffer = " + buffer.toString());
        Map<String, Object> param = new HashMap<>();
        param.put("eventType", getEventTypeStr(eventType));
        // Every attempt logs a start event; the same param map later receives a "reason" entry on
        // the failure paths.
        ReportUtils.report("report_ad_attribution_start_request", param);
        AdAttributionApi adAttributionApi = AdAttributionFactory.getRetrofit().create(AdAttributionApi.class);
        Observable<AdAttributionResp> observable = adAttributionApi.report(BasePresenter.getKey(buffer, 3),
                "1");
        // The request runs on the IO scheduler, and both callbacks run on the Android main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adAttributionResp -> {
                    if (adAttributionResp != null) {
                        LogUtils.d(TAG, "report result = " + adAttributionResp);
                        if ("1000".equals(adAttributionResp.getResp_status())) {
                            ReportUtils.report("report_ad_attribution_request_success", param);
                            // Only the six activation types 100101 to 100106 can set the
                            // activation time. For example, 100107 (splash show) can succeed here
                            // but is above the range and never sets it.
                            if (eventType >= EVENT_TYPE_ACTIVE_OUTSIDE_FOREGROUND
                                    && eventType <= EVENT_TYPE_ACTIVE_PERMISSION_END &&
                                    adAttributionResp.getAdAttributionResultBean() != null) {
                                if (adAttributionResp.getAdAttributionResultBean().isMatchReport()) {
                                    LogUtils.d(TAG, "report sEventActiveTime = " + sEventActiveTime);
                                    // The first matching response wins, and later matches keep the
                                    // earlier timestamp, so every window is measured from the
                                    // first matched activation.
                                    if (sEventActiveTime == null || sEventActiveTime == 0) {
                                        sEventActiveTime = System.currentTimeMillis();
                                        SPUtils.getInstance("AdAttribution").put("eventTime_" +
                                                EVENT_TYPE_ACTIVE, sEventActiveTime);
                                    }
                                }
                            }
                        } else if ("1005".equals(adAttributionResp.getResp_status())) {
                            // Status 1005 is logged as a failure to analytics but still records
                            // the activation time exactly as status 1000 does.
                            ReportUtils.report("report_ad_attribution_request_failed", param);
                            if (eventType >= EVENT_TYPE_ACTIVE_OUTSIDE_FOREGROUND
                                    && eventType <= EVENT_TYPE_ACTIVE_PERMISSION_END &&
                                    adAttributionResp.getAdAttributionResultBean() != null) {
                                if (adAttributionResp.getAdAttributionResultBean().isMatchReport()) {
                                    LogUtils.d(TAG, "report sEventActiveTime = " + sEventActiveTime);
                                    if (sEventActiveTime == null || sEventActiveTime == 0) {
                                        sEventActiveTime = System.currentTimeMillis();
                                        SPUtils.getInstance("AdAttribution").put("eventTime_" +
                                                EVENT_TYPE_ACTIVE, sEventActiveTime);
                                    }
                                }
                            }
                        } else if (canRetry && "1206".equals(adAttributionResp.getResp_status())) {
                            // Sync with the server clock, then retry once
                            if (adAttributionResp.getAdAttributionResultBean() != null &&
                                    adAttributionResp.getAdAttributionResultBean().getSystemTime() > 0) {
                                // The server time is handed to ConfigUtils before the resend. The
                                // resend passes canRetry=false, so a second 1206 falls through to
                                // the generic failure branch.
                                ConfigUtils.getInstance().setCurrentTime(adAttributionResp.getAdAttributionResultBean().getSystemTime());
                            }
                            report(context, eventType, false);
                        } else {
                            param.put("reason", adAttributionResp != null ? "error code is " + adAttributionResp.getResp_status() : "result is null");
                            ReportUtils.report("report_ad_attribution_request_failed", param);
                        }
                    } else {
                        param.put("reason", adAttributionResp != null ? "error code is " + adAttributionResp.getResp_status() : "result is null");
                        ReportUtils.report("report_ad_attribution_request_failed", param);
                    }
                }, throwable -> {
                    // Only a transport or parse error resets the stored time; failure status codes
                    // leave the type marked as sent.
                    param.put("reason", throwable.getMessage());
                    ReportUtils.report("report_ad_attribution_request_failed", param);
                    // Resetting the preference to 0 lets the type be sent again once sEventTimeMap
                    // is rebuilt from preferences. Within this process, the map still holds the
                    // time stamped before the request.
                    SPUtils.getInstance("AdAttribution").put("eventTime_" + eventType, 0L);
                });

    }

    /**
     * Sends the given type once. On later calls it acts as a trigger for follow-ups: a repeated
     * outside-foreground call checks the day and 24h outside retention types, and a repeated
     * native show sends the _AGAIN variant and checks day native-show retention.
     */
    public static void reportActiveIfNeed(Context context, int type) {
        if (!isNeedEvent()) {
            LogUtils.d(TAG, "reportActiveIfNeed 不需要上报 eventType = " + getEventTypeStr(type));
            return;
        }
        // A missing entry is read from preferences with default 0 and cached, so an unsent type
        // becomes 0 in the map.
        Long eventTime = sEventTimeMap.get(type);
        if (eventTime == null) {
            eventTime = SPUtils.getInstance("AdAttribution").getLong("eventTime_"
                    + type, 0L);
            sEventTimeMap.put(type, eventTime);
        }

        if (eventTime != null && eventTime > 0) {
            LogUtils.d(TAG, "reportActiveIfNeed 已经上报过 eventType = " + getEventTypeStr(type));
            // The _AGAIN types recurse into this method but are not themselves triggers, so the
            // recursion stops after one level, and once sent they just return.
            if (type == EVENT_TYPE_ACTIVE_OUTSIDE_FOREGROUND) {
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_OUTSIDE_FOREGROUND);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_24H_OUTSIDE_FOREGROUND);
            } else if (type == EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND) {
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_INSIDE_FOREGROUND);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_24H_INSIDE_FOREGROUND);
            } else if (type == EVENT_TYPE_OUTSIDE_NATIVE_SHOW) {
                reportActiveIfNeed(context, EVENT_TYPE_OUTSIDE_NATIVE_SHOW_AGAIN);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_NATIVE_SHOW);
            } else if (type == EVENT_TYPE_OUTSIDE_INTERACTION_SHOW) {
                reportActiveIfNeed(context, EVENT_TYPE_OUTSIDE_INTERACTION_SHOW_AGAIN);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_INTERACTION_SHOW);
            } else if (type == EVENT_TYPE_INSIDE_INTERACTION_SHOW) {
                reportActiveIfNeed(context, EVENT_TYPE_INSIDE_INTERACTION_SHOW_AGAIN);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_INTERACTION_SHOW);
            } else if (type == EVENT_TYPE_INSIDE_REWARD_SHOW) {
                reportActiveIfNeed(context, EVENT_TYPE_INSIDE_REWARD_SHOW_AGAIN);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_REWARD_SHOW);
            }
            return;
        }
        // On the first outside-foreground call, if an activation time is already known, all four
        // outside and background retention checks run before this type itself is sent.
        if (type == EVENT_TYPE_ACTIVE_OUTSIDE_FOREGROUND) {
            if (sEventActiveTime == null) {
                sEventActiveTime = SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                        EVENT_TYPE_ACTIVE, 0L);
            }
            if (sEventActiveTime != null && sEventActiveTime > 0) {
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_OUTSIDE_FOREGROUND);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_24H_OUTSIDE_FOREGROUND);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_DAY_BACKGROUND);
                reportSecondDayActiveIfNeed(context, EVENT_TYPE_SECOND_ACTIVE_24H_BACKGROUND);
            }
        }
        // While offline nothing is stamped, so the next call tries again.
        if (NetworkUtils.isConnected()) {
            long curTime = System.currentTimeMillis();
            // The time is stored before the request goes out, so the type counts as done even if
            // the request later fails with a status code.
            SPUtils.getInstance("AdAttribution").put("eventTime_" +
                    type, curTime);
            report(context, type, true);
            sEventTimeMap.put(type, curTime);
        } else {
            LogUtils.d(TAG, "reportActiveIfNeed 无网络" + " eventType = " + getEventTypeStr(type));
        }
    }

    /**
     * Sends a retention type once, and only inside its window after the reference activation time;
     * a type found to be past its window is marked in memory so it stops being checked.
     */
    public static void reportSecondDayActiveIfNeed(Context context, int type) {
        if (!isNeedEvent()) {
            LogUtils.d(TAG, "reportSecondDayActiveIfNeed 不需要上报 eventType = " + getEventTypeStr(type));
            return;
        }

        Long eventTime = sEventTimeMap.get(type);
        if (eventTime == null) {
            eventTime = SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                    type, 0L);
        }

        if (eventTime != null && eventTime > 0) {
            LogUtils.d(TAG, "reportSecondDayActiveIfNeed 已经上报过 eventType = " + getEventTypeStr(type));
            return;
        }
        // The value cached here is never positive, since positive values returned above.
        sEventTimeMap.put(type, eventTime);
        // Inside-foreground retention is measured from the 100104 send time, and every other
        // retention type from the matched activation time.
        long activeEventTime = getActiveTime(type);
        // Zero means the reference time was never recorded, so retention cannot be judged yet and
        // nothing is marked.
        if (activeEventTime == 0) {
            LogUtils.d(TAG, "reportSecondDayActiveIfNeed 激活还未上报不报次留 eventType = " + getEventTypeStr(type));
            return;
        }
        long curTime = System.currentTimeMillis();
        LogUtils.d(TAG, "activeTime = " + activeEventTime + ", currentTimeMillis = " + curTime);
        // "Day" types use calendar days, the others a 24h..48h window
        if (type == EVENT_TYPE_SECOND_ACTIVE_DAY_INSIDE_FOREGROUND
                || type == EVENT_TYPE_SECOND_ACTIVE_DAY_OUTSIDE_FOREGROUND
                || type == EVENT_TYPE_SECOND_ACTIVE_DAY_BACKGROUND
                || type == EVENT_TYPE_SECOND_ACTIVE_DAY_NATIVE_SHOW
                || type == EVENT_TYPE_SECOND_ACTIVE_DAY_INTERACTION_SHOW
                || type == EVENT_TYPE_SECOND_ACTIVE_DAY_REWARD_SHOW) {
            // Activation today means wait; if TimeUtils.isSecondDay is false for the activation
            // time, the type is treated as expired, and otherwise it is sent below.
            if (TimeUtils.isToday(activeEventTime)) {
                LogUtils.d(TAG, "reportSecondDayActiveIfNeed 还在一天内不报次留 eventType = " + getEventTypeStr(type));
                return;
            } else if (!TimeUtils.isSecondDay(activeEventTime)) {
                LogUtils.d(TAG, "reportSecondDayActiveIfNeed 大于2天不报次留 eventType = " + getEventTypeStr(type));
                SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                        type, curTime);
                // Only the in-memory map is given curTime here; the preferences value keeps its
                // old value, so after a restart this check runs and returns again.
                sEventTimeMap.put(type, curTime);
                return;
            }
        } else {
            // Example with activation at time t: a call at t+10h waits, t+30h is sent, and t+50h
            // expires. Math.abs makes a clock set backwards count by distance too.
            if (Math.abs(curTime - activeEventTime) < AlarmManager.INTERVAL_DAY) {
                LogUtils.d(TAG, "reportSecondDayActiveIfNeed 还在一天内不报次留 eventType = " + getEventTypeStr(type));
                return;
            } else if (Math.abs(curTime - activeEventTime) > AlarmManager.INTERVAL_DAY * 2) {
                LogUtils.d(TAG, "reportSecondDayActiveIfNeed 大于2天不报次留 eventType = " + getEventTypeStr(type));
                SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                        type, curTime);
                sEventTimeMap.put(type, curTime);
                return;
            }
        }

        // Unlike reportActiveIfNeed, both stores are stamped before report is called; offline both
        // stay at 0 for a later attempt.
        if (NetworkUtils.isConnected()) {
            SPUtils.getInstance("AdAttribution").put("eventTime_" +
                    type, curTime);
            sEventTimeMap.put(type, curTime);
            report(context, type, true);
        } else {
            LogUtils.d(TAG, "reportSecondDayActiveIfNeed 无网络" + " eventType = " + getEventTypeStr(type));
        }

    }

    /**
     * Returns the reference time for a retention type from the map, sEventActiveTime or
     * preferences, caching what it reads; the result is 0 when nothing is recorded.
     */
    private static long getActiveTime(int type) {
        long activeTime;
        if (type == EVENT_TYPE_SECOND_ACTIVE_DAY_INSIDE_FOREGROUND
                || type == EVENT_TYPE_SECOND_ACTIVE_24H_INSIDE_FOREGROUND) {
            Long eventTime = sEventTimeMap.get(EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND);
            if (eventTime == null) {
                eventTime = SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                        EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND, 0L);
                sEventTimeMap.put(EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND, eventTime);
            }
            activeTime = eventTime;
        } else {
            if (sEventActiveTime == null) {
                sEventActiveTime = SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                        EVENT_TYPE_ACTIVE, 0L);
            }
            activeTime = sEventActiveTime;
        }
        return activeTime;
    }

    /**
     * Maps a code to the readable label used in logs and in the analytics "eventType" parameter.
     * Codes without a case, such as 100207 to 100209, fall back to the number as a string.
     */
    private static String getEventTypeStr(int type) {
        String str = String.valueOf(type);
        switch (type) {
            case EVENT_TYPE_ACTIVE:
                str = "激活";
                break;
            case EVENT_TYPE_ACTIVE_OUTSIDE_FOREGROUND:
                str = "激活_应用外第一次在前台";
                break;
            case EVENT_TYPE_ACTIVE_REQUEST_AD:
                str = "激活_第一次请求广告";
                break;
            case EVENT_TYPE_ACTIVE_SHOW_AD:
                str = "激活_第一次展示广告";
                break;
            case EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND:
                str = "激活_应用启动";
                break;
            case EVENT_TYPE_ACTIVE_PRIVACY_CLICK_OK:
                str = "激活_走完自有权限";
                break;
            case EVENT_TYPE_ACTIVE_PERMISSION_END:
                str = "激活_走完系统权限";
                break;
            case EVENT_TYPE_SPLASH_SHOW:
                str = "激活_开屏曝光";
                break;
            case EVENT_TYPE_INTERACTION_SHOW:
                str = "激活_插屏曝光";
                break;
            case EVENT_TYPE_OUTSIDE_NATIVE_SHOW:
                str = "激活_应用外原生首次曝光";
                break;
            case EVENT_TYPE_OUTSIDE_NATIVE_SHOW_AGAIN:
                str = "激活_应用外原生再次曝光";
                break;
            case EVENT_TYPE_OUTSIDE_INTERACTION_SHOW:
                str = "激活_应用外插屏首次曝光";
                break;
            case EVENT_TYPE_OUTSIDE_INTERACTION_SHOW_AGAIN:
                str = "激活_应用外插屏再次曝光";
                break;
            case EVENT_TYPE_INSIDE_INTERACTION_SHOW:
                str = "激活_应用内插屏首次曝光";
                break;
            case EVENT_TYPE_INSIDE_INTERACTION_SHOW_AGAIN:
                str = "激活_应用内插屏再次曝光";
                break;
            case EVENT_TYPE_ACTIVE_APP_START:
                str = "激活_进程启动";
                break;
            case EVENT_TYPE_INSIDE_REWARD_SHOW:
                str = "激活_激励视频曝光";
                break;
            case EVENT_TYPE_INSIDE_REWARD_SHOW_AGAIN:
                str = "激活_激励视频再次曝光";
                break;

            case EVENT_TYPE_SECOND_ACTIVE:
                str = "次留";
                break;
            case EVENT_TYPE_SECOND_ACTIVE_DAY_INSIDE_FOREGROUND:
                str = "次留_T+1天应用内应用在前台";
                break;
            case EVENT_TYPE_SECOND_ACTIVE_DAY_OUTSIDE_FOREGROUND:
                str = "次留_T+1天应用外应用在前台";
                break;
            case EVENT_TYPE_SECOND_ACTIVE_DAY_BACKGROUND:
                str = "次留_T+1天应用后台活跃";
                break;
            case EVENT_TYPE_SECOND_ACTIVE_24H_INSIDE_FOREGROUND:
                str = "次留_24H后应用内应用在前台";
                break;
            case EVENT_TYPE_SECOND_ACTIVE_24H_OUTSIDE_FOREGROUND:
                str = "次留_24H后应用外应用在前台";
                break;
            case EVENT_TYPE_SECOND_ACTIVE_24H_BACKGROUND:
                str = "次留_24H后应用后台活跃";
                break;

            case EVENT_TYPE_KEY_ACTION:
                str = "关键行为";
                break;
        }
        return str;
    }

    /**
     * Checks in order: network use allowed, the sNeedEvent switch, then the three-day limit.
     * Example: activation at noon on day 0 and a call at 13:00 on day 3 is 73h, more than 72h, so
     * sNeedEvent is cleared. With no activation stored (0) no limit applies.
     */
    public static boolean isNeedEvent() {
        if (!Constant.isCanUseNetWork()) {
            LogUtils.e(TAG, "not isCanUseNetWork");
            return false;
        }
        if (!sNeedEvent) {
            return false;
        }

        if (sEventActiveTime == null) {
            sEventActiveTime = SPUtils.getInstance("AdAttribution").getLong("eventTime_" +
                    EVENT_TYPE_ACTIVE, 0L);
        }
        // Stop reporting three days after activation
        if (sEventActiveTime > 0 && Math.abs(System.currentTimeMillis() - sEventActiveTime) >
                3 * AlarmManager.INTERVAL_DAY) {
            sNeedEvent = false;
            return false;
        }
        return true;
    }

}
