/*
 * Drives AdAttributionManger's activation and retention reporting against the stub server. Each
 * event type's send time is kept in the "AdAttribution" preferences as "eventTime_<type>", and
 * sent() counts the matching requests to attribution/event. resetState clears the server data, the
 * manager's static fields and those preferences around every test. activatedAt plants an
 * activation time under type 1001, and retention() then asks for one retention event and reads
 * back what was stored.
 */
package com.renriren.king.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.AppTestCase;
import com.renriren.king.InitApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;

/** Activation and retention events to attribution/event (InitApp's own 100115/100104 are filtered out). */
public class AdAttributionMangerTest extends AppTestCase {
    /**
     * One hour in milliseconds, used to place activation times relative to now.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * Runs on both sides of each test, so static state left by one test cannot change the outcome
     * of the next.
     */
    @Before
    @After
    public void resetState() {
        resetServerData();
        setField(AdAttributionManger.class, "sNeedEvent", true);
        setField(AdAttributionManger.class, "sEventActiveTime", null);
        setField(AdAttributionManger.class, "sEventSecondActiveTime", null);
        // A fresh map replaces the event times held in memory.
        setField(AdAttributionManger.class, "sEventTimeMap", new HashMap<Integer, Long>());
        SPUtils.getInstance("AdAttribution").clear(); // blankj's SPUtils keeps values across tests
    }

    @Test
    public void activationIsSentOnceAndAMatchRecordsTheActiveTime() {
        Context app = InitApp.getAppContext();
        // Baselines taken first, so the checks count only this test's requests.
        long before = sent(100102), before103 = sent(100103), start = System.currentTimeMillis();
        AdAttributionManger.reportActiveIfNeed(app, AdAttributionManger.EVENT_TYPE_ACTIVE_REQUEST_AD);
        // The send time is written as soon as the call returns, before any answer arrives.
        assertTrue(stored(100102) >= start);
        // Type 1001 is stored only when the match answer comes back.
        idleUntil(() -> stored(1001) >= start); // matched answer
        assertEquals(before + 1, sent(100102));

        // A second request-ad event sends nothing more. The show-ad event is a different type, so
        // it goes out once.
        AdAttributionManger.reportActiveIfNeed(app, AdAttributionManger.EVENT_TYPE_ACTIVE_REQUEST_AD);
        AdAttributionManger.reportActiveIfNeed(app, AdAttributionManger.EVENT_TYPE_ACTIVE_SHOW_AD);
        idleUntil(() -> sent(100103) == before103 + 1);
        assertEquals(before + 1, sent(100102));
    }

    @Test
    public void retentionIsSentOnlyInsideItsWindow() {
        long now = System.currentTimeMillis(), before205 = sent(100205), before203 = sent(100203);
        // 24h retention: from 24 h to 48 h after activation; too early is not given up
        assertEquals(0, retention(now - 10 * HOUR, 100205));
        assertTrue(retention(now - 30 * HOUR, 100205) >= now);
        assertEquals(0, retention(now - 50 * HOUR, 100206));

        // Midnight today; after the add below, "day" holds midnight yesterday.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_YEAR, -1);
        // "day" retention: on the next calendar day (yesterday 23:59:59 may be under 24 h ago)
        assertEquals(0, retention(today, 100203));
        assertTrue(retention(today - 1, 100203) >= now);
        assertTrue(retention(today - 1, 100209) >= now); // reward-video day retention
        // Activation one millisecond before yesterday's midnight lies two calendar days back, so
        // 100202 stores nothing.
        assertEquals(0, retention(day.getTimeInMillis() - 1, 100202));
        // Only the two events stored above are expected to reach the server, each exactly once.
        idleUntil(() -> sent(100205) == before205 + 1 && sent(100203) == before203 + 1);
    }

    @Test
    public void nothingIsSentMoreThanThreeDaysAfterActivation() {
        // Seventy-three hours is just past three days (72 h).
        activatedAt(System.currentTimeMillis() - 73 * HOUR);
        AdAttributionManger.reportActiveIfNeed(InitApp.getAppContext(), AdAttributionManger.EVENT_TYPE_ACTIVE_SHOW_AD);
        // Nothing is stored, and the need-event flag is switched off both in the field and through
        // its getter.
        assertEquals(0, stored(100103));
        assertFalse(AdAttributionManger.sNeedEvent);
        assertFalse(AdAttributionManger.isNeedEvent());
    }

    @Test
    public void aFailedRequestClearsTheStoredTime() {
        // "[" is a body the JSON reader cannot parse.
        server.set("matchReport", "["); // an answer the app cannot read
        AdAttributionManger.reportActiveIfNeed(InitApp.getAppContext(), AdAttributionManger.EVENT_TYPE_ACTIVE_PERMISSION_END);
        // The time is stored when the event is sent, then reset to 0 once the failed answer has
        // been handled.
        assertTrue(stored(100106) > 0);
        idleUntil(() -> stored(100106) == 0);
    }

    private static void activatedAt(long time) {
        // Plants the activation time under the same key the match answer writes in the first test.
        SPUtils.getInstance("AdAttribution").put("eventTime_1001", time);
        // Drops the in-memory copy, so the newly stored value is the one that takes effect.
        setField(AdAttributionManger.class, "sEventActiveTime", null);
    }

    private static long retention(long activeTime, int type) {
        activatedAt(activeTime);
        AdAttributionManger.reportSecondDayActiveIfNeed(InitApp.getAppContext(), type);
        return stored(type);
    }

    private static long stored(int type) {
        return SPUtils.getInstance("AdAttribution").getLong("eventTime_" + type, 0L);
    }

    private static long sent(int type) {
        // The "&" on both sides makes the type match exactly. For example, a search for 1001 does
        // not match 100102.
        return requestsTo("attribution/event").stream().filter(r -> r.contains("&eventType=" + type + "&")).count();
    }
}
