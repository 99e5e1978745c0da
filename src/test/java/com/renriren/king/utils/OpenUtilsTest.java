package com.renriren.king.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.renriren.king.AppTestCase;
import com.renriren.king.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;

public class OpenUtilsTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next(String action, String data) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    @Test
    public void openDispatchesByScheme() {
        ShadowApplication shadow = shadowOf(app);
        assertTrue(OpenUtils.open(app, "tel:10086"));
        next(Intent.ACTION_DIAL, "tel:10086");
        assertTrue(OpenUtils.open(new OpenParams(app).setUrl("http://a.test/p").setOpenWebByBrowser(true)));
        assertTrue(next(Intent.ACTION_VIEW, "http://a.test/p").hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(OpenUtils.open(app, "game://home"));
        next(Intent.ACTION_VIEW, "game://home");

        assertFalse(OpenUtils.open(app, ""));
        assertFalse(OpenUtils.open(null));
        shadow.checkActivities(true);
        assertFalse(OpenUtils.open(app, "game://home"));
        assertFalse(OpenUtils.open(app, "tel:10086"));
        assertTrue(OpenUtils.open(app, "https://a.test/"));
    }

    @Test
    public void webPageLoadsUrlAndUsesExtras() {
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        assertTrue(OpenUtils.open(new OpenParams(app).setUrl("HTTPS://a.test/Page").setHideTitle(true)
                .setFinishDeepLink("game://home").setNeedReport(true).setReportName("open_web_test")
                .setReportParams(params)));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("HTTPS://a.test/Page", shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(ReportUtils.isReport("open_web_test"));
        activity.finish();
        next(Intent.ACTION_VIEW, "game://home");

        intent.putExtra("is_report", false).putExtra("report_name", "open_web_test2").putExtra("hide_title", false);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertFalse(ReportUtils.isReport("open_web_test2"));
        assertFalse(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }
}
