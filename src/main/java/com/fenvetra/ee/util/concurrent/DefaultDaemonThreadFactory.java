/*
 * ThreadFactory that names each thread prefix-thread-N and marks it daemon, so it does not keep
 * the JVM alive.
 */
package com.fenvetra.ee.util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates numbered daemon threads.
 */
public class DefaultDaemonThreadFactory implements ThreadFactory
{
    /**
     * Shared by all instances, so each factory made without a prefix gets the next pool number: 1,
     * 2, 3.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String prefix;

    public DefaultDaemonThreadFactory()
    {
        this("AD-daemon-pool-" + POOL_NUMBER.getAndIncrement());
    }

    public DefaultDaemonThreadFactory(String prefix)
    {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        // The counter is per factory and starts at 1, so the first thread of the second default
        // factory is AD-daemon-pool-2-thread-1.
        Thread thread = new Thread(runnable, prefix + "-thread-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
