/*
 * Provider that returns the single instance given to its constructor on every get call.
 */
package com.cyletec.librxutils;

import javax.inject.Provider;

public class RxProvider<T> implements Provider<T> {

    public RxProvider(T t) {
        this.t = t;
    }

    private T t;

    @Override
    public T get() {
        return t;
    }
}
