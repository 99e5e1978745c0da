/*
 * Retrofit interface for attribution: one endpoint posts attribution events and another posts
 * monitored ad shows, both as form fields data and encrypt.
 */
package com.renriren.king.attribution;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AdAttributionApi {

    /**
     * 激活、次留等归因事件上报
     */
    @FormUrlEncoded
    @POST("attribution/event")
    Observable<AdAttributionResp> report(@Field("data") String data, @Field("encrypt") String encrypt);

    /**
     * 监测广告展示上报
     */
    @FormUrlEncoded
    @POST("attribution/ad")
    Observable<AdReportResp> adReport(@Field("data") String data, @Field("encrypt") String encrypt);
}
