package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.impl.AFederationTask;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Runs federation tasks on a shared thread pool, skipping tasks that waited too long in the queue
 *  and cancelling pending tasks when the calling thread is interrupted.
 *
 */
public class FederationScheduledExecutor
{
    private static final Logger log = LoggerFactory.getLogger(FederationScheduledExecutor.class);
    static final String FEDERATION = "federation";

    private final ExecutorService threadPool;

    @Inject
    FederationScheduledExecutor(@Named(FEDERATION) ExecutorService federationExecutor)
    {
        threadPool = federationExecutor;
    }

    public Executor getThreadPool() { return threadPool; }

    /**
     * A fresh completion service per batch, so take() only returns futures submitted by this
     * batch, even though the pool is shared.
     */
    private <T> CompletionService<T> getThreadService() {
        return new ExecutorCompletionService<T>(getThreadPool());
    }

    /**
     * Executes the given tasks and assigns {@link AFederationTask#setResult(Object)}.
     * If a task cannot be scheduled or its execution fails, its result is not set.
     * <p>
     * Execution for each task is protected and does not throw any runtime exception 
     * but instead sets the task's error message details. 
     * 
     * @param tasks list of tasks to be run
     * @throws InterruptedException thread gets cancelled
     */
    public <T extends AFederationTask<V>, V> void executeTasks(Collection<T> tasks) throws InterruptedException
    {
        // Null or empty input does nothing.
        if (tasks == null || tasks.isEmpty()) { return; }
        
        CompletionService<V> threadService = getThreadService();
        
        Collection<Future<V>> futures = new ArrayList<Future<V>>(tasks.size());
        Map<Future<V>, T> futureVsTask = new HashMap<Future<V>, T>(tasks.size());

        
        // Schedule all tasks of this batch
        for (T task : tasks)
        {
            Future<V> future = null;
            
            try {
                future = threadService.submit(new PerfDataTask<V>(task));
            }
            catch (Exception x)
            {
                // A task that could not be submitted, for example when the pool rejects it, is
                // kept out of the map, so the collecting loop does not wait for it.
                task.setErrorMessageDetails("Failed to schedule federation task - Error detail: " + x.getMessage());
                continue;
            }
            
            futures.add(future);
            futureVsTask.put(future, task);
        }
        
        // Complete Tasks in order they finish
        for (int i = 0; i < futureVsTask.size(); i++)
        {
            Future<V> future = null;
            try             
            {
                future = threadService.take(); // This blocks till one of the futures is complete or an exception is thrown
            }
            catch (InterruptedException e) {
                // Only futures not yet taken remain in the list, so tasks already collected keep
                // their results.
                cancelFuturesAndReportErrorDetails(futures, futureVsTask, e);
                throw e;
            }
            
            try
            {
                // get() does not block, because take() returned a finished future. A skip or a
                // failure inside the task surfaces here as an ExecutionException.
                futureVsTask.get(future).setResult(future.get());
            }
            catch (Exception e)
            {
                futureVsTask.get(future).setErrorMessageDetails("Failed to execute federation task - Error detail: " + e.getMessage());
            }
            
            // Removing it as clean-up logic in case of InterruptedException set errorMessageDetails for all non-completed tasks
            futures.remove(future);
        }
    }

    /**
     * Cancel futures and sets {@link AFederationTask#setErrorMessageDetails(String)} for cancelled tasks
     *
     * @param futures         Collections of futures
     * @param futureVsTask    Map of future vs task object
     * @param interruptedException exception
     * @param <T>             class extending {@link AFederationTask}
     * @param <V>             type of task
     */
    private <T extends AFederationTask<V>, V> void cancelFuturesAndReportErrorDetails(
            Collection<Future<V>> futures,
            Map<Future<V>, T> futureVsTask,
            InterruptedException interruptedException)
    {
        // cancel(true) interrupts tasks that are already running. A future that finished but was
        // not yet taken also gets the cancellation message.
        for (Future<V> future : futures) {
            future.cancel(true);
            futureVsTask.get(future).setErrorMessageDetails("Cancelled to execute federation task due to InterruptedException - Error detail: " + interruptedException.getMessage());
        }
    }

    private void reportPerfDataTaskQueueDelay(long queueDelay)
    {
        if (log.isDebugEnabled()) {
            log.debug("Federation Task queue wait time was {} ms", queueDelay);
        }
    }
    
    private class PerfDataTask<V> implements Callable<V>
    {
        final Callable<V> task;
        final long createTime;

        public PerfDataTask(Callable<V> task)
        {
            this.task = task;
            // Captured when the task is wrapped, just before submission, so the delay measured at
            // call time is the time spent queued.
            this.createTime = ClockUtils.getCurrentTime();
        }

        @Override
        public V call() throws Exception
        {

            long now = ClockUtils.getCurrentTime();
            // Created at 1000 ms and started at 1750 ms gives a delay of 750 ms. With a maximum of
            // 500 ms, that task is skipped.
            long queueDelay = now - createTime;
            reportPerfDataTaskQueueDelay(queueDelay);

            // Skip tasks that waited in the queue longer than the configured maximum
            long maxQueueDelay = ControllerFlags.getInstance().getPerfDataUtilTaskMaxQueueDelayInMillis();
            // The flag is read on every call. A delay exactly equal to the maximum still runs. The
            // TimeoutException reaches executeTasks wrapped in an ExecutionException and becomes
            // the task's error details.
            if (queueDelay > maxQueueDelay)
            {
                throw new TimeoutException("Federation Scheduled Executor task processing has fallen behind by " + queueDelay + "ms. Skipping the current Federation Task.");
            }

            return task.call(); 
        }
        
    }
}
