/*
 * Tests NotificationUtils' two notifications against a shadowed NotificationManager. Id 1861 is
 * the ongoing question-count notification and 1862 is the delayed prompt. The tests check prompt
 * priority and its send-interval throttle, the keyword colouring in matcherTitle, and the polling
 * task's start and stop. Before each test, reset reinstalls the stub config, clears the
 * "notification" preferences, stops polling and drops the cached handler and manager, so every
 * test starts clean.
 */
package com.renriren.king.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.AppTestCase;
import com.renriren.king.R;
import com.renriren.king.activity.GameActivity;
import com.renriren.king.bean.ConfigBean;
import com.renriren.king.bean.GameInfoBean;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.SpanUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import appserver.AppServer;

public class NotificationUtilsTest extends AppTestCase {
    private static final String CONFIG = AppServer.load("stubs/appserver/data.properties").getProperty("appConfig");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the real NotificationManager, used to read back what was posted.
     */
    private ShadowNotificationManager nm;

    @Before
    public void reset() {
        useConfig(CONFIG);
        SPUtils.getInstance("notification").clear(); // blankj keeps SPUtils instances across tests
        NotificationUtils.stopNormalTask();
        NotificationUtils.sGameInfoBean = null;
        // Cleared so the next call creates the handler and manager again for this test.
        setField(NotificationUtils.class, "mHandler", null);
        setField(NotificationUtils.class, "mNotificationManager", null);
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void useConfig(String json) {
        setField(ConfigUtils.getInstance(), "mConfigBean", GsonUtils.fromJson(json, ConfigBean.class));
    }

    private static void sendPromptAfterDelay() {
        NotificationUtils.sendNotificationDelayIfNeed("test");
        // Runs the main looper through the 5 s notice delay, so a pending prompt is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // noticeDelayTime
    }

    private static Intent opened(Notification n) {
        // The intent wrapped in the notification's PendingIntent, which must target GameActivity.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ongoingNotificationShowsQuestionsLeft() {
        GameInfoBean info = new GameInfoBean();
        info.setNextLevel(3);
        NotificationUtils.updateNotificationIfNeed(info);
        // nextLevel 3 produces the "再答3题" title, the only flag set is FLAG_NO_CLEAR, and a tap
        // opens the game page.
        Notification n = nm.getNotification(1861);
        assertEquals("再答3题可以抽奖", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        View view = n.contentView.apply(app, null);
        assertEquals("去答题", ((TextView) view.findViewById(R.id.tv_btn)).getText().toString());
        assertEquals(Notification.FLAG_NO_CLEAR, n.flags);
        assertEquals(NotificationUtils.PAGE_TYPE_GAME, opened(n).getIntExtra("pageStyle", -1));

        NotificationUtils.cancelAll();
        // With openNotice false, nothing is posted.
        useConfig(CONFIG.replace("\"openNotice\":true", "\"openNotice\":false"));
        NotificationUtils.updateNotificationIfNeed(info);
        assertEquals(0, nm.size());
    }

    @Test
    public void promptsFollowPriorityAndSendInterval() {
        GameInfoBean info = new GameInfoBean();
        // A finished-task award and a cash-out chance are both pending. The prompt appears only
        // after the delay, and the task prompt is the one shown.
        info.setReachTask(3);
        info.setReachTaskAward(1.5f);
        info.setNearestCanGetCoin(2f);
        NotificationUtils.updateNotificationIfNeed(info);
        NotificationUtils.sendNotificationDelayIfNeed("test");
        assertNull(nm.getNotification(1862)); // waits noticeDelayTime
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Notification task = nm.getNotification(1862); // the task wins over the cash-out chance
        assertEquals("3个任务已完成，可领取现金1.5元", task.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationUtils.PAGE_TYPE_TASK_LIST, opened(task).getIntExtra("pageStyle", -1));
        NotificationUtils.cancelAll();
        assertEquals(0, nm.size());

        // The cash-out prompt alone is now blocked, because the task prompt just wrote slot 0's
        // send time. Backdating that time 31 minutes passes the 30-minute interval, and the float
        // 2f is shown as "2.0".
        info.setReachTask(0); // the cash-out chance alone: blocked by the shared slot 0 for 30 minutes
        sendPromptAfterDelay();
        assertNull(nm.getNotification(1862));
        SPUtils.getInstance("notification").put("LastSendNotificationTime_0", System.currentTimeMillis() - 31 * 60_000L);
        sendPromptAfterDelay();
        assertEquals("获得一次2.0元提现机会",
                nm.getNotification(1862).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        NotificationUtils.cancelAll();
        // An interval of 0 lets the prompt through, even though slot 0 was just written.
        useConfig(CONFIG.replace("\"noticeInterval\":30", "\"noticeInterval\":0")); // throttle off
        sendPromptAfterDelay();
        assertNotNull(nm.getNotification(1862));
    }

    @Test
    public void matcherTitleColoursEveryMatch() {
        // Both implementations must colour every match. In "3题再答3题", "3" occurs at 0 and 4, giving
        // two spans with the second starting at 4.
        for (Spanned s : new Spanned[]{NotificationUtils.matcherTitle("3题再答3题", "3", Color.RED),
                SpanUtil.matcherTitle("3题再答3题", "3", Color.RED)}) {
            ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
            assertEquals(2, spans.length);
            assertEquals(4, s.getSpanStart(spans[1]));
            assertEquals(Color.RED, spans[1].getForegroundColor());
        }
        // For the keyword "[", the text comes back unchanged with no spans at all.
        Spanned plain = NotificationUtils.matcherTitle("再答[3题", "[", Color.RED);
        assertEquals("再答[3题", plain.toString());
        assertEquals(0, plain.getSpans(0, plain.length(), Object.class).length);
    }

    @Test
    public void pollingTaskStartsOnce() throws Exception {
        // A second start keeps the same task. The polling time equals noticeInterval (30), stop
        // clears the timer, and a fresh start builds a new task.
        NotificationUtils.startNormalTask();
        Object task = field("mNormalTimerTask");
        NotificationUtils.startNormalTask();
        assertSame(task, field("mNormalTimerTask"));
        assertEquals(30, field("sPollingMonitorTime")); // noticeInterval minutes
        NotificationUtils.stopNormalTask();
        assertNull(field("mNormalTimer"));
        NotificationUtils.startNormalTask();
        assertNotSame(task, field("mNormalTimerTask"));
        NotificationUtils.stopNormalTask();
    }

    /**
     * Reads a private static field of NotificationUtils; the null receiver works because the field
     * is static.
     */
    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = NotificationUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
