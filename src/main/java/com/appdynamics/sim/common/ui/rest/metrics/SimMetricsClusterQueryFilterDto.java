/*
 * Describes a clustering query over one application's metrics within a time range, optionally
 * narrowed to one tier, with one constraints entry per metric.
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

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"timeRange", "appId", "tierId", "metricNamesAndConstraints"}))
public class SimMetricsClusterQueryFilterDto {

    @NonNull private String timeRange;

    // Primitive, so an unset id reads as zero rather than null.
    private long appId;

    @NonNull private Optional<Long> tierId;

    @NonNull private List<SimMetricClusterConstraintsDto> metricNamesAndConstraints;

    // Starts with an empty constraints list and an absent tier, since the @NonNull setters would
    // reject null for either.
    protected SimMetricsClusterQueryFilterDto() {
        metricNamesAndConstraints = new ArrayList<>();
        tierId = Optional.absent();
    }
}
