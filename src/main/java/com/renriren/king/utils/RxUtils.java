package com.renriren.king.utils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * RxUtils
 */
public class RxUtils {

    /**
     * 倒计时
     *
     * @param period   间隔
     * @param maxCount 次数
     * @param timeUnit 单位
     * @return
     */
    public static Observable<Long> countDown(long period, final long maxCount, TimeUnit timeUnit) {
        // Emits maxCount down to 0, which is maxCount + 1 values, the first after one period. For
        // example, period 1 s and maxCount 3 emit 3, 2, 1, 0 at 1, 2, 3 and 4 s.
        return Observable.interval(period, timeUnit)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return maxCount - aLong.intValue();
                    }
                })
                .take(maxCount + 1)
                .compose(SchedulerProvider.<Long>applySchedulers());
    }

    /**
     * 延时回调
     *
     * @param delay 间隔时间 ms
     */
    public static Observable<Long> delay(long delay) {
        // Emits a single 0 after delay ms and then completes.
        return Observable.timer(delay, TimeUnit.MILLISECONDS).compose(SchedulerProvider.<Long>applySchedulers());
    }

    /**
     * 间隔 initialDelay 秒 后开始执行，并间隔 period 秒进行重复执行
     *
     * @param initialDelay
     * @param period
     * @return
     */
    public static Observable<Long> interval(long initialDelay, long period) {
        // The unit is fixed at seconds; use the TimeUnit overload for anything else. It never
        // completes, so the caller must dispose it.
        return Observable.interval(initialDelay, period, TimeUnit.SECONDS).compose(SchedulerProvider.<Long>applySchedulers());
    }

    /**
     * 间隔 initialDelay 后开始执行，并间隔 period 进行重复执行，单位为 timeUnit
     *
     * @param initialDelay
     * @param period
     * @return
     */
    public static Observable<Long> interval(long initialDelay, long period, TimeUnit timeUnit) {
        return Observable.interval(initialDelay, period, timeUnit).compose(SchedulerProvider.<Long>applySchedulers());
    }

}
