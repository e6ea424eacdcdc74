/*
 * Immutable page of audit records; Lombok's @Data generates getters, equals, hashCode and toString
 * for the final fields, and @ConstructorProperties lets a JSON or bean mapper build the object
 * through the constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;

/**
 * One page of audit records with the paging position and the total number of records.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsPaginatedAuditRecords {

    private final Long totalResults;
    private final Long offset;
    private final Integer limit;
    /**
     * The boxed types let any count be null, and the items list is kept by reference.
     */
    private final List<AnalyticsAuditRecord> items;

    @ConstructorProperties({"totalResults", "offset", "limit", "items"})
    public AnalyticsPaginatedAuditRecords(Long totalResults, Long offset, Integer limit, List<AnalyticsAuditRecord> items) {
        this.totalResults = totalResults;
        this.offset = offset;
        this.limit = limit;
        this.items = items;
    }
}
