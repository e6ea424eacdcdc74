/*
 * Request body for the deviatingMetrics route. Public mutable fields select an application, node,
 * metric type and baseline, plus a time range, a comparison direction and a result limit. The
 * primitive fields stay 0 unless the body sets them.
 */
package com.appdynamics.ui.api.platform.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DeviatingMetricsQuery {
    public long applicationId;
    public long nodeId;
    public DeviatingMetricsQueryMetricType metricType;
    public long baselineId;
    public TimeRangeSpecifier timeRangeSpecifier;
    public CompareDirection direction;
    public int limit;
}
