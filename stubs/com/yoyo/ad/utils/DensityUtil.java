package com.yoyo.ad.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the ad SDK's size helper: not the real SDK; converts dp with the context's display
 * metrics.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()));
    }
}
