/*
 * Keeps the app config and a clock correction in memory as one shared instance.
 * getConfigRemoteIfNeed throttles requests and starts a fetch, and a good response is stored both
 * in memory and in SPUtils as JSON. loadLocalData restores that JSON when memory is still empty. A
 * 1206 response resets the clock offset from the server time and retries once. getCurrentTime adds
 * the offset, loading the stored one on first use, and the accessors turn configured minutes or
 * seconds into milliseconds.
 */
package com.renriren.king.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.api.Api;
import com.renriren.king.api.BaseResp;
import com.renriren.king.api.RetrofitFactory;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.bean.ConfigBean;
import com.renriren.king.logger.Log;

/**
 * 应用配置（红包弹窗、通知栏等）与服务器时间。配置从服务端拉取，缓存在 SPUtils，启动时由 loadLocalData 恢复。
 */
public class ConfigUtils {
    private static final String TAG = "ConfigUtils";
    private static final String KEY_APP_LOCAL_CONFIG = "app_config_local";
    private static final String KEY_SERVER_TIME_OFFSET = "server_time_offset";

    /**
     * 两次请求之间的最短间隔（失败后也要等这么久再请求）
     */
    public static final long MIN_REQUEST_INTERVAL = 10 * 1000L;
    // 没有配置 configRequestInterval 时的请求间隔：30 分钟
    private static final long DEFAULT_CONFIG_REQUEST_INTERVAL = 30 * 60 * 1000L;

    // 服务器时间 - 本机时间；null 表示还没从存储读取
    private static volatile Long sTimeOffset;

    /**
     * mLock guards mFinish; mFinish is false only while a request is in flight.
     */
    private final Object mLock = new Object();
    /**
     * Starts true so the very first call is allowed to request.
     */
    private boolean mFinish = true;
    /**
     * These fields are volatile so readers outside mLock see what the response callback last
     * wrote.
     */
    private volatile boolean mIsSuccess = false;
    private volatile long mLastSuccessTime;
    /**
     * Read and written only inside mLock.
     */
    private long mLastRequestTime;
    private volatile ConfigBean mConfigBean;

    /**
     * Holder idiom: the JVM creates the instance once, on the first access to ConfigUtilsHolder,
     * with class-initialisation locking.
     */
    public static ConfigUtils getInstance() {
        return ConfigUtilsHolder.mInstance;
    }

    private static class ConfigUtilsHolder {
        private static ConfigUtils mInstance = new ConfigUtils();
    }

    /**
     * 应用配置接口的返回；1206（时间不对）时根节点带 systemTime
     */
    public static class ConfigResp extends BaseResp<ConfigBean> {
        private long systemTime;

        public long getSystemTime() {
            return systemTime;
        }
    }

    public ConfigBean getConfigBean() {
        return mConfigBean;
    }

    /**
     * 还没有配置时为 null
     */
    public ConfigBean.CommonConfig getCommonConfig() {
        // Reads the volatile field once, so a concurrent update cannot swap it between the null
        // check and the call.
        ConfigBean configBean = mConfigBean;
        return configBean != null ? configBean.getCommonConfig() : null;
    }

    public boolean isOpenNotice() {
        ConfigBean.CommonConfig commonConfig = getCommonConfig();
        return commonConfig != null && commonConfig.isOpenNotice();
    }

    /**
     * 通知栏推送间隔，ms（配置为分钟）
     */
    public long getNoticeInterval() {
        ConfigBean.CommonConfig commonConfig = getCommonConfig();
        // Minutes to milliseconds: 5 gives 300000; with no config the interval is 0.
        return commonConfig != null ? commonConfig.getNoticeInterval() * 60 * 1000L : 0L;
    }

    /**
     * 通知栏延迟推送时间，ms（配置为秒）
     */
    public long getNoticeDelayTime() {
        ConfigBean.CommonConfig commonConfig = getCommonConfig();
        // Seconds to milliseconds: 3 gives 3000.
        return commonConfig != null ? commonConfig.getNoticeDelayTime() * 1000L : 0L;
    }

    /**
     * 配置请求间隔，ms（配置为分钟，未配置时 30 分钟）
     */
    public long getConfigRequestInterval(Context context) {
        ConfigBean.CommonConfig commonConfig = getCommonConfig();
        // A zero or negative configured value falls back to 30 minutes, as does a missing config.
        if (commonConfig != null && commonConfig.getConfigRequestInterval() > 0) {
            return commonConfig.getConfigRequestInterval() * 60 * 1000L;
        }
        return DEFAULT_CONFIG_REQUEST_INTERVAL;
    }

    /**
     * 拉取配置：上次成功后未超过请求间隔、已有请求在进行中、或距上次请求不到 MIN_REQUEST_INTERVAL 时不请求
     */
    public void getConfigRemoteIfNeed(Context context) {
        long now = System.currentTimeMillis();
        // The three checks and the claim on the in-flight slot share one lock, so two concurrent
        // callers cannot both start a request.
        synchronized (mLock) {
            if (!mFinish) {
                Log.d(TAG, "getConfigRemoteIfNeed not finish");
                return;
            }
            // Math.abs measures distance in either direction, so a success stamped 5 minutes ahead
            // after the clock moved back still counts as 5 minutes old.
            if (mIsSuccess && Math.abs(now - mLastSuccessTime) < getConfigRequestInterval(context)) {
                Log.d(TAG, "getConfigRemoteIfNeed not need request");
                return;
            }
            // With <=, a call exactly 10000ms after the last request is refused, while one at
            // 10001ms goes ahead.
            if (Math.abs(now - mLastRequestTime) <= MIN_REQUEST_INTERVAL) {
                Log.d(TAG, "getConfigRemoteIfNeed too fast");
                return;
            }
            mFinish = false;
            // Stamped before the request goes out, so a failed attempt also starts the 10-second
            // wait.
            mLastRequestTime = now;
        }
        // Restores the cached config first, so readers have a config while the request runs.
        if (mConfigBean == null) {
            loadLocalData();
        }
        requestRemoteConfig(context, true);
    }

    /**
     * canRetry: 1206 时校准时间后再请求一次
     */
    private void requestRemoteConfig(Context context, boolean canRetry) {
        StringBuilder params = BasePresenter.getDefaultBuild(context);
        Log.d(TAG, "requestRemoteConfig params = " + params);
        RetrofitFactory.getRetrofit().create(Api.class)
                .getConfig(BasePresenter.getKey(params, 1), "1")
                .compose(SchedulerProvider.<ConfigResp>applySchedulers())
                .subscribe(resp -> {
                    // Only status "1000" with a non-null payload counts as success.
                    if (resp != null && "1000".equals(resp.getResp_status()) && resp.getResp_data() != null) {
                        mConfigBean = resp.getResp_data();
                        mLastSuccessTime = System.currentTimeMillis();
                        mIsSuccess = true;
                        try {
                            // Persisted so loadLocalData can restore it after a restart; if saving
                            // fails, the error is logged and the in-memory success still stands.
                            SPUtils.getInstance().put(KEY_APP_LOCAL_CONFIG, GsonUtils.toJson(mConfigBean));
                        } catch (Exception e) {
                            Log.e(TAG, "save config Exception " + e);
                        }
                        Log.d(TAG, "requestRemoteConfig onSuccess");
                        finish();
                    } else if (canRetry && resp != null && "1206".equals(resp.getResp_status())
                            && resp.getSystemTime() > 0) {
                        // The clock is corrected first, then the retry runs with canRetry false,
                        // so a second 1206 falls to the failure branch and finish() instead of
                        // looping; mFinish stays false across the retry.
                        setCurrentTime(resp.getSystemTime());
                        requestRemoteConfig(context, false);
                    } else {
                        Log.d(TAG, "requestRemoteConfig failed " + resp);
                        // Every branch ends in finish() except the retry, which reaches finish()
                        // in its own callback.
                        finish();
                    }
                }, throwable -> {
                    Log.d(TAG, "requestRemoteConfig onFailed " + throwable);
                    finish();
                });
    }

    private void finish() {
        synchronized (mLock) {
            mFinish = true;
        }
    }

    /**
     * 恢复缓存的配置（已有配置时不读取）
     */
    public void loadLocalData() {
        // Skips the storage read entirely once a config is in memory.
        if (mConfigBean != null) {
            return;
        }
        try {
            String json = SPUtils.getInstance().getString(KEY_APP_LOCAL_CONFIG);
            if (!TextUtils.isEmpty(json)) {
                ConfigBean configBean = GsonUtils.fromJson(json, ConfigBean.class);
                // Checked again after the read, so a network config that arrived meanwhile is not
                // replaced by the older cached one.
                if (mConfigBean == null) {
                    mConfigBean = configBean;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadLocalData Exception " + e);
        }
        Log.d(TAG, "loadLocalData configBean = " + mConfigBean);
    }

    /**
     * 用服务器时间校准：记下与本机时间的差（也存起来，重启后仍有效）
     */
    public void setCurrentTime(long serverMillis) {
        // Server minus device: server 1000000 and device 999000 give +1000, so getCurrentTime then
        // runs one second ahead of the device clock.
        long offset = serverMillis - System.currentTimeMillis();
        // Uses the same class lock as the lazy load in getCurrentTime, so that load cannot
        // overwrite a fresh offset between its null check and its write.
        synchronized (ConfigUtils.class) {
            sTimeOffset = offset;
        }
        Log.d(TAG, "setCurrentTime offset = " + offset);
        try {
            // Saved so the correction survives restarts; if saving fails, memory still holds it
            // for this run.
            SPUtils.getInstance().put(KEY_SERVER_TIME_OFFSET, offset);
        } catch (Exception e) {
            Log.e(TAG, "setCurrentTime Exception " + e);
        }
    }

    /**
     * 校准后的当前时间（本机时间 + 与服务器的差）
     */
    public static long getCurrentTime() {
        // A single volatile read; once the offset is loaded, the lock is skipped.
        Long offset = sTimeOffset;
        if (offset == null) {
            synchronized (ConfigUtils.class) {
                if (sTimeOffset == null) {
                    try {
                        // Defaults to 0 when nothing is stored, so a device that was never
                        // calibrated uses its own clock.
                        sTimeOffset = SPUtils.getInstance().getLong(KEY_SERVER_TIME_OFFSET, 0L);
                    } catch (Exception e) {
                        // 存储还不可用时按本机时间，下次再读
                        return System.currentTimeMillis();
                    }
                }
                // Read under the lock, which covers both the value just loaded and one that
                // setCurrentTime wrote meanwhile.
                offset = sTimeOffset;
            }
        }
        return System.currentTimeMillis() + offset;
    }

    /**
     * 版本更新请求用的时间
     */
    public static long getSystemTime() {
        return getCurrentTime();
    }
}
