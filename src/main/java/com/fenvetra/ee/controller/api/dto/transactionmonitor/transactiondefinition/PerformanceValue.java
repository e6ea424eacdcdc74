package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.io.Serializable;

/**
 * A metric value with the id of the metric it was read from; -1 as value means no data.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PerformanceValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private long metricId = -1;
    private float value = -1;
    private MetricValue metricValue;

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public MetricValue getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(MetricValue metricValue) {
        this.metricValue = metricValue;
    }

    public PerformanceValue() {
    }

    public PerformanceValue(long metricId, float value) {
        this.metricId = metricId;
        this.value = value;
    }

    /**
     * Takes the value of the metric value; -1 when it is null.
     */
    public PerformanceValue(long metricId, MetricValue metricValue) {
        this.metricId = metricId;
        this.metricValue = metricValue;
        this.value = metricValue == null ? -1 : metricValue.getValue();
    }

    /**
     * Adds to the value, treating no data as zero.
     */
    public void add(float amount) {
        value = (value < 0 ? 0 : value) + amount;
    }

    /**
     * The value of the first timeslice of the metric data, -1 when there is none.
     */
    public static PerformanceValue getPerformanceValueForFirstTimeslice(MetricData metricData) {
        MetricValue metricValue = MetricData.getMetricValueForFirstTimeslice(metricData);
        PerformanceValue result = new PerformanceValue(metricData == null ? -1 : metricData.getMetricId(),
                metricValue == null ? -1 : metricValue.getValue());
        result.setMetricValue(metricValue);
        return result;
    }

    public static MetricValue getMetricValueForFirstTimeslice(MetricData metricData) {
        return MetricData.getMetricValueForFirstTimeslice(metricData);
    }

    public static MetricValue getSafeMetricValueForTimeslice(MetricData metricData) {
        return MetricData.getSafeMetricValueForTimeslice(metricData);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
