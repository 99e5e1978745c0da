/*
 * Exercises the show and close reports of AdAttributionUtils against the local server. It checks
 * the exact query each report sends and how the app reacts to the answer codes set with
 * server.set. The reactions covered are storing and applying punish records, a single retry after
 * a wrong-clock answer, tip screens for 2008 and 2002, a config refresh limited for 1210/1211, and
 * failure for other codes. Outcomes are read from the ReportUtils flags, the logged requests and
 * the activities started on the app. resetState runs both before and after each test, so the
 * flags, the util's statics and the stored keys do not carry over.
 */
package com.renriren.king.antifraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.AppTestCase;
import com.renriren.king.InitApp;
import com.renriren.king.activity.AccountExceptionActivity;
import com.renriren.king.activity.TipExitAppActivity;
import com.renriren.king.activity.TipWarringActivity;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.ReportUtils;
import com.yoyo.ad.bean.SdkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Ad show/close reports to api/ad/show and api/ad/close, and their answers. */
public class AdAttributionUtilsTest extends AppTestCase {
    /**
     * ReportUtils marks these keys when a report ends as success or failure. Tests wait on
     * isReport for them, and the reset clears them each time.
     */
    private static final String SUCCESS = "report_ad_show_attribution_request_success";
    private static final String FAILED = "report_ad_show_attribution_request_failed";

    // blankj's SPUtils keeps its values across tests: clear what these tests read
    @Before
    @After
    public void resetState() {
        resetAdReportState(AdAttributionUtils.class);
        // The tests read these keys: the stored punish records, the yard level sent in queries,
        // and the user info that code 2002 blanks.
        for (String key : new String[]{"riskPunishRecordBeans", "yardLevel", "userInfo"}) {
            SPUtils.getInstance().remove(key);
        }
    }

    @Test
    public void showAndCloseSendTheAdsValues() {
        Context app = InitApp.getAppContext();
        // Only the query's start and tail are checked, since its leading time value changes on
        // every run.
        SdkInfo show = ad("req-show");
        // The ad type set here is 4 and the query carries adType=3. For the close report 6 becomes
        // 5, so in both cases the sent value is one less than the one set.
        show.setAdType(4);
        AdAttributionUtils.reportAdShow(app, show, true, 2);
        String sent = sentWith("api/ad/show", "req-show");
        assertTrue(sent, sent.startsWith("time="));
        // displayMode=2 is the last argument of reportAdShow, and appId carries the app's package.
        // With no requestPlace set, adPlacement is 100, and yardLevel is 0 after the reset.
        assertTrue(sent, sent.endsWith("&appId=com.renriren.king&displayMode=2&adType=3&adId=8&adSource=2"
                + "&platformAdId=p8&ecpm=12.5&adPlacement=100&apiVersion=1&adRequestId=req-show&yardLevel=0"));
        idleUntil(() -> ReportUtils.isReport(SUCCESS));
        // A show report leaves isReportedECPMPlace false. Only the close report below sets it.
        assertFalse(AdAttributionUtils.isReportedECPMPlace);

        SdkInfo close = ad("req-close");
        close.setAdType(6);
        close.setGromoreSourceInt(9);
        close.setGromoreAdPlaceId("gm8");
        close.setRequestPlace(7);
        close.setGromoreBiddingType(1);
        close.setClickTimes(3);
        // The ad was shown 5 s ago, so exposureDuration must be at least 5000 ms. The 60 s bound
        // leaves room for slow runs but rules out a seconds value or a wrong clock.
        close.setShowStartTime(System.currentTimeMillis() - 5000);
        // yardLevel is read from SPUtils when the report is sent, so the close query carries 4
        // where the show query carried 0.
        SPUtils.getInstance().put("yardLevel", 4);
        AdAttributionUtils.reportAdClose(app, close, true, 1);
        sent = sentWith("api/ad/close", "req-close");
        assertTrue(sent, sent.contains("&displayMode=1&adType=5&adId=8&gmAdSource=9&adSource=2&gmPlatformAdId=gm8"
                + "&platformAdId=p8&ecpm=12.5&adPlacement=7&biddingType=1&apiVersion=1&clickNum=3&exposureDuration="));
        assertTrue(sent, sent.endsWith("&adRequestId=req-close&yardLevel=4"));
        // Pulls the digits after exposureDuration= out of the query. If the parameter is absent,
        // replaceAll returns the whole string and parseLong fails the test.
        long duration = Long.parseLong(sent.replaceAll(".*exposureDuration=(\\d+).*", "$1"));
        assertTrue(sent, duration >= 5000 && duration < 60_000);
        assertTrue(AdAttributionUtils.isReportedECPMPlace);
    }

    @Test
    public void successAppliesAndSavesThePunishRecords() {
        // One record of type 1 with punishTime -1. After a successful close answer the app stores
        // the records and opens the warning screen with the record's prompt as its tips.
        server.set("punishRecords", "[{\"id\":5,\"type\":1,\"sort\":1,\"punishTime\":-1,\"prompt\":\"punish prompt\"}]");
        AdAttributionUtils.reportAdClose(InitApp.getAppContext(), ad("req-punish"), true, 1);
        // Waits on the stored JSON, then reads the intent of the warning screen that was started.
        idleUntil(() -> SPUtils.getInstance().getString("riskPunishRecordBeans").contains("punish prompt"));
        assertEquals("punish prompt", started(TipWarringActivity.class).getStringExtra("tips"));
    }

    @Test
    public void timeError1206SetsTheServerTimeAndRetriesOnce() {
        // the clock is made wrong just before each report (start-up requests may correct it meanwhile)
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis() - 3_600_000);
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad("req-once"), false, 1);
        idleUntil(() -> ReportUtils.isReport(FAILED)); // no retry allowed: a failure
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis() - 3_600_000);
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad("req-retry"), true, 1);
        idleUntil(() -> ReportUtils.isReport(SUCCESS));
        // count matches adRequestId=<id>& across all logged requests. req-once went out once, and
        // req-retry went out twice: the first try and one retry.
        assertEquals(1, count("req-once"));
        assertEquals(2, count("req-retry"));
        // After the retry the app's time is within a minute of the real clock.
        assertTrue(Math.abs(ConfigUtils.getCurrentTime() - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void tipCodesOpenAScreenWithoutAFailureReport() {
        // adReportCode sets the code the server answers with. 2008 opens the exit screen and 2002
        // the account screen; neither is retried or marks FAILED.
        server.set("adReportCode", "2008");
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad("req-2008"), true, 1);
        started(TipExitAppActivity.class);
        server.set("adReportCode", "2002");
        SPUtils.getInstance().put("userInfo", "user");
        AdAttributionUtils.reportAdClose(InitApp.getAppContext(), ad("req-2002"), true, 1);
        started(AccountExceptionActivity.class);
        // Code 2002 also blanks the stored userInfo.
        assertEquals("", SPUtils.getInstance().getString("userInfo"));
        assertEquals(1, count("req-2008"));
        assertFalse(ReportUtils.isReport(FAILED));
    }

    @Test
    public void configCodesUpdateTheTimeOnceAMinuteOtherCodesFail() {
        server.set("adReportCode", "1210");
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad("req-1210"), true, 1);
        // The 1210 answer leads to a config request, which stamps lastRequestConfigTime.
        idleUntil(() -> AdAttributionUtils.lastRequestConfigTime > 0);
        long first = AdAttributionUtils.lastRequestConfigTime;
        server.set("adReportCode", "1211");
        AdAttributionUtils.reportAdClose(InitApp.getAppContext(), ad("req-1211"), true, 1);
        idleUntil(() -> ShadowLog.getLogsForTag("AdAttributionUtils").stream()
                .anyMatch(log -> log.msg.contains("code=1211")));
        // The 1211 answer comes within the same minute, so its code is logged but the stamp is
        // unchanged, and it still does not mark FAILED.
        assertEquals(first, AdAttributionUtils.lastRequestConfigTime);
        assertFalse(ReportUtils.isReport(FAILED));
        server.set("adReportCode", "1500");
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad("req-1500"), true, 1);
        // Any other code, here 1500, marks FAILED.
        idleUntil(() -> ReportUtils.isReport(FAILED));
    }

    /**
     * A minimal ad whose uuAdId 8, source 2, place id p8 and ECPM 12.5 appear in both queries as
     * adId, adSource, platformAdId and ecpm.
     */
    private static SdkInfo ad(String requestId) {
        SdkInfo info = new SdkInfo();
        info.setUuAdId(8);
        info.setSourceInt(2);
        info.setAdPlaceId("p8");
        info.setECPM("12.5");
        info.setRequestIdStr(requestId);
        return info;
    }

    private static long count(String requestId) {
        // The trailing & stops an id like req-1 from matching req-10. This works because
        // adRequestId is never the last parameter; yardLevel follows it.
        return server.getRequests().stream().filter(r -> r.contains("adRequestId=" + requestId + "&")).count();
    }

    private static String sentWith(String path, String requestId) {
        // Waits until such a request is logged, then returns the first one's query with the path
        // removed.
        idleUntil(() -> requestsTo(path).stream().anyMatch(r -> r.contains("adRequestId=" + requestId + "&")));
        return requestsTo(path).stream().filter(r -> r.contains("adRequestId=" + requestId + "&")).findFirst().get();
    }

    /** The first activity of this class the app has started (waits for it). */
    private static Intent started(Class<?> activity) {
        // A one-element array lets the lambda keep the match between idle passes.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent intent;
            // Takes started activities off the queue until one of the wanted class is found.
            // Intents of other classes are dropped, and the loop stops at the match, so intents
            // started after it stay queued.
            while (found[0] == null
                    && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activity.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
