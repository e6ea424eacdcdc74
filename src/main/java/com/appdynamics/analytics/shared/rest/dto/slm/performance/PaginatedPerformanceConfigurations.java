/*
 * One page of performance configurations with the total count, the offset, the page size and the
 * next and previous links.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.performance;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class PaginatedPerformanceConfigurations {

    Long totalResults;
    Long offset;
    Integer limit;
    String next;
    String previous;
    List<PerformanceConfiguration> items;

    /**
     * Boxes the primitive paging values and delegates to the generated all-arguments constructor;
     * for example (5, 0, 25, ...) stores 5L, 0L and 25.
     */
    public PaginatedPerformanceConfigurations(long totalResults, long offset, int limit, String next, String previous, List<PerformanceConfiguration> items) {
        this(Long.valueOf(totalResults), Long.valueOf(offset), Integer.valueOf(limit), next, previous, items);
    }
}
