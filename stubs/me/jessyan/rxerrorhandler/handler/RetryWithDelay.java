// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler, not served by any registry): for retryWhen, resubscribes after a delay, up to a number of times, then passes the error on.
package me.jessyan.rxerrorhandler.handler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int mMaxRetries;
    private final int mRetryDelaySecond;

    public RetryWithDelay(int maxRetries, int retryDelaySecond) {
        mMaxRetries = maxRetries;
        mRetryDelaySecond = retryDelaySecond;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        // Counted per subscription, so a stream subscribed again gets its full retries.
        AtomicInteger retryCount = new AtomicInteger();
        return errors.flatMap(throwable -> {
            if (retryCount.incrementAndGet() <= mMaxRetries) {
                return Observable.timer(mRetryDelaySecond, TimeUnit.SECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
