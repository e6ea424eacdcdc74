/*
 * Immutable page of performance configurations with the same shape as the audit page: total count,
 * offset, limit and items, all fixed in the constructor. @Data supplies getters, equals, hashCode
 * and toString, and @ConstructorProperties maps JSON property names onto the constructor
 * arguments.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;

/**
 * One page of performance configurations with the paging position and the total number of configurations.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsPaginatedPerformanceConfigurations {

    private final Long totalResults;
    private final Long offset;
    private final Integer limit;
    /**
     * Stored by reference, with no copy or null check.
     */
    private final List<AnalyticsPerformanceConfiguration> items;

    @ConstructorProperties({"totalResults", "offset", "limit", "items"})
    public AnalyticsPaginatedPerformanceConfigurations(Long totalResults, Long offset, Integer limit, List<AnalyticsPerformanceConfiguration> items) {
        this.totalResults = totalResults;
        this.offset = offset;
        this.limit = limit;
        this.items = items;
    }
}
