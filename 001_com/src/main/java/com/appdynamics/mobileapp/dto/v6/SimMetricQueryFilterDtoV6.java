package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;
import java.util.List;

public class SimMetricQueryFilterDtoV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object baselineId;
    private int rollup;
    private List<String> metricNames;
    private long machineId;
    private Object timeRange;

    public Object getBaselineId() {
        return baselineId;
    }

    public int getRollup() {
        return rollup;
    }

    public void setRollup(int rollup) {
        this.rollup = rollup;
    }

    public List<String> getMetricNames() {
        return metricNames;
    }

    public long getMachineId() {
        return machineId;
    }

    public Object getTimeRange() {
        return timeRange;
    }
}
