/*
 * Adapts the agent scheduling interfaces onto an ADScheduledThreadPoolExecutor. Runnable tasks are
 * wrapped in SafeRunnable, which logs and swallows anything thrown. When a measurer supplied by
 * the subclass has started a measurement, SafeRunnable also reports the start wall and CPU times
 * back to it after the run. Agent time units are mapped to TimeUnit. Each future the executor
 * returns is cast to ADFutureTask and wrapped in AgentScheduledFutureImpl, and shutdown and
 * termination calls pass straight through.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.threads.IAgentCallable;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class AgentScheduledExecutorServiceImpl implements IAgentScheduledExecutorService {

    final protected ADScheduledThreadPoolExecutor scheduledExecutorService;

    /**
     * This field is not final, so subclasses can swap it. Each SafeRunnable copies the logger that
     * is current when its task is scheduled, so a later change does not reach tasks already
     * queued.
     */
    protected ILogger logger;

    AgentScheduledExecutorServiceImpl(ADScheduledThreadPoolExecutor scheduledExecutorService, ILogger logger) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.logger = logger;
    }

    ////////////////////////////////////////////////////////////
    // Interface methods
    ////////////////////////////////////////////////////////////

    public IAgentScheduledFuture scheduleAtFixedRate(IAgentRunnable command, long initialDelay, long period, AgentTimeUnit unit) {
        // The cast assumes the executor returns ADFutureTask for periodic tasks, and a null result
        // gives the caller a null future.
        ADFutureTask futureTask = (ADFutureTask) scheduledExecutorService.scheduleAtFixedRate(new SafeRunnable(logger, command), initialDelay, period, getTimeUnit(unit));
        if (futureTask != null) {
            return new AgentScheduledFutureImpl(futureTask);
        }

       return null;
    }

    public IAgentScheduledFuture scheduleWithFixedDelay(IAgentRunnable command, long initialDelay, long delay, AgentTimeUnit unit) {
        ADFutureTask futureTask = (ADFutureTask) scheduledExecutorService.scheduleWithFixedDelay(new SafeRunnable(logger, command), initialDelay, delay, getTimeUnit(unit));
        if (futureTask != null) {
            return new AgentScheduledFutureImpl(futureTask);
        }
        return null;
    }

    public IAgentScheduledFuture schedule(final IAgentRunnable command, long delay, AgentTimeUnit unit) {
        ADFutureTask futureTask = (ADFutureTask) scheduledExecutorService.schedule(new SafeRunnable(logger, command), delay, getTimeUnit(unit));
        return new AgentScheduledFutureImpl(futureTask);
    }

    public IAgentScheduledFuture schedule(final IAgentCallable command, long delay, AgentTimeUnit unit) {
        // Callable tasks bypass SafeRunnable, so they get neither its error logging nor its
        // measurement.
        ADFutureTask futureTask = (ADFutureTask) scheduledExecutorService.schedule(new Callable() {
            public Object call() throws Exception {
                return command.call();
            }
        }, delay, getTimeUnit(unit));
        return new AgentScheduledFutureImpl(futureTask);
    }

    public void shutdownNow() {
        scheduledExecutorService.shutdownNow();
    }

    public void shutdown() {
        scheduledExecutorService.shutdown();
    }

    public boolean awaitTermination(long delay, AgentTimeUnit unit) throws InterruptedException {
        return scheduledExecutorService.awaitTermination(delay, getTimeUnit(unit));
    }

    ////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////

    private TimeUnit getTimeUnit(AgentTimeUnit atu) {
        // Only seconds and milliseconds are mapped. Any other unit throws IllegalArgumentException
        // with the constant's name, and a null unit throws NullPointerException from the switch.
        switch (atu) {
            case SECONDS:
                return TimeUnit.SECONDS;
            case MILLISECONDS:
                return TimeUnit.MILLISECONDS;
            default:
                throw new IllegalArgumentException(atu.name());
        }
    }

    /**
     * This is called on every run of a wrapped task, so a measurer that becomes available later
     * applies from the next execution, and null disables measurement.
     */
    protected abstract IAgentRunnableMeasurer getMeasurer();

    ////////////////////////////////////////////////////////////
    // Nested classes
    ////////////////////////////////////////////////////////////

    private class SafeRunnable implements IAgentRunnable {
        ILogger logger;
        IAgentRunnable delegate;

        private SafeRunnable(ILogger logger, IAgentRunnable delegate) {
            this.logger = logger;
            this.delegate = delegate;
        }

        public void run() {
            long startTime = 0, cpuStartTime = 0;

            IAgentRunnableMeasurer measurer = getMeasurer();
            // Start times stay 0 unless a measurer exists and has started measuring this delegate.
            if (measurer != null && measurer.isMeasurementStarted(delegate)) {
                startTime = measurer.getStartTimeInNanos();
                cpuStartTime = measurer.getStartCPUTimeInNanos();
            }

            try {
                delegate.run();
            } catch (Throwable t) {
                if (null != logger) {
                    // A failing logger is swallowed too, so logging failures do not escape either.
                    try {
                        logger.error("Error executing task - ", t);
                    } catch (Throwable innerOne) {
                        //ignore
                    }
                }
            } finally {

                // A positive start time implies the measurer was non-null, and the completion
                // callback runs whether the task succeeded or threw.
                if (startTime > 0) {
                    measurer.onAgentRunnableComplete(startTime, cpuStartTime, delegate);
                }
            }

        }
    }

}
