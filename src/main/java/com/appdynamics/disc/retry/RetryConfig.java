package com.appdynamics.disc.retry;

/**
 * Retry settings: how many times a failed call is retried and the delay between attempts.
 */
public class RetryConfig {

    public static final int DEFAULT_MAX_RETRIES = 3;
    public static final int DEFAULT_DELAY_MILLIS = 1000;

    private final int maxRetries;
    private final int delayMillis;

    public RetryConfig() {
        this(DEFAULT_MAX_RETRIES, DEFAULT_DELAY_MILLIS);
    }

    public RetryConfig(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getDelayMillis() {
        return delayMillis;
    }
}
