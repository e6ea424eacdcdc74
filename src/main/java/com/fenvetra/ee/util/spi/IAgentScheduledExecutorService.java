/*
 * Declares a scheduler that runs tasks once after a delay, or repeatedly at a fixed rate or with a
 * fixed delay, each returning an IAgentScheduledFuture. It is stopped with shutdown or
 * shutdownNow, then waited on with awaitTermination, with all times counted in an AgentTimeUnit.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.threads.IAgentCallable;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

/**
 * A reduced form of ScheduledExecutorService.
 */
public interface IAgentScheduledExecutorService {

    IAgentScheduledFuture scheduleAtFixedRate(IAgentRunnable command, long initialDelay, long period, AgentTimeUnit unit);
    IAgentScheduledFuture scheduleWithFixedDelay(IAgentRunnable command, long initialDelay, long delay, AgentTimeUnit unit);
    IAgentScheduledFuture schedule(final IAgentRunnable runnable, long delay, AgentTimeUnit unit);
    IAgentScheduledFuture schedule(final IAgentCallable callable, long delay, AgentTimeUnit unit);
    void shutdownNow();
    void shutdown();
    boolean awaitTermination(long timeout, AgentTimeUnit timeUnit) throws InterruptedException;
}
