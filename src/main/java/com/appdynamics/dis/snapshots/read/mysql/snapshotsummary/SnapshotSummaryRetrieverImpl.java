/*
 * Looks up one request segment row by guid inside the filter's time window, so that a snapshot
 * summary can be shown. The caller's SnapshotSummaryFilter is translated into a
 * RequestSegmentDataFilter narrowed by application, optionally by business transaction, and by the
 * archived flag. The search runs through RsdQueries with the shared DBI cache, the filter's
 * backend id and its timeout.
 */
package com.appdynamics.dis.snapshots.read.mysql.snapshotsummary;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.snapshots.read.api.filter.SnapshotSummaryFilter;
import com.appdynamics.dis.snapshots.read.api.view.SnapshotSummaryRetriever;
import com.appdynamics.dis.snapshots.read.mysql.RsdQueries;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.google.inject.Inject;

import java.util.List;

/**
 * Reads a snapshot summary by guid from the request segment summaries in MySQL.
 */
public class SnapshotSummaryRetrieverImpl implements SnapshotSummaryRetriever {

    private final DBI3Cache<MetadataDataSourceCache> dbiCache;

    @Inject
    public SnapshotSummaryRetrieverImpl(DBI3Cache<MetadataDataSourceCache> dbiCache) {
        this.dbiCache = dbiCache;
    }

    @Override
    public RequestSegmentData getRsdForSummary(SnapshotSummaryFilter filter) {
        RequestSegmentDataFilter rsdFilter = RsdQueries.newFilter(filter.getStartTime(), filter.getEndTime());
        rsdFilter.setGuids(filter.getGuid());
        rsdFilter.setApplicationIds(new long[]{filter.getAppId()});
        // A business transaction id of zero or less means no business transaction restriction, so
        // the guid and application alone select the row.
        if (filter.getBtId() > 0) {
            rsdFilter.setBusinessTransactionIds(new long[]{filter.getBtId()});
        }
        rsdFilter.setArchived(filter.isArchived());
        // Only one row is asked for, because a guid is expected to name a single segment.
        rsdFilter.setMaxRows(1);
        List<RequestSegmentData> rows = RsdQueries.search(dbiCache, filter.getBackendId(), rsdFilter, filter.getTimeOut());
        // When nothing matches in the window this returns null rather than throwing, so callers
        // must check for null.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
