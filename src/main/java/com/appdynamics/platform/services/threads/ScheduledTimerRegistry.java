package com.appdynamics.platform.services.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the named periodic tasks of a timer, run on a scheduler of the ExecutorRegistry named after
 * the timer class.
 */
public abstract class ScheduledTimerRegistry {

    protected final ConcurrentHashMap<String, ScheduledFuture<?>> scheduledTasksMap = new ConcurrentHashMap<>();

    private final ExecutorRegistry executorRegistry;
    private final String schedulerName;

    protected ScheduledTimerRegistry(ExecutorRegistry executorRegistry) {
        this.executorRegistry = executorRegistry;
        this.schedulerName = getClass().getSimpleName();
    }

    private ScheduledExecutorService scheduler() {
        return executorRegistry.registerSchedulerIfAbsent(schedulerName, SchedulerConfig.singleThreadedScheduler()).get();
    }

    /**
     * Runs the task every periodInSeconds after initialDelayInSeconds, under the given name; a task
     * already scheduled under that name is cancelled.
     */
    protected ScheduledFuture<?> createTimer(long initialDelayInSeconds, long periodInSeconds, Runnable task, String name) {
        ScheduledFuture<?> future = scheduler().scheduleAtFixedRate(task, initialDelayInSeconds, periodInSeconds, TimeUnit.SECONDS);
        ScheduledFuture<?> previous = scheduledTasksMap.put(name, future);
        if (previous != null) {
            previous.cancel(false);
        }
        return future;
    }

    /**
     * Runs the task once, now, on the scheduler of the timer.
     */
    protected <T> Future<T> queueTask(String name, Callable<T> task) {
        return scheduler().submit(task);
    }

    protected boolean cancelTimer(String name) {
        ScheduledFuture<?> future = scheduledTasksMap.remove(name);
        return future != null && future.cancel(false);
    }
}
