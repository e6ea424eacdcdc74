package com.appdynamics.voltron.utils;

import com.google.common.util.concurrent.ForwardingExecutorService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An executor service that creates its delegate on first use and, on shutdown, waits up to the
 * shutdown timeout for running tasks before interrupting them.
 */
public abstract class ManagedExecutorService extends ForwardingExecutorService {

    private volatile ExecutorService delegate;

    protected abstract ExecutorService createDelegate();

    protected abstract TimeUnit getTimeUnit();

    protected abstract long getShutdownTimeout();

    @Override
    protected ExecutorService delegate() {
        ExecutorService result = delegate;
        if (result == null) {
            synchronized (this) {
                result = delegate;
                if (result == null) {
                    result = createDelegate();
                    delegate = result;
                }
            }
        }
        return result;
    }

    /**
     * Stops accepting tasks and waits up to the shutdown timeout for the running ones; tasks still
     * running then are interrupted.
     */
    @Override
    public void shutdown() {
        ExecutorService executor = delegate();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(getShutdownTimeout(), getTimeUnit())) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        return delegate().shutdownNow();
    }
}
