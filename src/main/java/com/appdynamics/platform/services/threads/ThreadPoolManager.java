package com.appdynamics.platform.services.threads;

import com.appdynamics.platform.services.common.LifecycleState;
import com.appdynamics.platform.services.common.configuration.EntityStorePersistenceConfiguration;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * ThreadPoolFactory whose pools are registered in the ExecutorRegistry when it is started.
 */
@Singleton
public class ThreadPoolManager implements ThreadPoolFactory, ThreadPoolFactoryAdministration {

    private final ExecutorRegistry executorRegistry;
    private volatile LifecycleState state = LifecycleState.STOPPED;

    @Inject
    public ThreadPoolManager(ExecutorRegistry executorRegistry) {
        this.executorRegistry = executorRegistry;
    }

    @Override
    public LifecycleState getCurrentState() {
        return state;
    }

    @Override
    public synchronized void run(EntityStorePersistenceConfiguration configuration) {
        for (ThreadPool pool : ThreadPool.values()) {
            executorRegistry.registerExecutorIfAbsent(pool.getExecutorName(),
                    ExecutorConfig.builder().threadLimits(pool.getThreads()).build());
        }
        for (ScheduledThreadPool pool : ScheduledThreadPool.values()) {
            executorRegistry.registerSchedulerIfAbsent(pool.getSchedulerName(),
                    SchedulerConfig.builder().coreThreads(pool.getThreads()).build());
        }
        state = LifecycleState.STARTED;
    }

    /**
     * Marks the pools stopped; the pools themselves belong to the ExecutorRegistry, which shuts
     * them down with the application.
     */
    @Override
    public synchronized void stop(EntityStorePersistenceConfiguration configuration) {
        state = LifecycleState.STOPPED;
    }

    private void checkStarted() {
        if (state != LifecycleState.STARTED) {
            throw new IllegalStateException("Thread pools are not started");
        }
    }

    @Override
    public ExecutorService getExecutorService(ThreadPool threadPool) {
        checkStarted();
        return executorRegistry.getExecutor(threadPool.getExecutorName());
    }

    @Override
    public ScheduledExecutorService getScheduledExecutorService(ScheduledThreadPool scheduledThreadPool) {
        checkStarted();
        return executorRegistry.getScheduler(scheduledThreadPool.getSchedulerName());
    }

    @Override
    public int getQueueSize(ThreadPool threadPool) {
        checkStarted();
        return executorRegistry.getRuntimeExecutorConfig(threadPool.getExecutorName()).getQueue().size();
    }
}
