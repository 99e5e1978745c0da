/*
 * Checks that the manifest's launcher activity is GameActivity and that its two TextViews show the
 * page chosen by the pageStyle extra and the raw gameParams string. The check covers the first
 * launch and each later intent delivered through the same controller's newIntent.
 */
package com.renriren.king.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renriren.king.AppTestCase;
import com.renriren.king.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GameActivityTest extends AppTestCase {

    @Test
    public void launcherShowsTheAskedPageAndParams() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        // The launch intent itself carries the extras, so this also covers starting from the
        // launcher component.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                launch.putExtra("pageStyle", 3).putExtra("gameParams", "{\"id\":101}")).setup();
        assertPage(controller.get(), "抽奖", "{\"id\":101}");

        // An intent with no gameParams shows "无" instead of keeping the previous value, so each
        // new intent replaces both texts.
        controller.newIntent(new Intent().putExtra("pageStyle", 1));
        assertPage(controller.get(), "任务列表", "无");
        controller.newIntent(new Intent().putExtra("pageStyle", 2).putExtra("gameParams", "{}"));
        assertPage(controller.get(), "我的", "{}");
        // pageStyle values 0 to 3 are each shown once across this test, so every page label is
        // checked.
        controller.newIntent(new Intent().putExtra("pageStyle", 0));
        assertPage(controller.get(), "答题游戏", "无");
    }

    private static void assertPage(GameActivity activity, String page, String params) {
        assertEquals("当前页面：" + page, ((TextView) activity.findViewById(R.id.page_tv)).getText().toString());
        assertEquals("游戏参数：" + params, ((TextView) activity.findViewById(R.id.params_tv)).getText().toString());
    }
}
