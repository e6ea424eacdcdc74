/*
 * Serializable read-only copy of a metric's name, id, granularity in minutes and latest timeslice
 * figure, filled by the copy constructor from a MetricData.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.MetricData;
import java.io.Serializable;

public class MetricDataV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricName;
    private long metricId;
    private long granularityMinutes;
    private long latestTimesliceData;

    public String getMetricName() {
        return metricName;
    }

    public long getMetricId() {
        return metricId;
    }

    public long getGranularityMinutes() {
        return granularityMinutes;
    }

    public long getLatestTimesliceData() {
        return latestTimesliceData;
    }

    public MetricDataV1() {
    }

    /**
     * Copies the matching values of the given MetricData.
     */
    public MetricDataV1(MetricData that) {
        // All four fields are copied, and a null source throws NullPointerException. A
        // default-constructed instance has a null name and zero numbers.
        this.metricName = that.getMetricName();
        this.metricId = that.getMetricId();
        this.granularityMinutes = that.getGranularityMinutes();
        this.latestTimesliceData = that.getLatestTimesliceData();
    }
}
