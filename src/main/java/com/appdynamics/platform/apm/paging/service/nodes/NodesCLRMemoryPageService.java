/*
 * Serves the paged node list for .NET application agents with CLR memory statistics columns. The
 * constructor passes DOT_NET_APP_AGENT to NodesMemoryPageService. setupPageStrategies registers a
 * fetch-all strategy, then fetch-and-sort and sort strategies for every column, and filter
 * strategies for node name and tier only. Name and tier reuse NodesPageService strategies, while
 * the six stat columns share the two CLR strategies defined here. Both CLR strategies end in
 * sortByClrMemory, which batch-loads one stat per node and orders the nodes by it. fetchDataByKeys
 * then turns a page of node ids into items carrying their CLR stats.
 */
package com.appdynamics.platform.apm.paging.service.nodes;

import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.KeyPerformanceStatSortedSet;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.NodesCLRMemoryPageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesCLRMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;

@AS3CodeGen(exclude = true)
@Singleton
public class NodesCLRMemoryPageService extends NodesMemoryPageService<AllNodesCLRMemoryStatsFields> {
    /**
     * Returned by providePageMetadata. fetchDataByKeys also uses it to decide whether any CLR
     * stats need loading for the requested result columns.
     */
    private final NodesCLRMemoryPageMetadata nodesCLRMemoryPageMetadata;

    @Inject
    public NodesCLRMemoryPageService(Provider<PageStrategyRegistry> pageStrategyRegistry, IApplicationComponentManagerInternal applicationComponentManager,
                                     NodeService nodeService, ApplicationComponentNodeDao applicationComponentNodeDao,
                                     NodesCLRMemoryPageMetadata nodesCLRMemoryPageMetadata) {
        // The agent type is fixed here, so the inherited node queries are narrowed to .NET
        // application agent nodes.
        super(pageStrategyRegistry, applicationComponentManager, nodeService, applicationComponentNodeDao, AgentType.DOT_NET_APP_AGENT);
        this.nodesCLRMemoryPageMetadata = nodesCLRMemoryPageMetadata;
    }

    /**
     * Registers the strategies in four groups. A column can be sorted or filtered only if a
     * strategy for it is registered, so a new field in AllNodesCLRMemoryStatsFields needs entries
     * here as well.
     */
    @Override public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupFilterStrategy(pageStrategyRegistry);
        setupSortStrategy(pageStrategyRegistry);
    }
    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // Fetch-all is column independent, so the generic node strategy from NodesPageService is
        // reused as is.
        pageStrategyRegistry.registerFetchAllStrategy(new NodesPageService.FetchAllNodesStrategy());
    }

    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // A single instance is shared by all six stat columns. It reads the actual column from the
        // sort context at call time, so the one object serves every stat.
        FetchAndSortStrategy<AllNodesRequestParam, AllNodesCLRMemoryStatsFields, AllAppInfraNodeItem> clrStatSort = new NodeClrStatsFetchAndSortStrategy();

        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.NODE_NAME, new NodesPageService.NodeNameFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.TIER, new NodesPageService.TierNameFetchAndSortStrategy());

        // Each stat column is mapped to the shared instance. A stat column left out here could not
        // be the first sort key of a fetch.
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.CURRENT_HEAP_USED_MB, clrStatSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.AVERAGE_HEAP_USED_MB, clrStatSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.COMMITED_HEAP_MB, clrStatSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.CPU_BURNT, clrStatSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.INDUCED_COLLECTIONS, clrStatSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesCLRMemoryStatsFields.COLLECTION_TIME_SPENT, clrStatSort);
    }


    /**
     * Only the name and tier columns can be filtered; no filter strategy is registered for the
     * numeric CLR columns.
     */
    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAndFilterStrategy(AllNodesCLRMemoryStatsFields.NODE_NAME, new NodesPageService.NodeNameFetchAndFilterStrategy());
        pageStrategyRegistry.registerFetchAndFilterStrategy(AllNodesCLRMemoryStatsFields.TIER, new NodesPageService.NodesTierNameFetchAndFilterStrategy());
    }

    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // This strategy is used when the data is already in the page context (sortKeys reads
        // processed data), while the fetch-and-sort one loads node metadata itself.
        SortStrategy<AllNodesRequestParam, AllNodesCLRMemoryStatsFields, AllAppInfraNodeItem> clrStatSort = new NodeClrMemorySortStrategy();

        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.NODE_NAME, new NodesPageService.NodeNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.TIER, new NodesPageService.NodesTierNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.CURRENT_HEAP_USED_MB, clrStatSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.AVERAGE_HEAP_USED_MB, clrStatSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.COMMITED_HEAP_MB, clrStatSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.CPU_BURNT, clrStatSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.INDUCED_COLLECTIONS, clrStatSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesCLRMemoryStatsFields.COLLECTION_TIME_SPENT, clrStatSort);
    }

    /**
     * The metadata object is injected, not built here, so the same singleton is shared with
     * fetchDataByKeys.
     */
    @Override public PageMetadata<AllNodesCLRMemoryStatsFields, String> providePageMetadata() {
        return nodesCLRMemoryPageMetadata;
    }

    @Override @TransactionAttribute
    public PaginatedResult<AllAppInfraNodeItem> fetchDataByKeys(PaginatedRequest<List<Long>, AllNodesCLRMemoryStatsFields> request)
            throws ServerException {
        // A null or empty key list is rejected before any lookup, so the stat fetch below never
        // runs with zero ids.
        if (request.requestFilter == null || request.requestFilter.isEmpty()) {
            throw new ValidationException("PaginatedRequest.queryParams  cannot be null.");
        }
        validateTimeRange(request);
        List<Long> keys = request.requestFilter;
        // Items are built in this collection's iteration order, so the page keeps whatever order
        // the node service returns for the given keys.
        Collection<ApplicationComponentNode> nodes = nodeService.getNodesByIdsInParameterSequence(keys);

        // These are the six stat columns, the same ones that have CLR sort strategies. They are
        // compared with the requested result columns to decide whether stats must be fetched.
        Set<AllNodesCLRMemoryStatsFields> columnsToBeFetched = new HashSet<>(Arrays.asList(AllNodesCLRMemoryStatsFields.AVERAGE_HEAP_USED_MB,
                                                                                           AllNodesCLRMemoryStatsFields.COLLECTION_TIME_SPENT,
                                                                                           AllNodesCLRMemoryStatsFields.COMMITED_HEAP_MB,
                                                                                           AllNodesCLRMemoryStatsFields.CPU_BURNT,
                                                                                           AllNodesCLRMemoryStatsFields.CURRENT_HEAP_USED_MB,
                                                                                           AllNodesCLRMemoryStatsFields.INDUCED_COLLECTIONS));
        // If the metadata reports that no stat column is needed, the batch stats call is skipped
        // and every node gets an empty CLRMemoryStats below.
        boolean shouldFetchContinue = nodesCLRMemoryPageMetadata.shouldFetchResultColumns(request.resultColumns, columnsToBeFetched);

        Map<Long, CLRMemoryStats> clrStatsForNodeId = new HashMap<>();
        if (shouldFetchContinue) {
            long[] nodeIds = getIdsArray(nodes);
            // Only the requested result columns are passed, so nodes may come back with some stats
            // unset. _getCLRStatsByField later reads an unset value as 0.
            clrStatsForNodeId = _fetchCLRStats(request.timeRangeStart, request.timeRangeEnd, nodeIds, request.resultColumns, EntityType.APPLICATION_COMPONENT_NODE);
        }

        List<AllAppInfraNodeItem> nodeItems = new ArrayList<>();
        for (ApplicationComponentNode node : nodes) {
            AllAppInfraNodeItem nodeEntry = new AllAppInfraNodeItem(node);
            // Stats are matched by node id. A node missing from the batch result, or every node
            // when the fetch was skipped, gets an empty CLRMemoryStats, so setClrMemoryStats never
            // receives null.
            CLRMemoryStats clrStats = clrStatsForNodeId.get(node.getId());

            if (clrStats == null) {
                clrStats = new CLRMemoryStats();
            }
            nodeEntry.setClrMemoryStats(clrStats);
            nodeItems.add(nodeEntry);
        }
        // Only data is filled in; totalCount is left at its default, since this call fills one
        // page of known keys.
        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
        result.data = nodeItems;
        return result;
    }

    /**
     * A non-static inner class, so it can reach the enclosing service's fetchMetadata and
     * sortByClrMemory; it needs an enclosing instance.
     */
    class NodeClrStatsFetchAndSortStrategy
            extends FetchAndSortStrategy<AllNodesRequestParam, AllNodesCLRMemoryStatsFields, AllAppInfraNodeItem> {
        @Override public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesCLRMemoryStatsFields>, AllNodesCLRMemoryStatsFields> request,
                PageContext<AllAppInfraNodeItem> pageContext, SortStrategyContext<AllNodesCLRMemoryStatsFields> strategyContext)
                throws ServerException {
            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(strategyContext);
            // Only the first ColumnSort in the context is used. validateSortColumn runs first, so
            // that call is expected to have checked that a sort column exists.
            ColumnSort<AllNodesCLRMemoryStatsFields> columnSort = strategyContext.getContext().iterator().next();

            // Node items for the request are fetched first, and then all of them are sorted by the
            // stat. The sort therefore covers the full result, not just one page.
            List<AllAppInfraNodeItem> nodeItems = fetchMetadata(request);
            return sortByClrMemory(request.timeRangeStart, request.timeRangeEnd, columnSort, nodeItems);
        }
    }

    class NodeClrMemorySortStrategy
            extends SortStrategy<AllNodesRequestParam, AllNodesCLRMemoryStatsFields, AllAppInfraNodeItem> {
        @Override public PaginatedResult<AllAppInfraNodeItem> sortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesCLRMemoryStatsFields>, AllNodesCLRMemoryStatsFields> request,
                PageContext<AllAppInfraNodeItem> pageContext, SortStrategyContext<AllNodesCLRMemoryStatsFields> strategyContext)
                throws ServerException {
            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(strategyContext);
            ColumnSort<AllNodesCLRMemoryStatsFields> columnSort = strategyContext.getContext().iterator().next();
            // Unlike the fetch-and-sort strategy, this sorts the items an earlier stage left in
            // the page context and loads no node metadata itself.
            return sortByClrMemory(request.timeRangeStart, request.timeRangeEnd, columnSort, pageContext.getProcessedData());
        }
    }

    /**
     * Orders nodes by one CLR stat over the time range. For example, with a CPU_BURNT DESC sort,
     * nodes 1 and 2 with 5.0 and 2.0 and node 3 with no stats give values 5, 2, 0, so the order is
     * 1, 2, 3. With ASC the order is 3, 2, 1.
     */
    private PaginatedResult<AllAppInfraNodeItem> sortByClrMemory(long timeRangeStart, long timeRangeEnd,
                                                                 ColumnSort<AllNodesCLRMemoryStatsFields> sortColumn,
                                                                 List<AllAppInfraNodeItem> nodeItems) throws ServerException {

        // An empty input returns an empty result at once, so the stats service is never called
        // with an empty id array.
        if (nodeItems == null || nodeItems.isEmpty()) {
            return new PaginatedResult<>(Collections.<AllAppInfraNodeItem>emptyList());
        }

        // Node ids come from the map's key set, and the loop below looks items up by that same
        // key. Both steps therefore depend on the map being keyed by node id.
        Map<Long, AllAppInfraNodeItem> nodeItemMap = listToOrderedMap(nodeItems);
        long[] nodeIds = ArrayUtils.setToPrimitiveArray(nodeItemMap.keySet());

        // Only the sort column is requested, so the batch loads just the one statistic needed for
        // ordering.
        Map<Long, CLRMemoryStats> clrMemoryStats = _fetchCLRStats(timeRangeStart, timeRangeEnd, nodeIds, Arrays.asList(sortColumn.column)
                , EntityType.APPLICATION_COMPONENT_NODE);

        // The boolean is true only for SortDirection.ASC; any other direction sorts descending.
        KeyPerformanceStatSortedSet<AllAppInfraNodeItem> keyPerformanceStatSortedSet =
                new KeyPerformanceStatSortedSet<>(sortColumn.direction.equals(SortDirection.ASC));

        // Every node is added. A node with no stats in the batch result is sorted with an empty
        // CLRMemoryStats.
        for (Map.Entry<Long, AllAppInfraNodeItem> entry : nodeItemMap.entrySet()) {
            Long nodeId = entry.getKey();
            CLRMemoryStats clrStat = clrMemoryStats.get(nodeId);
            if (clrStat == null) {
                clrStat = new CLRMemoryStats();
            }
            // The stat is reduced to a float, and a missing value counts as 0f, so nodes without
            // data sort alongside nodes whose stat is really zero.
            float value = _getCLRStatsByField(sortColumn.column, clrStat);
            keyPerformanceStatSortedSet.add(nodeId, value, nodeItemMap.get(nodeId));
        }

        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
        // data holds the ordered node items. totalCount is the size of the sorted key list, which
        // counts every node added above, not just one page.
        result.data = keyPerformanceStatSortedSet.returnSortedEntities();
        result.totalCount = keyPerformanceStatSortedSet.returnSortedList().size();
        return result;
    }

    /**
     * Maps a stat column to its float value in CLRMemoryStats, using 0f when the PerformanceValue
     * is null. This lets sorting compare nodes with partial stats.
     */
    private float _getCLRStatsByField(AllNodesCLRMemoryStatsFields clrStatField,
                                      CLRMemoryStats clrMemoryStats) {
        switch (clrStatField) {
            case CURRENT_HEAP_USED_MB: {
                PerformanceValue value = clrMemoryStats.getCurrentHeapUtilization();
                return value == null ? 0f : value.getValue();
            }
            case AVERAGE_HEAP_USED_MB: {
                PerformanceValue value = clrMemoryStats.getAverageHeapUtilization();
                return value == null ? 0f : value.getValue();
            }
            case COMMITED_HEAP_MB: {
                PerformanceValue value = clrMemoryStats.getCommittedHeap();
                return value == null ? 0f : value.getValue();
            }
            case CPU_BURNT: {
                PerformanceValue value = clrMemoryStats.getClrCPUBurnt();
                return value == null ? 0f : value.getValue();
            }
            case INDUCED_COLLECTIONS: {
                PerformanceValue value = clrMemoryStats.getNumberOfInducedCollections();
                return value == null ? 0f : value.getValue();
            }
            case COLLECTION_TIME_SPENT: {
                PerformanceValue value = clrMemoryStats.getPercentTimeSpentOnCollections();
                return value == null ? 0f : value.getValue();
            }
            // Non-stat columns such as NODE_NAME and TIER fall here and give 0. They are never
            // registered with the CLR strategies, so this case is not used for sorting.
            default:
                return 0;
        }
    }


}
