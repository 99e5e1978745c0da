/*
 * Holds the process-wide risk configuration and carries out anti-fraud punishments.
 * getConfigRemoteIfNeed first loads the cached copy from SPUtils when memory is empty. It then
 * passes to getConfigRemote, which rate-limits and marks a request as in flight, and on to
 * requestRemoteConfig. That method fetches on an IO thread and handles the reply on the main
 * thread, where a success caches the bean, clears the in-flight flag and starts the third-party
 * anti-fraud SDK. The getters read the in-memory bean, while excAntiFraudIfNeed and isShowTips
 * turn server records and error codes into screens, a logout or an ad-request kill switch.
 */
package com.renriren.king.antifraud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.nativelib.NativeLib;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.InitApp;
import com.renriren.king.activity.AccountExceptionActivity;
import com.renriren.king.activity.TipExitAppActivity;
import com.renriren.king.activity.TipWarringActivity;
import com.renriren.king.api.Api;
import com.renriren.king.api.RetrofitFactory;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.smantifraud.SmAntiFraudManager;
import com.renriren.king.utils.ConfigUtils;
import com.dollkey.hdownload.util.HRxBus;
import com.google.gson.reflect.TypeToken;
import com.yoyo.ad.confusion.AdFactory;
import com.yoyo.ad.utils.TimeUtils;
import com.blankj.utilcode.util.GsonUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class RiskConfigUtils {
    private static final String TAG = "RiskConfigUtils";
    /**
     * SPUtils key that holds the last fetched config as JSON, written on each remote success and
     * read back by loadLocalData.
     */
    private final String KEY_SM_LOCAL_CONFIG = "sm_config_local";

    /**
     * mLock guards mFinish only. mFinish is false only while a request is in flight, so
     * concurrent callers fail at once instead of starting a second request. The other fields are
     * read and written without the lock.
     */
    private Object mLock = new Object();
    private boolean mFinish = true;
    /**
     * Set together with mLastSuccessTime on a successful fetch; both drive the skip in
     * getConfigRemoteIfNeed.
     */
    private boolean mIsSuccess = false;
    /**
     * Set once and never cleared, so loadLocalData parses the cache at most once per instance,
     * even when parsing fails.
     */
    private boolean mIsLoadLocalDataIng = false;
    private long mLastSuccessTime;
    /**
     * Start time of the last remote attempt; the single retry inside requestRemoteConfig does not
     * update it.
     */
    private long mLastRequestTime;
    /**
     * Null until a cache load or a remote fetch succeeds, which is why every getter checks it.
     */
    private RiskConfigBean mRiskConfigBean;
    public static RiskConfigUtils getInstance() {
        return RiskConfigUtilsHolder.mInstance;
    }

    /**
     * Holder idiom: the JVM creates the singleton once, when getInstance first touches this class.
     */
    private static class RiskConfigUtilsHolder {
        private static RiskConfigUtils mInstance = new RiskConfigUtils();
    }

    public void getConfigRemoteIfNeed(Context context, IConfigCallBack callBack) {
        getConfigRemoteIfNeed(context, true, callBack);
    }

    /**
     * With needLimit, a fetch that succeeded within the configured request interval ends in
     * onSuccess with no network call. The remote call below always passes true, so
     * MIN_REQUEST_INTERVAL applies whatever needLimit is.
     */
    public void getConfigRemoteIfNeed(Context context, boolean needLimit, IConfigCallBack callBack) {
        LogUtils.d(TAG, "getConfigRemoteIfNeed mFinish = " + mFinish + ", mIsSuccess = " + mIsSuccess);
        synchronized (mLock) {
            if (!mFinish) {
                if (callBack != null) {
                    callBack.onFailed();
                }
                return;
            }
        }

        long now = System.currentTimeMillis();
        if (needLimit) {
            // Math.abs keeps the check working if the clock moves backwards. For example, a 600000
            // ms interval skips any call made within ten minutes of the last success.
            if (mIsSuccess && (Math.abs(now - mLastSuccessTime)) < ConfigUtils.getInstance().getConfigRequestInterval(context)) {
                LogUtils.d(TAG, "getConfigRemoteIfNeed not need request");
                synchronized (mLock) {
                    mFinish = true;
                }
                if (callBack != null) {
                    callBack.onSuccess();
                }
                return;
            }
        }

        // The cache is read before the network, so the getters have values while the asynchronous
        // request is outstanding.
        if (mRiskConfigBean == null) {
            loadLocalData(context);
        }
        getConfigRemote(context, true, callBack);
    }

    /**
     * Fails when a request is in flight, or when the previous attempt started no more than
     * MIN_REQUEST_INTERVAL ago. Synchronized so that the in-flight check and the set below are
     * one step for concurrent callers.
     */
    private synchronized void getConfigRemote(Context context, boolean needLimit, IConfigCallBack callBack) {
        synchronized (mLock) {
            if (!mFinish) {
                LogUtils.d(TAG, "getConfigRemote not finish");
                if (callBack != null) {
                    callBack.onFailed();
                }
                return;
            }
        }

        long now = System.currentTimeMillis();
        if (needLimit) {
            // The boundary counts as too fast: with an interval of 5000 ms, an attempt exactly
            // 5000 ms after the last one is refused, and one at 5001 ms goes ahead.
            if (Math.abs(now - mLastRequestTime) <= ConfigUtils.MIN_REQUEST_INTERVAL) {
                LogUtils.d(TAG, "getConfigRemote too fast");
                if (callBack != null) {
                    callBack.onFailed();
                }
                return;
            }
        }

        // From here until requestRemoteConfig reaches its final success or failure, other callers
        // get onFailed at once.
        synchronized (mLock) {
            mFinish = false;
        }
        mLastRequestTime = now;
        requestRemoteConfig(context, needLimit, callBack);
    }

    /**
     * When isRetry is true, a null reply or an error leads to one more attempt, which passes
     * false, so at most two requests run per call. mFinish is cleared only on the final outcome,
     * and callbacks run on the Android main thread.
     */
    private void requestRemoteConfig(Context context, boolean isRetry, IConfigCallBack callBack) {
        LogUtils.d(TAG, "requestRemoteConfig start ");
        // The default request parameters pass through NativeLib.e, and the result is sent as the
        // first argument of getRiskConfig.
        StringBuilder params = BasePresenter.getDefaultBuild(context);
        RetrofitFactory.getRetrofit().create(Api.class)
                .getRiskConfig(NativeLib.e(InitApp.getAppContext(), params.toString(), 1), "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    // A reply without a risk config bean is handled the same way as a thrown
                    // error.
                    if (config != null && config.getRiskConfigBean() != null) {
                        mRiskConfigBean = config.getRiskConfigBean();
                        LogUtils.d(TAG, "requestRemoteConfig onSuccess " + mRiskConfigBean);

                        mLastSuccessTime = System.currentTimeMillis();
                        mIsSuccess = true;
                        synchronized (mLock) {
                            mFinish = true;
                        }

                        // Saved so that a later process start can restore the config through
                        // loadLocalData.
                        SPUtils.getInstance().put(KEY_SM_LOCAL_CONFIG, GsonUtils.toJson(mRiskConfigBean));

                        // SDK setup needs the third-party section; without it, the config is still
                        // stored and onSuccess still fires.
                        if (mRiskConfigBean.getRiskThirdPartyConfig() != null) {
                            SmAntiFraudManager.initIfNeed(context, mRiskConfigBean.getRiskThirdPartyConfig().getInitializationInterval());
                            SmAntiFraudManager.excAntiFraudIfNeed();
                        }

                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    } else {
                        if (isRetry) {
                            requestRemoteConfig(context, false, callBack);
                        } else {
                            synchronized (mLock) {
                                mFinish = true;
                            }
                            if (callBack != null) {
                                callBack.onFailed();
                            }
                        }
                    }
                }, throwable -> {
                    LogUtils.d(TAG, "requestRemoteConfig onFailed " + throwable);
                    if (isRetry) {
                        requestRemoteConfig(context, false, callBack);
                    } else {
                        synchronized (mLock) {
                            mFinish = true;
                        }
                        if (callBack != null) {
                            callBack.onFailed();
                        }
                    }
                });
    }

    /**
     * Restores the cached bean only when memory is empty. An empty or unparsable cache leaves
     * mRiskConfigBean null and is only logged.
     */
    public void loadLocalData(Context context) {
        LogUtils.d(TAG, "loadLocalData mRiskConfigBean = " + mRiskConfigBean + ", mIsLoadLocalDataIng = " + mIsLoadLocalDataIng);
        if (mRiskConfigBean == null && !mIsLoadLocalDataIng) {
            mIsLoadLocalDataIng = true;
            String json = SPUtils.getInstance().getString(KEY_SM_LOCAL_CONFIG);
            LogUtils.e(TAG, "loadLocalData json =  " + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // On a successful parse the SDK is started here too, the same steps as the
                    // remote success path.
                    mRiskConfigBean = GsonUtils.fromJson(json, new TypeToken<RiskConfigBean>(){}.getType());

                    if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
                        SmAntiFraudManager.initIfNeed(context, mRiskConfigBean.getRiskThirdPartyConfig().getInitializationInterval());
                        SmAntiFraudManager.excAntiFraudIfNeed();
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "getConfigBean Exception " + e);
                }
            }
        }
    }

    /**
     * This and the getters below return 0, null or "" when no config or no third-party section is
     * loaded, so a missing config reads the same as a zero value.
     */
    public long getSmRequestInterval() {
        if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
            return mRiskConfigBean.getRiskThirdPartyConfig().getRequestInterval();
        }
        return 0l;
    }

    public long getSmCallInterval() {
        if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
            return mRiskConfigBean.getRiskThirdPartyConfig().getQueryInterval();
        }
        return 0l;
    }

    /**
     * The result can be null, either from this fallback or from the bean itself.
     */
    public List<Integer> getRiskLevels() {
        if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
            return mRiskConfigBean.getRiskThirdPartyConfig().getShieldAdRiskLevel();
        }
        return null;
    }

    public int getExecutionStrategy() {
        if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
            return mRiskConfigBean.getRiskThirdPartyConfig().getExecutionStrategy();
        }
        return 0;
    }

    public int getExecutionTime() {
        if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
            return mRiskConfigBean.getRiskThirdPartyConfig().getExecutionTime();
        }
        return 0;
    }

    public String getPrompt() {
        if (mRiskConfigBean != null && mRiskConfigBean.getRiskThirdPartyConfig() != null) {
            return mRiskConfigBean.getRiskThirdPartyConfig().getPrompt();
        }
        return "";
    }

    /**
     * Arrow cases do not fall through. Type 1 opens the warning screen and 2 the exit screen, each
     * with prompt as the "tips" extra. Type 4 reports an activation event if the SDK is
     * initialised, otherwise it initialises the SDK, and 7 sets the global flag that disables ad
     * requests. Any other type does nothing, and msg is only logged.
     */
    public void excAntiFraud(int type, String msg, String prompt) {
        LogUtils.d(TAG, "excAntiFraud executionStrategy = " + type + ", msg = " + msg);
        switch (type) {
            case 1 -> {
                try {
                    Intent intent = new Intent(InitApp.getAppContext(), TipWarringActivity.class);
                    intent.putExtra("tips", prompt);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    InitApp.getAppContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
            case 2 -> {
                try {
                    Intent intent = new Intent(InitApp.getAppContext(), TipExitAppActivity.class);
                    intent.putExtra("tips", prompt);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    InitApp.getAppContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
            case 4 -> {
                if (SmAntiFraudManager.isInit()) {
                    SmAntiFraudManager.eventActive(InitApp.getAppContext(), SmAntiFraudManager.getDeviceId(), true);
                } else {
                    SmAntiFraudManager.initIfNeed(InitApp.getAppContext());
                }
            }
            case 7 -> AdFactory.sDisableAdRequest = true;
        }
    }

    public void excAntiFraudIfNeed(List<RiskPunishRecordBean> riskPunishRecordBeans, boolean needSave) {
        LogUtils.d(TAG, "excAntiFraudIfNeed riskPunishRecordBeans is " + riskPunishRecordBeans + ", needSave = " + needSave);
        if (riskPunishRecordBeans != null && riskPunishRecordBeans.size() > 0) {
            // Sorts the caller's list in place by ascending sort value, so the lowest sort is
            // checked first, and a saved list keeps this order.
            Collections.sort(riskPunishRecordBeans, (record1, record2) -> {
                return (record1.getSort() - record2.getSort());
            });
            for (RiskPunishRecordBean record : riskPunishRecordBeans) {
                if (record != null && record.getType() > 0) {
                    long punishTime = record.getPunishTime();
                    long cutOffTime = record.getCutOffTime();
                    // A record applies when punishTime is -1, whatever its cut-off, or when the
                    // current time is before its cut-off. Only the first applicable record is
                    // executed.
                    if (punishTime == -1 || ConfigUtils.getCurrentTime() < cutOffTime) {
                        excAntiFraud(record.getType(), "服务端下发，id=" + record.getId(), record.getPrompt());
                        break;
                    }
                }
            }
            // Saved even when no record applied; null entries and records with type 0 or below are
            // kept in the JSON.
            if (needSave) {
                try {
                    SPUtils.getInstance().put("riskPunishRecordBeans", GsonUtils.toJson(riskPunishRecordBeans));
                } catch (Exception e) {
                }
            }
        } else {
            try {
                if (needSave) {
                    // With needSave, a null or empty list overwrites any previously saved records
                    // with an empty string.
                    SPUtils.getInstance().put("riskPunishRecordBeans", "");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true only for handled codes. Codes 2008 and 2014 open the exit screen, adding the
     * formatted unblock time when cutOffTime is positive. Code 2002 clears the saved user info,
     * posts "logout" on HRxBus and opens the account-exception screen.
     */
    public boolean isShowTips(int code, long cutOffTime) {
        LogUtils.d(TAG, "isShowTips code is " + code + ", cutOffTime = " + cutOffTime);
        switch (code) {
            case 2008:
            case 2014:
                Intent intent = new Intent(InitApp.getAppContext(), TipExitAppActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    if (cutOffTime > 0) {
                        intent.putExtra("tips", "解封时间：" + TimeUtils.getDate(cutOffTime, "yyyy-MM-dd HH:mm:ss"));
                    }
                } catch (Exception e) {
                }
                // A failure to start the activity is swallowed, and true is still returned.
                try {
                    InitApp.getAppContext().startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            case 2002:
                SPUtils.getInstance().put("userInfo", "");
                HRxBus.getInstance().post("logout");
                Intent tip2002 = new Intent(InitApp.getAppContext(), AccountExceptionActivity.class);
                tip2002.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    InitApp.getAppContext().startActivity(tip2002);
                } catch (Exception e) {
                }
                return true;
        }
        return false;
    }

    /**
     * onFailed also covers requests refused because one is already in flight or the last one was
     * too recent, not only network failures.
     */
    public interface IConfigCallBack {
        void onFailed();
        void onSuccess();
    }
}
