/*
 * Request body for the tagged metric query: the tag sets to match, tier and app IDs, metric name,
 * a time range kept as a raw string, and a per-metric cap on data points. The no-args constructor
 * is private, so code builds requests through the all-args constructor.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class TaggedMetricQueryRequestDto {

    private List<TagsSetDto> tagsSets;
    private long tierId;
    private long appId;
    private String metricName;
    private String timeRange;
    private int maxDataPointsPerMetric;
}
