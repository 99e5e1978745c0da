/*
 * Tip page whose title, default tips, button text and click action come from overridable hooks, so
 * subclasses change wording or behaviour without touching onCreate.
 */
package com.renriren.king.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.renriren.king.R;

/**
 * 风控警告页：显示 "tips"，按钮关闭页面。
 * TipExitAppActivity 和 AccountExceptionActivity 共用这个页面，只改文案和按钮动作。
 */
public class TipWarringActivity extends Activity {

    protected TextView tipsTv;
    protected Button tipsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        setTitle(getTitleRes());
        tipsTv = findViewById(R.id.tips_tv);
        tipsBtn = findViewById(R.id.tips_btn);
        String tips = getIntent().getStringExtra("tips");
        // A missing or empty tips extra falls back to the default tips resource of the running
        // subclass.
        tipsTv.setText(TextUtils.isEmpty(tips) ? getString(getDefaultTipsRes()) : tips);
        tipsBtn.setText(getButtonTextRes());
        // The click goes through onTipsButtonClick so an override replaces finish().
        tipsBtn.setOnClickListener(v -> onTipsButtonClick());
    }

    protected int getTitleRes() {
        return R.string.tip_warring_title;
    }

    protected int getDefaultTipsRes() {
        return R.string.tip_warring_default;
    }

    protected int getButtonTextRes() {
        return R.string.tip_btn_known;
    }

    protected void onTipsButtonClick() {
        finish();
    }
}
