/*
 * Carries the parameters for a metric path: path data as a string array, liveness status,
 * application id, a MetricDataRequest and a time range. Lombok @Data supplies the accessors and
 * equality.
 */
package com.appdynamics.ui.controllerWeb.dto.metricTree;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.metric.MetricDataRequest;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class MetricPathParam {
    private String[] pathData;
    private LivenessStatus livenessStatus;
    private long applicationId;
    private MetricDataRequest request;
    TimeRangeSpecifier timeRangeSpecifier;
}
