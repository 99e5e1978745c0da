/*
 * Sends one ad-impression record to the attribution server per call, built from the shown ad's
 * SdkInfo and the display mode, and mirrors the same fields into analytics events. The query goes
 * through BasePresenter.getKey, is sent on the IO scheduler, and its response is handled on the
 * main thread. Status 1206 with a server clock causes a single resend with canRetry false.
 * Statuses 1210 and 1211 refresh lastRequestConfigTime at most once a minute, and like 1000 they
 * pass the response to updateEcpm.
 */
package com.renriren.king.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.renriren.king.antifraud.EcpmUtils;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.ReportUtils;
import com.yoyo.ad.bean.SdkInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AdAttributionUtils {

    private static final String TAG = AdAttributionUtils.class.getSimpleName();
    /**
     * Time of the last 1210/1211 response that came more than 60 seconds after the previous one.
     * It starts at 0, so the first such response always stamps it.
     */
    public static long lastRequestConfigTime;

    /**
     * With a null sdkInfo, only appId and displayMode are sent, and the analytics map carries just
     * displayMode and isMonitor.
     */
    public static void reportAdShow(Context context, SdkInfo sdkInfo, boolean canRetry, int displayMode) {
        StringBuilder buffer = BasePresenter.getDefaultBuild(context);
        buffer.append("&appId=" + context.getPackageName());
        Map<String, Object> param = new HashMap<>();
        param.put("displayMode", String.valueOf(displayMode));
        buffer.append("&displayMode=" + displayMode);
        if (sdkInfo != null) {

            // The server receives the ad type mapped by EcpmUtils, while the analytics param below
            // records the raw SdkInfo ad type.
            buffer.append("&adType=" + EcpmUtils.getEcpmAdType(sdkInfo.getAdType()));
            buffer.append("&adId=" + sdkInfo.getUuAdId());

            // A nonzero GroMore source takes precedence; otherwise the SDK's own source number is
            // sent.
            if (sdkInfo.getGromoreSourceInt() != 0) {
                buffer.append("&adSource=" + sdkInfo.getGromoreSourceInt());
                param.put("adSource", String.valueOf(sdkInfo.getGromoreSourceInt()));
            } else {
                buffer.append("&adSource=" + sdkInfo.getSourceInt());
                param.put("adSource", String.valueOf(sdkInfo.getSourceInt()));
            }

            // The GroMore placement id is preferred when non-empty, else the SDK's own placement
            // id.
            if (!TextUtils.isEmpty(sdkInfo.getGromoreAdPlaceId())) {
                buffer.append("&platformAdId=" + sdkInfo.getGromoreAdPlaceId());
                param.put("platformAdId", sdkInfo.getGromoreAdPlaceId());
            } else {
                buffer.append("&platformAdId=" + sdkInfo.getAdPlaceId());
                param.put("platformAdId", sdkInfo.getAdPlaceId());
            }

            String ecpm = sdkInfo.getECPM();
            if (!TextUtils.isEmpty(ecpm)) {
                buffer.append("&ecpm=" + ecpm);
                param.put("ecpm", ecpm);
            }

            // A positive request place is sent and sets isReportedECPMPlace; zero or negative
            // sends the default placement 100.
            if (sdkInfo.getRequestPlace() > 0) {
                buffer.append("&adPlacement=" + sdkInfo.getRequestPlace());

                param.put("adPlacement", String.valueOf(sdkInfo.getRequestPlace()));
                isReportedECPMPlace = true;
            } else {
                buffer.append("&adPlacement=" + 100);
                param.put("adPlacement", String.valueOf(100));
            }

            // A negative bidding type leaves the parameter out.
            if (sdkInfo.getGromoreBiddingType() >= 0) {
                buffer.append("&biddingType=" + sdkInfo.getGromoreBiddingType());
            }

            param.put("adType", String.valueOf(sdkInfo.getAdType()));
            param.put("adId", String.valueOf(sdkInfo.getUuAdId()));
            param.put("apiVersion", "1");
            buffer.append("&apiVersion=1");
        }
        param.put("isMonitor", String.valueOf(true));

        LogUtils.d(TAG, "reportAdShow buffer = " + buffer.toString());
        ReportUtils.report("report_ad_show_attribution_start_request", param);
        AdAttributionApi adAttributionApi = AdAttributionFactory.getRetrofit().create(AdAttributionApi.class);
        Observable<AdReportResp> observable = adAttributionApi.adReport(BasePresenter.getKey(buffer, 3),
                "1");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adReportResp -> {
                    if (adReportResp != null) {
                        LogUtils.d(TAG, "reportAdShow result = " + adReportResp);
                        if ("1000".equals(adReportResp.getResp_status())) {
                            ReportUtils.report("report_ad_show_attribution_request_success", param);
                            updateEcpm(adReportResp);
                        } else if (canRetry && "1206".equals(adReportResp.getResp_status())) {
                            // Retry once, only when the server supplied its clock
                            if (adReportResp.getAdReportBean() != null &&
                                    adReportResp.getAdReportBean().getSystemTime() > 0) {
                                ConfigUtils.getInstance().setCurrentTime(adReportResp.getAdReportBean().getSystemTime());
                                reportAdShow(context, sdkInfo, false, displayMode);
                            }
                        } else if ("1210".equals(adReportResp.getResp_status()) || "1211".equals(adReportResp.getResp_status())) {
                            // Example: with lastRequestConfigTime still 0, the first 1210 response
                            // stamps it; another 1210 thirty seconds later leaves it unchanged.
                            if (Math.abs(System.currentTimeMillis() - lastRequestConfigTime) > 60 * 1000) {
                                lastRequestConfigTime = System.currentTimeMillis();
                            }
                            updateEcpm(adReportResp);
                        } else {
                            param.put("reason", adReportResp != null ? "error code is " + adReportResp.getResp_status() : "result is null");
                            ReportUtils.report("report_ad_show_attribution_request_failed", param);
                        }
                    } else {
                        param.put("reason", adReportResp != null ? "error code is " + adReportResp.getResp_status() : "result is null");
                        ReportUtils.report("report_ad_show_attribution_request_failed", param);
                    }
                }, throwable -> {
                    param.put("reason", throwable.getMessage());
                    ReportUtils.report("report_ad_show_attribution_request_failed", param);
                    LogUtils.d(TAG, "reportAdShow throwable = " + throwable);
                });

    }

    /**
     * Only logs the response.
     */
    private static void updateEcpm(AdReportResp adReportResp) {
        LogUtils.d(TAG, "updateEcpm adReportResp = " + adReportResp);
    }

    /**
     * Becomes true once any reported ad had a positive request place; nothing in this class sets
     * it back to false.
     */
    public static boolean isReportedECPMPlace = false;
}
