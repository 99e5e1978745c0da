/*
 * Builds a Retrofit client for the anti-fraud API host, lazily and at most once per holder, on an
 * OkHttp stack with a disk cache and a logging interceptor. getRetrofit() passes the static field
 * into the two-argument overload, which builds an instance only when given null, and stores the
 * result back so later calls reuse it. The host comes from the api.host system property when set,
 * otherwise HOST. Each request is logged through Log.e with its URL, body, elapsed time, headers
 * and full response text, then the response goes on unchanged to the Gson converter and the
 * RxJava2 adapter.
 */
package com.renriren.king.smantifraud;

import com.renriren.king.InitApp;
import com.renriren.king.logger.Log;
import com.blankj.utilcode.util.NetworkUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SmRetrofitFactory {
    public static final String HOST = "http://api.sample.example/";

    private static volatile Retrofit retrofit;
    private static volatile Retrofit retrofit_;
    /**
     * Synchronized on the class, so checking, building and storing the shared field happen under
     * one lock; the api.host property is read on every call but only matters for the first build.
     */
    public static synchronized Retrofit getRetrofit() {
        retrofit = getRetrofit(retrofit, System.getProperty("api.host", HOST));
        return retrofit;
    }

    /**
     * Returns the given instance unchanged when it is non-null; otherwise builds a new one for
     * host_url and returns it without storing it, so callers must keep the result themselves.
     * host_url must end in '/', as Retrofit's baseUrl rejects a path without it.
     */
    public static Retrofit getRetrofit(Retrofit retrofit, String host_url) {

        if (retrofit == null) {
            synchronized (SmRetrofitFactory.class) {
                if (retrofit == null) {

                    //设置缓存配置  缓存最大50M
                    Cache cache = new Cache(new File(InitApp.getAppContext().getCacheDir(), "HttpCache"),
                            1024 * 1024 * 50);

                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .cache(cache)
                            .addInterceptor(chain -> {
                                final Request request = chain.request();

                                request.newBuilder().addHeader("Cookie","aaaa");
                                syso("url:" + request.url());

                                final RequestBody body = request.body();
                                if (body != null) {
                                    syso("request-body:" + body.toString());
                                }

                                // The timer spans chain.proceed, so the logged time covers the
                                // network call and any later interceptors, not the logging done
                                // here.
                                long t1 = System.nanoTime();//请求发起的时间

                                final Response response = chain.proceed(request);

                                long t2 = System.nanoTime();//收到响应的时间

                                syso("耗时:" + TimeUnit.NANOSECONDS.toMillis(t2 - t1) + "ms");
                                syso("headers==========");
                                Headers headers = response.headers();
                                if(headers != null)syso(headers.toString());

                                //这个Respose已经通过了OKHttp的封装，变成了OKHttp的Response了  但是还没解析
                                ResponseBody responseBody = response.body();
                                BufferedSource source = responseBody.source();
                                // Requesting Long.MAX_VALUE bytes loads the whole body into
                                // memory; reading a clone of the buffer leaves the original bytes
                                // unread, so the Gson converter still receives the full body.
                                source.request(Long.MAX_VALUE);
                                Buffer buffer = source.buffer();//获取缓冲流
                                Buffer clone = buffer.clone();//获取缓冲流的clone
                                String string = clone.readString(Charset.forName("UTF-8"));//按照UTF-8的格式读取
                                syso("response:" + string);

                                return response;
                            }).connectTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(15L, TimeUnit.SECONDS)
                            .writeTimeout(15L, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            ;
                    retrofit = new Retrofit.Builder()
                            .baseUrl(host_url)
                            .client(builder.build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    private static final Interceptor cacheControlInterceptor = chain -> {
        Request request = chain.request();
        if (!NetworkUtils.isConnected()) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        Response response = chain.proceed(request);
        if (NetworkUtils.isConnected()) {
            //有网的时候沿用请求上的缓存配置
            String cacheControl = request.cacheControl()!=null?request.cacheControl().toString():"";

            return response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            return response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 10000)
                    .removeHeader("Pragma")
                    .build();
        }
    };

    /**
     * Every log line goes out at error level through the app logger.
     */
    private static void syso(String msg) {
        Log.e(msg);
    }
}
