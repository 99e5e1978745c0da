/*
 * Drives three punishment paths of RiskConfigUtils and checks the screen each one opens.
 * excAntiFraud type 1 opens a warning, isShowTips code 2002 opens the account-exception screen,
 * and excAntiFraud type 2 opens the exit screen. For each path, openAndClick takes the next
 * activity the app started, builds it from that intent, checks its tip text and clicks its button.
 * Only the exit screen's button kills the process; that is checked after the first two screens
 * have closed without a kill.
 */
package com.renriren.king.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.renriren.king.AppTestCase;
import com.renriren.king.R;
import com.renriren.king.antifraud.RiskConfigUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class TipScreensTest extends AppTestCase {

    @Test
    public void punishmentsOpenTheirScreensWhoseButtonsWork() {
        RiskConfigUtils risk = RiskConfigUtils.getInstance();
        risk.excAntiFraud(1, "test", "请规范使用");
        assertTrue(openAndClick(TipWarringActivity.class, "请规范使用").isFinishing());

        SPUtils.getInstance().put("userInfo", "u1");
        // Code 2002 also blanks the stored userInfo, which the next line checks.
        assertTrue(risk.isShowTips(2002, 0));
        assertEquals("", SPUtils.getInstance().getString("userInfo"));
        // The account screen's text comes from a string resource, not from the call.
        String accountTips = RuntimeEnvironment.getApplication().getString(R.string.account_exception_tips);
        assertTrue(openAndClick(AccountExceptionActivity.class, accountTips).isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        risk.excAntiFraud(2, "test", "已封禁");
        assertTrue(openAndClick(TipExitAppActivity.class, "已封禁").isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The screen the app started (new task) shows the text; then its button is clicked. */
    private static <T extends Activity> T openAndClick(Class<T> screen, String text) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next screen in start order. If no screen was started, the null intent fails the test at
        // getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(text, ((TextView) activity.findViewById(R.id.tips_tv)).getText().toString());
        // This is checked before the click, so isFinishing afterwards shows that the button itself
        // finished the screen.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tips_btn).performClick();
        return activity;
    }
}
