package com.velvino.lgucutzuhraofln;

import android.os.Binder;

/**
 * The binder a local service returns from onBind; a client that binds gets the service back
 * from it.
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    /**
     * Returning the object itself works only when client and service share a process.
     */
    public T getService() {
        return service;
    }
}
