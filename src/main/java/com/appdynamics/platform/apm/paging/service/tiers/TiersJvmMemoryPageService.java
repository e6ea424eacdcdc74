/*
 * Serves the tier list page for app-agent tiers, with per-tier JVM heap, CPU and
 * garbage-collection stats as columns. setupPageStrategies fills the registry keyed by column:
 * tier name and node count get their own strategies, and every stat column shares one
 * fetch-and-sort instance and one sort instance. Both of those route to sortByJVMMemory, which
 * queries stats for the sort column only and orders tiers by that number. fetchDataByKeys builds
 * the items for a list of tier ids: it loads the tiers, bulk-loads their nodes and adds JVM stats
 * only when the requested result columns need them. Each entry point validates the time range
 * before it runs any query.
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
import com.appdynamics.platform.apm.paging.metadata.page.TiersJVMMemoryPageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierJvmMemoryStatsFields;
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
 * Tier list page for app-agent tiers that adds per-tier JVM memory, CPU and GC stats and sorts on
 * them.
 */
@AS3CodeGen(exclude = true)
@Singleton
public class TiersJvmMemoryPageService extends TiersMemoryPageService<TierJvmMemoryStatsFields>
{
    /**
     * Columns whose values come from the JVM stats query; used to decide whether that query is
     * needed.
     */
    private final Set TIER_JVM_STATS_COLUMNS = new HashSet<TierJvmMemoryStatsFields>(
            Arrays.asList(
                    TierJvmMemoryStatsFields.JVM_CPU_BURNT,
                    TierJvmMemoryStatsFields.JVM_HEAP_PERCENT,
                    TierJvmMemoryStatsFields.MAX_HEAP_MB,
                    TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT,
                    TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT,
                    TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT,
                    TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT
            ));

    /**
     * Injected metadata that providePageMetadata returns; fetchDataByKeys consults it to decide
     * whether the stats query runs.
     */
    private final TiersJVMMemoryPageMetadata tiersJVMMemoryPageMetadata;

    /**
     * Guice supplies every dependency, including a Provider for the registry rather than the
     * registry itself; the DAOs and managers go to the base class, which this class then reads as
     * fields.
     */
    @Inject
    public TiersJvmMemoryPageService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider,
                                     IApplicationComponentManagerInternal applicationComponentManager,
                                     NodeService nodeService,
                                     ApplicationComponentDao applicationComponentDao,
                                     ApplicationComponentNodeDao applicationComponentNodeDao,
                                     TiersJVMMemoryPageMetadata tiersJVMMemoryPageMetadata)
    {
        // APP_AGENT limits tier lookups in the base class to app-agent components.
        super(pageStrategyRegistryProvider, applicationComponentManager, nodeService,
                applicationComponentDao, applicationComponentNodeDao, AgentType.APP_AGENT);
        this.tiersJVMMemoryPageMetadata = tiersJVMMemoryPageMetadata;
    }

    /**
     * Returns the injected metadata unchanged, so its column rules apply both to this page and to
     * the stats-fetch check in fetchDataByKeys.
     */
    @Override
    public PageMetadata<TierJvmMemoryStatsFields, String> providePageMetadata()
    {
        return tiersJVMMemoryPageMetadata;
    }

    /**
     * Registers fetch-all, fetch-and-sort, sort and filter strategies, each kind in its own helper
     * that writes into the same registry.
     */
    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry)
    {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupSortStrategy(pageStrategyRegistry);
        setupFilterStrategy(pageStrategyRegistry);
    }

    /**
     * The fetch-all strategy is registered without a column key, unlike the fetch-and-sort, sort
     * and filter strategies below.
     */
    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry)
    {
        pageStrategyRegistry.registerFetchAllStrategy(new TiersFetchAllStrategy());
    }


    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // One stateless instance is shared by all stat columns. It dispatches on the requested
        // column.
        FetchAndSortStrategy<TierListRequestParam, TierJvmMemoryStatsFields, TierListItem> jvmStatsSort = new TierJvmMemoryFetchAndSortStrategy();
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.TIER_NAME, new TierNameFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.NODE_COUNT, new TierNodeCountFetchAndSortStrategy());

        // Every stat column, GC_TIME_SPENT included, maps to the same instance. A new stat column
        // needs an entry here, another in setupSortStrategy and a case in _getJVMStatsByField, or
        // it sorts as 0.
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.JVM_HEAP_PERCENT, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.MAX_HEAP_MB, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.JVM_CPU_BURNT, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.GC_TIME_SPENT, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT, jvmStatsSort);
    }

    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        SortStrategy<TierListRequestParam, TierJvmMemoryStatsFields, TierListItem> jvmStatsSort = new TierJvmMemorySortStrategy();
        // Name and node-count sorts reuse the general tier strategies. Stat columns share one
        // instance.
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.TIER_NAME, new TiersPageService.TierNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.NODE_COUNT, new TiersPageService.TierNodeCountSortStrategy());

        // These registrations mirror the fetch-and-sort list above, so the two lists must change
        // together.
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.JVM_HEAP_PERCENT, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.MAX_HEAP_MB, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.JVM_CPU_BURNT, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.GC_TIME_SPENT, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
        pageStrategyRegistry.registerSortStrategy(TierJvmMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT, jvmStatsSort);
    }

    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
        // Filtering is registered for tier name only.
        pageStrategyRegistry.registerFetchAndFilterStrategy(TierJvmMemoryStatsFields.TIER_NAME, new TierNameFetchAndFilterStrategy());
    }

    /**
     * Builds page items for tier ids that the paging flow has already selected. The checks run
     * first, so an invalid request fails before the tier and node queries.
     */
    @Override
    @TransactionAttribute
    public PaginatedResult<TierListItem> fetchDataByKeys(PaginatedRequest<List<Long>, TierJvmMemoryStatsFields> request) throws ServerException {
        validateTimeRange(request);
        validateRequestKey(request);

        // The request filter is the list of tier ids; the primitive array feeds the tier lookup
        // and the stats query, and a set built from it feeds the node lookup.
        long[] keys = ArrayUtils.listToPrimitiveArray(request.requestFilter);
        ApplicationComponent[] tiers = applicationComponentManager.getApplicationComponentsById(keys);

        // bulk load all app component nodes for tierIds
        Map<Long, Set<ApplicationComponentNode>> nodesByTierIds = applicationComponentNodeDao.getApplicationComponentNodeIdAndNameByTierIds(ArrayUtils.primitiveArrayToSet(keys));

        // fetch JVM memory stats for tiers
        Map<Long, JVMMemoryStats> jvmStatsForTierIds = null;
        // The stats query runs only when the page metadata says the requested columns need it.
        // Otherwise jvmStatsForTierIds stays null and items carry no stats.
        if (providePageMetadata().shouldFetchResultColumns(request.resultColumns, TIER_JVM_STATS_COLUMNS)) {
            jvmStatsForTierIds = _fetchJVMStats(request.timeRangeStart, request.timeRangeEnd, keys, request.resultColumns, EntityType.APPLICATION_COMPONENT);
        }

        List<TierListItem> tierListItems = new ArrayList<>();
        // One item is created for each tier the manager returns, in the order the returned array
        // holds them.
        for (ApplicationComponent tier : tiers) {
            TierListItem tierListItem = new TierListItem(tier);

            // Children and nodeCount both come from the same list, so the count always equals the
            // number of child nodes.
            List<AllAppInfraNodeItem> nodeItems = _getNodeItemsForTier(tier, nodesByTierIds);
            tierListItem.setChildren(nodeItems.toArray(new AllAppInfraNodeItem[nodeItems.size()]));
            tierListItem.setNodeCount(nodeItems.size());

            // A null map means the stats query was skipped, and then no stats setter is called at
            // all.
            if (jvmStatsForTierIds != null) {
                // A tier with no entry in the stats map gets null stats.
                JVMMemoryStats jvmMemoryStats = jvmStatsForTierIds.get(tier.getId());
                tierListItem.setJvmMemoryStats(jvmMemoryStats);
            }

            tierListItems.add(tierListItem);
        }

        PaginatedResult<TierListItem> result = new PaginatedResult<>();
        result.data = tierListItems;
        // totalCount is the number of tiers returned for the given keys, not an application-wide
        // total.
        result.totalCount = tierListItems.size();

        return result;
    }

    /**
     * Shared by both stat strategies. It fetches the sort column's stat for every tier in the
     * list, turns each stat into a float and returns all tiers ordered by it. For example, tier A
     * at 512 of 1024 heap gives 0.5 and tier B with no stats gives 0, so ascending order is B, A.
     */
    private PaginatedResult<TierListItem> sortByJVMMemory(long timeRangeStart, long timeRangeEnd, ColumnSort<TierJvmMemoryStatsFields> sortColumn, List<TierListItem> tierListItems) throws ServerException {
        // Null or empty input returns a zero-count result without querying stats.
        if (tierListItems == null || tierListItems.isEmpty()) {
            return new PaginatedResult<>(0L);
        }

        // build tierId vs tierItem map
        Map<Long, TierListItem> tierIdVsTierItem = listToOrderedMap(tierListItems);

        // The stats query covers exactly the tiers in the map, so the result map is keyed by the
        // same ids looked up below.
        long[] tierIds = ArrayUtils.setToPrimitiveArray(tierIdVsTierItem.keySet());
        // Only the sort column is requested, which keeps the stats query to the one value used.
        Map<Long, JVMMemoryStats> jvmMemoryStats = _fetchJVMStats(timeRangeStart, timeRangeEnd, tierIds, Arrays.asList(sortColumn.column), EntityType.APPLICATION_COMPONENT);

        // The boolean is true only for SortDirection.ASC, so any other direction builds a set in
        // the non-ascending mode.
        KeyPerformanceStatSortedSet<TierListItem> keyPerformanceStatSortedSet =
                new KeyPerformanceStatSortedSet<>(sortColumn.direction.equals(SortDirection.ASC));
        // Every tier is added. A tier with no stats in the batch result is sorted with an empty
        // JVMMemoryStats.
        for (Map.Entry<Long, TierListItem> entry : tierIdVsTierItem.entrySet()) {
            Long tierId = entry.getKey();
            // Null checks on the lookup are needed because the batch result can lack an entry for
            // a tier.
            JVMMemoryStats jvmStat = jvmMemoryStats.get(tierId);
            if (jvmStat == null) {
                jvmStat = new JVMMemoryStats();
            }
            // The value depends on the sort column alone, so every tier is compared on the same
            // stat.
            float value = _getJVMStatsByField(sortColumn.column, jvmStat);
            // Each entry carries the tier id, the sort value and the item; the id comes from the
            // map, so each tier is added once.
            keyPerformanceStatSortedSet.add(tierId.longValue(), value, tierIdVsTierItem.get(tierId));
        }
        PaginatedResult<TierListItem> result = new PaginatedResult<>();
        // totalCount is the size of the whole sorted list, not of one page; three tiers give a
        // count of 3.
        result.data = keyPerformanceStatSortedSet.returnSortedEntities();
        result.totalCount = keyPerformanceStatSortedSet.returnSortedEntities().size();
        return result;
    }

    /**
     * A missing stat reads as 0, so tiers without data sort together with tiers whose real value
     * is 0. Columns without a case, such as TIER_NAME, also give 0.
     */
    private float _getJVMStatsByField(TierJvmMemoryStatsFields jvmStatsField, JVMMemoryStats jvmMemoryStats) {
        // The switch picks the stat getter that matches the column. Every case turns a null
        // PerformanceValue into 0 rather than failing on it.
        switch (jvmStatsField) {
            case JVM_HEAP_PERCENT:
                // Both values must be present and max heap nonzero, because float division by zero
                // gives Infinity or NaN and would break the ordering.
                if (jvmMemoryStats.getAverageHeapUtilization() != null && jvmMemoryStats.getMaxHeap() != null && jvmMemoryStats.getMaxHeap().getValue() != 0.0f) {
                    // The result is a fraction, not a percentage: 512 average over 1024 max gives
                    // 0.5.
                    return jvmMemoryStats.getAverageHeapUtilization().getValue() / jvmMemoryStats.getMaxHeap().getValue();
                } else {
                    return 0.0f;
                }
            // Returns the raw max-heap value, so ordering follows the stored number without unit
            // conversion.
            case MAX_HEAP_MB: {
                PerformanceValue value = jvmMemoryStats.getMaxHeap();
                return value == null ? 0.0f : value.getValue();
            }
            case JVM_CPU_BURNT: {
                PerformanceValue value = jvmMemoryStats.getJvmCPUBurnt();
                return value == null ? 0.0f : value.getValue();
            }
            // GC_TIME_SPENT reads the garbage-collection CPU-burnt value; it has no separate time
            // field of its own.
            case GC_TIME_SPENT: {
                PerformanceValue value = jvmMemoryStats.getGarbageCollectionCPUBurnt();
                return value == null ? 0.0f : value.getValue();
            }
            // Collection counts are returned as floats like the other stats, so they share the
            // same sorted-set ordering.
            case GC_MAJOR_COLLECTIONS_COUNT: {
                PerformanceValue value = jvmMemoryStats.getNumberOfMajorCollections();
                return value == null ? 0.0f : value.getValue();
            }
            case GC_MAJOR_COLLECTIONS_TIME_SPENT: {
                PerformanceValue value = jvmMemoryStats.getTimeSpentOnMajorCollections();
                return value == null ? 0.0f : value.getValue();
            }
            case GC_MINOR_COLLECTIONS_COUNT: {
                PerformanceValue value = jvmMemoryStats.getNumberOfMinorCollections();
                return value == null ? 0.0f : value.getValue();
            }
            case GC_MINOR_COLLECTIONS_TIME_SPENT: {
                PerformanceValue value = jvmMemoryStats.getTimeSpentOnMinorCollections();
                return value == null ? 0.0f : value.getValue();
            }
            // Any column not matched above, including TIER_NAME and NODE_COUNT, yields 0, so every
            // tier sorts as equal under it.
            default:
                return 0.0f;
        }
    }

    /**
     * An inner, non-static class, so it can call the enclosing service's fetchMetadata and
     * sortByJVMMemory.
     */
    class TierJvmMemoryFetchAndSortStrategy extends FetchAndSortStrategy<TierListRequestParam, TierJvmMemoryStatsFields, TierListItem> {

        @Override
        public PaginatedResult<TierListItem> fetchAndSortKeys(PaginatedRequest<RequestFilter<TierListRequestParam, TierJvmMemoryStatsFields>, TierJvmMemoryStatsFields> request,
                                                              PageContext<TierListItem> pageContext,
                                                              SortStrategyContext<TierJvmMemoryStatsFields> context) throws ServerException {
            // Validation comes before the sort context is read and before any tier or stats data
            // is loaded.
            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(context);

            // Only the first column sort is used; any further sort columns are ignored.
            ColumnSort<TierJvmMemoryStatsFields> columnSort = context.getContext().iterator().next();
            // Loads every matching tier of the application, then sorts them in memory by the stat.
            List<TierListItem> tierListItems = fetchMetadata(request);

            // Returns every matching tier, sorted, with its total count.
            return sortByJVMMemory(request.timeRangeStart, request.timeRangeEnd, columnSort, tierListItems);
        }
    }

    /**
     * An inner class like the one above. It sorts items that are already loaded rather than
     * loading the tier list itself.
     */
    class TierJvmMemorySortStrategy extends SortStrategy<TierListRequestParam, TierJvmMemoryStatsFields, TierListItem> {

        @Override
        public PaginatedResult<TierListItem> sortKeys(PaginatedRequest<RequestFilter<TierListRequestParam, TierJvmMemoryStatsFields>, TierJvmMemoryStatsFields> request,
                                                      PageContext<TierListItem> pageContext,
                                                      SortStrategyContext<TierJvmMemoryStatsFields> context) throws ServerException {
            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(context);

            // Like the fetch-and-sort strategy, it takes only the first column sort from the
            // context.
            ColumnSort<TierJvmMemoryStatsFields> columnSort = context.getContext().iterator().next();
            // Sorts the data already in the page context instead of fetching tiers again.
            return sortByJVMMemory(request.timeRangeStart, request.timeRangeEnd,
                    columnSort, pageContext.getProcessedData());
        }
    }
}
