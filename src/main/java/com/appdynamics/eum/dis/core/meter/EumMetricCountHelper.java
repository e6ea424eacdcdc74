package com.appdynamics.eum.dis.core.meter;

/**
 * Keeps the EUM metrics counts of an application within the configured limits.
 */
public interface EumMetricCountHelper {

    /**
     * Reads the number of registered metrics of each category from the metric store into limits.
     */
    void initializeMetricsCountsFromDB(MetricsCountLimits limits, String controllerId);

    /**
     * Counts a new metric against the limit of its category.
     *
     * @return false when the limit is reached and the metric must not be registered
     */
    boolean checkMetricLimitAndBumpCountOrFalse(MetricsCountLimits limits, String metricName);
}
