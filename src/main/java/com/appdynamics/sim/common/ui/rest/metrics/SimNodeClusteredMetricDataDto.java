/*
 * Packages the result of a cluster query: clustered time series keyed by string, together with a
 * map from APM node id to its sim machine.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

/**
 * This DTO aggregates all cluster results and corresponding simMachines for them.
 */
@Data
@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"data", "apmNodeIdsToSimMachines"}))
public class SimNodeClusteredMetricDataDto {
    // Because the fields are final, @Data generates getters but no setters, and @JsonProperty
    // marks both fields for Jackson.
    @NonNull @JsonProperty private final Map<String, SimMetricClusteredTimeSeriesDto> data;
    @NonNull @JsonProperty private final Map<Long, ApmNodeToSimMachine> apmNodeIdsToSimMachines;

    // Sets both maps to Collections.emptyMap(), which is immutable, so an instance built this way
    // has no entries and cannot gain any.
    public SimNodeClusteredMetricDataDto() {
        data = Collections.emptyMap();
        apmNodeIdsToSimMachines = Collections.emptyMap();
    }
}
