package com.renriren.king;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.utils.ConfigUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import appserver.AppServer;

/**
 * Base of the app's tests: one server stand-in on this machine for the whole run, with api.host pointing at it
 * before the first InitApp is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final String DATA = "stubs/appserver/data.properties";
    protected static AppServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = new AppServer(0, AppServer.load(DATA)).start();
            System.setProperty("api.host", server.getUrl());
        }
    }

    /** Each test starts from the data file's values, with no activity of an earlier test counted as started. */
    @Before
    public void resetServerData() {
        setField(InitApp.class, "sStartedCount", 0);
        Properties data = AppServer.load(DATA);
        data.stringPropertyNames().forEach(key -> server.set(key, data.getProperty(key)));
    }

    /** Puts an ad-show report util's statics, the server time offset and the sent events back, for its tests. */
    protected void resetAdReportState(Class<?> adAttributionUtils) {
        resetServerData();
        setField(adAttributionUtils, "lastRequestConfigTime", 0L);
        setField(adAttributionUtils, "isReportedECPMPlace", false);
        setField(ConfigUtils.class, "sTimeOffset", 0L);
        SPUtils.getInstance().remove("server_time_offset");
        SPUtils.getInstance("report").clear();
    }

    /** Runs the main looper (where the app's answers arrive) until the condition holds; fails after 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Decoded requests the server got on this path, in arrival order. */
    protected static List<String> requestsTo(String path) {
        return server.getRequests().stream().filter(r -> r.startsWith(path + " "))
                .map(r -> r.substring(path.length() + 1)).collect(Collectors.toList());
    }

    /** Sets a static (target a Class) or instance field, to put a singleton's state back between tests. */
    protected static void setField(Object target, String name, Object value) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
