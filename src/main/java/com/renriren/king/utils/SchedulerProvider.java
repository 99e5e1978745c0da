/*
 * Returns an RxJava transformer, used with compose, that subscribes upstream on the io scheduler
 * and delivers its items on the Android main thread.
 */
package com.renriren.king.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 在 io 线程订阅，在主线程回调
 */
public class SchedulerProvider {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
