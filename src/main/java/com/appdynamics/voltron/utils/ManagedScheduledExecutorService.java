/*
 * Adds the scheduling methods to the lazily created executor. Each one fetches the delegate,
 * creating it on first use, and forwards the call; shutdown and the other executor methods come
 * from the superclass.
 */
package com.appdynamics.voltron.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled executor service that creates its delegate on first use and shuts down like
 * {@link ManagedExecutorService}.
 */
public abstract class ManagedScheduledExecutorService extends ManagedExecutorService implements ScheduledExecutorService {

    /**
     * Narrowing the return type makes every created delegate a scheduled executor.
     */
    @Override
    protected abstract ScheduledExecutorService createDelegate();

    @Override
    protected ScheduledExecutorService delegate() {
        // The cast holds because the superclass stores only what createDelegate returns.
        return (ScheduledExecutorService) super.delegate();
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // Whichever call comes first creates the delegate, and a scheduling call counts.
        return delegate().schedule(command, delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return delegate().schedule(callable, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return delegate().scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return delegate().scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }
}
