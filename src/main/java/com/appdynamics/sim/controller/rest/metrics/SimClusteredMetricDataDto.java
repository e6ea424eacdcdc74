/*
 * Holds clustered metric time series keyed by string as a JSON body, built by Lombok with a
 * no-argument constructor, a builder and an all-arguments constructor whose parameter is named for
 * property binding.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusteredTimeSeriesDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Singular;

@UiCodeGen
@TSCodeGen(exclude = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties("clusteredMetricData")}))
@Data
public class SimClusteredMetricDataDto {
    // Starts as an empty map, so a no-argument instance serializes without null; @NonNull makes
    // the setter and the constructor reject null, and the builder collects entries through
    // addMetricData.
    @JsonProperty
    @NonNull
    @Singular("addMetricData")
    private Map<String, SimMetricClusteredTimeSeriesDto> clusteredMetricData = Collections.emptyMap();
}
