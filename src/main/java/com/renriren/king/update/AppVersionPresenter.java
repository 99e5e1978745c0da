/*
 * Asks the server whether a newer app version exists and reports the outcome to a callback, along
 * with a flag saying whether to show a toast. checkVersion first serves a cached update result if
 * one was stored less than half an hour ago. Otherwise it posts the default request parameters as
 * JSON through the shared Retrofit API on an IO thread and delivers the answer on the main thread.
 * Only a response that offers a newer version with a download URL is cached, in static fields
 * shared by every presenter instance.
 */
package com.renriren.king.update;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.renriren.king.api.Api;
import com.renriren.king.api.RetrofitFactory;
import com.renriren.king.base.BasePresenter;
import com.renriren.king.bean.UpdateBean;
import com.renriren.king.logger.Log;
import com.renriren.king.utils.ConfigUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AppVersionPresenter extends BasePresenter {

    private final String TAG = "AppVersionPresenter";

    public AppVersionPresenter(Context context, AppVersionCallback appVersionCallback) {
        super(context);
        mAppVersionCallback = appVersionCallback;
    }

    /**
     * reason holds the server's resp_info when the status is not 1000, a fixed network-error
     * message when the request fails, and an empty string otherwise.
     */
    public interface AppVersionCallback {
        /**
         * @param isNeedUpdate  true为需要更新，false为不需要更新
         * @param resp_data     更新版本所需资料
         * @param versionCode   当前版本号
         * @param showToast     是否提示
         */
        void checkVersionStatus(boolean isNeedUpdate, UpdateBean.RespDataBean resp_data
                , long versionCode, String reason, boolean showToast);
    }


    private AppVersionCallback mAppVersionCallback;
    public void checkVersion(Context context, boolean showToast) {
        long versionCode = AppUtils.getAppVersionCode(context.getPackageName());
        // The cache only ever holds a response that offered an update, so a cache hit always
        // reports isNeedUpdate true. The window is 30 × 60 × 1000 = 1,800,000 ms; with Math.abs, a
        // clock set 40 minutes backwards still expires the cache.
        if (sUpdateBean != null && sUpdateBean.getResp_data() != null
                && Math.abs(System.currentTimeMillis() - sLastGetUpdateTime) < 30 * 60 * 1000) {
            //半小时内数据缓存
            Log.e(TAG, "in 30min return last bean");
            if (mAppVersionCallback != null) {
                mAppVersionCallback.checkVersionStatus(true, sUpdateBean.getResp_data(), versionCode, "", showToast);
            }
            return;
        }
        Log.e(TAG, "checkVersion showToast = " + showToast);

        Map<String, Object> params = getDefaultParams(context);
        RequestBody requestBody  =
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                        GsonUtils.toJson(params));
        Log.e(TAG, "requestBody = " + GsonUtils.toJson(params));

        RetrofitFactory.getRetrofit().create(Api.class)
                .updateVersion(requestBody, ConfigUtils.getSystemTime())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateBean -> {
                    Log.e(TAG, "result = " + updateBean);
                    // Only status "1000" counts as success; a null bean or any other status
                    // reports no update, with the server's resp_info as reason (null for a null
                    // bean).
                    if (updateBean == null || !"1000".equals(updateBean.getResp_status())) {
                        if (mAppVersionCallback != null) {
                            mAppVersionCallback.checkVersionStatus(false, null, versionCode,
                                    updateBean != null ? updateBean.getResp_info() : null, showToast);
                        }
                    } else {
                        // Example: with local versionCode 12, a server code of 12 gives no update;
                        // a server code of 13 with an empty downloadUrl also gives none, because
                        // there is nothing to fetch.
                        if (updateBean.getResp_data() == null
                                || updateBean.getResp_data().getVersionCode() <= versionCode//无更新
                                || TextUtils.isEmpty(updateBean.getResp_data().getDownloadUrl())
                                ) {
                            if (mAppVersionCallback != null) {
                                mAppVersionCallback.checkVersionStatus(false, null, versionCode, "", showToast);
                            }
                        } else {
                            sUpdateBean = updateBean;
                            // The cache time is taken when the result arrives, not when the
                            // request was sent.
                            sLastGetUpdateTime = System.currentTimeMillis();
                            if (mAppVersionCallback != null) {
                                mAppVersionCallback.checkVersionStatus(true, updateBean.getResp_data(), versionCode, "", showToast);
                            }
                            Log.e(TAG, "checkVersionStatus SUCCESS");
                        }
                    }
                }, throwable -> {
                    // Any error, including an HTTP or parsing failure, is reported with the same
                    // no-network message.
                    Log.e(TAG, "throwable = " + throwable);
                    if (mAppVersionCallback != null) {
                        mAppVersionCallback.checkVersionStatus(false, null, versionCode, "无网络，请稍后再试", showToast);
                    }
                });
    }


    /**
     * Static, so the cached result is shared across presenters and lasts for the life of the
     * process.
     */
    private static UpdateBean sUpdateBean;
    private static long sLastGetUpdateTime = 0L;
}
