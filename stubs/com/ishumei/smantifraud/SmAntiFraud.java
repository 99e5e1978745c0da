package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device-risk SDK: not the real SDK; create() computes a device id from the device
 * ("B" + upper-case hex MD5 of android id + package name + organization) and hands it to the
 * registered callbacks on the main looper.
 */
public class SmAntiFraud {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final List<IServerSmidCallback> sPending = new ArrayList<>();

    private static boolean sCreated;
    private static String sDeviceId;

    public static void create(Context context, SmOption option) {
        List<IServerSmidCallback> pending;
        String deviceId = computeDeviceId(context, option);
        synchronized (SmAntiFraud.class) {
            sDeviceId = deviceId;
            sCreated = true;
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (IServerSmidCallback callback : pending) {
            deliver(callback, deviceId);
        }
    }

    /** The id comes once the SDK is created: at once if it already is, else at create(). */
    public static void registerServerIdCallback(IServerSmidCallback callback) {
        String deviceId;
        synchronized (SmAntiFraud.class) {
            if (!sCreated) {
                sPending.add(callback);
                return;
            }
            deviceId = sDeviceId;
        }
        deliver(callback, deviceId);
    }

    /** onSuccess with the id, or onError(-1) when it could not be computed. */
    private static void deliver(IServerSmidCallback callback, String deviceId) {
        sMainHandler.post(() -> {
            if (deviceId != null) {
                callback.onSuccess(deviceId);
            } else {
                callback.onError(-1);
            }
        });
    }

    private static String computeDeviceId(Context context, SmOption option) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String organization = option != null && option.organization != null ? option.organization : "";
            String seed = (androidId != null ? androidId : "") + context.getPackageName() + organization;
            return "B" + EncryptUtils.encryptMD5ToString(seed);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Options of create(). */
    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private EncryptVer encryptVer;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setEncryptVer(EncryptVer encryptVer) {
            this.encryptVer = encryptVer;
        }
    }

    public enum EncryptVer {
        V3
    }

    /** Receives the device id. */
    public interface IServerSmidCallback {
        void onSuccess(String deviceId);

        void onError(int errorCode);
    }
}
