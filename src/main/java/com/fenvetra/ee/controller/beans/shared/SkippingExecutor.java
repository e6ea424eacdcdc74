package com.fenvetra.ee.controller.beans.shared;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

/**
 * Runs tasks on a pool of daemon threads and skips a task that waited in the queue longer than the
 * skip timeout. A skipped task's future fails with a {@link CompletionException} whose cause is a
 * {@link SkippedException}; a task that throws fails its future with the thrown exception as cause.
 * The thread count and the timeout are read again on every submission, so flag changes apply
 * without a restart. The time each task waited is passed to the wait time reporter.
 */
public class SkippingExecutor {

    private final String name;
    private final IntSupplier threadCount;
    private final LongSupplier skipTimeoutMillis;
    private final LongConsumer waitTimeReporter;
    private final ThreadPoolExecutor executor;

    private SkippingExecutor(String name, IntSupplier threadCount, LongSupplier skipTimeoutMillis,
                             LongConsumer waitTimeReporter) {
        this.name = name;
        this.threadCount = threadCount;
        this.skipTimeoutMillis = skipTimeoutMillis;
        this.waitTimeReporter = waitTimeReporter;
        int threads = Math.max(1, threadCount.getAsInt());
        this.executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    public static SkippingExecutor create(String name, IntSupplier threadCount, LongSupplier skipTimeoutMillis,
                                          LongConsumer waitTimeReporter) {
        return new SkippingExecutor(name, threadCount, skipTimeoutMillis, waitTimeReporter);
    }

    public String getName() {
        return name;
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    /**
     * As {@link #submit(Runnable)}, for a task that has a result or throws checked exceptions.
     */
    public <T> CompletableFuture<T> submit(Callable<T> task) {
        resizeIfNeeded();
        final long submitTime = System.currentTimeMillis();
        final CompletableFuture<T> future = new CompletableFuture<T>();
        executor.execute(() -> {
            long waitTime = System.currentTimeMillis() - submitTime;
            waitTimeReporter.accept(waitTime);
            long timeout = skipTimeoutMillis.getAsLong();
            if (timeout > 0 && waitTime > timeout) {
                future.completeExceptionally(new CompletionException(new SkippedException(
                        "Task of " + name + " waited " + waitTime + " ms in the queue, more than the limit of "
                                + timeout + " ms.")));
                return;
            }
            try {
                future.complete(task.call());
            } catch (Throwable t) {
                future.completeExceptionally(new CompletionException(t));
            }
        });
        return future;
    }

    public int getQueueSize() {
        return executor.getQueue().size();
    }

    public void shutdown() {
        executor.shutdown();
    }

    private synchronized void resizeIfNeeded() {
        int threads = Math.max(1, threadCount.getAsInt());
        if (threads == executor.getMaximumPoolSize()) {
            return;
        }
        if (threads > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(threads);
            executor.setCorePoolSize(threads);
        } else {
            executor.setCorePoolSize(threads);
            executor.setMaximumPoolSize(threads);
        }
    }

    /**
     * Tells that a task was not run because it waited too long.
     */
    public static class SkippedException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public SkippedException(String message) {
            super(message);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String prefix;
        private final AtomicInteger counter = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.prefix = name + "-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
