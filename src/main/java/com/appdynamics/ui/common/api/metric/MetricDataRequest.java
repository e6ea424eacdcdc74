/*
 * Carries the parameters of one metric data query as a mutable bean: an array of query scopes, a
 * time range, a long baseline and an int size limit, each with its own getter and setter. Nothing
 * is checked on set, and fields never set stay null or 0.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricDataRequest {
    private MetricDataQueryScope[] metricDataQueries;
    private TimeRangeSpecifier timeRangeSpecifier;
    private long metricBaseline;
    private int maxSize;

    public MetricDataQueryScope[] getMetricDataQueries() {
        return metricDataQueries;
    }

    /**
     * Keeps the array reference as passed, without copying, so later changes to the caller's array
     * show through getMetricDataQueries.
     */
    public void setMetricDataQueries(MetricDataQueryScope[] metricDataQueries) {

        this.metricDataQueries = metricDataQueries;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public long getMetricBaseline() {
        return metricBaseline;
    }

    public void setMetricBaseline(long metricBaseline) {
        this.metricBaseline = metricBaseline;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
