/*
 * Checks the ad-show report that AdAttributionUtils sends to attribution/ad. It covers which
 * fields go into the query string, the retry after a 1206 answer, and what happens on a failure
 * code. Outcomes are read from the stub server's request log and from the ReportUtils flags named
 * by SUCCESS and FAILED. resetAdReportState clears the class's report state before and after each
 * test.
 */
package com.renriren.king.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renriren.king.AppTestCase;
import com.renriren.king.InitApp;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.utils.ReportUtils;
import com.yoyo.ad.bean.SdkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The monitor's ad-show report to attribution/ad (only what differs from api/ad/show). */
public class AdAttributionUtilsTest extends AppTestCase {
    /**
     * Keys that ReportUtils.isReport turns true when a report succeeds or fails.
     */
    private static final String SUCCESS = "report_ad_show_attribution_request_success";
    private static final String FAILED = "report_ad_show_attribution_request_failed";

    @Before
    @After
    public void resetState() {
        resetAdReportState(AdAttributionUtils.class);
    }

    @Test
    public void gromoreSourceAndPlaceTakePrecedence() {
        // With the gromore source 9 and place "gm91" set, these replace source 2 and "p9" in
        // adSource and platformAdId, and a biddingType field appears. The last argument, 3,
        // becomes displayMode.
        SdkInfo gromore = ad(91);
        gromore.setGromoreSourceInt(9);
        gromore.setGromoreAdPlaceId("gm91");
        gromore.setRequestPlace(5);
        gromore.setGromoreBiddingType(0);
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), gromore, true, 3);
        assertTrue(sent(91).endsWith("&appId=com.renriren.king&displayMode=3&adType=5&adId=91&adSource=9"
                + "&platformAdId=gm91&ecpm=3.2&adPlacement=5&biddingType=0&apiVersion=1"));
        idleUntil(() -> ReportUtils.isReport(SUCCESS));
        // The flag is set once a report has succeeded.
        assertTrue(AdAttributionUtils.isReportedECPMPlace);

        // A plain ad sends its own source and place id, adPlacement=100, and no biddingType.
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad(92), true, 3);
        assertTrue(sent(92).endsWith("&adId=92&adSource=2&platformAdId=p9&ecpm=3.2&adPlacement=100&apiVersion=1"));
    }

    @Test
    public void retriesOnceOn1206AndAnyOtherCodeFails() {
        // Puts the app clock an hour off, so the server answers 1206. The report is retried
        // exactly once: two requests, then success.
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis() - 3_600_000);
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad(93), true, 1);
        idleUntil(() -> ReportUtils.isReport(SUCCESS) && sentCount(93) >= 2);
        assertEquals(2, sentCount(93));

        // Any other code, such as 2008, fails the report and starts no activity.
        server.set("adReportCode", "2008"); // no tip screen here, unlike api/ad/show
        AdAttributionUtils.reportAdShow(InitApp.getAppContext(), ad(94), true, 1);
        idleUntil(() -> ReportUtils.isReport(FAILED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Test ad with type 6, source 2, place "p9" and eCPM "3.2"; only the id changes.
     */
    private static SdkInfo ad(int id) {
        SdkInfo info = new SdkInfo();
        info.setUuAdId(id);
        info.setAdType(6);
        info.setSourceInt(2);
        info.setAdPlaceId("p9");
        info.setECPM("3.2");
        return info;
    }

    private static long sentCount(int adId) {
        // "&adId=<id>&" matches the id exactly, so 9 does not match 91.
        return requestsTo("attribution/ad").stream().filter(r -> r.contains("&adId=" + adId + "&")).count();
    }

    private static String sent(int adId) {
        // Waits until the request is logged, then returns the first match.
        idleUntil(() -> requestsTo("attribution/ad").stream().anyMatch(r -> r.contains("&adId=" + adId + "&")));
        return requestsTo("attribution/ad").stream().filter(r -> r.contains("&adId=" + adId + "&")).findFirst().get();
    }
}
