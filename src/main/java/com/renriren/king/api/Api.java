/*
 * Retrofit interface for the app server. Config, risk config and the ad show and close reports
 * post the form fields data and encrypt, while the version check posts a raw body with systemTime
 * as a query parameter. Each call returns an RxJava Observable, so nothing is sent until it is
 * subscribed.
 */
package com.renriren.king.api;

import com.renriren.king.antifraud.RiskConfigResp;
import com.renriren.king.attribution.AdReportResp;
import com.renriren.king.bean.UpdateBean;
import com.renriren.king.utils.ConfigUtils;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    /**
     * 应用配置；ConfigResp 是 BaseResp&lt;ConfigBean&gt;，另带 1206 时的 systemTime
     */
    @FormUrlEncoded
    @POST("api/config/app")
    Observable<ConfigUtils.ConfigResp> getConfig(@Field("data") String data, @Field("encrypt") String encrypt);

    /**
     * 风控配置
     */
    @FormUrlEncoded
    @POST("api/config/risk")
    Observable<RiskConfigResp> getRiskConfig(@Field("data") String data, @Field("encrypt") String encrypt);

    /**
     * 广告展示上报
     */
    @FormUrlEncoded
    @POST("api/ad/show")
    Observable<AdReportResp> adReport(@Field("data") String data, @Field("encrypt") String encrypt);

    /**
     * 广告关闭上报
     */
    @FormUrlEncoded
    @POST("api/ad/close")
    Observable<AdReportResp> adCloseReport(@Field("data") String data, @Field("encrypt") String encrypt);

    /**
     * 版本更新，body 为公共参数的 JSON
     */
    @POST("api/app/version")
    Observable<UpdateBean> updateVersion(@Body RequestBody body, @Query("systemTime") long systemTime);
}
