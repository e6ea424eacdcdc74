package com.appdynamics.platform.services.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Hands out the thread pools of the entity store.
 */
public interface ThreadPoolFactory {

    ExecutorService getExecutorService(ThreadPool threadPool);

    ScheduledExecutorService getScheduledExecutorService(ScheduledThreadPool scheduledThreadPool);

    /**
     * Number of tasks waiting in the queue of the pool.
     */
    int getQueueSize(ThreadPool threadPool);
}
