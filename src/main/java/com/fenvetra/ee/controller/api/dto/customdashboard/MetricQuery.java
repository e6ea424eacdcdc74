/*
 * Groups the inputs of a metric data request: criteria that choose the metrics, a time range, a
 * flag for raw metric names, and a sequence id for continuing a stream. Each value is set and read
 * on its own, and nothing here requires the criteria or the range to be filled.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.io.Serializable;

/**
 * Which metrics a widget asks data for, over which time range, and whether raw metric names are shown.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricQuery implements Serializable {
    /**
     * Fixed serialization version; changing it stops previously serialized queries from being read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private MetricMatchCriteria metricMatchCriteria;
    private TimeRangeSpecifier timeRangeSpecifier;
    /**
     * Primitive, so it is false until it is set.
     */
    private boolean showRawMetricName;
    /**
     * Last sequence number of the streamed data already received; null before the first read.
     */
    private Long sequenceId;

    public MetricMatchCriteria getMetricMatchCriteria() {
        return metricMatchCriteria;
    }

    public void setMetricMatchCriteria(MetricMatchCriteria metricMatchCriteria) {
        this.metricMatchCriteria = metricMatchCriteria;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public boolean isShowRawMetricName() {
        return showRawMetricName;
    }

    public void setShowRawMetricName(boolean showRawMetricName) {
        this.showRawMetricName = showRawMetricName;
    }

    /**
     * Boxed so that null can mark that nothing has been received yet; unboxing it before the first
     * read throws a NullPointerException.
     */
    public Long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(Long sequenceId) {
        this.sequenceId = sequenceId;
    }
}
