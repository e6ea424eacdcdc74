/*
 * Holds the result of a tagged metric query: a list of time series, each paired with its tag set,
 * plus at most one series for data that matches no tag set. Lombok supplies the getters and an
 * all-args constructor, and the setters are private, so other code fills an instance through the
 * two add methods.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.sim.common.ui.rest.metrics.SimMetricTimeSeriesDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

@Data
@AllArgsConstructor
@Setter(AccessLevel.PRIVATE)
@TSCodeGen(exclude=true)
@UiCodeGen
public class SimTaggedMetricDataDto {

    private List<TaggedMetricTimeSeriesDto> taggedMetricTimeSeriesDtos;
    private SimMetricTimeSeriesDto nonTaggedMatchingTimeSeries;

    /**
     * Starts with an empty, growable list so that addTaggedTimeSeries works at once; the
     * non-tagged series stays null until it is set.
     */
    public SimTaggedMetricDataDto() {
        this.taggedMetricTimeSeriesDtos = new ArrayList<>();
    }

    /**
     * Synchronized so that several threads can append at once, because ArrayList itself is not
     * thread-safe.
     */
    public synchronized void addTaggedTimeSeries(TaggedMetricTimeSeriesDto taggedMetricTimeSeriesDto){
        taggedMetricTimeSeriesDtos.add(taggedMetricTimeSeriesDto);
    }

    /**
     * Replaces any earlier value, so only the last series passed in is kept.
     */
    public void addNonTaggedMatchingTimeSeries(SimMetricTimeSeriesDto timeSeriesDto){
        nonTaggedMatchingTimeSeries = timeSeriesDto;
    }

    @VisibleForTesting
    public List<TaggedMetricTimeSeriesDto> getTaggedMetricTimeSeriesDtos(){
        // Returns a read-only view of the live list, so later additions show through it.
        return Collections.unmodifiableList(taggedMetricTimeSeriesDtos);
    }

    @VisibleForTesting
    public SimMetricTimeSeriesDto getNonTaggedMatchingTimeSeries(){
        return nonTaggedMatchingTimeSeries;
    }
}
