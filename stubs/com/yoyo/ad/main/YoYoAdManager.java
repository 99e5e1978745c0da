package com.yoyo.ad.main;

import android.content.Context;

import com.yoyo.ad.confusion.AdFactory;

/**
 * Stand-in for the ad SDK's entry point: not the real SDK; hands out a new stand-in factory.
 */
public class YoYoAdManager {

    public static IAdFactory getAdFactory(Context context) {
        return new AdFactory();
    }
}
