/*
 * Wraps RxJava sources so their work runs on the io scheduler and their items arrive on the
 * Android main thread, through one eagerly created shared instance.
 */
package com.valdelix.macrochip.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxThread {
    private static RxThread thread = new RxThread();

    public <T> Observable<T> createObservable(ObservableOnSubscribe<T> subscribe) {
        return Observable.create(subscribe).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Long> getObservable(long initialDelay, long period) {
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * intervalRange emits count consecutive values from start and then completes, e.g. start 1 and
     * count 3 give 1, 2, 3.
     */
    public Observable<Long> getObservable(long start, long count, long initialDelay, long period) {
        return Observable.intervalRange(start, count, initialDelay, period, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void dispose(Disposable disposable) {
        // Null or already disposed subscriptions are skipped, so callers may pass a field that was
        // never assigned.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static RxThread getInstance() {
        return thread;
    }
}
