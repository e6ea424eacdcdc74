/*
 * Holds one metric's series. Instances come only from the two static factories, since the
 * constructor is private, and the slice list is exposed read-only.
 */
package com.appdynamics.metric.query;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The time slices of one metric at one granularity.
 */
public final class MetricDataV2 {

    private final long metricId;
    private final Duration granularity;
    private final String metricName;
    private final List<MetricDataTimesliceV2> dataTimeslices;

    private MetricDataV2(long metricId, Duration granularity, String metricName, List<MetricDataTimesliceV2> dataTimeslices) {
        this.metricId = metricId;
        this.granularity = granularity;
        this.metricName = metricName;
        // Wraps rather than copies, so the list is read-only through this object but still shows
        // later changes the caller makes to the list it passed in.
        this.dataTimeslices = Collections.unmodifiableList(dataTimeslices);
    }

    public static MetricDataV2 createMetricData(long metricId, Duration granularity, String metricName,
                                                List<MetricDataTimesliceV2> dataTimeslices) {
        return new MetricDataV2(metricId, granularity, metricName, dataTimeslices);
    }

    /** Metric data without a name and without slices. */
    public static MetricDataV2 createEmptyMetricData(long metricId, Duration granularity) {
        return new MetricDataV2(metricId, granularity, null, Collections.<MetricDataTimesliceV2>emptyList());
    }

    public long getMetricId() {
        return metricId;
    }

    public Duration getGranularity() {
        return granularity;
    }

    public String getMetricName() {
        return metricName;
    }

    public List<MetricDataTimesliceV2> getDataTimeslices() {
        return dataTimeslices;
    }

    /**
     * True when there are no slices, whatever the name or granularity; slices with null values
     * still count as data here.
     */
    public boolean isEmpty() {
        return dataTimeslices.isEmpty();
    }
}
