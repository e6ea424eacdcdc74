package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

/**
 * Measures the wall clock and CPU time of scheduled tasks.
 */
public interface IAgentRunnableMeasurer
{
    /**
     * Starts measuring the task if it is to be measured.
     *
     * @return true when the measurement started (the start times are then available)
     */
    boolean isMeasurementStarted(IAgentRunnable runnable);

    long getStartTimeInNanos();

    long getStartCPUTimeInNanos();

    void onAgentRunnableComplete(long startTimeInNanos, long startCpuTimeInNanos, IAgentRunnable runnable);
}
