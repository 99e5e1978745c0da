/*
 * Builds and posts the app's two status-bar notifications (a persistent one under id 1861 and a
 * prompt under id 1862), and decides when the prompt may be shown. Game data arrives through
 * updateNotificationIfNeed, which caches it statically and refreshes the persistent notification.
 * Prompt notifications come from sendNotificationIfNeed, which can be reached after the configured
 * delay on the main looper, directly by the caller, or from a Timer thread started by
 * startNormalTask. Last-send times are kept per notification type in the "notification"
 * SharedPreferences file, so spacing between prompts survives process restarts. sendNotification
 * is the single path that turns a NotificationBean into a posted notification.
 */
package com.renriren.king.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.InitApp;
import com.renriren.king.R;
import com.renriren.king.activity.GameActivity;
import com.renriren.king.bean.GameInfoBean;
import com.renriren.king.bean.NotificationBean;
import com.renriren.king.logger.Log;
import com.renriren.king.utils.ConfigUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 顶部通知相关的逻辑汇总，负责触发通知栏的创建，更新，取消
 */
public class NotificationUtils {
    private static final String TAG = "NotificationUtils";

    //通知跳转到游戏界面
    public  final static int PAGE_TYPE_GAME = 0;
    //通知跳转到任务列表界面
    public  final static int PAGE_TYPE_TASK_LIST = 1;
    //通知跳转到个人中心界面
    public  final static int PAGE_TYPE_ME = 2;
    //通知跳转到转盘抽奖界面
    public  final static int PAGE_TYPE_LOTTERY = 3;

    public final static int NOTIFICATION_TYPE_NEW_USER = 1;
    //通知栏类型：通知栏现金任务完成可领取的样式
    public final static int NOTIFICATION_TYPE_TASK_COMPLETED = 2;
    //通知栏类型：答题后弹现金通知样式
    public final static int NOTIFICATION_TYPE_LOTTERY = 3;
    //通知栏类型：正常推送的样式
    public final static int NOTIFICATION_TYPE_NORMAL_1 = 4;
    //通知栏类型：正常推送的样式
    public final static int NOTIFICATION_TYPE_NORMAL_2 = 5;

    //记录通知栏配置的信息
    public static GameInfoBean sGameInfoBean;
    //记录上次触发通知栏的类型
    private static int sNotificationType;
    //记录上次触发通知栏的时间
    private static long sLastSendNotificationTime;
    /**
     * Main-looper handler, created lazily by whichever of its two users runs first.
     */
    private static Handler mHandler;
    //轮询的定时器
    private static Timer mNormalTimer = null;
    private static TimerTask mNormalTimerTask = null;
    //轮询的时间
    private static int sPollingMonitorTime;
    /**
     * Obtained lazily on the first sendNotification call; cancelAll does nothing before that.
     */
    private static NotificationManager mNotificationManager;

    /**
     * 游戏那边更新需要的数据后通知
     *
     */
    public static void updateNotificationIfNeed(GameInfoBean infoBean) {
        // The bean is kept in memory and also persisted as JSON under key "GameInfoBean" before
        // the persistent notification is rebuilt from it.
        sGameInfoBean = infoBean;
        SPUtils.getInstance("notification").put("GameInfoBean", GsonUtils.toJson(sGameInfoBean));
        sendOngoingNotification();
    }

    /**
     * 延时发通知栏
     *
     * @param from 调用来源，仅用于日志
     */
    public static void sendNotificationDelayIfNeed(String from) {
        long delay = ConfigUtils.getInstance().getNoticeDelayTime();
        Log.d(TAG, "sendNotificationDelayIfNeed noticeDelayTime = " + delay + ", from = " + from);
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // With a delay the check runs later on the main thread; with zero or a negative delay it
        // runs at once on the caller's thread.
        if (delay > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendNotificationIfNeed();
                }
            }, delay);
        } else {
            sendNotificationIfNeed();
        }
    }

    /**
     * 判断是否需要推送通知
     */
    private static void sendNotificationIfNeed() {
        // 类型0表示所有类型通用的发送时间
        if (sGameInfoBean == null || !ConfigUtils.getInstance().isOpenNotice()
                || !isInSendTime(0)) {
            // Three gates come first: game data must exist, notices must be enabled, and the
            // shared type-0 interval must have elapsed since any prompt.
            Log.d(TAG, "sendNotificationIfNeed 不满足条件");
            return;
        }
        NotificationBean notificationBean;

        //优先判断任务完成可领现金，再判断提现机会
        if (sGameInfoBean.getReachTask() > 0 && sGameInfoBean.getReachTaskAward() > 0f
                && isInSendTime(NotificationUtils.NOTIFICATION_TYPE_TASK_COMPLETED)) {
            sNotificationType = NotificationUtils.NOTIFICATION_TYPE_TASK_COMPLETED;
            notificationBean = new NotificationBean();

            // With getReachTask() 3 and getReachTaskAward() 1.5 this gives "3个任务已完成，可领取现金1.5元",
            // and "1.5" becomes the highlighted keyword.
            notificationBean.setSubtitle(sGameInfoBean.getReachTask() + "个任务已完成，可领取现金" + sGameInfoBean.getReachTaskAward() + "元");
            notificationBean.setSubtitleKeyword("" + sGameInfoBean.getReachTaskAward());
            notificationBean.setSubtitleKeywordColor("#FF2C2C");
            notificationBean.setButtonText("去领取");
            notificationBean.setNoticeTemplateType(NotificationUtils.NOTIFICATION_TYPE_TASK_COMPLETED);
            notificationBean.setOngoing(false);
            notificationBean.setNotificationIconRes(R.mipmap.ic_launcher);
            // Both prompt branches post under id 1862, so a newer prompt replaces an older one in
            // the tray.
            notificationBean.setNotificationId(1862);
            sendNotification(notificationBean, NotificationUtils.PAGE_TYPE_TASK_LIST);
            // Recorded only after posting, and it also refreshes the type-0 time, so both the
            // per-type and shared intervals restart from now.
            updateLastSendNotificationTime(NotificationUtils.NOTIFICATION_TYPE_TASK_COMPLETED);
        } else if (sGameInfoBean.getNearestCanGetCoin() > 0f //有提现的机会
                && isInSendTime(NotificationUtils.NOTIFICATION_TYPE_LOTTERY)) {
            sNotificationType = NotificationUtils.NOTIFICATION_TYPE_LOTTERY;
            notificationBean = new NotificationBean();

            String title = "获得一次" + sGameInfoBean.getNearestCanGetCoin() + "元提现机会";
            String titleKeyword = "" + sGameInfoBean.getNearestCanGetCoin();
            notificationBean.setTitle(title);
            notificationBean.setTitleKeyword(titleKeyword);
            notificationBean.setTitleKeywordColor("#FFEB00");
            notificationBean.setButtonText("马上\n答题");
            notificationBean.setNoticeTemplateType(NotificationUtils.NOTIFICATION_TYPE_LOTTERY);
            notificationBean.setOngoing(true);
            notificationBean.setNotificationId(1862);
            sendNotification(notificationBean, NotificationUtils.PAGE_TYPE_GAME);
            updateLastSendNotificationTime(NotificationUtils.NOTIFICATION_TYPE_LOTTERY);
        }
    }

    /**
     * 通知样式的填充
     *
     * @param bean     notificationBean的封装类
     * @param pageType 通知栏的跳转页
     */
    public static void sendNotification(NotificationBean bean, int pageType) {
        try {
            // Any Throwable in this method, including one from a null bean at this first access,
            // is caught below and only logged, so callers never see a failure.
            Log.e(TAG, "sendNotification " + bean + ", has sound = " + bean.isOpenNoticeVoice());
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) InitApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            NotificationCompat.Builder builder = NotificationBuildHelper.genNormalNotificationBuild(mNotificationManager, bean.isOpenNoticeVoice());
            Intent intent = new Intent(InitApp.getAppContext(), GameActivity.class);
            intent.putExtra("start_from", "normal_notification");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("pageStyle", pageType);
            // Request code is id × 1000 + 1 (1862 gives 1862001), so each notification id has its
            // own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the pageStyle extra of an
            // existing one.
            NotificationBuildHelper.setContentIntent(builder, PendingIntent.getActivity(InitApp.getAppContext(), (bean.getNotificationId() * 1000 + 1),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT));

            String title = bean.getTitle();
            String subTitle = bean.getSubtitle();
            RemoteViews remoteViews = NotificationLayoutFactory.generateNorRemoteView(bean);
            // The handler is created here or in sendNotificationDelayIfNeed, on the main looper.
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
            NotificationBuildHelper.setView(builder, title, subTitle, remoteViews);

            Notification notification = builder.build();
            // Assigning flags replaces whatever flags the builder set. Ongoing notifications
            // cannot be swiped away, while others are removed when tapped.
            if (bean.isOngoing()) {
                notification.priority = Notification.PRIORITY_HIGH;
                notification.flags = Notification.FLAG_NO_CLEAR;
            } else {
                notification.priority = Notification.PRIORITY_MAX;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            mNotificationManager.notify(bean.getNotificationId(), notification);
            Log.d(TAG, "sendNotification");
        } catch (Throwable e) {
            Log.e(TAG, "sendNotification  exception : " + e);
        }
    }

    /**
     * 高亮关键词
     *
     * @param input      要匹配的文本
     * @param matcherStr 要匹配的关键词
     * @param color      关键词颜色
     */
    public static SpannableString matcherTitle(CharSequence input, String matcherStr, int color) {
        return matcherTitle(input, matcherStr, color, false);
    }

    /**
     * 高亮关键词
     *
     * @param input      要匹配的文本
     * @param matcherStr 要匹配的关键词
     * @param color      关键词颜色
     * @param isBold     是否加粗
     */
    public static SpannableString matcherTitle(CharSequence input, String matcherStr, int color, boolean isBold) {
        // Returns an unstyled copy of input when matcherStr is null or empty.
        SpannableString spannableString = new SpannableString(input);
        if (!TextUtils.isEmpty(matcherStr)) {
            try {
                // matcherStr is compiled as a regular expression, not literal text, and every
                // match gets the colour span. An invalid pattern throws, is logged, and the text
                // comes back with whatever spans were already applied.
                Pattern pattern = Pattern.compile(matcherStr);
                Matcher matcher = pattern.matcher(spannableString);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isBold) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "matcherTitle Exception: " + e);
            }
        }
        return spannableString;
    }

    /**
     * 开启定时轮询
     *
     * @param time 轮询的时间
     */
    public static void startNormalTask(int time) {
        // time is in minutes, because the period below is multiplied by 60000. Zero or negative
        // falls back to 10 minutes. If a task is already scheduled, the new value is stored but
        // only applies after stopNormalTask and a new start.
        if (time > 0) {
            sPollingMonitorTime = time;
        } else {
            sPollingMonitorTime = 10;
        }

        startNormalTask();
    }

    /**
     * 定时器开启逻辑
     */
    public static void startNormalTask() {
        if (mNormalTimer == null) {
            mNormalTimer = new Timer();
        }
        // Scheduling happens only while no task exists, so repeated calls do not add extra timers.
        if (mNormalTimerTask == null) {
            Log.d(TAG, "startNormalTask");
            mNormalTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the main thread.
                    sendNotificationIfNeed();
                }
            };
            // Without a value given to startNormalTask(int) the configured interval is used. With a
            // configured interval of 0 the period is 10 × 60000 = 600000 ms. The first run comes
            // 10 s after scheduling.
            long time = (ConfigUtils.getInstance().getCommonConfig() != null) ? ConfigUtils.getInstance().getCommonConfig().getNoticeInterval() : 0;
            // A value from startNormalTask(int) takes precedence over the configured interval. The
            // long is cast to int here.
            if (sPollingMonitorTime <= 0) {
                sPollingMonitorTime = time != 0 ? (int) time : 10;
            }
            mNormalTimer.schedule(mNormalTimerTask, 10 * 1000L, sPollingMonitorTime * 60000L);
        }
    }

    /**
     * 移除定时器
     */
    public static void stopNormalTask() {
        if (mNormalTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so it is dropped and recreated on
            // the next start.
            mNormalTimer.cancel();
            mNormalTimer = null;
        }
        if (mNormalTimerTask != null) {
            mNormalTimerTask.cancel();
            mNormalTimerTask = null;
        }
        // Reset so the next startNormalTask() re-reads the configured interval.
        sPollingMonitorTime = 0;
        Log.d(TAG, "stopNormalTask");
    }

    /**
     * 获取上次通知栏触发的时间
     *
     * @param type 通知栏类型
     */
    private static long getLastSendNotificationTime(int type) {
        // Defaults to 0 for a type never sent, which makes the first interval check pass.
        return SPUtils.getInstance("notification").getLong("LastSendNotificationTime_" + type, 0);
    }

    /**
     * 更新上次通知栏触发的时间
     *
     * @param type 通知栏类型
     */
    private static void updateLastSendNotificationTime(int type) {
        // The per-type time and the shared type-0 time are written separately, so each receives
        // its own currentTimeMillis reading.
        SPUtils.getInstance("notification").put("LastSendNotificationTime_" + type, System.currentTimeMillis());
        // 同时更新通用的的发送时间
        SPUtils.getInstance("notification").put("LastSendNotificationTime_0", System.currentTimeMillis());
    }

    /**
     * 距上次推送是否已超过推送间隔
     *
     * @param type 通知栏类型
     * @return 是否可以推送
     */
    private static boolean isInSendTime(int type) {
        // An interval of zero or less disables spacing entirely. Example: interval 600000 ms, last
        // send at 1000000 and now 1300000 gives a difference of 300000, so this returns false.
        if (ConfigUtils.getInstance().getNoticeInterval() > 0) {
            long lastSendTime = getLastSendNotificationTime(type);
            // Because of abs, a stored time later than now (clock moved back) also blocks sending
            // while it is within one interval.
            if (Math.abs(System.currentTimeMillis() - lastSendTime) < ConfigUtils.getInstance().getNoticeInterval()) {
                Log.d(TAG, "isInSendTime type = " + type);
                return false;
            }
        }
        return true;
    }

    /**
     * 常驻通知样式
     */
    public static void sendOngoingNotification() {
        NotificationBean notificationBean;
        if (!ConfigUtils.getInstance().isOpenNotice()) {
            Log.e(TAG, "updateNotificationIfNeed not isOpenNotice");
            return;
        }

        //还需答题数大于0时展示抽奖提示，否则展示默认的常驻通知栏
        if (sGameInfoBean != null && sGameInfoBean.getNextLevel() > 0) {
            notificationBean = new NotificationBean();
            String title = "再答" + sGameInfoBean.getNextLevel() + "题可以抽奖";
            String titleKeyword = "" + sGameInfoBean.getNextLevel();
            notificationBean.setTitle(title);
            notificationBean.setTitleKeyword(titleKeyword);
            notificationBean.setTitleKeywordColor("#FFEB00");
            notificationBean.setButtonText("去答题");
            notificationBean.setNoticeTemplateType(NotificationUtils.NOTIFICATION_TYPE_NORMAL_1);
            notificationBean.setOngoing(true);
            // Both branches use id 1861, so each call replaces the single persistent notification.
            notificationBean.setNotificationId(1861);
            sendNotification(notificationBean, NotificationUtils.PAGE_TYPE_GAME);
        } else {
            notificationBean = new NotificationBean();
            notificationBean.setTitle("每日答题");
            notificationBean.setSubtitle("抽奖、现金红包领不停");
            notificationBean.setNoticeTemplateType(NotificationUtils.NOTIFICATION_TYPE_NORMAL_2);
            notificationBean.setOngoing(true);
            notificationBean.setNotificationId(1861);
            notificationBean.setButtonText("马上\n答题");
            sendNotification(notificationBean, NotificationUtils.PAGE_TYPE_GAME);
        }
    }

    /**
     * 取消所有通用的通知
     */
    public static void cancelAll() {
        // Removes both the persistent id and the prompt id. This only happens once
        // sendNotification has created the manager in this process.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(1861);
            mNotificationManager.cancel(1862);
        }
    }

}
