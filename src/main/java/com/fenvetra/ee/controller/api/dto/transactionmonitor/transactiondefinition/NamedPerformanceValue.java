/*
 * Extends PerformanceValue with the metric's name, and builds one from metric data by reading its
 * first timeslice.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

/**
 * A performance value with the name of its metric.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class NamedPerformanceValue extends PerformanceValue {
    private String metricName;

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public static NamedPerformanceValue getNamedPerformanceValueForFirstTimeslice(MetricData metricData) {
        // The base factory returns a plain PerformanceValue, so its metric id, value and metric
        // value are copied field by field into the named subclass; a metric id or value of -1
        // marks missing metric data or a missing timeslice.
        PerformanceValue performanceValue = getPerformanceValueForFirstTimeslice(metricData);
        NamedPerformanceValue result = new NamedPerformanceValue();
        result.setMetricId(performanceValue.getMetricId());
        result.setValue(performanceValue.getValue());
        result.setMetricValue(performanceValue.getMetricValue());
        result.setMetricName(metricData == null ? null : metricData.getMetricName());
        return result;
    }
}
