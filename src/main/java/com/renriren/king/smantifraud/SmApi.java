/*
 * Declares two Retrofit form POST endpoints, one for risk events and one for device risk lookups.
 * Each sends a single encrypted data field and returns an RxJava Observable of its response type.
 */
package com.renriren.king.smantifraud;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SmApi {

    /**
     * 数美事件（激活、登录、注册）上报，data 为 Aes 加密后的参数
     */
    @FormUrlEncoded
    @POST("sm/event")
    Observable<SmEventResp> event(@Field("data") String data);

    /**
     * 查询设备风险等级
     */
    @FormUrlEncoded
    @POST("sm/call")
    Observable<SmCallResp> call(@Field("data") String data);
}
