/*
 * Holds a heatmap handle request: an application id, an optional tier id, a time range and the
 * anchor metric with its cluster constraints. Lombok generates accessors, a builder and both
 * constructors, and the named constructor properties let a deserializer match arguments by name.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.sim.common.ui.rest.metrics.SimMetricClusterConstraintsDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Optional;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@Builder
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"appId", "tierId", "timeRange", "anchorMetricNameAndConstraints"})}))
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class HeatmapHandleRequestDto {
    private long appId;
    // Defaults apply only through the no-args constructor, since @Builder skips field
    // initializers.
    private Optional<Long> tierId = Optional.absent();
    // Lombok rejects null here in the setter and the all-args constructor, which the builder also
    // uses.
    @NonNull
    private String timeRange;
    @NonNull
    private SimMetricClusterConstraintsDto anchorMetricNameAndConstraints = new SimMetricClusterConstraintsDto("", Optional.absent());
}
