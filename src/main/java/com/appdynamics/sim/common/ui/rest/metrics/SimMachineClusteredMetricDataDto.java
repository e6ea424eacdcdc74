package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * DTO that contains UI query results for a specific Sim entity.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
@Value
@NonFinal
public class SimMachineClusteredMetricDataDto
{
    /**
     * A map of each metric name to its corresponding clustered metric data
     */
    @NonNull
    @Getter
    @JsonProperty
    private final Map<String, SimMetricClusteredTimeSeriesDto> data;

    /**
     * Map of SIM machine EntityIdentifier id to list of APMA node EntityIdentifiers the SIM machine is "reporting" for
     */
    @NonNull
    @Getter
    @JsonProperty
    private final Map<Long, SimMachineToApmNodes> simMachineIdToApmNodes;

    public SimMachineClusteredMetricDataDto() {
        this.data = new HashMap<>();
        this.simMachineIdToApmNodes = new HashMap<>();
    }

    @ConstructorProperties({"data", "simMachineIdToApmNodes"})
    public SimMachineClusteredMetricDataDto(@NonNull Map<String, SimMetricClusteredTimeSeriesDto> data,
                                            @NonNull Map<Long, SimMachineToApmNodes> simMachineIdToApmNodes) {
        this.data = data;
        this.simMachineIdToApmNodes = simMachineIdToApmNodes;
    }
}
