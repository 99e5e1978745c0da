/*
 * Launches the app under Robolectric against a local AppServer built from the stubs data file,
 * with api.host set to its URL. It then pumps the main looper until every start-up path has
 * reached the server and no new request has arrived for 1.5 s, or until 20 s pass. Afterwards it
 * prints every request the server logged and the text of the visible TextViews on the resulting
 * screen, then stops the server. The test asserts nothing, so a slow or incomplete start still
 * ends at 20 s without failing.
 */
package com.renriren.king;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.renriren.king.activity.GameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/**
 * The host's part of a start (README): the server stand-in on this machine, Robolectric creating InitApp and
 * the launcher GameActivity, the main looper run until the start-up requests have answered. Not in the default run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Each prefix must begin at least one logged request before the wait may end. Matching uses
     * startsWith, so any query text after the path still counts.
     */
    private static final List<String> START_UP = Arrays.asList("api/config/app", "api/config/risk",
            "attribution/event", "sm/call", "sm/event", "api/app/version");
    private static AppServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = new AppServer(0, AppServer.load("stubs/appserver/data.properties")).start();
        // The property is set here, before start() builds any activity.
        System.setProperty("api.host", sServer.getUrl());
        // Sends Android Log output to standard out, so the app's logs appear next to the printed
        // requests.
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws Exception {
        // Turns off the border decoration of the blankj LogUtils, so log lines print plainly.
        LogUtils.getConfig().setBorderSwitch(false);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20_000;
        long quietSince = System.currentTimeMillis();
        // Starting at -1 makes the first pass count as a change and reset quietSince, even when no
        // request has arrived yet.
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper, where the app's answers arrive, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> requests = sServer.getRequests();
            // Any change in the count restarts the quiet period. The loop breaks only after the
            // count has stayed the same for over 1500 ms and every START_UP path has been seen.
            if (requests.size() != seen) {
                seen = requests.size();
                quietSince = System.currentTimeMillis();
            } else if (allAnswered(requests) && System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            Thread.sleep(50);
        }
        System.out.println("== requests the server answered ==");
        sServer.getRequests().forEach(System.out::println);
        System.out.println("== screen: " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        sServer.stop();
    }

    private static boolean allAnswered(List<String> requests) {
        return START_UP.stream().allMatch(path -> requests.stream().anyMatch(r -> r.startsWith(path)));
    }

    /**
     * Walks the view tree depth-first. A visible TextView, including subclasses such as Button,
     * prints its text and is not descended into, while a hidden TextView prints nothing. A hidden
     * ViewGroup is still walked, so its visible children still print.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
