package com.renriren.king.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renriren.king.logger.Log;

public class DeepLinkUtils {

    private static final String TAG = "DeepLinkUtils";

    /**
     * Opens the url with ACTION_VIEW in a new task. Returns false for an empty url or when no
     * activity handles it. The start is tried and ActivityNotFoundException caught, rather than
     * asking resolveActivity first: from Android 11 on, resolveActivity answers null for other
     * apps this one has not declared in &lt;queries&gt;.
     */
    public static boolean startAction(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startAction failed, url = " + url + ", " + e);
            return false;
        }
    }
}
