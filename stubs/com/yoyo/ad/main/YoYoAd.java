package com.yoyo.ad.main;

/**
 * Stand-in for the ad SDK's loaded ad: not the real SDK; it has no content and only keeps the
 * download listener the app sets on it.
 */
public class YoYoAd {
    private DownloadCallBack mDownloadCallBack;

    public void setDownloadCallBack(DownloadCallBack downloadCallBack) {
        this.mDownloadCallBack = downloadCallBack;
    }

    public DownloadCallBack getDownloadCallBack() {
        return mDownloadCallBack;
    }

    /** Download events of an app ad. */
    public interface DownloadCallBack {
        void startDownload(String downloadUrl, String packName, String title, long byte_count);

        void onStartDownload();

        void onDownloadPaused();

        void onInstalled();

        void onDownloadFinished();

        void onDownloadFailed();
    }
}
