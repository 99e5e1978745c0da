/*
 * Starts the device fingerprint SDK once per process and keeps the black box string it reports,
 * both in memory and in SharedPreferences under tong_dun_device_id. Until the SDK callback fires,
 * getBlackBox falls back to the value persisted by an earlier run.
 */
package com.renriren.king.tongdun;

import android.content.Context;
import android.text.TextUtils;

import cn.tongdun.android.shell.FMAgent;
import cn.tongdun.android.shell.inter.FMCallback;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class TongDunManager {

    private static boolean isInit;

    public static void initIfNeed(Context context) {
        LogUtils.d("TongDunManager", "initIfNeed isInit = " + isInit);
        // The flag is set before the SDK call, so later calls skip initialization even if that
        // call fails.
        if (!isInit) {
            isInit = true;
            final Map<String, String> options = new HashMap();
            options.put(FMAgent.OPTION_PARTNER_CODE, "YOUR_PARTNER_CODE");
            FMAgent.initWithCallback(context, FMAgent.ENV_PRODUCTION, options, new FMCallback() {
                @Override
                public void onEvent(String blackBox) {
                    LogUtils.d("TongDunManager", "callback_blackbox: " + blackBox);
                    // Empty results are ignored, which keeps any value stored earlier.
                    if (!TextUtils.isEmpty(blackBox)) {
                        sBlackBox = blackBox;
                        SPUtils.getInstance().put("tong_dun_device_id", blackBox);
                    }
                }
            });
        }
    }

    private static String sBlackBox;

    public static String getBlackBox() {
        // Once the stored value has been read, even an empty string, it is not read again; only
        // the callback replaces it.
        if (sBlackBox == null) {
            sBlackBox = SPUtils.getInstance().getString("tong_dun_device_id", "");
        }
        return sBlackBox;
    }

}
