package com.dollkey.hdownload.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Stand-in for the download library's event bus: not the real library; a small bus over an RxJava
 * PublishSubject.
 */
public class HRxBus {
    private static final HRxBus INSTANCE = new HRxBus();

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static HRxBus getInstance() {
        return INSTANCE;
    }

    /** Sends the event to everyone currently subscribed. */
    public void post(Object event) {
        mBus.onNext(event);
    }

    /** Ends a registration's stream (when it is a subject), so its subscribers are released. */
    public void unregister(Object tag, Observable<?> observable) {
        if (observable instanceof Subject) {
            ((Subject<?>) observable).onComplete();
        }
    }
}
