/*
 * Pairs clustered metric time series keyed by string with a mapping from APM node ids to SIM
 * machines, serialized as JSON. Both fields are final, so they are set only by the two
 * constructors.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.sim.common.ui.rest.metrics.ApmNodeToSimMachine;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusteredTimeSeriesDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"data", "apmNodeIdsToSimMachines"})}))
@Data
public class SimNodeClusteredMetricDataDto {

    // Because of @NonNull, the all-arguments constructor throws NullPointerException if either map
    // is null.
    @JsonProperty
    @NonNull
    private final Map<String, SimMetricClusteredTimeSeriesDto> data;

    /**
     * A mapping from APM node IDs to SIM machines
     */
    @JsonProperty
    @NonNull
    private final Map<Long, ApmNodeToSimMachine> apmNodeIdsToSimMachines;

    // Sets both maps to empty immutable maps, so a default instance serializes as two empty
    // objects rather than nulls.
    public SimNodeClusteredMetricDataDto() {
        data = Collections.emptyMap();
        this.apmNodeIdsToSimMachines = Collections.emptyMap();
    }
}
