/*
 * Reuses the TipWarringActivity page with account-exception title and tips; the button keeps the
 * base behaviour of finishing.
 */
package com.renriren.king.activity;

import com.renriren.king.R;

/**
 * 账号异常提示页，按钮关闭页面。
 */
public class AccountExceptionActivity extends TipWarringActivity {

    @Override
    protected int getTitleRes() {
        return R.string.account_exception_title;
    }

    @Override
    protected int getDefaultTipsRes() {
        return R.string.account_exception_tips;
    }
}
