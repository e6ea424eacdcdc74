/*
 * Builder for background work tied to a suspended JAX-RS AsyncResponse: create takes the response
 * and the task, the optional methods set handlers and an executor, and execute submits run, which
 * resumes the response. All settings must be made before execute, since run reads the fields later
 * on the executor thread.
 */
package com.appdynamics.ui.common.impl.asyncTask;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.TimeoutHandler;

/**
 * Runs the work of a suspended UI request in the background and resumes the request with the
 * result. Without an error handler a failure resumes the request with the exception; the finally
 * handler runs after the task in every case.
 */
public final class AsyncUiTaskBuilder<T> {

    private static final Logger logger = Logger.getLogger(AsyncUiTaskBuilder.class.getName());

    private final AsyncResponse asyncResponse;
    private final Callable<T> task;
    private TimeoutHandler timeoutHandler;
    private Consumer<Throwable> errorHandler;
    private Callable<?> finallyHandler;
    /**
     * Defaults to the shared common ForkJoinPool unless withExecutor replaces it, so long tasks
     * here compete with other users of that pool.
     */
    private Executor executor = ForkJoinPool.commonPool();

    private AsyncUiTaskBuilder(AsyncResponse asyncResponse, Callable<T> task) {
        this.asyncResponse = asyncResponse;
        this.task = task;
    }

    public static <T> AsyncUiTaskBuilder<T> create(AsyncResponse asyncResponse, Callable<T> task) {
        return new AsyncUiTaskBuilder<>(asyncResponse, task);
    }

    public AsyncUiTaskBuilder<T> whenTimeout(TimeoutHandler handler) {
        this.timeoutHandler = handler;
        return this;
    }

    public AsyncUiTaskBuilder<T> whenError(Consumer<Throwable> handler) {
        this.errorHandler = handler;
        return this;
    }

    public AsyncUiTaskBuilder<T> finallyHandler(Callable<?> handler) {
        this.finallyHandler = handler;
        return this;
    }

    public AsyncUiTaskBuilder<T> withExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Submits the task to the executor.
     */
    public void execute() {
        if (timeoutHandler != null) {
            // The timeout handler is installed on the calling thread before submission, so it is
            // in place even if the task has not started yet.
            asyncResponse.setTimeoutHandler(timeoutHandler);
        }
        // Returns at once; the request stays suspended until run resumes it or the timeout
        // handling takes over.
        executor.execute(this::run);
    }

    private void run() {
        try {
            T result = task.call();
            asyncResponse.resume(result);
        } catch (Throwable t) {
            if (errorHandler != null) {
                // With an error handler set, run does not resume the response itself, so the
                // handler has to resume or cancel it, or the request waits until it times out.
                errorHandler.accept(t);
            } else {
                // Resuming with a Throwable hands the failure to the JAX-RS exception handling as
                // if the resource method had thrown it.
                asyncResponse.resume(t);
            }
        } finally {
            if (finallyHandler != null) {
                try {
                    // Failures of the finally handler are logged and swallowed so they cannot
                    // replace the outcome already sent for the task.
                    finallyHandler.call();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Cleanup of an asynchronous UI task failed", e);
                }
            }
        }
    }
}
