package com.yoyo.ad.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad SDK's handler helper: not the real SDK; a main-looper Handler that holds its
 * callback weakly, so a pending message does not keep the callback's owner alive.
 */
public class SafeHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallback;

    public SafeHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        this.mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
