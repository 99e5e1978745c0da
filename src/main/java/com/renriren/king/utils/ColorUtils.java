/*
 * Colour helpers: decide whether a colour is light from its weighted brightness, and pick a status
 * bar colour by Android version.
 */
package com.renriren.king.utils;

import android.graphics.Color;
import android.os.Build;

public class ColorUtils {

    public static boolean isLightColor(int color) {
        // The weights 0.299, 0.587 and 0.114 give perceived brightness. White gives darkness 0 and
        // counts as light; pure red gives 1 − 0.299 = 0.701 and counts as dark.
        final double darkness = 1 - (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }

     //文本高亮 亮红色
    public static final int DEFAULT_TEXT_HIGHLIGHT_RED_HEX = 0xFFF04A34;
    public static int getDefaultStatusBarColor(int defaultColor) {
        return getDefaultStatusBarColor(0x19000000, defaultColor);
    }

    /**
     * Returns light on API 23 (M) and below, and dark above it; the one-argument form passes
     * 0x19000000, a mostly transparent black, as the light value.
     */
    public static int getDefaultStatusBarColor(int light, int dark) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? light :dark;
    }
}
