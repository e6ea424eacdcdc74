/*
 * Wraps a registered ThreadPoolExecutor so its live state can be read and its pool sizes changed
 * in place. Every getter reads the executor at the time of the call.
 */
package com.appdynamics.platform.services.threads;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Live view of a registered executor: its queue, its activity and its current pool sizes.
 */
public class RuntimeExecutorConfig {

    private final String name;
    private final ThreadPoolExecutor executor;

    RuntimeExecutorConfig(String name, ThreadPoolExecutor executor) {
        this.name = name;
        this.executor = executor;
    }

    public String getName() {
        return name;
    }

    public BlockingQueue<Runnable> getQueue() {
        return executor.getQueue();
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }

    public int getPoolSize() {
        return executor.getPoolSize();
    }

    public int getCorePoolSize() {
        return executor.getCorePoolSize();
    }

    public int getMaximumPoolSize() {
        return executor.getMaximumPoolSize();
    }

    public void setPoolSizes(int corePoolSize, int maximumPoolSize) {
        // ThreadPoolExecutor rejects a maximum below the current core size and a core size above
        // the current maximum, so growing sets the maximum first and shrinking sets the core
        // first. From 2/2, (4, 4) raises the maximum and then the core; (1, 1) lowers the core and
        // then the maximum.
        if (maximumPoolSize >= executor.getCorePoolSize()) {
            executor.setMaximumPoolSize(maximumPoolSize);
            executor.setCorePoolSize(corePoolSize);
        } else {
            executor.setCorePoolSize(corePoolSize);
            executor.setMaximumPoolSize(maximumPoolSize);
        }
    }
}
