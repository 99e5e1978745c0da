/*
 * Lets a screen request native/express ads through an ad factory and get the results back through
 * a NativeAdCallback. The constructor calls init, which gets the factory from YoYoAdManager and
 * installs one IAdView listener on it. Each requestAd overload records the position and request
 * code, then asks the factory for ads. The listener relays success, failure, show, click and
 * request-start events to the callback, and gives every returned ad a download callback that
 * starts DownLoadNormalService and shows progress toasts. destroy releases the factory and nulls
 * it, so any later requestAd call does nothing; detachView releases it but keeps the reference.
 */
package com.renriren.king.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.renriren.king.InitApp;
import com.renriren.king.R;
import com.renriren.king.bean.AdConfigBean;
import com.renriren.king.logger.Log;
import com.dollkey.hdownload.serv.DownLoadNormalService;
import com.dollkey.hdownload.util.HRxBus;
import com.yoyo.ad.bean.SdkInfo;
import com.yoyo.ad.main.IAdFactory;
import com.yoyo.ad.main.IAdView;
import com.yoyo.ad.main.YoYoAd;
import com.yoyo.ad.main.YoYoAdManager;
import com.yoyo.ad.utils.SafeHandler;

import io.reactivex.Observable;

import java.util.List;

/**
 * Also acts as the Handler.Callback for mSafeHandler, but handleMessage consumes no message.
 */
public class NativeAdPresenter implements NativeAdContract.Presenter, Handler.Callback {
    private final String TAG = "NativeAdPresenter";

    /**
     * Filled in by init and set to null by destroy. Every requestAd overload checks it for null
     * first, so a missing factory turns requests into no-ops instead of crashes.
     */
    IAdFactory mAdFactory;
    /**
     * Falls back to the application context when the constructor gets null, so the download
     * callback can still call startService.
     */
    private Context mContext;

    /**
     * Public and overwritten by every requestAd call, so it only holds the position of the most
     * recent request.
     */
    public int mAdPos;
    /**
     * Only written to the adSuccess log next to the incoming requestCode; the listener does not
     * filter results by it.
     */
    private int mRequestCode;
    private NativeAdContract.NativeAdCallback mNativeAdCallback;

    /**
     * Built with this as its callback; handleMessage returns false, so any message sent to it is
     * left unconsumed.
     */
    private SafeHandler mSafeHandler = new SafeHandler(this);

    /**
     * A null callback is allowed, because every listener method checks mNativeAdCallback before
     * using it.
     */
    public NativeAdPresenter(Context context,
                             NativeAdContract.NativeAdCallback callback) {
        this.mNativeAdCallback = callback;

        if (context != null) {
            this.mContext = context;
        } else {
            this.mContext = InitApp.getAppContext();
        }

        // Runs the factory setup at once, so the presenter is ready for requestAd as soon as it is
        // constructed.
        init();
    }

    /**
     * If getAdFactory returns null, no listener is set and mAdFactory stays null, so every later
     * requestAd silently does nothing.
     */
    private void init() {
        if (mAdFactory == null) {
            mAdFactory = YoYoAdManager.getAdFactory(InitApp.getAppContext());
        }
        if (mAdFactory != null) {
            // One listener per factory: events from all requests made through this presenter
            // arrive here and are passed on without regard to which request they belong to.
            mAdFactory.setAdView(new IAdView() {

                @Override
                public void adSuccess(SdkInfo info, int requestCode, long requestId,
                                      List<YoYoAd> adList) {
                    Log.d(TAG, "adSuccess requestCode = " + requestCode
                            + ", mRequestCode = " + mRequestCode
                            + " , adList = " + adList);

                    // A null list and an empty list both take the failure path with the message
                    // "ad list is null" and a null list.
                    if (adList != null && adList.size() > 0) {
                        if (mNativeAdCallback != null) {
                            for (YoYoAd yoyoAd : adList) {
                                // One-element arrays let the anonymous callback change these
                                // flags; each ad in the list gets its own pair.
                                final boolean[] isDownloaded = {false};
                                final boolean[] isStartDownloaded = {false};
                                yoyoAd.setDownloadCallBack(new YoYoAd.DownloadCallBack() {
                                    @Override
                                    public void startDownload(String downloadUrl, String packName,
                                                              String title, long byte_count) {
                                        Log.e(TAG, "startDownload url = " + downloadUrl);
                                        // Starts the download service only for a non-empty URL and
                                        // a non-null context. It passes the URL, title and package
                                        // name as the "apk", "title" and "packname" extras;
                                        // byte_count is not forwarded.
                                        if (!TextUtils.isEmpty(downloadUrl)
                                                && mContext != null) {
                                            mContext.startService(
                                                    new Intent(mContext, DownLoadNormalService.class)
                                                    .putExtra("apk", downloadUrl)
                                                    .putExtra("title", title)
                                                    .putExtra("packname", packName));
                                        }
                                    }

                                    //开始下载
                                    @Override
                                    public void onStartDownload() {
                                        Log.d(TAG, "onStartDownload");
                                        isStartDownloaded[0] = true;
                                        ToastUtils.showShort(R.string.text_start_download);
                                    }

                                    //下载暂停
                                    @Override
                                    public void onDownloadPaused() {
                                        Log.d(TAG, "onDownloadPaused");
                                        ToastUtils.showShort(R.string.text_pause_download);
                                    }

                                    @Override
                                    public void onInstalled() {
                                        Log.d(TAG, "onInstalled");
                                        ToastUtils.showShort(R.string.text_install_finish);
                                    }

                                    //下载完成
                                    @Override
                                    public void onDownloadFinished() {
                                        isDownloaded[0] = true;
                                        Log.d(TAG, "onDownloadFinished");
                                        ToastUtils.showShort(R.string.text_download_finish);
                                    }

                                    //下载失败
                                    @Override
                                    public void onDownloadFailed() {
                                        Log.d(TAG, "onDownloadFailed");
                                        ToastUtils.showShort(R.string.text_download_failed);
                                    }

                                });
                            }
                            // Called once for the whole list, after the loop, so every ad handed
                            // to the callback already has its download callback attached.
                            mNativeAdCallback.loadAd(info, true, adList, null, requestId);
                        }
                    } else {
                        if (mNativeAdCallback != null) {
                            mNativeAdCallback.loadAd(info, false, null, "ad list is null", requestId);
                        }
                    }
                }

                @Override
                public void adFail(SdkInfo info, int requestCode, long requestId, String error) {
                    // The SDK error text is passed through unchanged as the failure message, with
                    // success set to false and no ad list.
                    Log.d(TAG, "adFail err = " + error);
                    if (mNativeAdCallback != null) {
                        mNativeAdCallback.loadAd(info, false, null, error, requestId);
                    }

                }

                @Override
                public void adShow(SdkInfo info, int requestCode, long requestId) {
                    Log.d(TAG, "adShow info = " + info + ", requestCode = " + requestCode);
                    if (mNativeAdCallback != null) {
                        mNativeAdCallback.adShow(info, requestCode, requestId);
                    }
                }

                @Override
                public void onAdClick(SdkInfo info, int requestCode, long requestId,
                                      View view) {
                    Log.d(TAG, "onAdClick");
                    if (mNativeAdCallback != null) {
                        // Only the SdkInfo is forwarded; the request code, request id and clicked
                        // view are dropped.
                        mNativeAdCallback.onAdClick(info);
                    }
                }

                @Override
                public void startRequestAd(int requestCode, SdkInfo sdkInfo, int adCount) {
                    // Tells the callback how many ads were asked for and from which SDK before any
                    // result arrives.
                    if (mNativeAdCallback != null) {
                        mNativeAdCallback.startRequestAd(requestCode, sdkInfo, adCount);
                    }
                }

            });
        }
    }


    @Override
    public void requestAd(AdConfigBean placement, int requestCode, int adCount) {
        // Width -1 is used when the caller gives none; for example requestAd(p, 5, 3) becomes
        // requestAd(p, 5, 3, -1, 0).
        requestAd(placement, requestCode, adCount, -1);
    }

    public void requestAd(AdConfigBean placement, int requestCode, int adCount, int screenWidth) {
        // Defaults disableAdSource to 0.
        requestAd(placement, requestCode, adCount, screenWidth, 0);
    }

    public void requestAd(AdConfigBean placement, int requestCode, int adCount, int screenWidth,
                          int disableAdSource) {
        // placement must not be null here, because getAdId and getAdPlacement are called on it
        // whenever the factory exists.
        if (mAdFactory != null) {

            mAdPos = placement.getAdId();
            mRequestCode = requestCode;
            Log.d(TAG, "requestAd adPos = " + mAdPos
                    + ", adNum = " + adCount
                    + ", requestCode = " + requestCode
                    + ", width = " + screenWidth);

            // Set before getExpressAd, so the disabled source applies to the request made on the
            // next line.
            mAdFactory.setDisableAdSource(disableAdSource);
            mAdFactory.getExpressAd(mAdPos, requestCode, adCount, screenWidth,
                    placement.getAdPlacement());
        }
    }

    /**
     * destroy uses it as the suffix of the event bus key and skips unregistering while it is 0.
     */
    private long mRequestId;

    // adaptedSize, advertiseOpen and adPlacement are not used here
    public void requestAd(int adPos, int requestCode, int adCount, String adaptedSize,
                          int screenWidth,
                          int advertiseOpen,
                          int adPlacement) {
        // This overload never calls setDisableAdSource and passes no placement to the factory.
        if (mAdFactory != null) {
            mAdPos = adPos;
            mRequestCode = requestCode;
            Log.d(TAG, "requestAd adPos = " + adPos
                    + ", adNum = " + adCount
                    + ", requestCode = " + requestCode
                    + ", width = " + screenWidth);

            mAdFactory.getExpressAd(adPos, requestCode, adCount, screenWidth);
        }
    }

    /**
     * Observable that destroy hands back to HRxBus together with the install key built from
     * mRequestId.
     */
    private Observable<String> mRegister;

    @Override
    public void destroy() {
        // Nulling the factory after destroy makes every later requestAd return without doing
        // anything.
        if (mAdFactory != null) {
            mAdFactory.destroy();
            mAdFactory = null;
        }

        if (mRequestId != 0) {
            if (mRegister != null) {
                // The key is the fixed prefix plus the request id; for example, id 42 gives
                // "HRxBus.action.DownLoadService_Install_42".
                HRxBus.getInstance().unregister("HRxBus.action.DownLoadService_Install_" + mRequestId, mRegister);
            }
        }
    }

    public void detachView() {

        // Unlike destroy, this keeps the reference, so later requestAd calls still reach the
        // destroyed factory.
        if (mAdFactory != null) {
            mAdFactory.destroy();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler that no message was handled here.
        return false;
    }

}
