package com.renriren.king.attribution;

import com.renriren.king.smantifraud.SmRetrofitFactory;

import retrofit2.Retrofit;

/**
 * 归因服务的 Retrofit：与 SmRetrofitFactory 同一服务端（系统属性 api.host），共用它的实例
 */
public class AdAttributionFactory {
    public static Retrofit getRetrofit() {
        // One client for the one host: OkHttp allows a single Cache per directory ("HttpCache")
        return SmRetrofitFactory.getRetrofit();
    }
}
