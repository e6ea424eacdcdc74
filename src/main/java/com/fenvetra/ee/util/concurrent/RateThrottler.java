package com.fenvetra.ee.util.concurrent;

import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This is a thread-safe implementation of IRateThrottler to limit the number of runtime events
 * within a specified time interval (e.g. 1000 events per 15 seconds).
 *
 */
public class RateThrottler implements IRateThrottler {

    private final long maxEvents;

    private final long interval;

    private final AtomicBoolean flushEntries;

    private final AtomicBoolean hasRunOnce;

    private static final IAgentScheduledThreadPoolExecutor scheduledExecutor =
            ExecutorFactory.newScheduledThreadPool(2, new DefaultDaemonThreadFactory());

    private final AtomicLong throttledEntries;

    private final AtomicLong currentCount;

    private final ResetCounterRunnable resetCounterTask;

    private class ResetCounterRunnable implements IAgentRunnable {
        public void run() {
            if (hasRunOnce.get()) {
                // For thread-safety, use a local variable
                long curVal = currentCount.get();
                // Reset the count to maxEvents
                while (!currentCount.compareAndSet(curVal, maxEvents)) {
                    curVal = currentCount.get();
                }

                hasRunOnce.set(false);
                if (curVal < 0) {
                    flushEntries.set(true);
                }
                throttledEntries.set(curVal);
            }
        }
    }

    /**
     * Resets the throttled entries and returns the value.
     *
     * @return the number of throttled entries
     */
    private long getAndClearThrottledEntries() {
        long numEntries = throttledEntries.getAndSet(0);

        return (numEntries < 0) ? Math.abs(numEntries) : 0;
    }

    /**
     * Runs the counter reset immediately instead of waiting for the scheduled interval.
     */
    public void flush() {
        resetCounterTask.run();
    }

    /**
     * Creates a rate of events within an interval
     *
     * @param maxEvents - maximum allowed events
     * @param interval - the period of time in ms
     */
    public RateThrottler(long maxEvents, long interval) {

        if (maxEvents <= 0) {
            throw new IllegalArgumentException("maxEvents should be greater than 0");
        }

        if (interval <= 0) {
            throw new IllegalArgumentException("interval should be greater than 0");
        }

        this.maxEvents = maxEvents;
        this.interval = interval;
        this.flushEntries = new AtomicBoolean(false);
        this.hasRunOnce = new AtomicBoolean(false);
        this.throttledEntries = new AtomicLong(0);
        this.currentCount = new AtomicLong(maxEvents);
        this.resetCounterTask = new ResetCounterRunnable();

        scheduledExecutor.scheduleAtFixedRate(resetCounterTask,
                                              interval, interval, AgentTimeUnit.MILLISECONDS);
    }

    /**
     * Gets the rate throttler response for the call
     *
     * @return IRateThrottlerResponse
     */
    public RateThrottlerResponse decide() {
        hasRunOnce.set(true);

        RateThrottlerResponse response = null;
        long count = currentCount.decrementAndGet();

        response = (count >= 0) ?
            new RateThrottlerResponse(RateThrottlerAction.ALLOW, 0) :
            new RateThrottlerResponse(RateThrottlerAction.THROTTLE, Math.abs(count));

        if (flushEntries.get() && flushEntries.compareAndSet(true, false)) {
            response.setThrottledCount(getAndClearThrottledEntries());
            response.setAction(RateThrottlerAction.FLUSH);
        }

        return response;
    }

}
