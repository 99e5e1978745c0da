/*
 * Persists timestamps and durations as longs in two SharedPreferences files through the utilcode
 * SPUtils wrapper. Screen-off, lock, lock-to-unlock and exit-dialog values go in "system_data",
 * and reward-dialog times go in "reward_dialog". Every getter returns 0 when nothing has been
 * stored.
 */
package com.renriren.king.utils;

import com.blankj.utilcode.util.SPUtils;

public class SPUtils2 {

    /**
     * Values are stored as given; nothing here checks their unit or the order of calls.
     */
    public static void setLastScreenOffTime(long millis) {
        SPUtils.getInstance("system_data").put("last_screen_off_time", millis);
    }

    public static long getLastScreenOffTime() {
        return SPUtils.getInstance("system_data").getLong("last_screen_off_time", 0);
    }

    public static long getLastLockTime() {
        return SPUtils.getInstance("system_data").getLong("last_lock_screen_time", 0);
    }

    public static void setLastLockTime(long millis) {
        SPUtils.getInstance("system_data").put("last_lock_screen_time", millis);
    }

    public static long getLastLockToUnlockTime() {
        return SPUtils.getInstance("system_data").getLong("last_lock_screen_to_unlock_screen_time", 0);
    }

    public static void setLastLockToUnlockTime(long time) {
        SPUtils.getInstance("system_data").put("last_lock_screen_to_unlock_screen_time", time);
    }

    /**
     * Each showType has its own key, so type 2 reads "last_reward_dialog_show_time_2" and types
     * never overwrite each other.
     */
    public static long getLastRewardDialogShowTime(int showType) {
        return SPUtils.getInstance("reward_dialog").getLong("last_reward_dialog_show_time_" + showType, 0);
    }

    public static void setLastRewardDialogShowTime(int showType, long millis) {
        SPUtils.getInstance("reward_dialog").put("last_reward_dialog_show_time_" + showType, millis);
    }

    public static long getLastShowExitDialogTime() {
        return SPUtils.getInstance("system_data").getLong("last_show_exit_dialog_time", 0);
    }

    public static void setLastShowExitDialogTime(long time) {
        SPUtils.getInstance("system_data").put("last_show_exit_dialog_time", time);
    }

}
