/*
 * Routes a URL to a launcher: tel: links open the dialer, and file, http and https links go to
 * either an external browser or the in-app WebViewActivity. Anything else is passed to
 * DeepLinkUtils. OpenParams carries the context, URL and web-view options from open into
 * openWebUrl. The launchers here report false instead of throwing when an activity cannot be
 * started.
 */
package com.renriren.king.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.renriren.king.activity.WebViewActivity;
import com.renriren.king.logger.Log;

public class OpenUtils {

    private static final String TAG = "OpenUtils";

    public static boolean open(Context context, String url) {
        return open(new OpenParams(context).setUrl(url));
    }

    public static boolean open(OpenParams params) {
        boolean handled = false;
        // Null params, a missing context or an empty URL return false without logging.
        if (params != null && params.getContext() != null && !TextUtils.isEmpty(params.getUrl())) {
            Context context = params.getContext();
            String url = params.getUrl();
            // Schemes are matched case-insensitively, but the original URL is what gets launched.
            // Example: "TEL:123" dials "123", while a bare "tel:" or a failed dial skips the web
            // check and goes to DeepLinkUtils.
            final String lowerCaseUrl = url.toLowerCase();
            if (lowerCaseUrl.startsWith("tel:") && lowerCaseUrl.length() > 4 && callPhone(context, url.substring(4))) {
                handled = true;
            } else if (lowerCaseUrl.startsWith("file:")
                    || lowerCaseUrl.startsWith("https:")
                    || lowerCaseUrl.startsWith("http:")) {
                handled = openWebUrl(params);
            } else {
                handled = DeepLinkUtils.startAction(context, url);
            }
            Log.i(TAG, "open handled: " + handled + " url: " + url);
        }
        return handled;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. Any
     * exception from the start, such as no handling activity, returns false.
     */
    public static boolean callPhone(Context context, String phone) {
        boolean handled = false;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            handled = true;
        } catch (Exception e) {
            handled = false;
        }
        return handled;
    }

    public static boolean openWebUrl(OpenParams params) {
        boolean handled = false;
        if (params != null && params.getContext() != null) {
            // In browser mode the stock com.android.browser package is tried first when it is
            // installed, and any browsable handler is the fallback.
            if (params.isOpenWebByBrowser()) {
                if (isAppInstalled(params.getContext(), "com.android.browser")
                        && openWebUrlWithApp(params.getContext(), params.getUrl(), "com.android.browser", "")) {
                    handled = true;
                } else {
                    handled = openWebUrlNormal(params.getContext(), params.getUrl());
                }
            } else {
                try {
                    Intent intent = new Intent(params.getContext(), WebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", params.getUrl());
                    intent.putExtra("hide_title", params.isHideTitle());
                    intent.putExtra("finishDeepLink", params.getFinishDeepLink());
                    intent.putExtra("show_when_lock", params.isShowWhenLock());
                    intent.putExtra("is_report", params.isNeedReport());
                    intent.putExtra("report_name", params.getReportName());
                    intent.putExtra("report_params", params.getReportParams());
                    intent.putExtra("event_tag", params.getEventTag());
                    // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request
                    // code keeps its identity but takes these extras. If creating or sending it
                    // throws, the activity is started directly. An exception from that start is
                    // logged and leaves handled false.
                    int requestCode = intent.hashCode();
                    try {
                        PendingIntent pendingIntent = PendingIntent.getActivity(params.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        pendingIntent.send();
                    } catch (Exception e) {
                        params.getContext().startActivity(intent);
                    }
                    handled = true;
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e);
                }
            }
        }
        return handled;
    }

    public static boolean openWebUrlWithApp(Context context, String url, String appPackageName, String className) {
        boolean bResult = false;

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An empty package lets any matching app handle the URL, and the class name is applied
            // only when a package is set.
            if (!TextUtils.isEmpty(appPackageName)) {
                intent.setPackage(appPackageName);
                if (!TextUtils.isEmpty(className)) {
                    intent.setClassName(appPackageName, className);
                }
            }
            context.startActivity(intent);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public static boolean openWebUrlNormal(Context context, String url) {
        boolean bResult = false;

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // BROWSABLE limits the match to activities that declare they can be opened from links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * 检查应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;

        try {
            // getPackageInfo throws when the package is absent, which leaves packageInfo null and
            // the result false; any other exception is treated the same way.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Log.i(TAG, "isAppInstalled NameNotFoundException");
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
