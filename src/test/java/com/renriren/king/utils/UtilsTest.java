package com.renriren.king.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;

import com.renriren.king.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

public class UtilsTest extends AppTestCase {
    private static final String[] CACHES = {"sIsLogEnabled", "sIsUUDebugMode", "sIsIgnoreInstall", "sIsIgnoreAdb",
            "sIsIgnoreAntiFraud", "sAttributeSource"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        ClickDelayUtils.reset();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        ShadowSystemProperties.reset();
        for (String cache : CACHES) {
            setField(PropertyUtils.class, cache, null);
        }
    }

    /** Puts the device clock's local hour at {@code hour} by choosing the time zone. */
    private static void setLocalHour(int hour) {
        int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / 3_600_000 % 24), 24);
        offset = offset > 12 ? offset - 24 : offset;
        // Etc/GMT+N is N hours behind UTC
        TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "UTC" : String.format("Etc/GMT%+d", -offset)));
    }

    @Test
    public void openTimeHoursIncludingAcrossMidnight() {
        setLocalHour(23);
        assertTrue(TimeUtil.isInOpenTime(22, 10));
        assertFalse(TimeUtil.isInOpenTime(8, 23));
        assertFalse(TimeUtil.isInOpenTime(0, 0));
        setLocalHour(5);
        assertTrue(TimeUtil.isInOpenTime(22, 10));
        assertTrue(TimeUtil.isInOpenTime(5, 6));
        assertFalse(TimeUtil.isInOpenTime(22, 5));
        setLocalHour(12);
        assertFalse(TimeUtil.isInOpenTime(22, 10));
        assertTrue(TimeUtil.isInOpenTime(8, 18));
    }

    @Test
    public void timeStrings() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        long minute = TimeUtil.MINUTE;
        String[] expected = {"5分钟前", "1小时前", "3天前", "1月前", "1年前"};
        long[] ago = {5 * minute, 90 * minute, 3 * TimeUtil.DAY, 45 * TimeUtil.DAY, 400 * TimeUtil.DAY};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(expected[i], TimeUtil.getTransformedDateString(format.format(now - ago[i])));
        }
        String future = format.format(now + TimeUtil.DAY);
        assertEquals(future, TimeUtil.getTransformedDateString(future));
        assertEquals("yesterday", TimeUtil.getTransformedDateString("yesterday"));

        assertEquals("1.2", TimeUtil.getUseTimeStr(0, 1234));
        assertEquals("7", TimeUtil.getUseTimeStr(0, 7890));
        assertEquals("0", TimeUtil.getDaysStr(0));
        assertEquals("0.5", TimeUtil.getDaysStr(now - 12 * TimeUtil.HOUR));
        assertEquals("1", TimeUtil.getDaysStr(now - 36 * TimeUtil.HOUR));
        assertEquals(1, TimeUtil.intervalDay(now + 36 * TimeUtil.HOUR));
    }

    @Test
    public void keyguardStateAsTheSystemReports() {
        setField(KeyguardUtils.class, "mKeyguardManager", null);
        KeyguardManager manager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(manager).setKeyguardLocked(true);
        shadowOf(manager).setIsKeyguardSecure(true);
        assertTrue(KeyguardUtils.isKeyguardLocked(app));
        assertTrue(KeyguardUtils.isKeyguardSecure(app));
        shadowOf(manager).setKeyguardLocked(false);
        shadowOf(manager).setIsKeyguardSecure(false);
        assertFalse(KeyguardUtils.isKeyguardLocked(app));
        assertFalse(KeyguardUtils.isKeyguardSecure(app));
    }

    @Test
    public void fastClickAndColors() {
        ClickDelayUtils.reset();
        assertFalse(ClickDelayUtils.isFastClick());
        assertTrue(ClickDelayUtils.isFastClick());
        assertFalse(ClickDelayUtils.notFastClick());
        ClickDelayUtils.reset();
        assertTrue(ClickDelayUtils.notFastClick());

        assertTrue(ColorUtils.isLightColor(Color.WHITE));
        assertTrue(ColorUtils.isLightColor(Color.YELLOW));
        assertFalse(ColorUtils.isLightColor(Color.BLACK));
        assertFalse(ColorUtils.isLightColor(Color.BLUE));
    }

    @Test
    public void debugPropertyFlags() {
        for (String cache : CACHES) {
            setField(PropertyUtils.class, cache, null);
        }
        ShadowSystemProperties.override("debug.open.ignore.antifraud", "1");
        ShadowSystemProperties.override("debug.idiom.log.enabled", "true");
        ShadowSystemProperties.override("debug.clean.attributeSource", "x");
        assertTrue(PropertyUtils.isIgnoreAntiFraud());
        assertFalse(PropertyUtils.isLogEnabled());
        assertFalse(PropertyUtils.isIgnoreAdb());
        assertEquals(0, PropertyUtils.getAttributeSource());
        ShadowSystemProperties.override("debug.clean.attributeSource", "3");
        assertEquals(3, PropertyUtils.getAttributeSource());
    }

    @Test
    public void countDownEmitsMaxCountToZero() {
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        TestObserver<Long> observer = RxUtils.countDown(1, 3, TimeUnit.SECONDS).test();
        time.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        observer.assertNoValues();
        time.advanceTimeBy(3001, TimeUnit.MILLISECONDS);
        observer.assertValues(3L, 2L, 1L, 0L).assertComplete();
    }

    @Test
    public void rewardDialogTimesPerShowTypeAndMissingAssetIsEmpty() {
        SPUtils2.setLastRewardDialogShowTime(1, 5);
        SPUtils2.setLastRewardDialogShowTime(2, 6);
        assertEquals(5, SPUtils2.getLastRewardDialogShowTime(1));
        assertEquals(6, SPUtils2.getLastRewardDialogShowTime(2));

        assertEquals("", AssentUtils.getJsonFromAssent(app, "missing.json"));
    }

    @Test
    public void receiverRegistersAndUnknownUnregisterIsSwallowed() {
        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        BroadcastUtils.registerReceiver(app, receiver, new IntentFilter("com.renriren.king.TEST"));
        app.sendBroadcast(new Intent("com.renriren.king.TEST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        BroadcastUtils.unregisterReceiver(app, receiver);
        app.sendBroadcast(new Intent("com.renriren.king.TEST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        BroadcastUtils.unregisterReceiver(app, receiver);
    }
}
