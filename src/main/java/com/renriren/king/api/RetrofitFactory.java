package com.renriren.king.api;

import com.renriren.king.smantifraud.SmRetrofitFactory;

import retrofit2.Retrofit;

/**
 * 应用服务端的 Retrofit：与 SmRetrofitFactory 同一服务端（系统属性 api.host），共用它的实例
 */
public class RetrofitFactory {
    public static Retrofit getRetrofit() {
        // One client for the one host: OkHttp allows a single Cache per directory ("HttpCache")
        return SmRetrofitFactory.getRetrofit();
    }
}
