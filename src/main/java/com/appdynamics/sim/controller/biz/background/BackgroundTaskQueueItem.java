package com.appdynamics.sim.controller.biz.background;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.SettableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * A queued background task with its account, the future of its result and how often it was tried.
 */
public class BackgroundTaskQueueItem<T> {

    private final Optional<Long> accountId;
    private final Optional<SettableFuture<T>> future;
    private final Callable<T> task;
    private final SimBackgroundTaskType type;
    private int tryCount;

    public BackgroundTaskQueueItem(Optional<Long> accountId, Optional<SettableFuture<T>> future, Callable<T> task,
                                   SimBackgroundTaskType type) {
        this.accountId = accountId;
        this.future = future;
        this.task = task;
        this.type = type;
    }

    /**
     * A task without a result that nobody waits for.
     */
    public static BackgroundTaskQueueItem<Void> ofRunnable(Optional<Long> accountId, SimBackgroundTaskType type, Runnable task) {
        return new BackgroundTaskQueueItem<Void>(accountId, Optional.<SettableFuture<Void>>absent(), Executors.callable(task, null), type);
    }

    public Optional<Long> getAccountId() {
        return accountId;
    }

    public Optional<SettableFuture<T>> getFuture() {
        return future;
    }

    public Callable<T> getTask() {
        return task;
    }

    public SimBackgroundTaskType getType() {
        return type;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void incrementTryCount() {
        tryCount++;
    }

    public int getMaxNumTries() {
        return type.getMaxNumTries();
    }

    /**
     * Whether the task may be tried again after its failed tries so far.
     */
    public boolean canRetry() {
        return tryCount < type.getMaxNumTries();
    }
}
