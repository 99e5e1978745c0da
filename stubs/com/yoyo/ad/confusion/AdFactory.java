package com.yoyo.ad.confusion;

import android.os.Handler;
import android.os.Looper;

import com.yoyo.ad.bean.SdkInfo;
import com.yoyo.ad.main.IAdFactory;
import com.yoyo.ad.main.IAdView;
import com.yoyo.ad.main.YoYoAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the ad SDK's factory: not the real SDK; it loads no ads from a network. A request is
 * answered on the main looper through the IAdView: startRequestAd, then adFail while
 * sDisableAdRequest is set, else adSuccess with the asked number of empty ads.
 */
public class AdFactory implements IAdFactory {
    /** Set by the app's risk control: every later request fails. */
    public static boolean sDisableAdRequest;

    private static final AtomicLong sRequestId = new AtomicLong(System.currentTimeMillis());

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAdView mAdView;
    private int mDisableAdSource;

    @Override
    public void setAdView(IAdView adView) {
        this.mAdView = adView;
    }

    @Override
    public void setDisableAdSource(int disableAdSource) {
        this.mDisableAdSource = disableAdSource;
    }

    @Override
    public void getExpressAd(int adPos, int requestCode, int adCount, int screenWidth) {
        getExpressAd(adPos, requestCode, adCount, screenWidth, 0);
    }

    @Override
    public void getExpressAd(int adPos, int requestCode, int adCount, int screenWidth,
                             int adPlacement) {
        final long requestId = sRequestId.incrementAndGet();
        final SdkInfo info = new SdkInfo();
        info.setUuAdId(adPos);
        info.setRequestPlace(adPlacement);
        info.setRequestIdStr(String.valueOf(requestId));
        mHandler.post(() -> {
            // read at delivery time: a destroyed factory answers nobody
            IAdView view = mAdView;
            if (view == null) {
                return;
            }
            view.startRequestAd(requestCode, info, adCount);
            if (sDisableAdRequest) {
                view.adFail(info, requestCode, requestId, "ad request disabled");
                return;
            }
            List<YoYoAd> ads = new ArrayList<>();
            for (int i = 0; i < adCount; i++) {
                ads.add(new YoYoAd());
            }
            view.adSuccess(info, requestCode, requestId, ads);
        });
    }

    @Override
    public void destroy() {
        mAdView = null;
    }
}
