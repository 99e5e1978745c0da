/*
 * Tests the app-update flow against the stub server's api/app/version answer. Starting
 * GameActivity runs the check itself and, when a newer version arrives, shows a popup. Confirm
 * downloads the APK, then starts its install. AppVersionPresenter keeps the answer in static
 * fields for half an hour, and resetCache clears that cache and aligns the app clock before each
 * test. check() runs one checkVersion and records each callback in answers as need, data and
 * reason.
 */
package com.renriren.king.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renriren.king.AppTestCase;
import com.renriren.king.R;
import com.renriren.king.activity.GameActivity;
import com.renriren.king.bean.UpdateBean;
import com.renriren.king.utils.ConfigUtils;
import com.renriren.king.view.UpdateProgressView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUpdateTest extends AppTestCase {
    private static final String VERSION = "api/app/version";
    /** Callback answers: isNeedUpdate, data, reason. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void resetCache() {
        // Empties the static cache so each test reaches the server. Setting the clock to now
        // avoids the 1206 time error.
        setField(AppVersionPresenter.class, "sUpdateBean", null);
        setField(AppVersionPresenter.class, "sLastGetUpdateTime", 0L);
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis());
    }

    @Test
    public void newerVersionPopupDownloadsThenInstalls() {
        // versionCode 2 is newer than the app's 1. The backslash-n sent by the server reaches the
        // popup as a line break.
        server.set("versionCode", "2");
        server.set("versionName", "1.2.3");
        server.set("updateInfo", "新增答题\\n修复问题");
        // Setting up the activity alone triggers the version check and the popup.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        View popup = shownPopup();
        assertEquals("v1.2.3", text(popup, R.id.version_tv));
        assertEquals("新增答题\n修复问题", text(popup, R.id.update_info_tv));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.cancel_tv).getVisibility());

        int downloads = requestsTo("download/app.apk").size();
        TextView confirm = popup.findViewById(R.id.confirm_tv);
        UpdateProgressView progress = popup.findViewById(R.id.update_pv);
        // The first click hides confirm and shows progress at 0. When the download ends, confirm
        // comes back as "立刻安装" with progress at 100.
        confirm.performClick();
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, progress.getProgress());
        idleUntil(() -> confirm.getVisibility() == View.VISIBLE);
        assertEquals("立刻安装", confirm.getText().toString());
        assertEquals(100, progress.getProgress());
        assertEquals(downloads + 1, requestsTo("download/app.apk").size());
        // Exactly one download request, saved as update_<versionCode>.apk (204800 bytes) in the
        // external files directory.
        assertEquals(204800, new File(activity.getExternalFilesDir(null), "update_2.apk").length());

        // The second click installs from a content URI under the app's FileProvider authority,
        // with read permission granted.
        confirm.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(GameActivity.FILE_PROVIDER_AUTHORITY, install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        popup.findViewById(R.id.cancel_tv).performClick();
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void forcedUpdateHidesCancel() {
        server.set("versionCode", "2");
        server.set("forceUpdate", "true");
        Robolectric.buildActivity(GameActivity.class).setup();
        // A forced update hides the cancel button.
        assertEquals(View.GONE, shownPopup().findViewById(R.id.cancel_tv).getVisibility());
    }

    @Test
    public void answerIsKeptForHalfAnHour() {
        server.set("versionCode", "2");
        int requests = requestsTo(VERSION).size();
        // Two checks but one request: the second answer is served from the cache and equals the
        // first.
        check(true);
        check(true);
        assertEquals(requests + 1, requestsTo(VERSION).size());
        UpdateBean.RespDataBean data = (UpdateBean.RespDataBean) answers.get(1)[1];
        assertEquals(2, data.getVersionCode());
        assertEquals(answers.get(0)[1], data);

        // Backdating the last fetch 31 minutes past the half-hour limit forces a new request.
        setField(AppVersionPresenter.class, "sLastGetUpdateTime", System.currentTimeMillis() - 31 * 60_000L);
        check(true);
        assertEquals(requests + 2, requestsTo(VERSION).size());
    }

    @Test
    public void sameVersionOrFailedCheckShowsNothing() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        check(false);  // server versionCode 1 = the app's
        // An app clock an hour off makes the server answer 1206, reported with the reason "time
        // error".
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis() - 3_600_000);
        check(false);  // 1206
        assertEquals("time error", answers.get(1)[2]);
        ConfigUtils.getInstance().setCurrentTime(System.currentTimeMillis());
        // A quoted string where a number belongs cannot be read.
        server.set("versionCode", "\"x\"");
        check(false);  // unreadable answer
        // Feeding every answer back into checkVersionStatus still shows no popup, and each answer
        // carries null data.
        answers.forEach(a -> activity.checkVersionStatus((Boolean) a[0], (UpdateBean.RespDataBean) a[1], 1, "", false));
        shadowOf(activity.getMainLooper()).idle();
        answers.forEach(a -> assertNull(a[1]));
        assertNull(latestPopup());
    }

    /** One checkVersion through the server (or the cache), waited for; its answer must say isNeedUpdate. */
    private void check(boolean isNeedUpdate) {
        Context app = RuntimeEnvironment.getApplication();
        int count = answers.size();
        // Only need, data and reason are recorded; the code and toast arguments are dropped.
        new AppVersionPresenter(app, (need, data, code, reason, toast) -> answers.add(new Object[]{need, data, reason}))
                .checkVersion(app, false);
        // Waits until this call's callback has added its answer.
        idleUntil(() -> answers.size() > count);
        assertEquals(isNeedUpdate, answers.get(count)[0]);
    }

    private static View shownPopup() {
        // Waits until a popup exists and is showing.
        idleUntil(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
