/*
 * Carries the filter for a metric query: a time range, the entity ids to query, the metric names,
 * the rollups, and an optional baseline id.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Optional;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"timeRange", "ids", "metricNames", "rollups", "baselineId"}))
public class SimMetricQueryFilterDto {
    @NonNull private String timeRange;
    @NonNull private List<Long> ids;
    @NonNull private List<String> metricNames;
    @NonNull private List<Integer> rollups;
    // A missing baseline is Guava Optional.absent() rather than null, because @NonNull makes the
    // generated constructor and setter throw NullPointerException on null.
    @NonNull private Optional<Long> baselineId;

    // Starts the three lists empty and the baseline absent, so a filter filled field by field has
    // no null collections.
    protected SimMetricQueryFilterDto() {
        ids = new ArrayList<>();
        metricNames = new ArrayList<>();
        rollups = new ArrayList<>();
        baselineId = Optional.absent();
    }
}
