/*
 * Holds the core thread count of a named scheduler, made only through Builder, which starts at one
 * thread and rejects counts below one, so every built config has at least one core thread.
 */
package com.appdynamics.platform.services.threads;

/**
 * Settings of a named scheduled executor kept by the ExecutorRegistry.
 */
public class SchedulerConfig {

    private final int coreThreads;

    private SchedulerConfig(Builder builder) {
        this.coreThreads = builder.coreThreads;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * ScheduledTimerRegistry passes this when it registers the scheduler of its timer.
     */
    public static SchedulerConfig singleThreadedScheduler() {
        return builder().coreThreads(1).build();
    }

    public int getCoreThreads() {
        return coreThreads;
    }

    @Override
    public String toString() {
        return "SchedulerConfig{coreThreads=" + coreThreads + '}';
    }

    public static class Builder {
        private int coreThreads = 1;

        public Builder coreThreads(int coreThreads) {
            // A zero or negative count, such as coreThreads(0), throws and leaves the value the
            // builder already held.
            if (coreThreads <= 0) {
                throw new IllegalArgumentException("Invalid core threads " + coreThreads);
            }
            this.coreThreads = coreThreads;
            return this;
        }

        public SchedulerConfig build() {
            return new SchedulerConfig(this);
        }
    }
}
