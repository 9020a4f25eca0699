package com.cyletec.librxutils;

/**
 * Work whose single result RxUtils emits; value() runs on the scheduler RxUtils chooses, and what
 * it throws goes to onError.
 */
public interface IValueObservable<T> {
    T value() throws Exception;
}
