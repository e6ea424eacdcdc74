/*
 * Wraps the task that ScheduledThreadPoolExecutor builds for each submission, together with the
 * Runnable or Callable that was passed in, so that queued entries can report what was scheduled.
 * Every Future and Delayed method forwards to the wrapped task, which keeps the timing,
 * cancellation and result. Only compareTo and toString add logic of their own.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A task scheduled by ADScheduledThreadPoolExecutor: wraps the executor's own task and keeps the
 * task that was submitted.
 */
public class ADFutureTask<V> implements RunnableScheduledFuture<V>
{
    private final RunnableScheduledFuture<V> delegate;
    private final Object task;

    /**
     * Package-private: only the executor's decorateTask hooks create these, passing the task they
     * were handed and the original submission.
     */
    ADFutureTask(RunnableScheduledFuture<V> delegate, Object task)
    {
        this.delegate = delegate;
        this.task = task;
    }

    /**
     * @return the Runnable or Callable that was scheduled
     */
    public Object getTask()
    {
        return task;
    }

    @Override
    public boolean isPeriodic()
    {
        return delegate.isPeriodic();
    }

    @Override
    public void run()
    {
        delegate.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled()
    {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone()
    {
        return delegate.isDone();
    }

    @Override
    public V get() throws InterruptedException, ExecutionException
    {
        return delegate.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        return delegate.get(timeout, unit);
    }

    @Override
    public long getDelay(TimeUnit unit)
    {
        return delegate.getDelay(unit);
    }

    @Override
    public int compareTo(Delayed other)
    {
        // The executor's delay queue orders entries with compareTo. Unwrapping another
        // ADFutureTask hands the delegate the peer task it was built to compare with, not the
        // wrapper.
        return delegate.compareTo(other instanceof ADFutureTask ? ((ADFutureTask<?>) other).delegate : other);
    }

    @Override
    public String toString()
    {
        // ADScheduledThreadPoolExecutor.log prints queued entries through this, so each line shows
        // the submitted task's own toString.
        return "ADFutureTask[" + task + "]";
    }
}
