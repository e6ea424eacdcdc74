/*
 * Result DTO for one metric sample: a boxed metric id, a metric name, a rollup type, a primitive
 * timestamp and a RawMetricValue. Accessors store and return values as given, so the id, name,
 * type and value may each be null while the timestamp defaults to 0.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

/**
 * One streamed metric value from a node.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class StreamingMetricData implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a missing id is null rather than 0; unboxing a null id throws a
     * NullPointerException.
     */
    private Long metricId;
    private String metricName;
    private MetricTimeRollupType type;
    /**
     * Primitive long, so an unset timestamp reads as 0 and can't be told apart from a real 0.
     */
    private long timeStamp;
    private RawMetricValue rawMetricValue;

    public Long getMetricId() {
        return metricId;
    }

    public void setMetricId(Long metricId) {
        this.metricId = metricId;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public MetricTimeRollupType getType() {
        return type;
    }

    public void setType(MetricTimeRollupType type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public RawMetricValue getRawMetricValue() {
        return rawMetricValue;
    }

    public void setRawMetricValue(RawMetricValue rawMetricValue) {
        this.rawMetricValue = rawMetricValue;
    }
}
