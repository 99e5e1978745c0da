package com.yoyo.ad.main;

/**
 * Stand-in for the ad SDK's factory interface: not the real SDK; the members the app calls.
 */
public interface IAdFactory {
    void setAdView(IAdView adView);

    void setDisableAdSource(int disableAdSource);

    void getExpressAd(int adPos, int requestCode, int adCount, int screenWidth);

    void getExpressAd(int adPos, int requestCode, int adCount, int screenWidth, int adPlacement);

    void destroy();
}
