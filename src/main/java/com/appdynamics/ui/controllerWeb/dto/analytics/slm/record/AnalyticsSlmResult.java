/*
 * Pairs a start and end time with the UI performance record, which may be null, and its job
 * history, which Lombok requires to be non-null.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.record;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsSlmResult {
    private final long startTime;
    private final long endTime;
    @Nullable private final AnalyticsSlmPerformanceRecord results;
    @NonNull private final AnalyticsSlmJobHistory jobHistory;
}
