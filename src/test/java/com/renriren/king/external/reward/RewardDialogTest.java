/*
 * Tests the reward dialog that RewardDialogUtils shows after an unlock or when the app goes to the
 * background, using the red-packet configs in the stub "appConfig" JSON. useTestTimers routes
 * RxJava timers onto a TestScheduler, so each delay fires only when advance() moves that clock.
 * Both advance() and broadcast() then idle the main looper so posted UI work runs. reset clears
 * the reward and system preferences, cancels any pending dialog, and reinstalls the config before
 * each test; resetRx restores the normal schedulers afterwards.
 */
package com.renriren.king.external.reward;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.AppTestCase;
import com.renriren.king.InitApp;
import com.renriren.king.R;
import com.renriren.king.activity.GameActivity;
import com.renriren.king.bean.ConfigBean;
import com.renriren.king.bean.GameInfoBean;
import com.renriren.king.notification.NotificationUtils;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.SPUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

public class RewardDialogTest extends AppTestCase {
    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60_000L;
    /**
     * Config JSON installed into ConfigUtils. Tests edit it by plain string replacement.
     */
    private static final String CONFIG = AppServer.load("stubs/appserver/data.properties").getProperty("appConfig");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Virtual clock; timed work waits until advanceTimeBy moves it.
     */
    private final TestScheduler timers = new TestScheduler();

    @Before
    public void reset() {
        // blankj's SPUtils keeps its instances (and their values) across tests
        SPUtils.getInstance("reward_dialog").clear();
        SPUtils.getInstance("system_data").clear();
        // Cancels any dialog still pending from an earlier test, just as a screen-off broadcast
        // does.
        RewardDialogUtils.screenOff();
        // Without game info, packet 102 is never chosen.
        NotificationUtils.sGameInfoBean = null;
        setField(ConfigUtils.getInstance(), "mConfigBean", GsonUtils.fromJson(CONFIG, ConfigBean.class));
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /** Delays run on the test clock; subscribing happens at once. */
    private void useTestTimers() {
        // Timed operations move onto the test clock, while IO work runs at once on the calling
        // thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timers);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    private void advance(long millis) {
        timers.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        // Lets the UI work released by the timers, such as showing the dialog, actually run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Backdates the lock time between screen-off and user-present, so the unlock sees a lock
     * lasting lockedMillis.
     */
    private void unlockAfter(long lockedMillis) {
        broadcast(Intent.ACTION_SCREEN_OFF);
        SPUtils2.setLastLockTime(System.currentTimeMillis() - lockedMillis);
        broadcast(Intent.ACTION_USER_PRESENT);
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }

    @Test
    public void unlockShowsConfiguredDialogOncePerInterval() {
        ConfigUtils config = ConfigUtils.getInstance();
        // Clearing the cached config forces a real fetch from the stub server. Test timers are
        // switched on only after the config has arrived.
        setField(config, "mConfigBean", null);
        setField(config, "mIsSuccess", false);
        setField(config, "mLastRequestTime", 0L);
        setField(config, "mFinish", true);
        config.getConfigRemoteIfNeed(app);
        idleUntil(() -> config.getConfigBean() != null);
        useTestTimers();

        // Eleven minutes is over the ten-minute unlock threshold. A screen-off 2 s into the 3 s
        // delay cancels the dialog, and it stays cancelled 5 s later.
        unlockAfter(11 * MIN);
        advance(2000);
        broadcast(Intent.ACTION_SCREEN_OFF); // cancels the pending dialog
        advance(5000);
        assertNull(ShadowDialog.getLatestDialog());

        unlockAfter(11 * MIN);
        advance(3000); // delayDisplayTime
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CharSequence title = text(dialog, R.id.tv_title);
        // The four characters before the amount are left uncoloured, so the single coloured span
        // starts at index 4.
        assertTrue(title.toString(), title.toString().matches("恭喜获得[1-5]元答题红包"));
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.parseColor("#F04A34"), spans[0].getForegroundColor());
        assertEquals(4, ((Spanned) title).getSpanStart(spans[0]));
        assertTrue(text(dialog, R.id.tv_subtitle).toString().matches("今日还可答题([3-9]|10)次"));
        String value = text(dialog, R.id.tv_reward_value).toString().replace("元", "");
        // A reward value from 1.00 to 4.99, with exactly two decimals.
        assertTrue(value, value.matches("[1-4]\\.\\d\\d"));
        // Showing the dialog records the show time for packet 101.
        assertTrue(System.currentTimeMillis() - SPUtils2.getLastRewardDialogShowTime(101) < 10_000);

        // Still within 30 minutes of the last show, so no new dialog appears and the latest one is
        // the same object.
        unlockAfter(11 * MIN); // inside the 30-minute display interval
        advance(3000);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // The click opens GameActivity with gameParams carrying packet 101 and the same reward
        // value, then closes the dialog.
        dialog.findViewById(R.id.fl_button).performClick();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        String params = game.getStringExtra("gameParams");
        assertTrue(params, params.contains("\"packetId\":101") && params.contains("\"rewardValue\":\"" + value + "\""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingTheAppShowsAfterHangingPlusDisplayDelay() {
        useTestTimers();
        // A started GameActivity keeps the app in the foreground, so the background request shows
        // nothing yet.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertFalse(InitApp.isBackground());
        RewardDialogUtils.showRewardDialog(app, RewardDialogUtils.getRedPacketConfig("切换到后台"));
        assertNull(ShadowDialog.getLatestDialog()); // not while in the foreground

        // After the activity stops: 5000 ms of hanging delay, then the 3000 ms display delay. At
        // 7999 ms nothing has shown; at 8000 ms the dialog is on screen.
        game.pause().stop();
        advance(4999);
        advance(1); // hangingDelayTime over: the 3 s display delay starts now
        advance(2999);
        assertNull(ShadowDialog.getLatestDialog());
        advance(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SPUtils2.getLastRewardDialogShowTime(101) > 0);
    }

    @Test
    public void configChoiceFollowsTriggerIntervalAndPacketRules() {
        long now = System.currentTimeMillis();
        // Exactly 10 minutes locked gives null; one millisecond more selects 101. The "灭屏" trigger
        // matches no config.
        SPUtils2.setLastLockToUnlockTime(10 * MIN);
        assertNull(RewardDialogUtils.getRedPacketConfig("解锁")); // needs more than 10 minutes
        SPUtils2.setLastLockToUnlockTime(10 * MIN + 1);
        assertEquals(101, RewardDialogUtils.getRedPacketConfig("解锁").getId());
        assertNull(RewardDialogUtils.getRedPacketConfig("灭屏"));

        // Five seconds before the 30-minute interval ends, 101 is still blocked. Packet 102 cannot
        // stand in because there is no game info. Five seconds past the interval, 101 is chosen.
        SPUtils2.setLastRewardDialogShowTime(101, now - 30 * MIN + 5000);
        assertNull(RewardDialogUtils.getRedPacketConfig("切换到后台")); // 102 (type 1) needs game info
        SPUtils2.setLastRewardDialogShowTime(101, now - 30 * MIN - 5000);
        assertEquals(101, RewardDialogUtils.getRedPacketConfig("切换到后台").getId());

        // With 101 just shown and game info present, 102 is chosen for the background trigger, but
        // never for unlock.
        SPUtils2.setLastRewardDialogShowTime(101, now);
        NotificationUtils.sGameInfoBean = new GameInfoBean();
        assertEquals(102, RewardDialogUtils.getRedPacketConfig("切换到后台").getId());
        assertNull(RewardDialogUtils.getRedPacketConfig("解锁")); // 102's unlockStandbyTime -1
        // Once the packet has been received, 102 is no longer offered.
        NotificationUtils.sGameInfoBean.setReceivedPacket(true);
        assertNull(RewardDialogUtils.getRedPacketConfig("切换到后台"));

        // With appHangingBackground false, the background trigger gets nothing, even for a packet
        // never shown.
        setField(ConfigUtils.getInstance(), "mConfigBean", GsonUtils.fromJson(
                CONFIG.replace("\"appHangingBackground\":true", "\"appHangingBackground\":false"), ConfigBean.class));
        SPUtils2.setLastRewardDialogShowTime(101, 0);
        assertNull(RewardDialogUtils.getRedPacketConfig("切换到后台"));

        // Reversing the list puts 102 first, yet 101 is still chosen, because type-1 configs are
        // tried after the others.
        ConfigBean typeOneFirst = GsonUtils.fromJson(CONFIG, ConfigBean.class);
        Collections.reverse(typeOneFirst.getRedPacketConfigs());
        setField(ConfigUtils.getInstance(), "mConfigBean", typeOneFirst);
        NotificationUtils.sGameInfoBean.setReceivedPacket(false);
        assertEquals(101, RewardDialogUtils.getRedPacketConfig("切换到后台").getId()); // type 1 goes last
    }
}
