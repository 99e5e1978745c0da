/*
 * Application subclass that, when the process starts, loads the cached config, asks ConfigUtils
 * and RiskConfigUtils to fetch remote config when needed, calls TongDunManager.initIfNeed, reports
 * an app-start activation and starts the normal notification task. A dynamically registered
 * receiver records screen-off and unlock times in SPUtils2 and offers the reward dialog on unlock.
 * Activity lifecycle callbacks count started activities so the app can tell foreground from
 * background. The static instance and counter let other code read the context and background state
 * without holding a reference.
 */
package com.renriren.king;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.renriren.king.antifraud.RiskConfigUtils;
import com.renriren.king.attribution.AdAttributionManger;
import com.renriren.king.external.reward.RewardDialogUtils;
import com.renriren.king.logger.Log;
import com.renriren.king.notification.NotificationUtils;
import com.renriren.king.tongdun.TongDunManager;
import com.renriren.king.utils.BroadcastUtils;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.SPUtils2;

/**
 * 应用入口：启动时拉取配置、初始化风控与归因、开启通知轮询，并监听锁屏/解锁与前后台切换
 */
public class InitApp extends Application {
    private static final String TAG = "InitApp";
    /**
     * Assigned first thing in onCreate; until then getAppContext and getInstance return null,
     * which BasePresenter guards against for getInstance.
     */
    private static InitApp sInstance;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; 0 means no started
     * activity, which isBackground reports.
     */
    private static int sStartedCount;
    /**
     * Device id cached by getOAID on first use.
     */
    private String mOAID;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // BasePresenter's default params call AppUtils, which relies on this library being
        // initialised with the Application.
        Utils.init(this);
        Log.d(TAG, "onCreate");
        // The local copy is loaded before the remote request, so config values exist before any
        // network answer arrives.
        ConfigUtils.getInstance().loadLocalData();
        ConfigUtils.getInstance().getConfigRemoteIfNeed(this);
        RiskConfigUtils.getInstance().getConfigRemoteIfNeed(this, null);
        TongDunManager.initIfNeed(this);
        AdAttributionManger.sNeedEvent = true;
        AdAttributionManger.reportActiveIfNeed(this, AdAttributionManger.EVENT_TYPE_ACTIVE_APP_START);
        NotificationUtils.startNormalTask();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen-off and user-present broadcasts reach only receivers registered at runtime, so
        // this is registered here and not in the manifest.
        BroadcastUtils.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long now = System.currentTimeMillis();
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    SPUtils2.setLastScreenOffTime(now);
                    // Screen-off time and lock time get the same timestamp; the lock time is what
                    // the unlock branch subtracts from.
                    SPUtils2.setLastLockTime(now);
                    RewardDialogUtils.screenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    // Stores how long the device stayed locked; e.g. locked at 1,000,000 ms and
                    // unlocked at 1,600,000 ms stores 600,000 ms.
                    SPUtils2.setLastLockToUnlockTime(now - SPUtils2.getLastLockTime());
                    RewardDialogUtils.showRewardDialogIfNeed(context, BroadcastUtils.SCENE_USER_PRESENT);
                }
            }
        }, filter);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment tests the old value, so only the 0 to 1 step reports; if two
                // activities start in a row, only the first reports.
                if (sStartedCount++ == 0) {
                    AdAttributionManger.reportActiveIfNeed(InitApp.this, AdAttributionManger.EVENT_TYPE_ACTIVE_INSIDE_FOREGROUND);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement fires when the last started activity stops; moving between
                // activities starts the new one before stopping the old, so the count does not
                // reach 0 then.
                if (--sStartedCount == 0) {
                    RewardDialogUtils.showRewardDialogIfNeed(InitApp.this, BroadcastUtils.SCENE_RETURN_TO_BACKGROUND);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static InitApp getInstance() {
        return sInstance;
    }

    public String getOAID() {
        // The device id call runs only on first use; later calls return the cached value.
        if (mOAID == null) {
            mOAID = DeviceUtils.getUniqueDeviceId();
        }
        return mOAID;
    }

    /**
     * 没有已启动的界面时即为在后台
     */
    public static boolean isBackground() {
        // Also true before any activity has started.
        return sStartedCount == 0;
    }
}
