/*
 * Serves a paged list of application nodes with hardware statistics (CPU, memory, disk I/O,
 * network I/O) for a requested time range. setupPageStrategies registers fetch-all,
 * fetch-and-sort, filter and sort strategies in a registry, keyed by column. Node-name and tier
 * columns reuse strategies inherited from NodesPageService. The eight hardware columns share one
 * instance of each nested hardware strategy, and both of those reach sortHardwareStats, which
 * batch-fetches only the sort column's metric and orders the items by it. fetchDataByKeys
 * separately builds result rows for an explicit list of node ids, attaching stats only when the
 * metadata says the requested result columns need them.
 */
package com.appdynamics.platform.apm.paging.service.nodes;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.KeyPerformanceStatSortedSet;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.NodesHardwarePageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHardwareStatsFields;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;

/**
 * All Nodes : Hardware page service
 */
@AS3CodeGen(exclude = true)
@Singleton
public class NodesHardwarePageService extends NodesPageService<AllNodesHardwareStatsFields, AllAppInfraNodeItem> {

    /**
     * Injected page metadata; providePageMetadata returns it, and fetchDataByKeys asks it whether
     * the requested result columns need hardware stats at all.
     */
    private final NodesHardwarePageMetadata nodesHardwarePageMetadata;

    /**
     * Shared dependencies go to the NodesPageService constructor; only the hardware-specific
     * metadata is kept in this class.
     */
    @Inject
    public NodesHardwarePageService(Provider<PageStrategyRegistry> pageStrategyFactory,
                                    IApplicationComponentManagerInternal applicationComponentManagerInternal,
                                    NodeService nodeService,
                                    ApplicationComponentNodeDao applicationComponentNodeDao,
                                    NodesHardwarePageMetadata nodesHardwarePageMetadata) {

        super(pageStrategyFactory, applicationComponentManagerInternal, nodeService, applicationComponentNodeDao);
        this.nodesHardwarePageMetadata = nodesHardwarePageMetadata;
    }

    /**
     * Fills the registry with the four strategy kinds this page supports; each helper writes a
     * different kind of registration, keyed by column where the kind takes a column.
     */
    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupFilterStrategy(pageStrategyRegistry);
        setupSortStrategy(pageStrategyRegistry);
    }

    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAllStrategy(new NodesPageService.FetchAllNodesStrategy());
    }

    /**
     * One hardware strategy instance serves every hardware column, because it reads the column to
     * sort on from the strategy context at call time rather than holding it.
     */
    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {

        NodeHardwareStatsFetchAndSortStrategy hardwareSort = new NodeHardwareStatsFetchAndSortStrategy();
        NodesPageService<AllNodesHardwareStatsFields, AllAppInfraNodeItem>.NodeNameFetchAndSortStrategy nodeNameSort =
                new NodesPageService.NodeNameFetchAndSortStrategy();
        NodesPageService<AllNodesHardwareStatsFields, AllAppInfraNodeItem>.TierNameFetchAndSortStrategy tierNameSort =
                new NodesPageService.TierNameFetchAndSortStrategy();

        // Name and tier sorting need no metrics, so the inherited strategies handle them.
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.NODE_NAME, nodeNameSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.TIER, tierNameSort);

        // A new hardware column must be registered here and in setupSortStrategy and given a case
        // in _getHardwareStatsByField; a column with no case there yields 0 for every node and so
        // sorts nothing.
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, hardwareSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC, hardwareSort);
    }

    /**
     * Only node name and tier get a filter strategy; none of the hardware columns is registered
     * for filtering here.
     */
    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {

        pageStrategyRegistry.registerFetchAndFilterStrategy(
                                    AllNodesHardwareStatsFields.NODE_NAME,
                                    new NodesPageService.NodeNameFetchAndFilterStrategy());
        pageStrategyRegistry.registerFetchAndFilterStrategy(
                                    AllNodesHardwareStatsFields.TIER,
                                    new NodesPageService.NodesTierNameFetchAndFilterStrategy());
    }

    /**
     * Sort strategies reorder data the page already holds, unlike the fetch-and-sort strategies,
     * which load the node items first. The same column split applies: inherited strategies for
     * name and tier, one shared hardware instance for the rest.
     */
    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {

        NodeHardwareStatsSortStrategy hardwareSort = new NodeHardwareStatsSortStrategy();

        pageStrategyRegistry.registerSortStrategy(
                AllNodesHardwareStatsFields.NODE_NAME,
                new NodesPageService.NodeNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(
                AllNodesHardwareStatsFields.TIER,
                new NodesPageService.NodesTierNameSortStrategy());

        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, hardwareSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC, hardwareSort);
    }

    /**
     * Returns the injected metadata instance, the same object fetchDataByKeys consults.
     */
    @Override
    public PageMetadata<AllNodesHardwareStatsFields, String> providePageMetadata() {
        return nodesHardwarePageMetadata;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute
    public PaginatedResult<AllAppInfraNodeItem> fetchDataByKeys(PaginatedRequest<List<Long>, AllNodesHardwareStatsFields> request) throws ServerException {

        // The time range is checked before the keys, so an invalid range fails first even when the
        // key list is also empty. A null or empty key list then raises ValidationException rather
        // than returning an empty page.
        validateTimeRange(request);
        if (request.requestFilter == null || request.requestFilter.isEmpty()) {
            throw new ValidationException("Pagination Service: keys are empty for fetchDataByKeys()");
        }

        List<Long> keys = request.requestFilter;

        // The returned collection is iterated as is below, so its order becomes the order of the
        // rows in the result.
        Collection<ApplicationComponentNode> nodes = nodeService.getNodesByIdsInParameterSequence(keys);


        // All eight hardware columns; shouldFetchResultColumns compares the requested result
        // columns against this set.
        Set<AllNodesHardwareStatsFields> columnsToBeFetched = new HashSet<AllNodesHardwareStatsFields>(Arrays.asList(
                AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE,
                AllNodesHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT,
                AllNodesHardwareStatsFields.DISK_IO_READS_KB_PER_SEC,
                AllNodesHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC,
                AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT,
                AllNodesHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE,
                AllNodesHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC,
                AllNodesHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC));

        boolean shouldFetchContinue = nodesHardwarePageMetadata.shouldFetchResultColumns(request.resultColumns, columnsToBeFetched);

        // map to contain nodes hardware stats
        Map<Long, HardwareStats> hardwareStatsForNodeId = new HashMap<Long, HardwareStats>();

        if (shouldFetchContinue) {

            // Metric names come from the requested result columns, so only the metrics behind
            // those columns are fetched, for all keys in one batch call.
            long[] nodeIdsToFetchFor = ArrayUtils.listToPrimitiveArray(keys);
            HashSet<String> metricNamesToFetch = getMetricNamesToFetch(request.resultColumns);

            hardwareStatsForNodeId = _fetchNodesHardwareStats(request.timeRangeStart,
                    request.timeRangeEnd,
                    nodeIdsToFetchFor,
                    metricNamesToFetch);
        }

        List<AllAppInfraNodeItem> nodeItems = new ArrayList<AllAppInfraNodeItem>();
        for (ApplicationComponentNode node : nodes) {

            AllAppInfraNodeItem nodeEntry = new AllAppInfraNodeItem(node);
            // A node with no entry in the batch result, or every node when the fetch was skipped,
            // gets an empty HardwareStats, so setHardwareStats never receives null.
            HardwareStats hardwareStats = hardwareStatsForNodeId.get(node.getId());
            if (hardwareStats == null) {
                hardwareStats = new HardwareStats();
            }

            nodeEntry.setHardwareStats(hardwareStats);

            nodeItems.add(nodeEntry);
        }
        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<AllAppInfraNodeItem>();
        result.data = nodeItems;
        // The count is the number of rows built here, one per node returned for the keys. For
        // example, 5 keys that resolve to 5 nodes give totalCount 5.
        result.totalCount = nodeItems.size();

        return result;
    }

    /**
     * Fetches the single metric behind the sort column for every item, then returns the items
     * ordered by that value. A null or empty list returns a default-constructed PaginatedResult
     * without any metric call.
     */
    private PaginatedResult<AllAppInfraNodeItem> sortHardwareStats(long timeRangeStart, long timeRangeEnd,
                                                         ColumnSort<AllNodesHardwareStatsFields> sortColumn,
                                                         List<AllAppInfraNodeItem> nodeItems) throws ServerException {

        if (nodeItems == null || nodeItems.isEmpty()) {
            return new PaginatedResult<AllAppInfraNodeItem>();
        }

        // Items are keyed by node id; the key set supplies the ids for the batch fetch, and the
        // entries are walked below to pair each item with its stats.
        Map<Long, AllAppInfraNodeItem> nodeItemMap = listToOrderedMap(nodeItems);

        long[] nodeIds = ArrayUtils.setToPrimitiveArray(nodeItemMap.keySet());
        // Only the sort column's metric is requested, which keeps the batch call as small as
        // possible.
        HashSet<String> metricNamesToFetch = getMetricNamesToFetch(Arrays.asList(sortColumn.column));
        Map<Long, HardwareStats> hardwareStatsList = _fetchNodesHardwareStats(timeRangeStart, timeRangeEnd, nodeIds, metricNamesToFetch);

        // The flag passed in is true only when the direction equals SortDirection.ASC; every other
        // direction value passes false.
        KeyPerformanceStatSortedSet<AllAppInfraNodeItem> keyPerformanceStatSortedSet =
                new KeyPerformanceStatSortedSet<AllAppInfraNodeItem>(sortColumn.direction.equals(SortDirection.ASC));

        // This loops over the input items and looks up each item's stats by its node id. A node
        // with no stats in the batch result is sorted with an empty HardwareStats.
        for (Map.Entry<Long, AllAppInfraNodeItem> entry : nodeItemMap.entrySet()) {
            Long nodeId = entry.getKey();
            HardwareStats hardwareStats = hardwareStatsList.get(nodeId);
            if (hardwareStats == null) {
                hardwareStats = new HardwareStats();
            }
            // A missing metric reads as 0, so nodes without data sort as zero. For example, with
            // node A at CPU 40 and node B lacking stats, B gets 0 and comes first in ascending
            // order.
            float value = _getHardwareStatsByField(sortColumn.column, hardwareStats);
            keyPerformanceStatSortedSet.add(nodeId.longValue(), value, entry.getValue());
        }

        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<AllAppInfraNodeItem>();
        // Both data and totalCount come from the sorted set, so the count equals the number of
        // items sorted.
        result.data = keyPerformanceStatSortedSet.returnSortedEntities();
        result.totalCount = keyPerformanceStatSortedSet.returnSortedEntities().size();
        return result;
    }

    /**
     * Maps a column to the PerformanceValue getter of the same metric and returns its value, or 0
     * when that value is null. NODE_NAME, TIER and any other column without a case also return 0,
     * because value starts at 0 and no case assigns it.
     */
    private float _getHardwareStatsByField(AllNodesHardwareStatsFields tierNodeField,
                                          HardwareStats hardwareStats) {
        float value = 0;

        switch (tierNodeField) {

            case CPU_UTILIZATION_PERCENT_CURRENT:
                PerformanceValue currValue = hardwareStats.getCpuUtilizationPercentCurrent();
                value = (currValue == null) ? 0 : currValue.getValue();
                break;
            case CPU_UTILIZATION_PERCENT_AVERAGE:
                PerformanceValue avgValue = hardwareStats.getCpuUtilizationPercentAveraged();
                value = (avgValue == null) ? 0 : avgValue.getValue();
                break;
            case MEM_UTILIZATION_PERCENT_CURRENT:
                PerformanceValue memCurrValue = hardwareStats.getMemoryUtilizationCurrentPercent();
                value = (memCurrValue == null) ? 0 : memCurrValue.getValue();
                break;
            case MEM_UTILIZATION_PERCENT_AVERAGE:
                PerformanceValue memAvgValue = hardwareStats.getMemoryUtilizationAveragePercent();
                value = (memAvgValue == null) ? 0 : memAvgValue.getValue();
                break;
            case DISK_IO_READS_KB_PER_SEC:
                PerformanceValue diskReadValue = hardwareStats.getDiskIOReadsKBSec();
                value = (diskReadValue == null) ? 0 : diskReadValue.getValue();
                break;
            case DISK_IO_WRITES_KB_PER_SEC:
                PerformanceValue diskWriteValue = hardwareStats.getDiskIOWriteKBSec();
                value = (diskWriteValue == null) ? 0 : diskWriteValue.getValue();
                break;
            case NETWORK_IO_READS_KB_PER_SEC:
                PerformanceValue netReadValue = hardwareStats.getNetworkIOReadsKBSec();
                value = (netReadValue == null) ? 0 : netReadValue.getValue();
                break;
            case NETWORK_IO_WRITES_KB_PER_SEC:
                PerformanceValue netWriteValue = hardwareStats.getNetworkIOWritesKBSec();
                value = (netWriteValue == null) ? 0 : netWriteValue.getValue();
                break;
        }
        return value;
    }

    /**
     * Turns the start and end values into a TimeRangeSpecifier and asks healthMetricsManager for
     * the stats of all given nodes in one batch call. The result is keyed by node id; both callers
     * treat a missing key as an empty HardwareStats.
     */
    private Map<Long, HardwareStats> _fetchNodesHardwareStats(long timeRangeStart, long timeRangeEnd,
                                                             long[] nodeIdsToFetchFor, HashSet<String> metricNamesToFetch)
            throws ServerException {

        TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd);

        return healthMetricsManager.getHardwareStatsInBatch(EntityType.APPLICATION_COMPONENT_NODE, nodeIdsToFetchFor, trs, metricNamesToFetch);
    }

    /**
     * Used when the page has no processed data to reuse: it validates the request, loads the node
     * items through fetchMetadata, then sorts them by the hardware metric.
     */
    class NodeHardwareStatsFetchAndSortStrategy extends FetchAndSortStrategy<AllNodesRequestParam, AllNodesHardwareStatsFields, AllAppInfraNodeItem> {

        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHardwareStatsFields>,
                        AllNodesHardwareStatsFields> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                SortStrategyContext<AllNodesHardwareStatsFields> strategyContext)
                throws ServerException {

            PaginationService.validateTimeRange(request);

            PaginationService.validateSortColumn(strategyContext);

            // Only the first ColumnSort is used, so any further sort columns are ignored. next()
            // throws NoSuchElementException on an empty context, which is why validateSortColumn
            // runs before this line.
            ColumnSort<AllNodesHardwareStatsFields> columnSort = strategyContext.getContext().iterator().next();

            List<AllAppInfraNodeItem> nodeItems = fetchMetadata(request);

            return sortHardwareStats(request.timeRangeStart, request.timeRangeEnd, columnSort, nodeItems);

        }
    }

    /**
     * Sorts the items already held in the page context's processed data instead of loading them
     * again. The stats for the sort metric are still fetched fresh over the request's time range.
     */
    class NodeHardwareStatsSortStrategy extends SortStrategy<AllNodesRequestParam, AllNodesHardwareStatsFields, AllAppInfraNodeItem> {

        @Override
        public PaginatedResult<AllAppInfraNodeItem> sortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHardwareStatsFields>,
                        AllNodesHardwareStatsFields> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                SortStrategyContext<AllNodesHardwareStatsFields> strategyContext)
                throws ServerException {

            PaginationService.validateTimeRange(request);

            PaginationService.validateSortColumn(strategyContext);

            ColumnSort<AllNodesHardwareStatsFields> columnSort = strategyContext.getContext().iterator().next();
            // Takes the first sort column after validation, exactly as in the fetch-and-sort
            // strategy; only the source of the items differs.
            return sortHardwareStats(request.timeRangeStart, request.timeRangeEnd, columnSort, pageContext.getProcessedData());
        }
    }
}
