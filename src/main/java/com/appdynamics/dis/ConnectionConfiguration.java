package com.appdynamics.dis;

import com.appdynamics.disc.retry.RetryConfig;

/**
 * Connection settings of a controller API. A null retry config means the default retry strategy
 * applies.
 */
public class ConnectionConfiguration {

    private RetryConfig retryConfig;

    public ConnectionConfiguration() {
    }

    public ConnectionConfiguration(RetryConfig retryConfig) {
        this.retryConfig = retryConfig;
    }

    public RetryConfig getRetryConfig() {
        return retryConfig;
    }

    public void setRetryConfig(RetryConfig retryConfig) {
        this.retryConfig = retryConfig;
    }
}
