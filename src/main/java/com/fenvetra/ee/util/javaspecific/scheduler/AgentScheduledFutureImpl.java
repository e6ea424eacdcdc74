/*
 * Adapts an ADFutureTask to IAgentScheduledFuture. A null task reads as one that never ran: cancel
 * and isCancelled report false, isDone reports true, and get returns null at once.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.spi.IAgentScheduledFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * IAgentScheduledFuture of a task of ADScheduledThreadPoolExecutor.
 */
public class AgentScheduledFutureImpl implements IAgentScheduledFuture
{
    private final ADFutureTask<?> futureTask;

    public AgentScheduledFutureImpl(ADFutureTask<?> futureTask)
    {
        this.futureTask = futureTask;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        // Cancelling a task that has already finished or been cancelled returns false, as
        // Future.cancel does.
        return futureTask != null && futureTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Cancels without interrupting when i is 0, interrupting otherwise.
     */
    @Override
    public boolean cancel(int i)
    {
        return cancel(i != 0);
    }

    @Override
    public boolean isCancelled()
    {
        return futureTask != null && futureTask.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return futureTask == null || futureTask.isDone();
    }

    @Override
    public Object get(long timeoutInSeconds) throws InterruptedException, ExecutionException, TimeoutException
    {
        // The timeout is in seconds: get(5) waits at most five seconds and then throws
        // TimeoutException.
        return futureTask == null ? null : futureTask.get(timeoutInSeconds, TimeUnit.SECONDS);
    }
}
