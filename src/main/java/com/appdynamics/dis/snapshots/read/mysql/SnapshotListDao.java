/*
 * Implements the three snapshot list views on a single search path. toFilter converts the target,
 * the criteria and the scope into a RequestSegmentDataFilter. The slow-and-error view then sets
 * the bad-request flag, and the periodic view limits the deep dive policy to the two sampling
 * policies. list runs the search with no timeout, drops rows whose ids appear in the criteria's
 * dedup ids, and copies each remaining row into a SnapshotListItem.
 */
package com.appdynamics.dis.snapshots.read.mysql;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.snapshots.read.api.dto.SnapshotListItem;
import com.appdynamics.dis.snapshots.read.api.filter.QueryScope;
import com.appdynamics.dis.snapshots.read.api.filter.SnapshotListFilter;
import com.appdynamics.dis.snapshots.read.api.view.SnapshotListView;
import com.appdynamics.dis.snapshots.read.mysql.list.SnapshotListTargetEntity;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Snapshot lists read from the request segment summaries in MySQL.
 */
public class SnapshotListDao implements SnapshotListView {

    /**
     * Deep dive policy names for the periodic collection view; a row matches when it has either
     * policy.
     */
    private static final String OCCURRENCE_SAMPLING = "OCCURRENCE_SAMPLING";
    private static final String TIME_SAMPLING = "TIME_SAMPLING";

    /**
     * Shared by every query; each search resolves the backend id through it.
     */
    private final DBI3Cache<MetadataDataSourceCache> dbiCache;

    @Inject
    public SnapshotListDao(DBI3Cache<MetadataDataSourceCache> dbiCache) {
        this.dbiCache = dbiCache;
    }

    @Override
    public SnapshotListItem[] getSnapshotList(String backendId, SnapshotListTargetEntity target, SnapshotListFilter criteria,
                                              QueryScope scope) {
        return list(backendId, toFilter(target, criteria, scope), criteria);
    }

    @Override
    public SnapshotListItem[] getSlowAndErrorList(String backendId, SnapshotListTargetEntity target,
                                                  SnapshotListFilter criteria, QueryScope scope) {
        RequestSegmentDataFilter filter = toFilter(target, criteria, scope);
        // Set after toFilter, so every other criterion still applies.
        filter.setBadRequest(true);
        return list(backendId, filter, criteria);
    }

    @Override
    public SnapshotListItem[] getPeriodicCollectionList(String backendId, SnapshotListTargetEntity target,
                                                        SnapshotListFilter criteria, QueryScope scope) {
        RequestSegmentDataFilter filter = toFilter(target, criteria, scope);
        filter.setDeepDivePolicy(new String[]{OCCURRENCE_SAMPLING, TIME_SAMPLING});
        return list(backendId, filter, criteria);
    }

    /**
     * Builds a fresh filter on each call, so the flags that the slow-and-error and periodic views
     * add do not affect other calls.
     */
    private RequestSegmentDataFilter toFilter(SnapshotListTargetEntity target, SnapshotListFilter criteria, QueryScope scope) {
        RequestSegmentDataFilter filter = RsdQueries.newFilter(scope.getStartTime(), scope.getEndTime());
        filter.setMaxRows(scope.getMaxRows());
        // The list is always restricted to the target's application.
        filter.setApplicationIds(new long[]{target.getApplicationId()});
        // A null entity lists the whole application; any entity type other than tier or node adds
        // no further restriction.
        if (target.getEntity() != null) {
            // A tier restricts by application component id and a node by application component
            // node id, never both.
            if (target.getEntity().getEntityType() == EntityType.APPLICATION_COMPONENT) {
                filter.setApplicationComponentIds(new long[]{target.getEntity().getEntityId()});
            } else if (target.getEntity().getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                filter.setApplicationComponentNodeIds(new long[]{target.getEntity().getEntityId()});
            }
        }
        filter.setArchived(criteria.isArchived());
        // guid is only set when present; the other criteria below are copied even when null.
        if (criteria.getGuid() != null) {
            filter.setGuids(criteria.getGuid());
        }
        filter.setUserExperience(criteria.getUserExperiences());
        filter.setBusinessTransactionIds(criteria.getBusinessTransactions());
        filter.setExecutionTimeInMilis(criteria.getExecutionTime());
        filter.setErrorIDs(criteria.getErrors());
        filter.setUrl(criteria.getUrl());
        filter.setSessionId(criteria.getSessionId());
        filter.setUserPrincipalId(criteria.getUserPrincipal());
        return filter;
    }

    /**
     * Rows already returned by an earlier page (the dedup ids) are left out.
     */
    private SnapshotListItem[] list(String backendId, RequestSegmentDataFilter filter, SnapshotListFilter criteria) {
        // The dedup ids are collected into a set so that each result row is checked with a single
        // lookup.
        Set<Long> dedupIds = new HashSet<>();
        if (criteria.getDedupIds() != null) {
            for (long id : criteria.getDedupIds()) {
                dedupIds.add(id);
            }
        }
        List<SnapshotListItem> items = new ArrayList<>();
        // Timeout 0 means no query timeout for list views.
        for (RequestSegmentData rsd : RsdQueries.search(dbiCache, backendId, filter, 0)) {
            // Boxing the row id lets it match the Long values in the set.
            if (!dedupIds.contains(rsd.getId())) {
                items.add(toItem(rsd));
            }
        }
        return items.toArray(new SnapshotListItem[0]);
    }

    /**
     * Package-private and static; a plain field copy with no lookups.
     */
    static SnapshotListItem toItem(RequestSegmentData rsd) {
        SnapshotListItem item = new SnapshotListItem();
        item.setRsdId(rsd.getId());
        item.setRequestGuid(rsd.getRequestGUID());
        item.setServerStartTime(rsd.getServerStartTime());
        item.setApplicationId(rsd.getApplicationId());
        item.setApplicationComponentId(rsd.getApplicationComponentId());
        item.setApplicationComponentNodeId(rsd.getApplicationComponentNodeId());
        item.setBusinessTransactionId(rsd.getBusinessTransactionId());
        item.setUserExperience(rsd.getUserExperience());
        item.setTimeTakenInMilliSecs(rsd.getTimeTakenInMilliSecs());
        item.setErrorOccurred(rsd.isErrorOccured());
        item.setUrl(rsd.getURL());
        item.setSummary(rsd.getSummary());
        item.setArchived(rsd.isArchived());
        return item;
    }
}
