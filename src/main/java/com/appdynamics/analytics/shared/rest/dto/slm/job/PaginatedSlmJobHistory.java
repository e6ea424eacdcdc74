/*
 * One page of job history entries with the total count, offset and page size, but without the next
 * and previous links that the other paged types carry.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.job;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class PaginatedSlmJobHistory {

    Long totalResults;
    Long offset;
    Integer limit;
    List<SlmJobHistory> items;
}
