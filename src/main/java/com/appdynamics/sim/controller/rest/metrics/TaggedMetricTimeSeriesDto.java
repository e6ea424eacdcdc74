/*
 * Pairs one tag set with the time series returned for it, as an element of
 * SimTaggedMetricDataDto's list. The setters and the no-args constructor are private, so both
 * fields are set only through the all-args constructor.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.sim.common.ui.rest.metrics.SimMetricTimeSeriesDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Setter(AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class TaggedMetricTimeSeriesDto {

    private TagsSetDto tagsSet;
    private SimMetricTimeSeriesDto timeSeries;
}
