/*
 * Pairs one timeslice's start time with its metric value.
 */
package com.appdynamics.ui.common.api.metric;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiMetricDataTimesliceV2 {
    public long startTime;
    public UiMetricValueV2 metricValue;
}
