/*
 * One page of audit records with the total count, the offset, the page size and the next and
 * previous links.
 */
package com.appdynamics.analytics.shared.rest.dto.slm.audit;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
@NoArgsConstructor(force = true)
public class PaginatedAuditRecords {

    Long totalResults;
    Long offset;
    Integer limit;
    String next;
    String previous;
    List<AuditRecord> items;

    /**
     * Boxes the primitive paging numbers and passes them to the generated all-arguments
     * constructor; for example (42, 20, 10, ...) stores 42L, 20L and 10.
     */
    public PaginatedAuditRecords(long totalResults, long offset, int limit, String next, String previous, List<AuditRecord> items) {
        this(Long.valueOf(totalResults), Long.valueOf(offset), Integer.valueOf(limit), next, previous, items);
    }
}
