package com.android.nativelib;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the app's native request-encoding library: not the real library; a plain reversible
 * encoding, Base64 of the UTF-8 text (the app server stand-in decodes it). type is not used.
 */
public class NativeLib {

    public static String e(Context context, String plain, int type) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }
}
