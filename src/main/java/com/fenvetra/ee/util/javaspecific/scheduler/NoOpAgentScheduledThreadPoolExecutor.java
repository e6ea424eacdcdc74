/*
 * A scheduler implementation that does nothing. Configuration calls are ignored, no task ever
 * runs, every schedule method returns null and the boolean queries return false, so callers must
 * accept a null future.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.threads.IAgentCallable;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;

public class NoOpAgentScheduledThreadPoolExecutor implements IAgentScheduledThreadPoolExecutor {
    public void setLogger(ILogger logger) {

    }

    public void look() {

    }

    public void setLimit(int queueLimit) {

    }

    @Override
    public void setGuardAgainstNanoTimeInconsistencies() {

    }

    public IAgentScheduledFuture scheduleAtFixedRate(IAgentRunnable command, long initialDelay, long period, AgentTimeUnit unit) {
        // No task is queued, so the command never runs and the caller receives no future to
        // cancel.
        return null;
    }

    public IAgentScheduledFuture scheduleWithFixedDelay(IAgentRunnable command, long initialDelay, long delay, AgentTimeUnit unit) {
        return null;
    }

    public IAgentScheduledFuture schedule(IAgentRunnable command, long delay, AgentTimeUnit unit) {
        return null;
    }

    public IAgentScheduledFuture schedule(IAgentCallable command, long delay, AgentTimeUnit unit) {
        return null;
    }

    public void shutdownNow() {
    }

    public void shutdown() {
    }

    public boolean awaitTermination(long delay, AgentTimeUnit unit) throws InterruptedException {
        // Returns immediately without waiting; false is what awaitTermination reports when the
        // executor did not terminate in time.
        return false;
    }

    public boolean remove(IAgentRunnable task) {
        // Nothing is ever queued, so there is never a task to remove.
        return false;
    }

    public void setAgentSchedulerMeasurerProvider(IAgentSchedulerMeasurerProvider agentSchedulerMeasurerProvider) {

    }
}
