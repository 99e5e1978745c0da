package cn.tongdun.android.shell;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import cn.tongdun.android.shell.inter.FMCallback;

/**
 * Stand-in for the device-fingerprint SDK: not the real SDK; builds a black box string from the
 * device (URL-safe Base64 of android id, partner code, environment and time) on a background thread
 * and hands it to the callback there.
 */
public class FMAgent {
    public static final String OPTION_PARTNER_CODE = "partnerCode";
    public static final String ENV_PRODUCTION = "production";

    public static void initWithCallback(Context context, String env, Map<String, String> options,
                                        FMCallback callback) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        final String partnerCode = options != null ? options.get(OPTION_PARTNER_CODE) : null;
        new Thread(() -> {
            String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String plain = (androidId != null ? androidId : "") + "|" + partnerCode + "|" + env
                    + "|" + System.currentTimeMillis();
            callback.onEvent(Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(plain.getBytes(StandardCharsets.UTF_8)));
        }, "FMAgent").start();
    }
}
