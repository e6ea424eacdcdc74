package com.appdynamics.eum.dis.core.metric;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

/**
 * Builds the implementation only when it is first asked for. The implementations depend on the
 * metadata services, which the injector has only outside stand-alone mode; deferring keeps the
 * injector from failing at creation in that mode, while asking for them still fails there.
 */
final class DeferredProvider<T> implements Provider<T> {

    private final Class<? extends T> implementation;

    @Inject
    private Injector injector;

    DeferredProvider(Class<? extends T> implementation) {
        this.implementation = implementation;
    }

    @Override
    public T get() {
        return injector.getInstance(implementation);
    }
}
