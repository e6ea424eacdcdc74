/*
 * Kinds of metric id mapping; only the account-wide kind is defined.
 */
package com.appdynamics.dis.metrics.metadata;

public enum MetricMappingType {
    ACCOUNT_WIDE_METRIC;
}
