/*
 * Holds app-wide switches and a connectivity check.
 */
package com.renriren.king.constant;

import com.blankj.utilcode.util.NetworkUtils;

public class Constant {
    // H5 版本不弹红包弹窗；本应用的游戏是原生的
    public static final boolean H5_MODE = false;

    /**
     * 是否可以使用网络（设备已联网）
     */
    public static boolean isCanUseNetWork() {
        // Reports whether the device has a connected network, not whether the app's server can be
        // reached.
        return NetworkUtils.isConnected();
    }
}
