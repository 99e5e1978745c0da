package com.renriren.king.ad;

import com.renriren.king.bean.AdConfigBean;
import com.yoyo.ad.bean.SdkInfo;
import com.yoyo.ad.main.YoYoAd;

import java.util.List;

/**
 * Native ad loading: the presenter requests ads, the caller's callback receives the results.
 */
public interface NativeAdContract {

    interface Presenter {
        void requestAd(AdConfigBean placement, int requestCode, int adCount);

        void destroy();
    }

    interface NativeAdCallback {
        /**
         * success with a non-empty adList and a null error, or failure with a null list and the error.
         */
        void loadAd(SdkInfo info, boolean success, List<YoYoAd> adList, String error, long requestId);

        void adShow(SdkInfo info, int requestCode, long requestId);

        void onAdClick(SdkInfo info);

        void startRequestAd(int requestCode, SdkInfo sdkInfo, int adCount);
    }
}
