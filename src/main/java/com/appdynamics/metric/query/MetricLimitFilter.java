/*
 * Decides whether a named metric exceeds a limit for an account and application.
 */
package com.appdynamics.metric.query;

public interface MetricLimitFilter {
    boolean limitExceeded(long accountId, long applicationId, String name);
}
