/*
 * Immutable pool settings made through Builder, which checks the thread limits and queue capacity
 * as they are set, so a bad value fails when the config is built rather than when ExecutorRegistry
 * creates the ThreadPoolExecutor. The defaults are one core thread, one maximum thread, a 60
 * second keep-alive and a queue bounded only by Integer.MAX_VALUE.
 */
package com.appdynamics.platform.services.threads;

/**
 * Settings of a named thread pool executor kept by the ExecutorRegistry.
 */
public class ExecutorConfig {

    public static final long DEFAULT_KEEP_ALIVE_SECONDS = 60L;
    /**
     * With a queue this large, ThreadPoolExecutor adds threads beyond the core size only once the
     * queue is full, so in practice such a pool stays at its core size.
     */
    public static final int DEFAULT_QUEUE_CAPACITY = Integer.MAX_VALUE;

    private final int coreThreads;
    private final int maxThreads;
    private final long keepAliveTimeSeconds;
    private final int queueCapacity;

    /**
     * Copies the builder's values, so changing the builder after build does not affect this
     * config.
     */
    private ExecutorConfig(Builder builder) {
        this.coreThreads = builder.coreThreads;
        this.maxThreads = builder.maxThreads;
        this.keepAliveTimeSeconds = builder.keepAliveTime;
        this.queueCapacity = builder.queueCapacity;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * One thread with an unbounded queue, so tasks run one at a time in submission order.
     */
    public static ExecutorConfig singleThreadedExecutor() {
        return builder().threadLimits(1).build();
    }

    public int getCoreThreads() {
        return coreThreads;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public long getKeepAliveTimeSeconds() {
        return keepAliveTimeSeconds;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    @Override
    public String toString() {
        return "ExecutorConfig{coreThreads=" + coreThreads + ", maxThreads=" + maxThreads
                + ", keepAliveTimeSeconds=" + keepAliveTimeSeconds + ", queueCapacity=" + queueCapacity + '}';
    }

    public static class Builder {
        private int coreThreads = 1;
        private int maxThreads = 1;
        /**
         * Not checked here: ThreadPoolExecutor rejects a negative value when the pool is created,
         * and with zero ExecutorRegistry leaves core threads without a timeout.
         */
        private long keepAliveTime = DEFAULT_KEEP_ALIVE_SECONDS;
        private int queueCapacity = DEFAULT_QUEUE_CAPACITY;

        /**
         * Sets both the core and the maximum number of threads.
         */
        public Builder threadLimits(int threads) {
            return threadLimits(threads, threads);
        }

        public Builder threadLimits(int coreThreads, int maxThreads) {
            // These are the limits ThreadPoolExecutor requires: (0, 4) passes, while (2, 1) and
            // (0, 0) throw.
            if (coreThreads < 0 || maxThreads <= 0 || maxThreads < coreThreads) {
                throw new IllegalArgumentException("Invalid thread limits " + coreThreads + "/" + maxThreads);
            }
            this.coreThreads = coreThreads;
            this.maxThreads = maxThreads;
            return this;
        }

        /**
         * Idle time in seconds after which threads above the core size end.
         */
        public Builder keepAliveTime(long keepAliveTimeSeconds) {
            this.keepAliveTime = keepAliveTimeSeconds;
            return this;
        }

        public Builder queueCapacity(int queueCapacity) {
            // LinkedBlockingQueue requires a positive capacity.
            if (queueCapacity <= 0) {
                throw new IllegalArgumentException("Invalid queue capacity " + queueCapacity);
            }
            this.queueCapacity = queueCapacity;
            return this;
        }

        public ExecutorConfig build() {
            return new ExecutorConfig(this);
        }
    }
}
