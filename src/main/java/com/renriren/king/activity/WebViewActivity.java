/*
 * Hosts a WebView filling the page that loads the url extra with JavaScript and DOM storage
 * enabled, and can show above the lock screen. On creation it may send one report built from the
 * intent extras. When the page finishes, the finishDeepLink extra is opened through DeepLinkUtils.
 * The WebView is created in onCreate and destroyed in onDestroy.
 */
package com.renriren.king.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renriren.king.logger.Log;
import com.renriren.king.utils.DeepLinkUtils;
import com.renriren.king.utils.ReportUtils;

import java.util.HashMap;

/**
 * 网页页面，extras 由 OpenUtils.openWebUrl 传入：
 * url, hide_title, show_when_lock, finishDeepLink, is_report, report_name, report_params, event_tag
 */
public class WebViewActivity extends Activity {

    private static final String TAG = "WebViewActivity";

    private WebView mWebView;
    /**
     * Cleared when used so the deep link opens at most once.
     */
    private String mFinishDeepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Must come before setContentView.
        if (intent.getBooleanExtra("hide_title", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        if (intent.getBooleanExtra("show_when_lock", false)) {
            // setShowWhenLocked exists from API 27; older releases use the window flag.
            if (Build.VERSION.SDK_INT >= 27) {
                setShowWhenLocked(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        mFinishDeepLink = intent.getStringExtra("finishDeepLink");

        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this page instead of going to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        String url = intent.getStringExtra("url");
        String eventTag = intent.getStringExtra("event_tag");
        Log.i(TAG, "open url = " + url + ", event_tag = " + eventTag);
        // An empty url leaves the WebView blank, but the report below still runs.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        report(intent, eventTag);
    }

    /**
     * is_report true sends report_name with report_params, plus event_tag when given.
     */
    @SuppressWarnings("unchecked")
    private void report(Intent intent, String eventTag) {
        String reportName = intent.getStringExtra("report_name");
        // Reporting needs both is_report true and a non-empty report_name.
        if (!intent.getBooleanExtra("is_report", false) || TextUtils.isEmpty(reportName)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            // The cast is unchecked: a non-HashMap extra throws ClassCastException, which is
            // caught, and the report is sent without those params.
            HashMap<String, String> reportParams = (HashMap<String, String>) intent.getSerializableExtra("report_params");
            if (reportParams != null) {
                params.putAll(reportParams);
            }
        } catch (Exception e) {
            Log.e(TAG, "report_params Exception : " + e);
        }
        if (!TextUtils.isEmpty(eventTag)) {
            // Put after report_params, so it replaces any event_tag key they carried.
            params.put("event_tag", eventTag);
        }
        ReportUtils.report(reportName, params);
    }

    /**
     * Back and any other finish() end here; finishDeepLink is opened once, on the way out.
     */
    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(mFinishDeepLink)) {
            // Cleared before startAction so a second finish() call does not open it again.
            String deepLink = mFinishDeepLink;
            mFinishDeepLink = null;
            DeepLinkUtils.startAction(this, deepLink);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView isn't used after this, so its resources are released here.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
