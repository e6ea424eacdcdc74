/*
 * Describes a metric query for one machine: a time range string, a machine id, metric names, a
 * rollup setting and an optional baseline id. The values come from the five-argument constructor,
 * and only rollup can change afterwards. The no-argument constructor leaves the references null
 * and the numbers at 0.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMetricQueryFilterDtoV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long baselineId;
    private int rollup;
    private String[] metricNames;
    private long machineId;
    private String timeRange;

    public SimMetricQueryFilterDtoV6() {
    }

    public SimMetricQueryFilterDtoV6(String timeRange, long machineId, String[] metricNames, int rollup,
                                     Long baselineId) {
        this.timeRange = timeRange;
        this.machineId = machineId;
        // Stores the caller's array itself, so later changes to it show through getMetricNames.
        this.metricNames = metricNames;
        this.rollup = rollup;
        // This is a boxed Long, so null is accepted.
        this.baselineId = baselineId;
    }

    public Long getBaselineId() {
        return baselineId;
    }

    public int getRollup() {
        return rollup;
    }

    public void setRollup(int rollup) {
        this.rollup = rollup;
    }

    public String[] getMetricNames() {
        return metricNames;
    }

    public long getMachineId() {
        return machineId;
    }

    public String getTimeRange() {
        return timeRange;
    }
}
