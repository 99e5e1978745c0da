/*
 * Asks the system to dismiss the lock screen and reports whether the keyguard is secure or locked.
 * All three methods share one KeyguardManager, fetched lazily from the application context so that
 * the cached instance holds no Activity.
 */
package com.renriren.king.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.renriren.king.logger.Log;

public class KeyguardUtils {
    private final static String TAG = "KeyguardUtils";
    private static KeyguardManager mKeyguardManager = null;

    /**
     * Does nothing below Android O, where requestDismissKeyguard is unavailable. The callback
     * overrides only call the defaults, so the outcome is not reported to the caller.
     */
    public static void dismissKeyguard(Activity activity) {
        Log.d(TAG, "dismissKeyguard");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mKeyguardManager == null) {
                mKeyguardManager = (KeyguardManager) activity.getApplicationContext().getSystemService(
                        Context.KEYGUARD_SERVICE);
            }
            if (mKeyguardManager != null) {
                mKeyguardManager.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
                    @Override
                    public void onDismissError() {
                        super.onDismissError();
                    }

                    @Override
                    public void onDismissSucceeded() {
                        super.onDismissSucceeded();
                    }

                    @Override
                    public void onDismissCancelled() {
                        super.onDismissCancelled();
                    }
                });
            }
        }
    }

    public static boolean isKeyguardSecure(Context context) {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(
                    Context.KEYGUARD_SERVICE);
        }
        // Any exception here, including one from a null manager, is reported as not secure.
        try {
            return mKeyguardManager.isKeyguardSecure();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isKeyguardLocked(Context context) {
        // Unlike isKeyguardSecure, the lookup is inside the try as well, so a failure there also
        // yields false.
        try {
            if (mKeyguardManager == null) {
                mKeyguardManager = (KeyguardManager) context.getApplicationContext().getSystemService(
                        Context.KEYGUARD_SERVICE);
            }
            return mKeyguardManager.isKeyguardLocked();
        } catch (Exception e) {
            return false;
        }
    }
}
