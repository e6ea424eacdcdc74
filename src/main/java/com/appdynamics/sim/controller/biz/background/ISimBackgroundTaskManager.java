package com.appdynamics.sim.controller.biz.background;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Callable;

/**
 * Queues work of server infrastructure monitoring and runs it in the background.
 */
public interface ISimBackgroundTaskManager {

    void submit(Optional<Long> accountId, SimBackgroundTaskType type, Runnable task);

    <T> ListenableFuture<T> submit(Optional<Long> accountId, SimBackgroundTaskType type, Callable<T> task);

    /**
     * Runs up to one batch of the queued tasks.
     */
    void processTasks();
}
