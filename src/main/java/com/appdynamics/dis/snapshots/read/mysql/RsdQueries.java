/*
 * Static helpers for searching request segment summaries. newFilter builds a search filter holding
 * only a time range, which callers then narrow. search opens a handle on the backend's database,
 * runs the SQL and parameters that RSDSearchQueryBuilder derives from that filter, and maps each
 * row with RSDSummaryMapper.
 */
package com.appdynamics.dis.snapshots.read.mysql;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.eventsvc.sql.QueryBuilderUtils;
import com.appdynamics.eventsvc.sql.rsd.RSDSearchQueryBuilder;
import com.appdynamics.eventsvc.sql.rsd.RSDSummaryMapper;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.statement.Query;

import java.util.Date;
import java.util.List;

/**
 * Runs request segment summary searches against a backend's database.
 */
public final class RsdQueries {

    /**
     * Has static methods only, so it is never instantiated.
     */
    private RsdQueries() {
    }

    /**
     * Takes start and end in epoch milliseconds and wraps them in Date values inside a
     * TimeRangeSpecifier; no other criterion is set.
     */
    public static RequestSegmentDataFilter newFilter(long startTime, long endTime) {
        TimeRange range = new TimeRange();
        range.setStartTime(new Date(startTime));
        range.setEndTime(new Date(endTime));
        TimeRangeSpecifier trs = new TimeRangeSpecifier();
        trs.setTimeRange(range);
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setRangeSpecifier(trs);
        return filter;
    }

    /**
     * @param timeoutSeconds query timeout; 0 means none
     */
    public static List<RequestSegmentData> search(DBI3Cache<MetadataDataSourceCache> dbiCache, String backendId,
                                                  RequestSegmentDataFilter filter, int timeoutSeconds) {
        RSDSearchQueryBuilder builder = new RSDSearchQueryBuilder(filter);
        // The try-with-resources block closes the handle whether the query returns or throws.
        try (Handle handle = dbiCache.getWithBackendIdResolution(backendId).open()) {
            Query query = handle.createQuery(builder.getSearchQuery());
            QueryBuilderUtils.bindParameters(query, builder.getParameters());
            // Zero or a negative value leaves the statement with no timeout set.
            if (timeoutSeconds > 0) {
                query.setQueryTimeout(timeoutSeconds);
            }
            // list() reads every row before the handle is closed, which is needed because the
            // handle closes when the block ends.
            return query.map(new RSDSummaryMapper()).list();
        }
    }
}
