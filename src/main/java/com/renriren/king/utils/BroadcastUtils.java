/*
 * Registers and unregisters broadcast receivers without letting exceptions escape, logging them
 * instead, and holds labels for the screen-off, unlock and moved-to-background scenes.
 */
package com.renriren.king.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.renriren.king.logger.Log;

public class BroadcastUtils {

    private static final String TAG = BroadcastUtils.class.getSimpleName();
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException when the receiver is not registered; here
            // that is only logged, so unregistering twice does not crash.
            context.unregisterReceiver(receiver);
        } catch (Exception e){
            Log.e(TAG, "unregisterReceiver Exception: " + e);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e){
            Log.e(TAG, "registerReceiver Exception: " + e);
        }
    }

    public static final String SCENE_SCREEN_OFF = "灭屏";
    public static final String SCENE_USER_PRESENT = "解锁";
    public static final String SCENE_RETURN_TO_BACKGROUND = "切换到后台";
}
