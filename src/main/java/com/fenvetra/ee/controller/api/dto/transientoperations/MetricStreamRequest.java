/*
 * Parameter DTO pairing a boxed metric id with a metric path string; the accessors require
 * neither, so either may be null.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;


/**
 * A metric a node must stream, by id and path.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricStreamRequest implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long rather than long, so an unset id reads as null instead of 0 and unboxing it would
     * throw a NullPointerException.
     */
    private Long metricId;
    private String metricPath;

    public Long getMetricId() {
        return metricId;
    }

    public void setMetricId(Long metricId) {
        this.metricId = metricId;
    }

    public String getMetricPath() {
        return metricPath;
    }

    public void setMetricPath(String metricPath) {
        this.metricPath = metricPath;
    }
}
