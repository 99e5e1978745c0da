/*
 * Full-screen popup asking the user to update, showing the version and release notes. The caller
 * supplies an IConfirmListener that receives confirm clicks; the first clicks go to confirm(...),
 * and after install() has switched the window, clicks go to listener.install(). Cancel dismisses
 * the window and is hidden entirely for forced updates. Clicks and showing are reported through
 * ReportUtils.
 */
package com.renriren.king.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renriren.king.R;
import com.renriren.king.utils.ReportUtils;
import com.renriren.king.view.UpdateProgressView;
import com.yoyo.ad.utils.DensityUtil;
import com.yoyo.ad.utils.StringUtil;

/**
 * 更新弹窗
 */
public class UpdateWindow extends PopupWindow implements View.OnClickListener {
    protected View cancelTv;
    protected TextView confirmTv;
    protected TextView updateInfoTv;
    protected UpdateProgressView updatePv;
    protected Context mContext;
    protected TextView waitTv;
    private IConfirmListener mConfirmListener;

    /**
     * Chooses which listener method a confirm click calls. Only install() sets it to true.
     */
    public boolean isInstall;
    private String mVersionName;
    public String updateInfo;
    public int mWidth;
    private View mParentView;

    public UpdateWindow(Context context, String versionName, String updateInfo,
                        int width, OnDismissListener onDismissListener,
                        IConfirmListener confirmListener, boolean forceUpdate) {
        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mContext = context;
        isInstall = false;
        mVersionName = versionName;
        this.updateInfo = updateInfo;
        mWidth = width;
        // Requires an Activity context, because of the cast. The content view found here is the
        // parent used by showAtCenter.
        mParentView = ((Activity)mContext).getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = initView(layoutInflater, forceUpdate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(10.0f);
        }
        // A non-null background together with outside-touchable and focusable lets taps outside
        // the popup and the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(onDismissListener);
        setContentView(view);
        mConfirmListener = confirmListener;
    }

    /**
     * 更新
     */
    protected View initView(LayoutInflater layoutInflater, boolean forceUpdate) {
        ConstraintLayout constraintLayout = (ConstraintLayout)layoutInflater.inflate(R.layout.pop_update, null);
        cancelTv = constraintLayout.findViewById(R.id.cancel_tv);
        // When forceUpdate is true no click listener is attached to cancel, so onClick only ever
        // sees confirm.
        if (forceUpdate) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setOnClickListener(this);
        }
        updateInfoTv = constraintLayout.findViewById(R.id.update_info_tv);
        confirmTv = constraintLayout.findViewById(R.id.confirm_tv);
        confirmTv.setOnClickListener(this);
        waitTv = constraintLayout.findViewById(R.id.wait_tv);
        ((TextView)constraintLayout.findViewById(R.id.version_tv)).setText("v".concat(mVersionName));
        updatePv = constraintLayout.findViewById(R.id.update_pv);
        // The wrap width is 80% of the supplied width minus 52 dp. For width 1080 at density 3
        // this gives 864 − 156 = 708 px.
        int textWidth = (int)(mWidth * 0.8 - DensityUtil.dp2px(mContext, 52.0f));  //这里的固定数值的UI写死的
        // updateInfo must be non-null. Only this exact default text is centred, and other notes
        // keep the layout's gravity.
        if (updateInfo.equals("使用最新版本  追求极致体验")) {
            updateInfoTv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }
        // Turns literal backslash-n sequences in the incoming text into real line breaks before
        // wrapping.
        updateInfo = updateInfo.replace("\\n", "\n");
        updateInfoTv.setText(updateInfo);
        updateInfoTv.setText(StringUtil.autoSplitText(updateInfoTv, textWidth, ""));
        return constraintLayout;
    }

    /**
     * Switches the window to its install state: shows the confirm button with install text and
     * hides the wait text and the progress view.
     */
    public void install() {
        confirmTv.setVisibility(View.VISIBLE);
        waitTv.setVisibility(View.GONE);
        updatePv.setVisibility(View.GONE);
        confirmTv.setText("立刻安装");
        isInstall = true;
    }

    @Override
    public void onClick(View clickView) {
        int id = clickView.getId();

        if (id != R.id.cancel_tv) {
            if (id == R.id.confirm_tv) {
                //点击确认更新
                ReportUtils.report("report_pop_update_click_ok");
                // The listener must be non-null here, because it is called without a check.
                if (isInstall) {
                    mConfirmListener.install();
                } else {
                    // The window's own views are handed to the listener so it can change their
                    // text and visibility.
                    mConfirmListener.confirm(confirmTv, cancelTv, waitTv, updatePv);
                }
            }
        } else {
            dismiss();
            ReportUtils.report("report_pop_update_click_cancel");  //点击取消
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // 主动设置一下PopupWindow的高度，使其从锚点下方铺满屏幕
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor);
    }

    /**
     * 当前的弹窗支持至中间显示
     */
    public void showAtCenter() {
        // Centres the popup over the Activity's content view captured in the constructor.
        showAtLocation(mParentView, Gravity.CENTER, 0,0);
        ReportUtils.report("report_pop_update_show");
    }

    public interface IConfirmListener {
        void confirm(TextView confirm,  View cancel, TextView waitTv, UpdateProgressView progressView);

        void install();
    }
}
