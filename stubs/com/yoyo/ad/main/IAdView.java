package com.yoyo.ad.main;

import android.view.View;

import com.yoyo.ad.bean.SdkInfo;

import java.util.List;

/**
 * Stand-in for the ad SDK's result listener: not the real SDK; the methods the app implements.
 */
public interface IAdView {
    void adSuccess(SdkInfo info, int requestCode, long requestId, List<YoYoAd> adList);

    void adFail(SdkInfo info, int requestCode, long requestId, String error);

    void adShow(SdkInfo info, int requestCode, long requestId);

    void onAdClick(SdkInfo info, int requestCode, long requestId, View view);

    void startRequestAd(int requestCode, SdkInfo sdkInfo, int adCount);
}
