/*
 * Holds one scheduled queue's settings, filled once by the constructor and read only through
 * getters.
 */
package com.appdynamics.dis.config;

/**
 * Settings of a scheduled processing queue: capacity, worker threads, poll period and start delay
 * (seconds), priority, batch size and queue name.
 */
public class ScheduledQueueConfig {

    private final int maxQueuedPackets;
    private final int numThreads;
    private final int pollPeriod;
    private final int startDelay;
    private final int priority;
    private final int batchSize;
    private final String name;

    /**
     * Six int parameters come before the name, so arguments passed in the wrong order still
     * compile; keep the order maxQueuedPackets, numThreads, pollPeriod, startDelay, priority,
     * batchSize, then name.
     */
    public ScheduledQueueConfig(int maxQueuedPackets, int numThreads, int pollPeriod, int startDelay,
                                int priority, int batchSize, String name) {
        this.maxQueuedPackets = maxQueuedPackets;
        this.numThreads = numThreads;
        this.pollPeriod = pollPeriod;
        this.startDelay = startDelay;
        this.priority = priority;
        this.batchSize = batchSize;
        this.name = name;
    }

    public int getMaxQueuedPackets() {
        return maxQueuedPackets;
    }

    public int getNumThreads() {
        return numThreads;
    }

    public int getPollPeriod() {
        return pollPeriod;
    }

    public int getStartDelay() {
        return startDelay;
    }

    public int getPriority() {
        return priority;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public String getName() {
        return name;
    }
}
