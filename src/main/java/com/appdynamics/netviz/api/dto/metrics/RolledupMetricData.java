/*
 * Reduces a time-series MetricData to one value by reading only its first timeslice, and keeps the
 * metric's id, name, value, count and standard deviation.
 */
package com.appdynamics.netviz.api.dto.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@NoArgsConstructor
public class RolledupMetricData {
    private long metricId;
    private String metricName;

    /**
     * -1 marks "no value" and stays so with the no-arg constructor or when there is no first
     * timeslice.
     */
    private long metricValue = -1;
    private long count;
    private double standardDeviation;

    public RolledupMetricData(MetricData metricData) {
        metricId = metricData.getMetricId();
        metricName = metricData.getMetricName();

        // This local shadows the field, so the field is written through this.metricValue.
        MetricValue metricValue = MetricData.getMetricValueForFirstTimeslice(metricData);
        // With no timeslice, count and standardDeviation keep their zero defaults.
        if (metricValue != null) {
            this.metricValue = metricValue.getValue();
            standardDeviation = metricValue.getStandardDeviation();
            count = metricValue.getCount();
        }
    }
}
