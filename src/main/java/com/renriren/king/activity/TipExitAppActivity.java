/*
 * Variant of TipWarringActivity with its own title, default tips and button text, whose button
 * closes every activity of the task and then ends the process instead of only finishing the page.
 */
package com.renriren.king.activity;

import android.os.Process;

import com.renriren.king.R;

/**
 * 风控封禁页：显示 "tips"（例如解封时间），按钮退出应用。
 */
public class TipExitAppActivity extends TipWarringActivity {

    @Override
    protected int getTitleRes() {
        return R.string.tip_exit_title;
    }

    @Override
    protected int getDefaultTipsRes() {
        return R.string.tip_exit_default;
    }

    @Override
    protected int getButtonTextRes() {
        return R.string.tip_exit_btn;
    }

    /**
     * Closes every activity of this task, then ends the process.
     */
    @Override
    protected void onTipsButtonClick() {
        finishAffinity();
        Process.killProcess(Process.myPid());
    }
}
