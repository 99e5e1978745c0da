package com.renriren.king.attribution;

import com.renriren.king.smantifraud.SmRetrofitFactory;

import retrofit2.Retrofit;

/**
 * 归因服务的 Retrofit；地址取系统属性 api.host，默认 SmRetrofitFactory.HOST
 */
public class AdAttributionFactory {
    private static volatile Retrofit retrofit;

    public static Retrofit getRetrofit() {
        retrofit = SmRetrofitFactory.getRetrofit(retrofit, System.getProperty("api.host", SmRetrofitFactory.HOST));
        return retrofit;
    }
}
