/*
 * Tests RiskConfigUtils, SmAntiFraudManager and TongDunManager together against the local server.
 * resetStatics first waits for the start's traffic to settle. It then resets the private fields of
 * these singletons by reflection, clears the default SPUtils store and the started-activity queue,
 * and serves the RISK config. The tests cover fetching, caching and restoring the risk config,
 * choosing a punish record, tip screens for answer codes, the device check that can disable ads,
 * and the black box being stored and sent. since() and time() read requests logged after a given
 * index, and settle() waits until the traffic goes quiet.
 */
package com.renriren.king.antifraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.AppTestCase;
import com.renriren.king.activity.AccountExceptionActivity;
import com.renriren.king.activity.TipExitAppActivity;
import com.renriren.king.activity.TipWarringActivity;
import com.renriren.king.smantifraud.SmAntiFraudManager;
import com.renriren.king.tongdun.TongDunManager;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.PropertyUtils;
import com.yoyo.ad.confusion.AdFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** Risk config and punishments, device-risk checks, device fingerprint. */
public class AntiFraudTest extends AppTestCase {
    /**
     * The risk config served to the tests has intervals 30/45/60, shielded risk levels 2 and 3,
     * strategy 1 and prompt P. Tests expect requestInterval 45, levels [2, 3] and prompt P back
     * from RiskConfigUtils.
     */
    private static final String RISK = "{\"riskThirdPartyConfig\":{\"initializationInterval\":30,"
            + "\"requestInterval\":45,\"queryInterval\":60,\"shieldAdRiskLevel\":[2,3],\"executionStrategy\":1,"
            + "\"prompt\":\"P\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final RiskConfigUtils risk = RiskConfigUtils.getInstance();

    @Before
    public void resetStatics() {
        // Waiting first means no start-up answer can land after the fields below have been reset.
        settle(); // the start's own requests have answered
        setField(risk, "mFinish", true);
        setField(risk, "mIsSuccess", false);
        setField(risk, "mLastSuccessTime", 0L);
        setField(risk, "mLastRequestTime", 0L);
        setField(risk, "mRiskConfigBean", null);
        setField(risk, "mIsLoadLocalDataIng", false);
        setField(SmAntiFraudManager.class, "sIsInit", false);
        setField(SmAntiFraudManager.class, "sDeviceId", null);
        setField(SmAntiFraudManager.class, "sRiskLevel", -1);
        setField(SmAntiFraudManager.class, "sLastTipsTime", 0L);
        setField(TongDunManager.class, "isInit", false);
        setField(TongDunManager.class, "sBlackBox", null);
        setField(PropertyUtils.class, "sIsIgnoreAntiFraud", null);
        AdFactory.sDisableAdRequest = false;
        // Clearing the whole default store also drops riskLevel, userInfo, lastEventSmTime and
        // tong_dun_device_id, which the tests below read.
        SPUtils.getInstance().clear();
        while (next() != null) {
            // drop what the start opened
        }
        // Set last, so that the tests' own requests are answered with this config.
        server.set("riskConfig", RISK);
    }

    @After
    public void restoreClockAndAds() {
        // Puts the app clock back to real time after tests that moved it an hour back.
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis());
        AdFactory.sDisableAdRequest = false;
    }

    @Test
    public void riskConfigIsFetchedCachedAndRestored() {
        risk.getConfigRemoteIfNeed(app, null);
        idleUntil(() -> risk.getRiskLevels() != null);
        assertEquals(List.of(2, 3), risk.getRiskLevels());
        assertEquals(45, risk.getSmRequestInterval());
        // The clock goes an hour back before the second fetch, so that fetch's answer is the 1206
        // case described in the comment below.
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis() - 3_600_000);
        setField(risk, "mIsSuccess", false);
        setField(risk, "mLastRequestTime", 0L);
        risk.getConfigRemoteIfNeed(app, null); // a 1206 answer is no config: the held and cached one stays
        settle();
        assertEquals(List.of(2, 3), risk.getRiskLevels());
        setField(risk, "mRiskConfigBean", null); // fresh state: the cache gives it back
        setField(risk, "mIsLoadLocalDataIng", false);
        // loadLocalData restores both the levels and the prompt from what the first successful
        // fetch stored.
        risk.loadLocalData(app);
        assertEquals(List.of(2, 3), risk.getRiskLevels());
        assertEquals("P", risk.getPrompt());
    }

    @Test
    public void unreadableRiskConfigIsRetriedOnceAndFailsOnce() {
        server.set("riskConfig", "["); // an answer the app cannot read
        // The count is taken before the call, because the start has already sent its own risk
        // request.
        int before = requestsTo("api/config/risk").size();
        AtomicInteger failed = new AtomicInteger();
        risk.getConfigRemoteIfNeed(app, new RiskConfigUtils.IConfigCallBack() {
            public void onSuccess() {
            }

            public void onFailed() {
                failed.incrementAndGet();
            }
        });
        settle();
        // Two new requests (the first try and one retry) lead to a single onFailed call.
        assertEquals(before + 2, requestsTo("api/config/risk").size());
        assertEquals(1, failed.get());
    }

    @Test
    public void firstValidPunishRecordBySortApplies() {
        long now = System.currentTimeMillis();
        // Three records: a type 2 with sort 3, a type 1 with sort 1 whose cut-off passed a second
        // ago, and a valid type 1 with sort 2. The lowest sort has expired, so sort 2 applies.
        // Only one screen opens, the warning with W, and the type 2 record is not applied as well.
        punish("[{\"type\":2,\"sort\":3,\"punishTime\":-1},"
                + "{\"type\":1,\"sort\":1,\"punishTime\":60,\"cutOffTime\":" + (now - 1000) + ",\"prompt\":\"old\"},"
                + "{\"type\":1,\"sort\":2,\"punishTime\":60,\"cutOffTime\":" + (now + 60_000) + ",\"prompt\":\"W\"}]");
        Intent intent = next();
        assertEquals(TipWarringActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("W", intent.getStringExtra("tips"));
        assertNull(next());
        punish("[{\"type\":2,\"sort\":1,\"punishTime\":-1,\"prompt\":\"X\"}]");
        assertEquals(TipExitAppActivity.class.getName(), next().getComponent().getClassName());
        // Type 7 opens no screen but sets sDisableAdRequest.
        punish("[{\"type\":7,\"sort\":1,\"punishTime\":-1}]");
        assertTrue(AdFactory.sDisableAdRequest);
        assertNull(next());
    }

    @Test
    public void isShowTipsHandlesBanAndAccountCodes() {
        // The cut-off is an hour ahead. Code 2008 puts it after a fixed label as tips, formatted
        // yyyy-MM-dd HH:mm:ss in the default time zone.
        long cutOff = System.currentTimeMillis() + 3_600_000;
        assertTrue(risk.isShowTips(2008, cutOff));
        Intent intent = next();
        assertEquals(TipExitAppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("解封时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cutOff)),
                intent.getStringExtra("tips"));
        // Code 2014 opens a screen whose intent has no tips extra.
        assertTrue(risk.isShowTips(2014, 0));
        assertNull(next().getStringExtra("tips"));
        SPUtils.getInstance().put("userInfo", "u");
        assertTrue(risk.isShowTips(2002, 0));
        assertEquals("", SPUtils.getInstance().getString("userInfo"));
        assertEquals(AccountExceptionActivity.class.getName(), next().getComponent().getClassName());
        // Code 1000 returns false and opens nothing.
        assertFalse(risk.isShowTips(1000, cutOff));
        assertNull(next());
    }

    @Test
    public void startChecksDeviceAndShieldedLevelDisablesAds() {
        // The server's REJECT answer ends up as riskLevel 3, which is one of the shielded levels
        // [2, 3], so ads are disabled.
        server.set("smRiskLevel", "REJECT");
        int before = server.getRequests().size();
        risk.getConfigRemoteIfNeed(app, null);
        // Waits for the lastEventSmTime stamp, then for the remaining traffic to stop.
        idleUntil(() -> SPUtils.getInstance().getLong("lastEventSmTime") > 0);
        settle();
        assertEquals(1, since(before, "sm/call").size());
        String id = SmAntiFraudManager.getDeviceId();
        // The device id must start with B.
        assertTrue(id.startsWith("B"));
        List<String> events = since(before, "sm/event");
        assertEquals(2, events.size());
        // The -1 limit keeps a trailing empty part, so a query that ends in deviceId= still splits
        // into exactly two parts.
        assertTrue(events.stream().allMatch(e -> e.split("deviceId=", -1).length == 2)); // the key comes once
        // One activation event and one phoneOneLogin login event are expected, each carrying the
        // id from getDeviceId.
        assertTrue(events.stream().anyMatch(e -> e.contains("&eventId=activation&deviceId=" + id + "&")));
        assertTrue(events.stream().anyMatch(e -> e.contains("&eventId=login&deviceId=" + id + "&type=phoneOneLogin")));
        assertEquals(3, SPUtils.getInstance().getInt("riskLevel"));
        assertTrue(AdFactory.sDisableAdRequest);
    }

    @Test
    public void punishmentOnlyWhenNotIgnoredAndShielded() {
        // The config is placed directly, so no fetch is needed; P is the prompt the warning must
        // show.
        setField(risk, "mRiskConfigBean", GsonUtils.fromJson(RISK, RiskConfigBean.class));
        setField(SmAntiFraudManager.class, "sRiskLevel", 3);
        // The property says to ignore, so level 3 opens no screen.
        setField(PropertyUtils.class, "sIsIgnoreAntiFraud", true);
        SmAntiFraudManager.excAntiFraudIfNeed();
        assertNull(next());
        setField(PropertyUtils.class, "sIsIgnoreAntiFraud", null); // debug property unset: not ignored
        // Level 1 is not one of [2, 3], so no screen opens.
        setField(SmAntiFraudManager.class, "sRiskLevel", 1);
        SmAntiFraudManager.excAntiFraudIfNeed();
        assertNull(next());
        // Level 3 is shielded and not ignored, so the warning opens with P.
        setField(SmAntiFraudManager.class, "sRiskLevel", 3);
        SmAntiFraudManager.excAntiFraudIfNeed();
        Intent intent = next();
        assertEquals(TipWarringActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("P", intent.getStringExtra("tips"));
        SmAntiFraudManager.excAntiFraudIfNeed(); // not again within a minute
        assertNull(next());
    }

    @Test
    public void callCheckRetriesOnceAfter1206() {
        setField(risk, "mRiskConfigBean", GsonUtils.fromJson(RISK, RiskConfigBean.class));
        // The level the call check answers with once the clock is right; it ends stored as
        // riskLevel 3.
        server.set("smCallLevel", "3");
        long wrong = System.currentTimeMillis() - 3_600_000;
        ConfigUtils.getInstance().setCurrentTime(wrong);
        int before = server.getRequests().size();
        SmAntiFraudManager.callCheck(app, true);
        idleUntil(SmAntiFraudManager::isInit);
        settle();
        // The first call goes out with the time an hour off and the retry with real time, and the
        // app clock is corrected in between. Each time is checked to within 5 s.
        List<String> calls = since(before, "sm/call");
        assertEquals(2, calls.size());
        assertEquals(wrong, time(calls.get(0)), 5000);
        assertEquals(System.currentTimeMillis(), time(calls.get(1)), 5000);
        assertEquals(System.currentTimeMillis(), ConfigUtils.getCurrentTime(), 5000);
        assertEquals(3, SPUtils.getInstance().getInt("riskLevel"));
        assertTrue(AdFactory.sDisableAdRequest);
        assertTrue(since(before, "sm/event").isEmpty()); // level 3: no SDK start
    }

    @Test
    public void blackBoxIsStoredAndSentToTheServer() {
        TongDunManager.initIfNeed(app);
        // Waits until the black box is stored under tong_dun_device_id.
        idleUntil(() -> !SPUtils.getInstance().getString("tong_dun_device_id").isEmpty());
        String box = SPUtils.getInstance().getString("tong_dun_device_id");
        setField(TongDunManager.class, "sBlackBox", null); // fresh state: read back from storage
        assertEquals(box, TongDunManager.getBlackBox());
        int before = server.getRequests().size();
        risk.getConfigRemoteIfNeed(app, null);
        idleUntil(() -> risk.getRiskLevels() != null);
        // The first risk request after the call must carry the black box as blackBox.
        assertTrue(since(before, "api/config/risk").get(0).contains("&blackBox=" + box));
    }

    private void punish(String records) {
        // Gson parses the records JSON into a list of RiskPunishRecordBean before it is passed to
        // excAntiFraudIfNeed.
        risk.excAntiFraudIfNeed(GsonUtils.fromJson(records, GsonUtils.getListType(RiskPunishRecordBean.class)), true);
    }

    private Intent next() {
        // Takes the next started-activity intent off the queue, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> since(int from, String path) {
        // Only requests logged from index from onward count, which excludes the start's traffic
        // and earlier steps. Each result has its path and the following space removed; for example
        // "sm/call time=1&a=2" gives "time=1&a=2". A from index beyond the log size makes subList
        // throw.
        List<String> all = server.getRequests();
        return all.subList(from, all.size()).stream().filter(r -> r.startsWith(path + " "))
                .map(r -> r.substring(path.length() + 1)).collect(Collectors.toList());
    }

    private static long time(String request) {
        // Reads the leading time= value of a query, used to compare each sm/call time with the
        // clock.
        return Long.parseLong(request.replaceAll("^time=(\\d+).*", "$1"));
    }

    /** Runs the main looper until the server has had no request for half a second. */
    private static void settle() {
        // last[0] holds the request count last seen, with -1 forcing a first update, and last[1]
        // holds when that count last changed. An array lets the lambda update both.
        long[] last = {-1, 0};
        idleUntil(() -> {
            long now = System.currentTimeMillis();
            if (server.getRequests().size() != last[0]) {
                last[0] = server.getRequests().size();
                last[1] = now;
            }
            // Returns true once 500 ms pass with no new request; idleUntil fails the test if that
            // takes over 10 s.
            return now - last[1] > 500;
        });
    }
}
