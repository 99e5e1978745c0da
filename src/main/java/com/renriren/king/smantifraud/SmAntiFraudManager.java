/*
 * Initializes the SmAntiFraud SDK under time-based throttling and sends encrypted activation and
 * login/register events through SmApi once the SDK's server callback supplies a device id;
 * callCheck asks the same backend for an integer risk level directly. Every successful response
 * stores the risk level both in sRiskLevel and in SPUtils, and may set AdFactory.sDisableAdRequest
 * when that level is in the configured list; excAntiFraudIfNeed later acts on the stored level.
 * State is shared through the static fields and SPUtils timestamp keys (lastInitSmTime,
 * lastStartEventSmTime, lastEventSmTime, lastStartCallCheckTime). The usual order is callCheck,
 * which may call initIfNeed, then the SDK callback, which calls eventActive and eventLogin; an
 * eventLogin made before a device id exists initializes first and defers the send to the callback.
 */
package com.renriren.king.smantifraud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.InitApp;
import com.renriren.king.antifraud.RiskConfigUtils;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.logger.Log;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.PropertyUtils;
import com.renriren.king.utils.ReportUtils;
import com.ishumei.smantifraud.SmAntiFraud;
import com.yoyo.ad.confusion.AdFactory;
import com.yoyo.ad.utils.MD5Util;
import com.yoyo.yoyoplat.util.Aes;
import com.yoyo.yoyoplat.util.SystemUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmAntiFraudManager {
    private static final String TAG = "SmAntiFraudManager";

    /**
     * Set to true before init starts so that repeated initIfNeed calls do not create the SDK
     * twice. It is reset to false when initialization is skipped or init throws. callCheck sets it
     * to true for every level other than 5, which blocks later initIfNeed(Context) calls.
     */
    private static boolean sIsInit;
    /**
     * URL-encoded device id from the server callback, set only for ids starting with "B".
     * eventLogin treats an empty value as the signal to initialize and wait for the callback.
     */
    private static String sDeviceId;
    /**
     * A value of -1 means the level has not been loaded yet, and getIntRiskLevel then reads it
     * from SPUtils. 0 is unknown, and 1 to 5 map to PASS, REVIEW, REJECT, VERIFY and NONE.
     */
    private static int sRiskLevel = -1;
    /**
     * Time of the last excAntiFraud action. It is held only in memory, so it starts at 0 in every
     * process.
     */
    private static long sLastTipsTime;

    // smInitInterval 单位为分钟
    public static void initIfNeed(Context context, long smInitInterval) {
        // A non-positive interval means the feature is switched off. The isReport check keeps the
        // "not init" report from being sent more than once.
        if (smInitInterval <= 0) {
            if (!ReportUtils.isReport("report_shu_mei_not_init")) {
                Map<String, String> map = new HashMap<>();
                map.put("reason", "配置没有打开");
                ReportUtils.report("report_shu_mei_not_init", map);
            }
            return;
        }
        if (!sIsInit) {
            sIsInit = true;

            // No stored init time means the SDK was never created. In that case the SDK is not
            // created here; callCheck decides instead, and for level 5 it calls the unthrottled
            // initIfNeed. sIsInit is cleared first so that call is not blocked.
            long lastInitTime = SPUtils.getInstance().getLong("lastInitSmTime", 0);
            if (lastInitTime == 0) {
                sIsInit = false;
                callCheck(context, true);
                return;
            }

            long currentTime = System.currentTimeMillis();
            // The interval is given in minutes. For example, smInitInterval = 30 gives 1,800,000
            // ms, so an init done 10 minutes ago falls inside the window. Math.abs also treats a
            // clock moved backwards as being inside the window.
            if (Math.abs(currentTime - lastInitTime) < smInitInterval * 60 * 1000L) {

                // Even inside the window, init still runs when the last event start is older than
                // the request interval. For example, a request interval of 60 with the last start
                // 90 minutes ago gives isRequest = true. With no recorded start, or an interval of
                // 0 or less, isRequest stays false.
                boolean isRequest = false;
                long lastStartEventTime = SPUtils.getInstance().getLong("lastStartEventSmTime", 0);
                if (lastStartEventTime > 0) {
                    long smRequestInterval = RiskConfigUtils.getInstance().getSmRequestInterval();
                    if (smRequestInterval > 0) {
                        isRequest = Math.abs(currentTime - lastStartEventTime) > smRequestInterval * 60 * 1000L;
                    }
                }
                if (!isRequest) {
                    Log.d(TAG, "init 在初始化间隔内，不进行初始化, smInitInterval = " + smInitInterval);
                    // Clearing the guard lets a later call in the same process try again once the
                    // window has passed.
                    sIsInit = false;
                    if (!ReportUtils.isReport("report_shu_mei_not_init")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("reason", "在初始化间隔内");
                        ReportUtils.report("report_shu_mei_not_init", map);
                    }
                    return;
                }
            }

            init(context);
        }
    }

    /**
     * This overload has no interval checks. It is used by callCheck for level 5 and by eventLogin
     * when no device id is known yet.
     */
    public static void initIfNeed(Context context) {
        if (!sIsInit) {
            sIsInit = true;

            init(context);
        }
    }

    /**
     * Builds the SDK options, creates the SDK and registers the device-id callback. Any exception
     * only clears sIsInit, so the next initIfNeed call retries from the start.
     */
    private static void init(Context context) {
        try {
            Log.d(TAG, "== init == ");
            long currentTime = System.currentTimeMillis();
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization("YOUR_SM_ORGANIZATION");
            option.setAppId(context.getPackageName());
            option.setPublicKey("MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjExMjAxMDkwMDA5WhcNNDExMTI2MDkwMDA5WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDQwIo5KvEos0kKwQRZdtTFMhN1jZk5vNcEKbxd9xHoey3qPx0u5q9Bq0KUbP44UemDNCYG3NghiZrA/44ias+pLjMvcg5UzegRDB3rJXBG98n6fx0rlryDzeYKB7X0d/9qzEZDbbfyAQPrfz5skNrF5ssuU0X0sey+odh9VL1a1MmEEGEVEtmJevD+OROzUhDl6JctO6LJVKDK46E9iq8gh2O+8n3DPTE2QsmubntrNWVzz5I6LbQlbn3mmLjrO9Yg6LQUaoJHcxYWwVJxuzk7GfdLXz49rxd5g41bmITqOFaSRA968aP9KBYc+0LbfEEv+pWkSZyHuSYuiKSKWz51AgMBAAGjUDBOMB0GA1UdDgQWBBRkWQ5LGQWI3D6Y4yJlY1NUB01G/zAfBgNVHSMEGDAWgBRkWQ5LGQWI3D6Y4yJlY1NUB01G/zAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBAtDg1e+fu9wOSNWpzwhi4tL5rD/ZugjAGG/2kZ+Pt/CbXVZM3Kp43wZsdN8WiEJZnWn3jG1EcA6W8wAfhaBDql7QOkelyK1oJjp+I+dNfDMYbHmb9zye8x3Ktu/4DqHoG3CF5+ZCVPoEF/vFGZPGrPNbsOYFQdalv+bNqdEsgOMLVvJGHlWVfjnBLXlLqFdVJ9L6LySVfQFXICExSA68ImY5CegaGQMyzidxsEpb6xMGhzBSIcGvXw1GZbQhzvWBaeuV5+UfMoy8OXfL5K0wh9V481P0O/H0g6A1Cb3zy7F7PQIcSIiclMBkv+grQVf8j9NTl/KwVcc+kY+pkP1nG");
            option.setEncryptVer(SmAntiFraud.EncryptVer.V3);

            SmAntiFraud.create(context, option);
            // The time is stored right after create and before any callback. The init window
            // therefore counts from SDK creation even when fetching the device id fails.
            SPUtils.getInstance().put("lastInitSmTime", currentTime);
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    Log.d(TAG, "onSuccess deviceId = " + deviceId);
                    // Ids that are null or do not start with "B" are dropped: sDeviceId stays as
                    // it was and no event is sent.
                    if (deviceId == null || !deviceId.startsWith("B")) {
                        return;
                    }

                    // The id is encoded because it is concatenated into a query-style string. The
                    // fallback escapes only =, ?, & and space.
                    try {
                        sDeviceId = URLEncoder.encode(deviceId, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "onSuccess URLEncoder = " + e);
                        sDeviceId = deviceId
                                .replaceAll("=", "%3D")
                                .replaceAll("\\?", "%3F")
                                .replaceAll("&", "%26")
                                .replaceAll(" ", "%20");
                    }

                    ReportUtils.report("report_shu_mei_get_device_id");

                    // lastEventSmTime is written only when an event gets the "1000" status, so 0
                    // means no event has succeeded yet. In that case activation is sent, then a
                    // login: "register"/"phoneOnePass" when an openId is stored, otherwise
                    // "login"/"phoneOneLogin".
                    long lastEventTime = SPUtils.getInstance().getLong("lastEventSmTime", 0);
                    if (lastEventTime == 0) {
                        eventActive(InitApp.getAppContext(), sDeviceId, true);
                        String openId = SPUtils.getInstance().getString("openId");
                        if (!TextUtils.isEmpty(openId)) {
                            eventLogin(InitApp.getAppContext(), true, "register", "phoneOnePass", "", sDeviceId, true);
                        } else {
                            eventLogin(InitApp.getAppContext(), true, "login", "phoneOneLogin", "", sDeviceId, true);
                        }
                    } else {
                        // After an earlier success, a login is resent only when the request
                        // interval has passed. For example, a 120-minute interval with the last
                        // success 3 hours ago sends it. An interval of 0 or less never resends.
                        long smRequestInterval = RiskConfigUtils.getInstance().getSmRequestInterval();
                        boolean isRequest = false;
                        if (smRequestInterval > 0) {
                            long currentTime = System.currentTimeMillis();
                            isRequest = Math.abs(currentTime - lastEventTime) > smRequestInterval * 60 * 1000L;
                        }
                        if (isRequest) {
                            eventLogin(InitApp.getAppContext(), true, "login", "phoneOneLogin", "", sDeviceId, true);
                        } else {
                            Log.d(TAG, "init 在请求间隔内，不进行初请求, smRequestInterval = " + smRequestInterval);
                        }
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // A failed id fetch is only reported. sIsInit stays true, so initIfNeed will
                    // not create the SDK again in this process.
                    Log.d(TAG, "onError code = " + errorCode);
                    Map<String, String> map = new HashMap<>();
                    map.put("errorCode", String.valueOf(errorCode));
                    ReportUtils.report("report_shu_mei_get_device_id_failed", map);
                }
            });

            // Reported once the SDK is created and the callback is registered, whatever the
            // callback later returns.
            ReportUtils.report("report_shu_mei_init");

            Log.d(TAG, "== init end == ");
        } catch (Exception e) {
            Log.d(TAG, "init Exception = " + e);
            sIsInit = false;
        }
    }

    /**
     * 登录/注册事件上报，没有数美 deviceId 时先初始化并等待回调后再上报
     */
    public static void eventLogin(Context context, boolean isSuccess, String eventId, String type, String password) {
        Log.d(TAG, "eventLogin isSuccess = " + isSuccess + ", eventId = " + eventId + ", type = " + type + "sDeviceId = " + sDeviceId);
        // With no device id yet, the SDK is initialized without throttling and a further callback
        // is registered that sends this login once an id arrives.
        if (TextUtils.isEmpty(sDeviceId)) {
            initIfNeed(InitApp.getAppContext());
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    Log.d(TAG, "onSuccess deviceId = " + deviceId);
                    if (deviceId == null || !deviceId.startsWith("B")) {
                        return;
                    }

                    try {
                        sDeviceId = URLEncoder.encode(deviceId, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(TAG, "onSuccess URLEncoder = " + e);
                        sDeviceId = deviceId
                                .replaceAll("=", "%3D")
                                .replaceAll("\\?", "%3F")
                                .replaceAll("&", "%26")
                                .replaceAll(" ", "%20");
                    }

                    ReportUtils.report("report_shu_mei_get_device_id");

                    // Activation is sent first when no lastActiveSmTime is stored, followed by the
                    // pending login with a retry allowed.
                    long lastActiveTime = SPUtils.getInstance().getLong("lastActiveSmTime", 0);
                    if (lastActiveTime == 0) {
                        eventActive(InitApp.getAppContext(), sDeviceId, true);
                    }
                    eventLogin(context, isSuccess, eventId, type, password, sDeviceId, true);
                }

                @Override
                public void onError(int errorCode) {
                    // On failure the pending login is only logged and never sent.
                    Log.d(TAG, "onError code = " + errorCode);
                }
            });
        } else {
            // A known id lets the event go out at once.
            eventLogin(context, isSuccess, eventId, type, password, sDeviceId, true);
        }
    }

    /**
     * Builds the plaintext query, encodes it with Aes.encode and posts it through SmApi.event. The
     * work runs on the io scheduler and the result is handled on the main thread. tryAgain permits
     * one resend on status "1206".
     */
    public static void eventLogin(Context context, boolean isSuccess, String eventId, String type, String password, String deviceId, boolean tryAgain) {
        Log.d(TAG, "eventLogin isSuccess = " + isSuccess + ", eventId = " + eventId + ", type = " + type + "deviceId = " + deviceId);
        String realEventId = eventId;
        boolean isRegister = true;
        String openId = SPUtils.getInstance().getString("openId");
        // A login by a user with an openId is sent as "register" until isSmRegister is stored. For
        // example, the first login after an openId is bound sends "register" with isRegister
        // false, and a success stores the flag so later logins stay "login". Every other event
        // keeps isRegister true and never writes the flag.
        if ("login".equals(eventId) && !TextUtils.isEmpty(openId)) {
            isRegister = SPUtils.getInstance().getBoolean("isSmRegister", false);
            if (!isRegister) {
                realEventId = "register";
            }
        }
        String realIMEI;
        // IMEI is preferred and Android ID is the fallback. This value feeds advertisingId, uid
        // and guestId.
        if (!TextUtils.isEmpty(SystemUtil.getRealIMEI(context))) {
            realIMEI = SystemUtil.getRealIMEI(context);
        } else {
            realIMEI = SystemUtil.getAndroidId(context);
        }
        StringBuilder buffer = BasePresenter.getDefaultBuild(InitApp.getAppContext(), 2);
        buffer.append("&eventId=" + realEventId);
        buffer.append("&deviceId=" + deviceId);
        buffer.append("&type=" + type);
        buffer.append("&appId=" + context.getPackageName());
        buffer.append("&os=android");
        // OAID is used only when both IMEI and Android ID are empty.
        buffer.append("&advertisingId=" + (!TextUtils.isEmpty(realIMEI) ? realIMEI : InitApp.getInstance().getOAID()));
        // uid is the openId when one is stored, otherwise the device identifier.
        buffer.append("&uid=" + (TextUtils.isEmpty(openId) ? realIMEI : openId));//有openId的时候需要传openId
        buffer.append("&guestId=" + realIMEI);
        buffer.append("&countryCode=0086");
        buffer.append("&valid=" + (isSuccess ? 1 : 0));
        buffer.append("&apputm=cy_m");
        String wxNickName = SPUtils.getInstance().getString("wxNickName");
        if (!TextUtils.isEmpty(wxNickName)) {
            // Only the nickname is URI-encoded here. deviceId arrives already encoded when it
            // comes from sDeviceId.
            buffer.append("&nickName=" + Uri.encode(wxNickName));
        }
        if (!TextUtils.isEmpty(password)) {
            // The password is never appended in plain form, only as a lowercase MD5 hex string,
            // and it is left out when empty.
            buffer.append("&hashPassword=" + MD5Util.getMD5LowerCase(password));
        }

        Log.d(TAG, "eventLogin buffer = " + buffer.toString());

        Map<String, String> map = new HashMap<>();
        map.put("eventId", realEventId);
        map.put("type", type);
        ReportUtils.report("report_shu_mei_start_request", map);

        // The start time is stored before the response arrives, so failed attempts also count
        // toward initIfNeed's request-interval check.
        SPUtils.getInstance().put("lastStartEventSmTime", System.currentTimeMillis());
        // Effectively-final copies are needed so the lambdas below can capture these values.
        boolean finalIsRegister = isRegister;
        String finalRealEventId = realEventId;
        SmRetrofitFactory.getRetrofit()
                .create(SmApi.class)
                .event(Aes.encode(buffer.toString(), "YOUR_AES_KEY"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if (result != null) {
                                // "1000" is the only status treated as success. Other statuses go
                                // to the retry-or-report branch.
                                if ("1000".equals(result.getResp_status())) {
                                    Map<String, String> map1 = new HashMap<>();
                                    if (result.getSmResultBean() != null) {
                                        String riskLevel = result.getSmResultBean().getRiskLevel();
                                        int intRiskLevel = getIntRiskLevel(riskLevel);
                                        sRiskLevel = intRiskLevel;
                                        // The level is kept both in memory and in SPUtils, so
                                        // getIntRiskLevel returns it after a restart.
                                        SPUtils.getInstance().put("riskLevel", intRiskLevel);
                                        // This can only switch ads off. Nothing in this class
                                        // switches them back on.
                                        disableAdIfNeed(intRiskLevel);
                                        map1.put("riskLevel", riskLevel);
                                        map1.put("isCacheData", String.valueOf(result.getSmResultBean().isCacheData()));
                                    } else {
                                        map1.put("riskLevel", "unknown");
                                    }
                                    map1.put("eventId", finalRealEventId);
                                    map1.put("type", type);
                                    ReportUtils.report("report_shu_mei_request_success", map1);
                                    // The success time drives the resend check in the init
                                    // callback.
                                    SPUtils.getInstance().put("lastEventSmTime", System.currentTimeMillis());

                                    String realDeviceId = result.getSmResultBean() != null ? result.getSmResultBean().getDeviceId() : null;
                                    Log.d(TAG, "eventLogin realDeviceId = " + realDeviceId);
                                    // The server's device id is the one stored under smDeviceId
                                    // and returned by getDeviceId, not the URL-encoded sDeviceId.
                                    // When an earlier id exists, a report records whether it
                                    // changed.
                                    if (!TextUtils.isEmpty(realDeviceId)) {
                                        String lastDeviceId = SPUtils.getInstance().getString("smDeviceId");
                                        if (!TextUtils.isEmpty(lastDeviceId)) {
                                            map1 = new HashMap<>();
                                            map1.put("idEquals", String.valueOf(lastDeviceId.equals(realDeviceId)));
                                            ReportUtils.report("report_shu_mei_device_id_change_or_not", map1);
                                        }
                                        SPUtils.getInstance().put("smDeviceId", realDeviceId);
                                    }

                                    // finalIsRegister is false only for a login that was turned
                                    // into "register", so only that success marks registration as
                                    // done.
                                    if (!finalIsRegister) {
                                        SPUtils.getInstance().put("isSmRegister", true);
                                    }
                                } else {
                                    // The retry passes the original event id, so a login turned into
                                    // "register" is converted again and its success is stored. It
                                    // passes the current sDeviceId rather than the deviceId argument.
                                    if (tryAgain && "1206".equals(result.getResp_status())) {
                                        // ConfigUtils is updated only when a positive systemTime
                                        // is supplied. The retry below happens either way.
                                        if (result.getSmResultBean() != null && result.getSmResultBean().getSystemTime() > 0) {
                                            ConfigUtils.getInstance().setCurrentTime(result.getSmResultBean().getSystemTime());
                                        }
                                        eventLogin(context, isSuccess, eventId, type, password, sDeviceId, false);
                                    } else {
                                        Map<String, String> map1 = new HashMap<>();
                                        // result is non-null in this branch, so the reason is
                                        // always "error code is" followed by the status.
                                        map1.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                        map1.put("eventId", finalRealEventId);
                                        map1.put("type", type);
                                        ReportUtils.report("report_shu_mei_request_failed", map1);
                                    }
                                }
                            } else {
                                Map<String, String> map1 = new HashMap<>();
                                // result is null in this branch, so the reason is always "result
                                // is null".
                                map1.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                map1.put("eventId", finalRealEventId);
                                map1.put("type", type);
                                ReportUtils.report("report_shu_mei_request_failed", map1);
                            }
                        },
                        throwable -> {
                            // Network or parsing failures report the throwable's message and are
                            // never retried.
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("reason", throwable.getMessage());
                            map1.put("eventId", finalRealEventId);
                            map1.put("type", type);
                            ReportUtils.report("report_shu_mei_request_failed", map1);
                        }
                );
    }

    /**
     * Sends the fixed "activation" event with the same identifiers as eventLogin, but with no
     * type, valid, nickname or password. On success it stores the risk level, smDeviceId and
     * lastEventSmTime.
     */
    public static void eventActive(Context context, String deviceId, boolean tryAgain) {
        Log.d(TAG, "eventActive deviceId = " + deviceId);
        String openId = SPUtils.getInstance().getString("openId");
        String realIMEI;
        if (!TextUtils.isEmpty(SystemUtil.getRealIMEI(context))) {
            realIMEI = SystemUtil.getRealIMEI(context);
        } else {
            realIMEI = SystemUtil.getAndroidId(context);
        }
        StringBuilder buffer = BasePresenter.getDefaultBuild(InitApp.getAppContext(), 2);
        buffer.append("&eventId=" + "activation");
        buffer.append("&deviceId=" + deviceId);
        buffer.append("&appId=" + context.getPackageName());
        buffer.append("&os=android");
        buffer.append("&advertisingId=" + (!TextUtils.isEmpty(realIMEI) ? realIMEI : InitApp.getInstance().getOAID()));
        buffer.append("&uid=" + (TextUtils.isEmpty(openId) ? realIMEI : openId));//有openId的时候需要传openId
        buffer.append("&guestId=" + realIMEI);
        buffer.append("&countryCode=0086");
        buffer.append("&apputm=cy_m");

        Log.d(TAG, "eventActive buffer = " + buffer.toString());

        Map<String, String> map = new HashMap<>();
        map.put("eventId", "activation");
        ReportUtils.report("report_shu_mei_start_request", map);

        SPUtils.getInstance().put("lastStartEventSmTime", System.currentTimeMillis());
        SmRetrofitFactory.getRetrofit()
                .create(SmApi.class)
                .event(Aes.encode(buffer.toString(), "YOUR_AES_KEY"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if (result != null) {
                                if ("1000".equals(result.getResp_status())) {
                                    Map<String, String> map1 = new HashMap<>();
                                    if (result.getSmResultBean() != null) {
                                        String riskLevel = result.getSmResultBean().getRiskLevel();
                                        int intRiskLevel = getIntRiskLevel(riskLevel);
                                        sRiskLevel = intRiskLevel;
                                        SPUtils.getInstance().put("riskLevel", intRiskLevel);
                                        disableAdIfNeed(intRiskLevel);
                                        map1.put("riskLevel", riskLevel);
                                        // The reported type comes from the response's event id,
                                        // not from the request.
                                        map1.put("type", result.getSmResultBean().getEventId());
                                        map1.put("isCacheData", String.valueOf(result.getSmResultBean().isCacheData()));

                                        // Device-id tracking runs only when the response carries a
                                        // result bean, in the same way as in eventLogin.
                                        String realDeviceId = result.getSmResultBean().getDeviceId();
                                        Log.d(TAG, "eventActive realDeviceId = " + realDeviceId);
                                        if (!TextUtils.isEmpty(realDeviceId)) {
                                            String lastDeviceId = SPUtils.getInstance().getString("smDeviceId");
                                            if (!TextUtils.isEmpty(lastDeviceId)) {
                                                Map<String, String> map2 = new HashMap<>();
                                                map2.put("idEquals", String.valueOf(lastDeviceId.equals(realDeviceId)));
                                                ReportUtils.report("report_shu_mei_device_id_change_or_not", map2);
                                            }
                                            SPUtils.getInstance().put("smDeviceId", realDeviceId);
                                        }
                                    } else {
                                        map1.put("riskLevel", "unknown");
                                    }
                                    ReportUtils.report("report_shu_mei_request_success", map1);
                                    SPUtils.getInstance().put("lastEventSmTime", System.currentTimeMillis());
                                } else {
                                    if (tryAgain && "1206".equals(result.getResp_status())) {
                                        if (result.getSmResultBean() != null && result.getSmResultBean().getSystemTime() > 0) {
                                            ConfigUtils.getInstance().setCurrentTime(result.getSmResultBean().getSystemTime());
                                        }
                                        // The retry reuses the deviceId argument, whereas
                                        // eventLogin's retry passes the current sDeviceId.
                                        eventActive(context, deviceId, false);
                                    } else {
                                        Map<String, String> map1 = new HashMap<>();
                                        map1.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                        ReportUtils.report("report_shu_mei_request_failed", map1);
                                    }
                                }
                            } else {
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                ReportUtils.report("report_shu_mei_request_failed", map1);
                            }
                        },
                        throwable -> {
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("reason", throwable.getMessage());
                            ReportUtils.report("report_shu_mei_request_failed", map1);
                        }
                );
    }

    /**
     * Requests the risk level from SmApi.call. The request is always made when the local level is
     * 0 (unknown) or 5 (NONE). For levels 1 to 4 it is made only once the call interval has
     * passed, and an interval of 0 stops those levels from ever being rechecked. For example,
     * level 2 with a 1440-minute interval and a check 2 days ago gives a request, and a missing
     * lastStartCallCheckTime of 0 always passes.
     */
    public static void callCheck(Context context, boolean tryAgain) {
        Log.d(TAG, "callCheck tryAgain = " + tryAgain);
        int localRiskLevel = getIntRiskLevel();
        long currentTime = System.currentTimeMillis();
        if (localRiskLevel != 5 && localRiskLevel != 0) {
            long callInterval = RiskConfigUtils.getInstance().getSmCallInterval();
            boolean isRequest = false;
            if (callInterval != 0) {
                long lastTime = SPUtils.getInstance().getLong("lastStartCallCheckTime", 0);
                if (Math.abs(currentTime - lastTime) >= callInterval * 60 * 1000L) {
                    isRequest = true;
                }
            }

            if (!isRequest) {
                Log.d(TAG, "callCheck 不需要重复请求， localRiskLevel = " + localRiskLevel);
                return;
            }
        }
        // Stored before sending, so a failed check still delays the next one.
        SPUtils.getInstance().put("lastStartCallCheckTime", currentTime);

        // The payload holds only the default parameters, appId and apputm. No device id is needed,
        // which is why this can run before the SDK exists.
        StringBuilder buffer = BasePresenter.getDefaultBuild(InitApp.getAppContext(), 2);
        buffer.append("&appId=" + context.getPackageName());
        buffer.append("&apputm=cy_m");

        Log.d(TAG, "callCheck buffer = " + buffer.toString());

        Map<String, String> map = new HashMap<>();
        map.put("eventId", "call");
        ReportUtils.report("report_shu_mei_start_request", map);

        SmRetrofitFactory.getRetrofit()
                .create(SmApi.class)
                .call(Aes.encode(buffer.toString(), "YOUR_AES_KEY"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if (result != null) {
                                if ("1000".equals(result.getResp_status())) {
                                    Map<String, String> map1 = new HashMap<>();
                                    if (result.getCallResultBean() != null) {
                                        // This response carries the level as an integer that is
                                        // stored directly, with no string mapping.
                                        int level = result.getCallResultBean().getLevel();
                                        sRiskLevel = level;
                                        SPUtils.getInstance().put("riskLevel", level);
                                        disableAdIfNeed(level);
                                        // getRiskLevelStr reads the sRiskLevel value just assigned
                                        // above.
                                        map1.put("riskLevel", getRiskLevelStr());
                                        // Only level 5 leads on to SDK initialization. Any other
                                        // level sets sIsInit, so the unthrottled
                                        // initIfNeed(Context) does nothing for the rest of the
                                        // process.
                                        if (level == 5) {
                                            initIfNeed(context);
                                        } else {
                                            sIsInit = true;
                                        }
                                    } else {
                                        map1.put("riskLevel", "unknown");
                                    }
                                    ReportUtils.report("report_shu_mei_request_success", map1);
                                } else {
                                    // A single retry on "1206", optionally after applying the
                                    // server time from the call result.
                                    if (tryAgain && "1206".equals(result.getResp_status())) {
                                        if (result.getCallResultBean() != null && result.getCallResultBean().getSystemTime() > 0) {
                                            ConfigUtils.getInstance().setCurrentTime(result.getCallResultBean().getSystemTime());
                                        }
                                        callCheck(context, false);
                                    } else {
                                        Map<String, String> map1 = new HashMap<>();
                                        map1.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                        ReportUtils.report("report_shu_mei_request_failed", map1);
                                    }
                                }
                            } else {
                                Map<String, String> map1 = new HashMap<>();
                                map1.put("reason", result != null ? "error code is " + result.getResp_status() : "result is null");
                                ReportUtils.report("report_shu_mei_request_failed", map1);
                            }
                        },
                        throwable -> {
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("reason", throwable.getMessage());
                            ReportUtils.report("report_shu_mei_request_failed", map1);
                        }
                );
    }

    /**
     * Loads lazily from SPUtils on first use; 0 is returned when no level was ever stored. After
     * that, only responses in this class change the cached value.
     */
    public static int getIntRiskLevel() {
        if (sRiskLevel == -1) {
            sRiskLevel = SPUtils.getInstance().getInt("riskLevel", 0);
        }
        return sRiskLevel;
    }

    /**
     * Returns the raw server device id saved by the last successful response that carried one.
     */
    public static String getDeviceId() {
        return SPUtils.getInstance().getString("smDeviceId");
    }

    /**
     * Maps the response string to the 1 to 5 scale. For example, "REVIEW" gives 2, while an empty
     * string, null or any unlisted value gives 0.
     */
    private static int getIntRiskLevel(String riskLevel) {
        if (TextUtils.isEmpty(riskLevel)) {
            return 0;
        }
        switch (riskLevel) {
            case "PASS":
                return 1;
            case "REVIEW":
                return 2;
            case "REJECT":
                return 3;
            case "VERIFY":
                return 4;
            case "NONE":
                return 5;
            default:
                break;
        }
        return 0;
    }

    /**
     * Inverse of the string mapping for the cached level. 0 and any value outside 1 to 5 give
     * "UNKNOWN".
     */
    public static String getRiskLevelStr() {
        int level = getIntRiskLevel();
        switch (level) {
            case 1:
                return "PASS";
            case 2:
                return "REVIEW";
            case 3:
                return "REJECT";
            case 4:
                return "VERIFY";
            case 5:
                return "NONE";
            default:
                break;
        }
        return "UNKNOWN";
    }

    /**
     * Re-applies the ad rule using the stored level, for example after the risk configuration has
     * loaded.
     */
    public static void disableAdIfNeed() {
        disableAdIfNeed(getIntRiskLevel());
    }

    private static void disableAdIfNeed(int riskLevel) {
        List<Integer> riskLevels = RiskConfigUtils.getInstance().getRiskLevels();
        // A null list or a level that is not in it leaves the flag unchanged. A match only ever
        // sets it to true.
        if (riskLevels != null && riskLevels.contains(riskLevel)) {
            Log.d(TAG, "disableAd riskLevel = " + riskLevel);
            AdFactory.sDisableAdRequest = true;
        }
    }

    /**
     * Skipped when the ignore property is set. Otherwise the action runs at most once per 60
     * seconds in this process, and sLastTipsTime is updated only when the action actually runs.
     * For example, calls at t and t+30s with a listed level act only at t, while a call made while
     * the level is not listed does not start the 60-second wait.
     */
    public static void excAntiFraudIfNeed() {
        if (PropertyUtils.isIgnoreAntiFraud()) {
            LogUtils.d(TAG, "excAntiFraudIfNeed is Ignore");
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - sLastTipsTime) < 60 * 1000L) {
            LogUtils.d(TAG, "excAntiFraudIfNeed 1分钟内不重复提醒 is Ignore");
            return;
        }
        int riskLevel = getIntRiskLevel();
        LogUtils.d(TAG, "excAntiFraudIfNeed riskLevel = " + riskLevel);
        List<Integer> riskLevels = RiskConfigUtils.getInstance().getRiskLevels();
        if (riskLevels != null && riskLevels.contains(riskLevel)) {
            sLastTipsTime = currentTime;
            int executionStrategy = RiskConfigUtils.getInstance().getExecutionStrategy();
            LogUtils.d(TAG, "excAntiFraudIfNeed executionStrategy = " + executionStrategy);
            // The strategy and prompt both come from RiskConfigUtils. This class passes only the
            // label and chooses nothing itself.
            RiskConfigUtils.getInstance().excAntiFraud(executionStrategy, "数美风控",
                    RiskConfigUtils.getInstance().getPrompt());
        }
    }

    /**
     * True whenever the guard is set. That covers an init in progress, a failed id fetch, and
     * callCheck choosing not to initialize, so it does not prove the SDK exists.
     */
    public static boolean isInit() {
        return sIsInit;
    }
}
