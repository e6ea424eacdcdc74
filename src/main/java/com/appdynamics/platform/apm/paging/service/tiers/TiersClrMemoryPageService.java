/*
 * Serves the tier list page for .NET tiers, showing each tier's nodes and CLR memory statistics
 * for a time range. The constructor passes the .NET agent type to the inherited tier-memory page
 * base. setupPageStrategies registers handlers per column in the page strategy registry: tier name
 * and node count use their own strategies, and the six CLR stat columns share one sort and one
 * fetch-and-sort handler. fetchDataByKeys builds tier items for given tier ids, adds child nodes,
 * and loads CLR stats only when a stat column is requested. Both CLR sort handlers go through
 * sortByClrMemory, which queries the single sorted stat for all tiers in one batch and orders the
 * items by that value.
 */
package com.appdynamics.platform.apm.paging.service.tiers;

import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.KeyPerformanceStatSortedSet;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.TiersCLRMemoryPageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierClrMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;

/**
 * Implements page business logic for CLR memory stats listing
 *
 */
@AS3CodeGen(exclude = true)
@Singleton
public class TiersClrMemoryPageService extends TiersMemoryPageService<TierClrMemoryStatsFields> {


    /**
     * Stat columns checked against the request's result columns through the page metadata in
     * fetchDataByKeys to decide whether the CLR stats query runs; tier name and node count are not
     * members.
     */
    private final Set TIER_CLR_STATS_COLUMNS =
            new HashSet(Arrays.asList(
                    TierClrMemoryStatsFields.AVERAGE_HEAP_USED_MB,
                    TierClrMemoryStatsFields.CURRENT_HEAP_USED_MB,
                    TierClrMemoryStatsFields.COMMITED_HEAP_MB,
                    TierClrMemoryStatsFields.COMMITED_HEAP_MB,
                    TierClrMemoryStatsFields.CPU_BURNT,
                    TierClrMemoryStatsFields.INDUCED_COLLECTIONS,
                    TierClrMemoryStatsFields.COLLECTION_TIME_SPENT));


    /**
     * Injected metadata returned by providePageMetadata, and consulted when deciding whether stats
     * must be fetched.
     */
    private final TiersCLRMemoryPageMetadata tiersCLRMemoryPageMetadata;

    @Inject
    public TiersClrMemoryPageService(Provider<PageStrategyRegistry> pageStrategyRegistry,
                                     IApplicationComponentManagerInternal applicationComponentManager,
                                     NodeService nodeService,
                                     ApplicationComponentDao applicationComponentDao,
                                     ApplicationComponentNodeDao applicationComponentNodeDao,
                                     TiersCLRMemoryPageMetadata tiersCLRMemoryPageMetadata) {
        // The base class receives the injected collaborators plus the .NET agent type; the
        // managers and DAOs used below come from it.
        super(pageStrategyRegistry, applicationComponentManager, nodeService, applicationComponentDao,
                applicationComponentNodeDao, AgentType.DOT_NET_APP_AGENT);
        this.tiersCLRMemoryPageMetadata = tiersCLRMemoryPageMetadata;
    }

    // ------------------- sorting, pagination and filtering operations --------------------------------------------

    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        // Four kinds of strategy are registered; filtering is offered only on tier name, while
        // sorting covers every listed column.
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupSortStrategy(pageStrategyRegistry);
        setupFilterStrategy(pageStrategyRegistry);
    }

    @Override
    public PageMetadata<TierClrMemoryStatsFields, String> providePageMetadata() {
        // Always the same injected instance, so stat-column checks and page metadata agree.
        return this.tiersCLRMemoryPageMetadata;
    }

    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // Registered once, with no column, unlike the sort strategies below.
        pageStrategyRegistry.registerFetchAllStrategy(new TiersFetchAllStrategy());
    }

    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // One instance serves all six stat columns because it reads the chosen column from the
        // strategy context at call time.
        TierClrStatsSortStrategy clrMemorySort = new TierClrStatsSortStrategy();
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.TIER_NAME, new TierNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.NODE_COUNT, new TierNodeCountSortStrategy());
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.CURRENT_HEAP_USED_MB, clrMemorySort);
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.AVERAGE_HEAP_USED_MB, clrMemorySort);
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.COMMITED_HEAP_MB, clrMemorySort);
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.CPU_BURNT, clrMemorySort);
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.INDUCED_COLLECTIONS, clrMemorySort);
        pageStrategyRegistry.registerSortStrategy(TierClrMemoryStatsFields.COLLECTION_TIME_SPENT, clrMemorySort);
    }

    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // Same column mapping as setupSortStrategy, but these handlers load the tier items
        // themselves instead of using already processed page data.
        TierClrStatsFetchAndSortStrategy clrMemorySort = new TierClrStatsFetchAndSortStrategy();
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.TIER_NAME,
                new TierNameFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.NODE_COUNT,
                new TierNodeCountFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.CURRENT_HEAP_USED_MB, clrMemorySort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.AVERAGE_HEAP_USED_MB, clrMemorySort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.COMMITED_HEAP_MB, clrMemorySort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.CPU_BURNT, clrMemorySort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.INDUCED_COLLECTIONS, clrMemorySort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierClrMemoryStatsFields.COLLECTION_TIME_SPENT, clrMemorySort);
    }

    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // Only tier name has a filter strategy, so filtering on any other column finds no handler
        // here.
        pageStrategyRegistry.registerFetchAndFilterStrategy(TierClrMemoryStatsFields.TIER_NAME,
                new TierNameFetchAndFilterStrategy());
    }

    @Override
    @TransactionAttribute
    public PaginatedResult<TierListItem> fetchDataByKeys(PaginatedRequest<List<Long>, TierClrMemoryStatsFields> request) throws ServerException {

        // Both validations run before any lookup, so a bad range or key list fails before the
        // tier, node or stats queries.
        validateTimeRange(request);

        validateRequestKey(request);

        // A single long array serves the tier lookup, the node lookup (as a set) and the stats
        // query.
        long[] keys = ArrayUtils.listToPrimitiveArray(request.requestFilter);

        // Items are built in the order this lookup returns the tiers.
        ApplicationComponent[] tiers = applicationComponentManager.getApplicationComponentsById(keys);

        // Nodes grouped by tier id in one query instead of one query per tier.
        Map<Long, Set<ApplicationComponentNode>> nodesByTierIds = applicationComponentNodeDao.getApplicationComponentNodeIdAndNameByTierIds(
                        ArrayUtils.primitiveArrayToSet(keys));

        // Left null when no stat column is requested, which later tells the loop to leave every
        // item's CLR stats unset.
        Map<Long, CLRMemoryStats> clrStatsForTierIds = null;
        if (providePageMetadata().shouldFetchResultColumns(request.resultColumns, TIER_CLR_STATS_COLUMNS)) {
            // Passes the requested result columns along with the time range and keys, at tier
            // level.
            clrStatsForTierIds = _fetchCLRStats(request.timeRangeStart, request.timeRangeEnd, keys, request.resultColumns, EntityType.APPLICATION_COMPONENT);
        }

        List<TierListItem> tierListItems = new ArrayList<TierListItem>();
        for (ApplicationComponent tier : tiers) {
            TierListItem tierListItem = new TierListItem(tier);
            // The node list drives both the children array and the node count, so the two always
            // agree.
            List<AllAppInfraNodeItem> nodeItems = _getNodeItemsForTier(tier, nodesByTierIds);
            tierListItem.setChildren(nodeItems.toArray(new AllAppInfraNodeItem[nodeItems.size()]));
            tierListItem.setNodeCount(nodeItems.size());
            if (clrStatsForTierIds != null) {
                // A tier with no entry in the stats map receives null stats.
                CLRMemoryStats clrMemoryStats = clrStatsForTierIds.get(tier.getId());
                tierListItem.setClrMemoryStats(clrMemoryStats);
            }
            tierListItems.add(tierListItem);
        }

        PaginatedResult<TierListItem> result = new PaginatedResult<TierListItem>();
        result.data = tierListItems;
        // totalCount is the number of tiers built here, equal to the data size.
        result.totalCount = tierListItems.size();

        return result;
    }

    /**
     * Sorts items already held in the page context by one CLR stat column.
     */
    class TierClrStatsSortStrategy extends SortStrategy<TierListRequestParam, TierClrMemoryStatsFields, TierListItem> {
        public TierClrStatsSortStrategy() {
            super();
        }

        @Override
        public PaginatedResult<TierListItem> sortKeys(PaginatedRequest<RequestFilter<TierListRequestParam, TierClrMemoryStatsFields>, TierClrMemoryStatsFields> request,
                                                      PageContext<TierListItem> pageContext,
                                                      SortStrategyContext<TierClrMemoryStatsFields> strategyContext) throws ServerException {
            validateTimeRange(request);

            validateSortColumn(strategyContext);

            // After validation only the first column sort is used; any further sort columns are
            // ignored.
            ColumnSort<TierClrMemoryStatsFields> columnSort = strategyContext.getContext().iterator().next();

            return sortByClrMemory(request.timeRangeStart, request.timeRangeEnd, columnSort,
                    pageContext.getProcessedData());
        }
    }

    /**
     * Fetch-and-sort counterpart: loads tier items through fetchMetadata before sorting them by
     * the chosen CLR stat.
     */
    class TierClrStatsFetchAndSortStrategy extends FetchAndSortStrategy<TierListRequestParam, TierClrMemoryStatsFields, TierListItem> {
        public TierClrStatsFetchAndSortStrategy() {
            super();
        }

        @Override
        public PaginatedResult<TierListItem> fetchAndSortKeys(PaginatedRequest<RequestFilter<TierListRequestParam,
                TierClrMemoryStatsFields>, TierClrMemoryStatsFields> request, PageContext<TierListItem> pageContext,
                                                              SortStrategyContext<TierClrMemoryStatsFields> strategyContext) throws
                ServerException {
            validateTimeRange(request);

            validateSortColumn(strategyContext);

            ColumnSort<TierClrMemoryStatsFields> columnSort = strategyContext.getContext().iterator().next();

            // Items come from the request itself rather than from pageContext, unlike
            // TierClrStatsSortStrategy.
            List<TierListItem> tierListItems = fetchMetadata(request);

            return sortByClrMemory(request.timeRangeStart, request.timeRangeEnd, columnSort, tierListItems);
        }
    }

    /**
     * Returns an empty result with totalCount 0 for a null or empty list.
     */
    private PaginatedResult<TierListItem> sortByClrMemory(long timeRangeStart, long timeRangeEnd,
                                                          ColumnSort<TierClrMemoryStatsFields> sortColumn,
                                                          List<TierListItem> tierListItems) throws ServerException {
        // Checked before any stats query, so an empty page costs no database work.
        if (tierListItems == null || tierListItems.isEmpty()) {
            return new PaginatedResult<TierListItem>(0L);
        }

        // Keys items by tier id in an ordered map; its key set becomes the id array for the one
        // batch stats query.
        Map<Long, TierListItem> tierIdVsTierItem = listToOrderedMap(tierListItems);
        long[] tierIds = ArrayUtils.setToPrimitiveArray(tierIdVsTierItem.keySet());

        //since we only support just one sorting, so fetch only one column
        Map<Long, CLRMemoryStats> clrMemoryStats = _fetchCLRStats(timeRangeStart, timeRangeEnd, tierIds,
                Arrays.asList(sortColumn.column), EntityType.APPLICATION_COMPONENT);

        // Sort direction is a boolean: true only for ASC, so any other direction sorts the other
        // way.
        KeyPerformanceStatSortedSet<TierListItem> keyPerformanceStatSortedSet = new KeyPerformanceStatSortedSet<TierListItem>(sortColumn.direction.equals(SortDirection.ASC));
        // Every tier is added. A tier with no stats in the batch result is sorted with an empty
        // CLRMemoryStats.
        for (Map.Entry<Long, TierListItem> entry : tierIdVsTierItem.entrySet()) {

            Long tierId = entry.getKey();
            // Looked up per tier because the batch result can lack tiers that reported nothing in
            // the range.
            CLRMemoryStats clrStat = clrMemoryStats.get(tierId);
            if (clrStat == null) {
                clrStat = new CLRMemoryStats();
            }

            // The extracted float is the key stored with each item; for example, a tier whose
            // current heap value is null sorts with 0 next to a tier at 80.
            float value = _getCLRStatsByField(sortColumn.column, clrStat);
            keyPerformanceStatSortedSet.add(tierId, value, tierIdVsTierItem.get(tierId));
        }

        PaginatedResult<TierListItem> result = new PaginatedResult<TierListItem>();
        // The sorted list is read twice, once for the data and once for totalCount, so both
        // reflect the same ordering and size.
        result.data = keyPerformanceStatSortedSet.returnSortedEntities();
        result.totalCount = keyPerformanceStatSortedSet.returnSortedEntities().size();

        return result;
    }

    /**
     * Reads the PerformanceValue matching the sort column and returns its value, or 0 when the
     * stat is null; for example, COMMITED_HEAP_MB with no committed heap gives 0.
     */
    private float _getCLRStatsByField(TierClrMemoryStatsFields clrStatField, CLRMemoryStats clrMemoryStats) {
        switch (clrStatField) {
            case CURRENT_HEAP_USED_MB:
                PerformanceValue value = clrMemoryStats.getCurrentHeapUtilization();
                return (value == null)?0:value.getValue();
            case AVERAGE_HEAP_USED_MB:
                value = clrMemoryStats.getAverageHeapUtilization();
                return (value == null)?0:value.getValue();
            case COMMITED_HEAP_MB:
                value = clrMemoryStats.getCommittedHeap();
                return (value == null)?0:value.getValue();
            case CPU_BURNT:
                value = clrMemoryStats.getClrCPUBurnt();
                return (value == null)?0:value.getValue();
            case INDUCED_COLLECTIONS:
                value = clrMemoryStats.getNumberOfInducedCollections();
                return (value == null)?0:value.getValue();
            case COLLECTION_TIME_SPENT:
                value = clrMemoryStats.getPercentTimeSpentOnCollections();
                return (value == null)?0:value.getValue();

        }
        // Reached for fields without a case, such as TIER_NAME or NODE_COUNT, which then all sort
        // with the value 0.
        return 0f;
    }

}
