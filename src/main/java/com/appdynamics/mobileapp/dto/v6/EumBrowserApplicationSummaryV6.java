/*
 * Summarizes one browser application: id, name, whether monitoring is on, and its dashboard
 * metrics copied into mobile metric objects.
 */
package com.appdynamics.mobileapp.dto.v6;

import com.appdynamics.mobileapp.dto.v5.MetricViewDataV5;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import java.io.Serializable;
import java.util.Map;

public class EumBrowserApplicationSummaryV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean monitoringEnabled;
    private long id;
    private String name;
    private Map<String, MetricViewDataV5> metrics;

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, MetricViewDataV5> getMetrics() {
        return metrics;
    }

    /**
     * Keeps a copy of the dashboard metrics of the application; null leaves the metrics unset.
     */
    public void processMetrics(Map<String, MetricViewData> dashboardMetrics) {
        // Replaces any earlier metrics with a fresh HashMap. A null argument sets the field back
        // to null rather than keeping a map set before.
        this.metrics = MetricViewDataV5.copyMetricsMap(dashboardMetrics);
    }
}
