/*
 * Main screen that shows which page an intent asks for and its game parameters, and checks for an
 * app update each time it is created. When AppVersionPresenter reports an update,
 * checkVersionStatus stores the data and shows an UpdateWindow. That window calls confirm to
 * download the APK into app storage and install to open the system installer. mUpdateData,
 * mApkFile and mUpdateWindow carry state between these callbacks, so install does nothing until a
 * download has completed.
 */
package com.renriren.king.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.StringUtils;
import com.renriren.king.R;
import com.renriren.king.bean.Progress;
import com.renriren.king.bean.UpdateBean;
import com.renriren.king.logger.Log;
import com.renriren.king.notification.NotificationUtils;
import com.renriren.king.popwindow.UpdateWindow;
import com.renriren.king.update.AppVersionPresenter;
import com.renriren.king.utils.HttpUtils;
import com.renriren.king.view.UpdateProgressView;

import java.io.File;

/**
 * 启动页/游戏主页：显示 "pageStyle" 要打开的页面和 "gameParams"（JSON），打开时检查更新。
 */
public class GameActivity extends Activity implements AppVersionPresenter.AppVersionCallback, UpdateWindow.IConfirmListener {

    private static final String TAG = "GameActivity";
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws
     * and install only logs it.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.renriren.king.fileprovider";

    private TextView pageTv;
    private TextView paramsTv;
    private UpdateWindow mUpdateWindow;
    /**
     * Data from the latest positive version check; confirm reads its version code and download
     * URL.
     */
    private UpdateBean.RespDataBean mUpdateData;
    /**
     * Set in onComplete; null until a download finishes.
     */
    private File mApkFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        pageTv = findViewById(R.id.page_tv);
        paramsTv = findViewById(R.id.params_tv);
        showPage(getIntent());
        new AppVersionPresenter(this, this).checkVersion(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent arrives when this instance is reused; setIntent makes later getIntent calls
        // return the new intent instead of the first one.
        setIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        // A missing or unknown pageStyle ends in the default branch and shows the game page.
        int pageStyle = intent.getIntExtra("pageStyle", NotificationUtils.PAGE_TYPE_GAME);
        int pageName;
        switch (pageStyle) {
            case NotificationUtils.PAGE_TYPE_TASK_LIST:
                pageName = R.string.game_page_task_list;
                break;
            case NotificationUtils.PAGE_TYPE_ME:
                pageName = R.string.game_page_me;
                break;
            case NotificationUtils.PAGE_TYPE_LOTTERY:
                pageName = R.string.game_page_lottery;
                break;
            default:
                pageName = R.string.game_page_game;
                break;
        }
        pageTv.setText(getString(R.string.game_page_format, getString(pageName)));
        String gameParams = intent.getStringExtra("gameParams");
        // A null or empty gameParams shows the "none" text instead of the format.
        paramsTv.setText(TextUtils.isEmpty(gameParams) ? getString(R.string.game_params_none)
                : getString(R.string.game_params_format, gameParams));
        Log.i(TAG, "showPage pageStyle = " + pageStyle + ", gameParams = " + gameParams);
    }

    @Override
    public void checkVersionStatus(boolean isNeedUpdate, UpdateBean.RespDataBean resp_data, long versionCode, String reason, boolean showToast) {
        Log.i(TAG, "checkVersionStatus isNeedUpdate = " + isNeedUpdate + ", versionCode = " + versionCode + ", reason = " + reason);
        // The result can arrive after the activity started closing; showing a popup then would
        // fail, so the result is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // No update, or an update flag without data: only toast the reason, and only when the
        // caller asked for a toast.
        if (!isNeedUpdate || resp_data == null) {
            if (showToast && !TextUtils.isEmpty(reason)) {
                Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A second positive result while the window is up is ignored and mUpdateData keeps the
        // earlier data, so windows don't stack.
        if (mUpdateWindow != null && mUpdateWindow.isShowing()) {
            return;
        }
        mUpdateData = resp_data;
        // null2Length0 turns a missing version name or update info into empty strings; the window
        // gets the screen width and the force-update flag.
        mUpdateWindow = new UpdateWindow(this, StringUtils.null2Length0(resp_data.getVersionName()), StringUtils.null2Length0(resp_data.getUpdateInfo()),
                getResources().getDisplayMetrics().widthPixels, null, this, resp_data.isForceUpdate());
        // The popup needs the window's token, which exists only once the decor view is attached.
        getWindow().getDecorView().post(() -> {
            // Checked again because the activity may have finished, or the window been cleared or
            // shown, before the posted runnable runs.
            if (!isFinishing() && !isDestroyed() && mUpdateWindow != null && !mUpdateWindow.isShowing()) {
                mUpdateWindow.showAtCenter();
            }
        });
    }

    /**
     * 点击立即更新：下载 APK，进度显示在进度条上，完成后窗口切换为安装
     */
    @Override
    public void confirm(TextView confirm, View cancel, TextView waitTv, UpdateProgressView progressView) {
        // Without stored update data there is no URL to download.
        if (mUpdateData == null) {
            return;
        }
        confirm.setVisibility(View.GONE);
        waitTv.setText(R.string.update_wait);
        waitTv.setVisibility(View.VISIBLE);
        progressView.setProgress(0);
        progressView.setVisibility(View.VISIBLE);
        // getExternalFilesDir returns null when external storage is unavailable, so internal cache
        // is the fallback.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getCacheDir();
        }
        // The name comes from the version code, e.g. version code 42 gives update_42.apk, so
        // repeated downloads of one version use the same path.
        File file = new File(dir, "update_" + mUpdateData.getVersionCode() + ".apk");
        Log.i(TAG, "download " + mUpdateData.getDownloadUrl() + " to " + file);
        HttpUtils.downloadFile(mUpdateData.getDownloadUrl(), file, new HttpUtils.FileCallback() {
            @Override
            public void onProcess(Progress progress) {
                // The same percent drives the bar and the number in the downloading text.
                progressView.setProgress(progress.getPercent());
                waitTv.setText(getString(R.string.update_downloading, progress.getPercent()));
            }

            @Override
            public void onComplete(File res) {
                Log.i(TAG, "download complete " + res);
                // Kept so install() can open it later.
                mApkFile = res;
                // The window is null if the activity was destroyed during the download.
                if (mUpdateWindow != null) {
                    mUpdateWindow.install();
                }
            }

            @Override
            public void onFailure(int errorCode, Exception error) {
                Log.e(TAG, "download failed " + errorCode + ", " + error);
                // Failure hides the progress and shows the confirm button as retry, so pressing it
                // runs confirm again with a fresh download.
                waitTv.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                confirm.setText(R.string.update_retry);
                confirm.setVisibility(View.VISIBLE);
                Toast.makeText(GameActivity.this, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 打开系统安装器安装下载好的 APK
     */
    @Override
    public void install() {
        // The file must have finished downloading and still be on disk.
        if (mApkFile == null || !mApkFile.exists()) {
            Log.e(TAG, "install no apk file");
            return;
        }
        try {
            // A content URI is needed because recent Android versions reject file URIs handed to
            // other apps.
            Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, mApkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI; the new-task flag lets it
            // start in its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "install Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction avoids a leaked window; nulling the field makes the posted
        // show and onComplete skip it.
        if (mUpdateWindow != null && mUpdateWindow.isShowing()) {
            mUpdateWindow.dismiss();
        }
        mUpdateWindow = null;
        super.onDestroy();
    }
}
