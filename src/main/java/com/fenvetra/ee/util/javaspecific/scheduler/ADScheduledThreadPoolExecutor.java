/*
 * Extends the JDK scheduled pool in two ways: decorateTask wraps every scheduled task in an
 * ADFutureTask, and the four schedule methods first ask isOverLimit whether the queue is full. The
 * logger, limit and nano time flag are set after construction and read on whichever thread
 * schedules, hence volatile.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.ILogger;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled thread pool whose tasks are ADFutureTasks. With a queue limit, tasks submitted while
 * the queue holds that many tasks are not scheduled (null is returned and a warning logged).
 */
public class ADScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
    private volatile ILogger logger;
    /**
     * Zero, the default, or a negative value disables the limit.
     */
    private volatile int queueLimit;
    private volatile boolean guardAgainstNanoTimeInconsistencies;

    public ADScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory)
    {
        super(corePoolSize, threadFactory);
    }

    public void setLogger(ILogger logger)
    {
        this.logger = logger;
    }

    public void setQueueLimit(int queueLimit)
    {
        this.queueLimit = queueLimit;
    }

    /**
     * Marks the executor as running where System.nanoTime may be inconsistent between threads;
     * shown in the state logged by log().
     */
    public void setGuardAgainstNanoTimeInconsistencies()
    {
        this.guardAgainstNanoTimeInconsistencies = true;
    }

    /**
     * Returns true when a positive limit is set and the queue already holds at least that many
     * tasks. With a limit of 100, a call that sees 99 queued tasks passes and may bring the queue
     * to 100; the next call sees 100 and is refused. The volatile fields are read once into locals
     * so the check and the warning use the same values.
     */
    private boolean isOverLimit()
    {
        int limit = queueLimit;
        if (limit > 0 && getQueue().size() >= limit)
        {
            ILogger log = logger;
            // Without a logger the refusal is silent, but the task is still not scheduled.
            if (log != null)
            {
                log.warn("Scheduler queue limit of " + limit + " reached, task not scheduled");
            }
            return true;
        }
        return false;
    }

    @Override
    protected <V> RunnableScheduledFuture<V> decorateTask(Runnable runnable, RunnableScheduledFuture<V> task)
    {
        // The JDK pool calls decorateTask while scheduling, then queues and returns whatever it
        // gives back, so callers of schedule receive an ADFutureTask.
        return new ADFutureTask<>(task, runnable);
    }

    @Override
    protected <V> RunnableScheduledFuture<V> decorateTask(Callable<V> callable, RunnableScheduledFuture<V> task)
    {
        return new ADFutureTask<>(task, callable);
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit)
    {
        // A refused task yields null instead of an exception, so callers must check the result
        // before using it.
        return isOverLimit() ? null : super.schedule(command, delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit)
    {
        return isOverLimit() ? null : super.schedule(callable, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit)
    {
        return isOverLimit() ? null : super.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit)
    {
        return isOverLimit() ? null : super.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    /**
     * Logs the state of the pool and the queued tasks at info.
     */
    public void log(ILogger log)
    {
        log.info("Scheduler: pool size " + getPoolSize() + ", active " + getActiveCount() + ", completed "
                + getCompletedTaskCount() + ", queued " + getQueue().size() + ", queue limit " + queueLimit
                + ", nano time guard " + guardAgainstNanoTimeInconsistencies);
        // Each queued entry is an ADFutureTask, printed through its toString with the submitted
        // task.
        for (Runnable queued : getQueue())
        {
            log.info("  queued: " + queued);
        }
    }
}
