/*
 * Reports ad show and ad close events to the server for attribution. Each report builds a query
 * string on top of BasePresenter.getDefaultBuild from the SdkInfo fields, and copies most of them
 * into a map that is sent as analytics events through ReportUtils. The query is encoded with
 * NativeLib.e and sent through Retrofit on the io scheduler, and the result is handled on the main
 * thread. A success may pass risk punish records to RiskConfigUtils, status 1206 applies the
 * server time and retries once, and other failures are logged as failed events. The two public
 * static fields are shared by both methods and by any other caller.
 */
package com.renriren.king.antifraud;

import android.content.Context;
import android.text.TextUtils;

import com.android.nativelib.NativeLib;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.InitApp;
import com.renriren.king.api.Api;
import com.renriren.king.api.RetrofitFactory;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.logger.Log;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.ReportUtils;
import com.yoyo.ad.bean.SdkInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告归因
 *
 */
public class AdAttributionUtils {
    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = AdAttributionUtils.class.getSimpleName();
    /**
     * Set to true whenever a show or close report carries a positive request place; neither method
     * here sets it back to false.
     */
    public static boolean isReportedECPMPlace = false;
    /**
     * Time in milliseconds of the last 1210/1211 response that was handled; it changes at most
     * once per 60-second window.
     */
    public static long lastRequestConfigTime = 0;

    // On status 1206 the server time is applied and the report is retried once if canRetry is set
    public static void reportAdShow(Context context, SdkInfo info,
                                              boolean canRetry, int displayMode) {
        // The default build already holds the base parameters, so every field below is appended
        // with a leading "&".
        StringBuilder buffer = BasePresenter.getDefaultBuild(context);
        buffer.append("&appId=" + context.getPackageName());
        Map<String, String> map = new HashMap<>();
        // The map is for analytics and does not match the query exactly: it has reportType and
        // isMonitor, but no biddingType or adRequestId.
        map.put("reportType", "广告展示");
        map.put("displayMode", String.valueOf(displayMode));
        buffer.append("&displayMode=" + displayMode);
        // With a null info, only appId, displayMode and yardLevel are sent, and the map has no ad
        // fields.
        if (info != null) {
            buffer.append("&adType=" + EcpmUtils.getEcpmAdType(info.getAdType()));
            buffer.append("&adId=" + info.getUuAdId());

            // The mediation source is sent only when it is non-zero; the plain adSource is always
            // sent.
            if (info.getGromoreSourceInt() != 0) {
                buffer.append("&gmAdSource=" + info.getGromoreSourceInt());
                map.put("gmAdSource", String.valueOf(info.getGromoreSourceInt()));
            }

            buffer.append("&adSource=" + info.getSourceInt());
            map.put("adSource", String.valueOf(info.getSourceInt()));

            if (!TextUtils.isEmpty(info.getGromoreAdPlaceId())) {
                buffer.append("&gmPlatformAdId=" + info.getGromoreAdPlaceId());
                map.put("gmPlatformAdId", info.getGromoreAdPlaceId());
            }

            buffer.append("&platformAdId=" + info.getAdPlaceId());
            map.put("platformAdId", info.getAdPlaceId());

            String ecpm = info.getECPM();
            if (!TextUtils.isEmpty(ecpm)) {
                buffer.append("&ecpm=" + ecpm);
                map.put("ecpm", ecpm);
            }
            // A positive request place is sent as it is and sets the shared flag; otherwise 100 is
            // used. For example, requestPlace 7 sends adPlacement=7, while 0 or -1 sends
            // adPlacement=100.
            if (info.getRequestPlace() > 0) {
                buffer.append("&adPlacement=" + info.getRequestPlace());
                map.put("adPlacement", String.valueOf(info.getRequestPlace()));
                isReportedECPMPlace = true;
            } else {
                buffer.append("&adPlacement=" + 100);
                map.put("adPlacement", String.valueOf(100));
            }
            // Zero is sent and negative values are left out; for example, 0 sends biddingType=0
            // and -1 sends nothing.
            if (info.getGromoreBiddingType() >= 0) {
                buffer.append("&biddingType=" + info.getGromoreBiddingType());
            }
            // The map gets the raw ad type, while the query carries the value mapped by
            // EcpmUtils.getEcpmAdType.
            map.put("adType", String.valueOf(info.getAdType()));
            map.put("adId", String.valueOf(info.getUuAdId()));
            map.put("apiVersion", "1");
            buffer.append("&apiVersion=1");
            buffer.append("&adRequestId=" + info.getRequestIdStr());
        }

        // Read from SPUtils on every call, with 0 when the key has never been stored.
        buffer.append("&yardLevel=" + SPUtils.getInstance().getInt("yardLevel", 0));
        Log.d(TAG, "reportAdShow buffer = " + buffer.toString());
        // The start event fires before the network call, so the one retry also logs a second start
        // event.
        map.put("isMonitor", String.valueOf(false));
        //统计事件
        ReportUtils.report("report_ad_show_attribution_start_request", map);
        // The whole query string is encoded by NativeLib.e with the application context and mode 1
        // before sending.
        RetrofitFactory.getRetrofit().create(Api.class).adReport(NativeLib.e(
                InitApp.getAppContext(), buffer.toString(), 1), "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null) {
                        Log.d(TAG, "reportAdShow result = " + result);
                        // Counts as a success if either the numeric code is 0 or resp_status is
                        // "1000".
                        if (result.getCode() == 0 || "1000".equals(result.getResp_status())) {
                            ReportUtils.report("report_ad_show_attribution_request_success", map);
                            if (result.getAdReportBean() != null
                                    && result.getAdReportBean().getRiskPunishRecords() != null) {
                                RiskConfigUtils.getInstance().excAntiFraudIfNeed(
                                        result.getAdReportBean().getRiskPunishRecords(), true);
                            }
                        } else {
                            // When isShowTips returns true, handling stops here, with no retry and
                            // no failure event.
                            if (result != null && RiskConfigUtils.getInstance().isShowTips(result.getCode(), 0)) {
                                return;
                            }
                            // Retries only when retries are allowed, the status is 1206 and the
                            // server sent a positive system time. The recursive call passes
                            // canRetry false, so there is at most one retry. A 1206 without that
                            // data neither retries nor logs a failure.
                            if (canRetry && "1206".equals(result.getResp_status())) {
                                if (result.getAdReportBean() != null && result.getSystemTime() > 0) {
                                    ConfigUtils.getInstance().setCurrentTime(result.getSystemTime());
                                    reportAdShow(context,
                                            info, false, displayMode);
                                }
                            } else if ("1210".equals(result.getResp_status())
                                    || "1211".equals(result.getResp_status())) {
                                // abs also covers a clock that moved backwards. Example: last time
                                // 1,000,000 and now 1,030,000 leaves it unchanged; now 1,070,000
                                // updates it.
                                if (Math.abs(System.currentTimeMillis() - lastRequestConfigTime) > 60000) {
                                    lastRequestConfigTime = System.currentTimeMillis();
                                }
                            } else {
                                // result is not null on this path, so the reason always has the
                                // form "error code is <status>".
                                map.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                ReportUtils.report("report_ad_show_attribution_request_failed", map);
                            }
                        }
                    } else {
                        // Reached only for a null result, so the reason is always "result is
                        // null".
                        map.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                        ReportUtils.report("report_ad_show_attribution_request_failed", map);
                    }
                }, throwable -> {
                    // Network and parse errors end up here, and the exception message becomes the
                    // failure reason.
                    map.put("reason", throwable.getMessage());
                    ReportUtils.report("report_ad_show_attribution_request_failed", map);
                    Log.d(TAG, "reportAdShow throwable = " + throwable);
                });

    }

    // On status 1206 the server time is applied and the report is retried once if canRetry is set
    public static void reportAdClose(Context context, SdkInfo info,
                                               boolean canRetry, int displayMode) {
        // Builds the same base query as reportAdShow, then adds the click count and exposure time
        // below.
        StringBuilder buffer = BasePresenter.getDefaultBuild(context);
        buffer.append("&appId=" + context.getPackageName());
        Map<String, String> map = new HashMap<>();
        // This label is the only thing in the map that tells close events apart from show events,
        // because both send the same event names.
        map.put("reportType", "广告关闭");
        map.put("displayMode", String.valueOf(displayMode));
        buffer.append("&displayMode=" + displayMode);
        if (info != null) {
            buffer.append("&adType=" + EcpmUtils.getEcpmAdType(info.getAdType()));
            buffer.append("&adId=" + info.getUuAdId());

            if (info.getGromoreSourceInt() != 0) {
                buffer.append("&gmAdSource=" + info.getGromoreSourceInt());
                map.put("gmAdSource", String.valueOf(info.getGromoreSourceInt()));
            }

            buffer.append("&adSource=" + info.getSourceInt());
            map.put("adSource", String.valueOf(info.getSourceInt()));

            if (!TextUtils.isEmpty(info.getGromoreAdPlaceId())) {
                buffer.append("&gmPlatformAdId=" + info.getGromoreAdPlaceId());
                map.put("gmPlatformAdId", info.getGromoreAdPlaceId());
            }

            buffer.append("&platformAdId=" + info.getAdPlaceId());
            map.put("platformAdId", info.getAdPlaceId());

            String ecpm = info.getECPM();
            if (!TextUtils.isEmpty(ecpm)) {
                buffer.append("&ecpm=" + ecpm);
                map.put("ecpm", ecpm);
            }
            if (info.getRequestPlace() > 0) {
                buffer.append("&adPlacement=" + info.getRequestPlace());
                map.put("adPlacement", String.valueOf(info.getRequestPlace()));
                // Shares the same static flag as reportAdShow, so either kind of report can set
                // it.
                isReportedECPMPlace = true;
            } else {
                buffer.append("&adPlacement=" + 100);
                map.put("adPlacement", String.valueOf(100));
            }
            if (info.getGromoreBiddingType() >= 0) {
                buffer.append("&biddingType=" + info.getGromoreBiddingType());
            }
            map.put("adType", String.valueOf(info.getAdType()));
            map.put("adId", String.valueOf(info.getUuAdId()));
            map.put("apiVersion", "1");
            buffer.append("&apiVersion=1");
            // The query key is clickNum but the map key is clickTimes. A count of 0 is still sent;
            // negative counts are left out.
            if (info.getClickTimes() >= 0) {
                buffer.append("&clickNum=" + info.getClickTimes());
                map.put("clickTimes", String.valueOf(info.getClickTimes()));
            }
            // Exposure is measured in milliseconds from the show start to now. For example, a
            // start of 10,000 and now of 25,000 gives 15000. The time is read twice, so the map
            // value can differ from the query value by a few milliseconds.
            if (info.getShowStartTime() > 0) {
                buffer.append("&exposureDuration=" + (System.currentTimeMillis() - info.getShowStartTime()));
                map.put("exposureDuration", String.valueOf(System.currentTimeMillis() - info.getShowStartTime()));
            }
            buffer.append("&adRequestId=" + info.getRequestIdStr());
        }
        buffer.append("&yardLevel=" + SPUtils.getInstance().getInt("yardLevel", 0));
        map.put("isMonitor", String.valueOf(false));
        Log.d(TAG, "reportAdClose buffer = " + buffer.toString());
        ReportUtils.report("report_ad_show_attribution_start_request", map);
        // Same encoding as the show report, but sent to the adCloseReport endpoint.
        RetrofitFactory.getRetrofit().create(Api.class).adCloseReport(NativeLib.e(
                InitApp.getAppContext(), buffer.toString(), 1), "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result != null) {
                        Log.d(TAG, "reportAdClose result = " + result);
                        if (result.getCode() == 0 || "1000".equals(result.getResp_status())) {
                            ReportUtils.report("report_ad_show_attribution_request_success", map);
                            if (result.getAdReportBean() != null
                                    && result.getAdReportBean().getRiskPunishRecords() != null) {
                                RiskConfigUtils.getInstance().excAntiFraudIfNeed(
                                        result.getAdReportBean().getRiskPunishRecords(), true);
                            }
                        } else {
                            if (result != null && RiskConfigUtils.getInstance().isShowTips(result.getCode(), 0)) {
                                return;
                            }
                            // Retries through reportAdClose with canRetry false, so a close report
                            // is resent at most once.
                            if (canRetry && "1206".equals(result.getResp_status())) {
                                if (result.getAdReportBean() != null && result.getSystemTime() > 0) {
                                    ConfigUtils.getInstance().setCurrentTime(result.getSystemTime());
                                    reportAdClose(context, info,
                                            false, displayMode);
                                }
                            } else if ("1210".equals(result.getResp_status())
                                    || "1211".equals(result.getResp_status())) {
                                // Uses the same shared 60-second window as reportAdShow.
                                if (Math.abs(System.currentTimeMillis() - lastRequestConfigTime) > 60000) {
                                    lastRequestConfigTime = System.currentTimeMillis();
                                }
                            } else {
                                map.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                ReportUtils.report("report_ad_show_attribution_request_failed", map);
                            }
                        }
                    } else {
                        map.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                        ReportUtils.report("report_ad_show_attribution_request_failed", map);
                    }
                }, throwable -> {
                    // The failure reason is the exception message, which can be null.
                    map.put("reason", throwable.getMessage());
                    ReportUtils.report("report_ad_show_attribution_request_failed", map);
                    Log.d(TAG, "reportAdClose throwable = " + throwable);
                });

    }
}
