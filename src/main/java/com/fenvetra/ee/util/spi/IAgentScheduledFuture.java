/*
 * Declares a handle to a scheduled task. It can cancel the task, report whether it is cancelled or
 * done, and wait a bounded time for its result.
 */
package com.fenvetra.ee.util.spi;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * A reduced form of ScheduledFuture.
 */
public interface IAgentScheduledFuture {

    boolean cancel(boolean mayInterruptIfRunning);
    boolean cancel(int i);

    boolean isCancelled();

    boolean isDone();
    
    Object get(long timeoutInSeconds) throws InterruptedException, ExecutionException, TimeoutException;

}
