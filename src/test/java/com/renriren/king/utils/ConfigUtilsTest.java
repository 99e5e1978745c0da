package com.renriren.king.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renriren.king.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** App config fetched, cached and restored; server time and the 1206 retry; request intervals. */
public class ConfigUtilsTest extends AppTestCase {
    private static final long MIN = 60_000L;
    private final ConfigUtils config = ConfigUtils.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetConfig() {
        idleUntil(this::finished); // the start's own request, if any, has answered
        setField(config, "mIsSuccess", false);
        setField(config, "mLastSuccessTime", 0L);
        setField(config, "mLastRequestTime", 0L);
        setField(config, "mConfigBean", null);
        server.set("appConfig", "{\"commonConfig\":{\"noticeInterval\":7,\"noticeDelayTime\":9,"
                + "\"openNotice\":true,\"configRequestInterval\":20}}");
    }

    @After
    public void restoreClock() {
        config.setCurrentTime(System.currentTimeMillis());
    }

    @Test
    public void configIsFetchedCachedAndRestored() {
        int before = requestsTo("api/config/app").size();
        config.getConfigRemoteIfNeed(app);
        idleUntil(this::finished);
        assertEquals(before + 1, requestsTo("api/config/app").size());
        assertEquals(7 * MIN, config.getNoticeInterval());
        assertEquals(9_000L, config.getNoticeDelayTime());
        assertEquals(20 * MIN, config.getConfigRequestInterval(app));
        assertTrue(config.isOpenNotice());

        setField(config, "mConfigBean", null); // fresh state: the cache gives it back
        config.loadLocalData();
        assertEquals(7 * MIN, config.getNoticeInterval());
    }

    @Test
    public void answer1206SetsServerTimeAndRetriesOnce() {
        long wrong = System.currentTimeMillis() - 3_600_000;
        config.setCurrentTime(wrong);
        assertEquals(wrong, ConfigUtils.getCurrentTime(), 1000);
        int before = requestsTo("api/config/app").size();
        config.getConfigRemoteIfNeed(app);
        idleUntil(this::finished);
        List<String> sent = requestsTo("api/config/app");
        assertEquals(before + 2, sent.size());
        assertEquals(wrong, time(sent.get(before)), 5000);
        assertEquals(System.currentTimeMillis(), time(sent.get(before + 1)), 5000);
        assertEquals(System.currentTimeMillis(), ConfigUtils.getCurrentTime(), 5000);
        assertEquals(7 * MIN, config.getNoticeInterval());
    }

    @Test
    public void noSecondRequestInsideTheIntervals() {
        config.getConfigRemoteIfNeed(app);
        idleUntil(this::finished);
        int count = requestsTo("api/config/app").size();
        setField(config, "mLastRequestTime", 0L);
        config.getConfigRemoteIfNeed(app); // inside configRequestInterval (20 min)
        assertTrue(finished());
        setField(config, "mLastSuccessTime", System.currentTimeMillis() - 21 * MIN);
        setField(config, "mLastRequestTime", System.currentTimeMillis() - 5_000);
        config.getConfigRemoteIfNeed(app); // last request less than MIN_REQUEST_INTERVAL ago
        assertTrue(finished());
        setField(config, "mLastRequestTime", 0L);
        config.getConfigRemoteIfNeed(app);
        setField(config, "mLastRequestTime", 0L);
        config.getConfigRemoteIfNeed(app); // one already in flight
        idleUntil(this::finished);
        assertEquals(count + 1, requestsTo("api/config/app").size());
    }

    private boolean finished() {
        try {
            Field field = ConfigUtils.class.getDeclaredField("mFinish");
            field.setAccessible(true);
            return field.getBoolean(config);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static long time(String request) {
        return Long.parseLong(request.replaceAll("^time=(\\d+).*", "$1"));
    }
}
