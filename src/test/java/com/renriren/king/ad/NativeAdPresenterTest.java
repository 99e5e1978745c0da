/*
 * Tests NativeAdPresenter through a recording callback: startRequestAd and loadAd append lines to
 * events, and loaded ads are kept in ads. One test lets the request succeed and checks that three
 * ads arrive. Each of them has a download callback that starts a service with the apk URL and
 * package name. The other test sets AdFactory.sDisableAdRequest so the load fails with an error
 * message. It then shows that a destroyed presenter records no events for a new request.
 */
package com.renriren.king.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renriren.king.AppTestCase;
import com.renriren.king.bean.AdConfigBean;
import com.yoyo.ad.bean.SdkInfo;
import com.yoyo.ad.confusion.AdFactory;
import com.yoyo.ad.main.YoYoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeAdPresenterTest extends AppTestCase {
    private final List<String> events = new ArrayList<>();
    private final List<YoYoAd> ads = new ArrayList<>();
    private NativeAdPresenter presenter;
    /**
     * Only startRequestAd and loadAd record anything; adShow and onAdClick are empty. A single
     * request therefore adds at most a start line and a load line.
     */
    private final NativeAdContract.NativeAdCallback callback = new NativeAdContract.NativeAdCallback() {
        public void loadAd(SdkInfo info, boolean success, List<YoYoAd> adList, String error, long requestId) {
            events.add("load " + success + " " + error);
            if (adList != null) {
                ads.addAll(adList);
            }
        }

        public void adShow(SdkInfo info, int requestCode, long requestId) {
        }

        public void onAdClick(SdkInfo info) {
        }

        public void startRequestAd(int requestCode, SdkInfo info, int adCount) {
            events.add("start " + requestCode + " " + adCount + " " + info.getUuAdId() + "/" + info.getRequestPlace());
        }
    };

    @Before
    public void create() {
        // A fresh presenter is built for each test, with null as its first argument, so a destroy
        // in one test does not affect the next.
        presenter = new NativeAdPresenter(null, callback);
    }

    @After
    public void enableAds() {
        // sDisableAdRequest is a static shared by the whole run. Resetting it after each test
        // keeps a disabled state from leaking into later tests.
        AdFactory.sDisableAdRequest = false;
    }

    private void request() {
        AdConfigBean placement = new AdConfigBean();
        placement.setAdId(7);
        placement.setAdPlacement(2);
        // The request code 5 and ad count 3, together with adId 7 and placement 2 (read back as
        // uuAdId/requestPlace), make the expected start line "start 5 3 7/2".
        presenter.requestAd(placement, 5, 3);
    }

    @Test
    public void requestDeliversAdsWithDownloadCallbacks() {
        AdFactory.sDisableAdRequest = false;
        request();
        // Waits for both callbacks: the start line comes first, then the load line, whose error is
        // null on success.
        idleUntil(() -> events.size() == 2);
        assertEquals(Arrays.asList("start 5 3 7/2", "load true null"), events);
        assertEquals(3, ads.size());
        for (YoYoAd ad : ads) {
            assertTrue(ad.getDownloadCallBack() != null);
        }
        // Uses the third ad, to show that the callback is set on more than the first ad.
        ads.get(2).getDownloadCallBack().startDownload("http://a.test/x.apk", "com.x", "X", 1);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://a.test/x.apk", service.getStringExtra("apk"));
        assertEquals("com.x", service.getStringExtra("packname"));
    }

    @Test
    public void disabledRequestFailsAndDestroyedPresenterIgnoresRequests() {
        AdFactory.sDisableAdRequest = true;
        request();
        idleUntil(() -> events.size() == 2);
        assertEquals("load false ad request disabled", events.get(1));

        events.clear();
        AdFactory.sDisableAdRequest = false;
        presenter.destroy();
        // After destroy, the request must produce neither a start line nor a load line. One idle
        // pass runs whatever was queued on the main looper before the count is checked.
        request();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events.size());
    }
}
