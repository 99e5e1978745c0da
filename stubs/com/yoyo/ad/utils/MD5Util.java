package com.yoyo.ad.utils;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.Locale;

/**
 * Stand-in for the ad SDK's MD5 helper: not the real SDK; hands on to utilcode's EncryptUtils.
 */
public class MD5Util {

    /** Lower-case hex MD5 of the text's bytes ("" for null or empty text). */
    public static String getMD5LowerCase(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase(Locale.ROOT);
    }
}
