/*
 * Turns a request segment data filter into conditions on the request segments table and renders
 * them as a select or a delete. A factory call must come first and an optional withLimit may
 * follow; both build methods read the same conditions.
 */
package com.appdynamics.eventsvc.esql;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;

/**
 * Builds event service queries over stored request segments (snapshots).
 */
public class RsdESQueryBuilder {

    static final String REQUEST_SEGMENTS = "request_segments";

    private final ESQueryConditions conditions = new ESQueryConditions();
    /**
     * -1 leaves out the LIMIT clause; withLimit(0) writes LIMIT 0.
     */
    private int limit = -1;

    private RsdESQueryBuilder() {
    }

    /**
     * Request segments within the filter's time range that match its ids, guids, entities,
     * user experiences and flags.
     */
    public static RsdESQueryBuilder newBuilder(RequestSegmentDataFilter filter) {
        RsdESQueryBuilder builder = new RsdESQueryBuilder();
        ESQueryConditions c = builder.conditions;
        TimeRangeSpecifier trs = filter.getRangeSpecifier();
        // Server start time is bounded inclusively at both ends, and only when the range and both
        // of its ends are present.
        if (trs != null && trs.getTimeRange() != null && trs.getTimeRange().getStartTime() != null
                && trs.getTimeRange().getEndTime() != null) {
            c.between("serverStartTimeMsec", trs.getTimeRange().getStartTime().getTime(),
                      trs.getTimeRange().getEndTime().getTime());
        }
        // Each array filter adds an IN list only when it is non-null and non-empty; an empty array
        // leaves that field unrestricted rather than matching nothing.
        c.in("requestId", filter.getReqIds());
        c.in("requestGuid", filter.getGuids());
        c.in("rsdSummary.appId", filter.getApplicationIds());
        c.in("rsdSummary.tierId", filter.getApplicationComponentIds());
        c.in("rsdSummary.nodeId", filter.getApplicationComponentNodeIds());
        c.in("rsdSummary.btId", filter.getBusinessTransactionIds());
        c.in("rsdSummary.userExperience", filter.getUserExperience());
        c.in("rsdSummary.deepDivePolicy", filter.getDeepDivePolicy());
        c.in("rsdSummary.diagnosticSessionGuid", filter.getDiagnosticSessionGuid());
        if (filter.getSessionId() != null) {
            c.equalsTo("rsdSummary.httpSessionId", filter.getSessionId());
        }
        if (filter.getUrl() != null) {
            c.equalsTo("rsdSummary.url", filter.getUrl());
        }
        // Execution time is only a lower bound; a value of 0 or less adds no condition.
        if (filter.getExecutionTimeInMilis() > 0) {
            c.add("rsdSummary.timeTakenInMilliSecs >= " + filter.getExecutionTimeInMilis());
        }
        // Each flag filters only when true; false means no restriction, not a match on false.
        if (filter.isErrorOccured()) {
            c.equalsTo("rsdSummary.errorOccurred", true);
        }
        if (filter.isFirstInChain()) {
            c.equalsTo("rsdSummary.firstInChain", true);
        }
        if (filter.isHasDeepDiveData()) {
            c.equalsTo("rsdSummary.hasDeepDiveData", true);
        }
        // Request id bounds are inclusive, and only positive values apply.
        if (filter.getStartingRequestId() > 0) {
            c.add("requestId >= " + filter.getStartingRequestId());
        }
        if (filter.getEndRequestId() > 0) {
            c.add("requestId <= " + filter.getEndRequestId());
        }
        // An archived filter adds no condition, so it matches archived and unarchived segments
        // alike.
        if (!filter.isArchived()) {
            c.equalsTo("archived", false);
        }
        if (filter.getMaxRows() > 0) {
            builder.limit = filter.getMaxRows();
        }
        return builder;
    }

    public RsdESQueryBuilder withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String buildSelect() {
        return buildSelect("*");
    }

    public String buildSelect(String fields) {
        // The limit applies to selects only; deletes ignore it.
        return "SELECT " + fields + " FROM " + REQUEST_SEGMENTS + conditions.where() + (limit >= 0 ? " LIMIT " + limit : "");
    }

    public String buildDelete() {
        return "DELETE FROM " + REQUEST_SEGMENTS + conditions.where();
    }
}
