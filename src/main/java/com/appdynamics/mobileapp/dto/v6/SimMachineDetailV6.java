/*
 * Holds the detail view of one machine: a summary plus two String-keyed maps of time series, one
 * for metric data and one for rolled metrics. The summary can be set but not read back here. The
 * maps are stored and returned as the same references, so edits made through a getter change this
 * object.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMachineDetailV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private java.util.Map<String, SimMetricTimeSeriesDtoV6> metricData;
    private java.util.Map<String, SimMetricTimeSeriesDtoV6> rolledMetricsData;

    private SimMachineSummaryV6 summary;

    public void setSummary(SimMachineSummaryV6 summary) {
        this.summary = summary;
    }

    public java.util.Map<String, SimMetricTimeSeriesDtoV6> getMetricData() {
        return metricData;
    }

    public void setMetricData(java.util.Map<String, SimMetricTimeSeriesDtoV6> metricData) {
        this.metricData = metricData;
    }

    public java.util.Map<String, SimMetricTimeSeriesDtoV6> getRolledMetricsData() {
        return rolledMetricsData;
    }

    public void setRolledMetricsData(java.util.Map<String, SimMetricTimeSeriesDtoV6> rolledMetricsData) {
        this.rolledMetricsData = rolledMetricsData;
    }
}
