package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.beans.agent.db.ADTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * Runs metric data tasks on a thread pool. A task that waited in the pool's queue longer than the
 * given delay fails instead of running.
 */
public final class PerfDataUtils {
    private static final Logger LOGGER = Logger.getLogger(PerfDataUtils.class.getName());

    private PerfDataUtils() {
    }

    /**
     * Runs all tasks and returns each task's result. When a task fails, its exception is logged as
     * the task asks, the remaining tasks are cancelled and the ExecutionException is thrown.
     *
     * @param maxQueueDelayInMillis longest time a task may wait before it starts; 0 or less for no limit
     */
    public static <T extends ADTask<V>, V> Map<T, V> executeTasksStopOnExecutionException(Executor threadPool, Collection<T> tasks,
                                                                                          long maxQueueDelayInMillis)
            throws InterruptedException, ExecutionException {
        if (tasks == null || tasks.isEmpty()) {
            return Collections.emptyMap();
        }
        CompletionService<V> completionService = new ExecutorCompletionService<>(threadPool);
        List<Future<V>> pending = new ArrayList<>(tasks.size());
        Map<Future<V>, T> taskByFuture = new HashMap<>(tasks.size());
        for (T task : tasks) {
            Future<V> future = completionService.submit(new QueueDelayLimitedTask<>(task, maxQueueDelayInMillis));
            pending.add(future);
            taskByFuture.put(future, task);
        }
        Map<T, V> results = new HashMap<>(tasks.size());
        try {
            for (int i = 0; i < tasks.size(); i++) {
                Future<V> future = completionService.take();
                pending.remove(future);
                T task = taskByFuture.get(future);
                try {
                    results.put(task, future.get());
                } catch (ExecutionException e) {
                    if (task.getLogLevelOnExecutionException() != null && task.getMessageOnExecutionException() != null) {
                        LOGGER.log(task.getLogLevelOnExecutionException(), task.getMessageOnExecutionException(), e);
                    }
                    throw e;
                }
            }
        } finally {
            for (Future<V> future : pending) {
                future.cancel(true);
            }
        }
        return results;
    }

    private static final class QueueDelayLimitedTask<V> implements Callable<V> {
        private final Callable<V> task;
        private final long maxQueueDelayInMillis;
        private final long submitTimeMillis = System.currentTimeMillis();

        private QueueDelayLimitedTask(Callable<V> task, long maxQueueDelayInMillis) {
            this.task = task;
            this.maxQueueDelayInMillis = maxQueueDelayInMillis;
        }

        @Override
        public V call() throws Exception {
            long queueDelay = System.currentTimeMillis() - submitTimeMillis;
            if (maxQueueDelayInMillis > 0 && queueDelay > maxQueueDelayInMillis) {
                throw new TimeoutException("Task waited " + queueDelay + " ms in the queue, more than the allowed "
                        + maxQueueDelayInMillis + " ms");
            }
            return task.call();
        }
    }
}
