/*
 * Serves the tiers hardware page, which lists application tiers with their nodes and per-tier
 * hardware metrics (CPU, memory, disk I/O and network I/O) over a requested time range. At setup
 * it registers fetch-all, fetch-and-sort, sort and filter strategies in the page strategy
 * registry. Sorting on tier name or node count goes to the shared tier strategies. Sorting on any
 * of the eight hardware columns goes to the two inner strategies here. Those strategies load batch
 * hardware stats for the tiers and order the tier items by one metric value. fetchDataByKeys
 * builds full list items for a given set of tier ids, and it only queries metrics when a requested
 * column needs them.
 */
package com.appdynamics.platform.apm.paging.service.tiers;

import com.appdynamics.controller.api.util.TimeRangeUtil;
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
import com.appdynamics.platform.apm.paging.metadata.page.TiersHardwarePageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHardwareStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.ejb.TransactionAttribute;

@Singleton
@AS3CodeGen(exclude = true)
public class TiersHardwarePageService extends TiersPageService<TierHardwareStatsFields, TierListItem>
{
    /**
     * The eight hardware metric columns. fetchDataByKeys checks the requested result columns
     * against this set to decide whether the batch metrics query is needed at all. Tier name, node
     * count and component type are left out, so a request for only those columns makes no metrics
     * call.
     */
    private final Set TIER_HARDWARE_STATS_COLUMNS = new HashSet<>(Arrays.asList(new TierHardwareStatsFields[] {
        TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT,
        TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE,
        TierHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, TierHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC,
        TierHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, TierHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC
    }));
    /**
     * Metadata object returned by providePageMetadata; fetchDataByKeys asks it whether the
     * requested columns overlap the hardware columns.
     */
    private final TiersHardwarePageMetadata tiersHardwarePageMetadata;

    /**
     * Guice builds this singleton. All collaborators except the page metadata go straight to the
     * shared tiers base class, which holds the managers and DAOs used below.
     */
    @Inject
    public TiersHardwarePageService(Provider<PageStrategyRegistry> pageStrategyRegistry, IApplicationComponentManagerInternal appComponentManager,
        NodeService nodeService, TiersHardwarePageMetadata tiersHardwarePageMetadata, final ApplicationComponentDao applicationComponentDao,
        final ApplicationComponentNodeDao applicationComponentNodeDao)
    {
        super(pageStrategyRegistry, appComponentManager, nodeService, applicationComponentDao, applicationComponentNodeDao);
        this.tiersHardwarePageMetadata = tiersHardwarePageMetadata;
    }

    /**
     * Registers the four strategy kinds in one pass against the same registry. Any column not
     * registered for a strategy kind has no handler of that kind here.
     */
    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry)
    {
        setupFetchAllStrategy(pageStrategyRegistry);
        setupFetchAndSortStrategy(pageStrategyRegistry);
        setupSortStrategy(pageStrategyRegistry);
        setupFilterStrategy(pageStrategyRegistry);
    }

    @Override
    public PageMetadata<TierHardwareStatsFields, String> providePageMetadata()
    {
        return this.tiersHardwarePageMetadata;
    }

    /**
     * Fetch-all behaviour is the same as the other tiers pages, so the shared tiers strategy is
     * reused unchanged.
     */
    private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry)
    {
        pageStrategyRegistry.registerFetchAllStrategy(new TiersPageService.TiersFetchAllStrategy());
    }

    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry)
    {
        // A single instance serves all eight hardware columns. It keeps no per-column state and
        // reads the column to sort on from the sort context on each call.
        TiersHardwarePageService.TierHardwareStatsSortStrategy hardwareSortStrategy = new TierHardwareStatsSortStrategy();
        pageStrategyRegistry.registerSortStrategy(TierHardwareStatsFields.TIER_NAME,
            new TiersPageService.TierNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(TierHardwareStatsFields.NODE_COUNT,
            new TiersPageService.TierNodeCountSortStrategy());
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, hardwareSortStrategy);
        pageStrategyRegistry
            .registerSortStrategy(TierHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC, hardwareSortStrategy);
    }

    /**
     * Same column-to-strategy layout as setupSortStrategy. These strategies first load the tier
     * items themselves and then sort them, rather than sorting data a previous step already
     * produced.
     */
    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry)
    {
        TiersHardwarePageService.TierHardwareStatsFetchAndSortStrategy hardwareSortStrategy = new TiersHardwarePageService.TierHardwareStatsFetchAndSortStrategy();
        pageStrategyRegistry.registerFetchAndSortStrategy(TierHardwareStatsFields.TIER_NAME,
            new TiersPageService.TierNameFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(TierHardwareStatsFields.NODE_COUNT,
            new TiersPageService.TierNodeCountFetchAndSortStrategy());
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_CURRENT, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.CPU_UTILIZATION_PERCENT_AVERAGE, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_CURRENT, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.MEM_UTILIZATION_PERCENT_AVERAGE, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.DISK_IO_READS_KB_PER_SEC, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.DISK_IO_WRITES_KB_PER_SEC, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.NETWORK_IO_READS_KB_PER_SEC, hardwareSortStrategy);
        pageStrategyRegistry
            .registerFetchAndSortStrategy(TierHardwareStatsFields.NETWORK_IO_WRITES_KB_PER_SEC, hardwareSortStrategy);
    }

    /**
     * Filtering is registered only for tier name and component type. The hardware metric columns
     * have no filter strategy of their own.
     */
    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry)
    {
        pageStrategyRegistry.registerFetchAndFilterStrategy(TierHardwareStatsFields.TIER_NAME,
            new TiersPageService.TierNameFetchAndFilterStrategy());
        pageStrategyRegistry.registerFetchAndFilterStrategy(TierHardwareStatsFields.COMPONENT_TYPE,
            new TiersPageService.TierTypeFetchAndFilterStrategy());
    }

    /**
     * Builds one list item per tier found for the requested ids. Each item carries its node
     * children, its node count and its hardware stats. Tier ids that the manager does not return
     * produce no item, so totalCount is the number of tiers found, not the number of keys sent.
     */
    @Override
    @TransactionAttribute
    public PaginatedResult<TierListItem> fetchDataByKeys(PaginatedRequest<List<Long>, TierHardwareStatsFields> param)
        throws ServerException
    {
        this.validateTimeRange(param);
        this.validateRequestKey(param);
        List<TierHardwareStatsFields> resultColumns = param.resultColumns;
        // The requested keys are converted once and reused for the tier lookup, the node lookup
        // and the metrics batch. This keeps all three queries on the same id set.
        long[] keys = ArrayUtils.listToPrimitiveArray(param.requestFilter);
        ApplicationComponent[] tiers = this.applicationComponentManager.getApplicationComponentsById(keys);
        Map<Long, Set<ApplicationComponentNode>> nodesByTierIds = this.applicationComponentNodeDao
            .getApplicationComponentNodeIdAndNameByTierIds(ArrayUtils.primitiveArrayToSet(keys));
        // Starts as an empty map, so when no hardware column is requested every tier falls through
        // to the empty HardwareStats default below.
        Map<Long, HardwareStats> hardwareStatsForTierIds = new HashMap<>();
        if (this.providePageMetadata().shouldFetchResultColumns(resultColumns, TIER_HARDWARE_STATS_COLUMNS))
        {
            // Only the metrics behind the requested columns are named in the query. For example,
            // asking for CPU current alone leaves the memory, disk and network metrics out of the
            // batch.
            HashSet<String> metricNamesToFetch = TiersHardwarePageService.this.getMetricNamesToFetch(param.resultColumns);
            hardwareStatsForTierIds = TiersHardwarePageService.this
                ._fetchTiersHardwareStats(param.timeRangeStart, param.timeRangeEnd, keys, metricNamesToFetch);
        }

        List<TierListItem> tierListItems = new ArrayList<>();

        for (ApplicationComponent tier : tiers)
        {
            TierListItem tierListItem = new TierListItem(tier);
            // Nodes come from the map loaded in a single DAO call above, not from a query per
            // tier. The same list gives both the children array and the node count, so the two
            // always agree.
            List<AllAppInfraNodeItem> nodeItems = this._getNodeItemsForTier(tier, nodesByTierIds);
            tierListItem.setChildren(nodeItems.toArray(new AllAppInfraNodeItem[nodeItems.size()]));
            tierListItem.setNodeCount(nodeItems.size());
            HardwareStats hardwareStats = hardwareStatsForTierIds.get(Long.valueOf(tier.getId()));
            // A tier with no stats entry, such as one with no metric data in the range, still gets
            // a non-null empty HardwareStats. Callers can then read its fields without a null
            // check on the stats object.
            if (hardwareStats == null)
            {
                hardwareStats = new HardwareStats();
            }

            tierListItem.setHardwareStats(hardwareStats);
            tierListItems.add(tierListItem);
        }

        PaginatedResult<TierListItem> result = new PaginatedResult<>();
        result.data = tierListItems;
        result.totalCount = tierListItems.size();
        return result;
    }

    /**
     * Orders already-built tier items by the value of one hardware column. It runs one metrics
     * batch for just that column's metric, then feeds each tier's value into a
     * KeyPerformanceStatSortedSet. The set's direction flag is true only for ascending sorts. A
     * null or empty item list returns an empty result with a zero count and skips the metrics
     * call.
     */
    private PaginatedResult<TierListItem> sortHardwareStats(long timeRangeStart, long timeRangeEnd,
        ColumnSort<TierHardwareStatsFields> sortColumn, List<TierListItem> tierListItems) throws ServerException
    {
        if (tierListItems != null && !tierListItems.isEmpty())
        {
            HashSet<String> metricNamesToFetch = TiersHardwarePageService.this.getMetricNamesToFetch(Arrays.asList(new TierHardwareStatsFields[] {
                sortColumn.column
            }));
            // Keys the items by tier id so each stats entry can be matched back to its item. The
            // key set is also the id array sent in the metrics batch.
            Map<Long, TierListItem> tierIdVsTierItem = this.listToOrderedMap(tierListItems);
            Map<Long, HardwareStats> hardwareStatsList = TiersHardwarePageService.this
                ._fetchTiersHardwareStats(timeRangeStart, timeRangeEnd, ArrayUtils.setToPrimitiveArray(tierIdVsTierItem.keySet()),
                    metricNamesToFetch);
            KeyPerformanceStatSortedSet<TierListItem> keyPerformanceStatSortedSet = new KeyPerformanceStatSortedSet<>(
                sortColumn.direction.equals(SortDirection.ASC));
            Iterator<Entry<Long, HardwareStats>> iterator = hardwareStatsList.entrySet().iterator();

            // Entries come from the stats map returned by the batch. Each one pairs the tier id
            // and its float metric value with the item looked up by that id.
            while (iterator.hasNext())
            {
                Entry<Long, HardwareStats> entry = iterator.next();
                Long tierId = entry.getKey();
                HardwareStats hardwareStats = entry.getValue();
                // A missing metric inside the stats reads as 0.0, so such a tier sorts as if its
                // value were zero.
                float value = this._getHardwareStatsByField(sortColumn.column, hardwareStats);
                keyPerformanceStatSortedSet.add(tierId.longValue(), Float.valueOf(value), tierIdVsTierItem.get(tierId));
            }

            PaginatedResult<TierListItem> result = new PaginatedResult<>();
            result.data = keyPerformanceStatSortedSet.returnSortedEntities();
            result.totalCount = keyPerformanceStatSortedSet.returnSortedEntities().size();
            return result;
        }
        else
        {
            return new PaginatedResult<TierListItem>(Long.valueOf(0L));
        }
    }

    /**
     * Maps a column to the matching PerformanceValue in the stats and unwraps it as a float. A
     * null PerformanceValue gives 0.0F. Columns outside the eight hardware ones, such as TIER_NAME
     * or NODE_COUNT, reach the default branch and also give 0.0F.
     */
    private float _getHardwareStatsByField(TierHardwareStatsFields tierHardwareStatsFields, HardwareStats hardwareStats)
    {
        switch (tierHardwareStatsFields)
        {
            case CPU_UTILIZATION_PERCENT_CURRENT:
                PerformanceValue value = hardwareStats.getCpuUtilizationPercentCurrent();
                return value == null ? 0.0F : value.getValue();
            case CPU_UTILIZATION_PERCENT_AVERAGE:
                value = hardwareStats.getCpuUtilizationPercentAveraged();
                return value == null ? 0.0F : value.getValue();
            case MEM_UTILIZATION_PERCENT_CURRENT:
                value = hardwareStats.getMemoryUtilizationCurrentPercent();
                return value == null ? 0.0F : value.getValue();
            case MEM_UTILIZATION_PERCENT_AVERAGE:
                value = hardwareStats.getMemoryUtilizationAveragePercent();
                return value == null ? 0.0F : value.getValue();
            case DISK_IO_READS_KB_PER_SEC:
                value = hardwareStats.getDiskIOReadsKBSec();
                return value == null ? 0.0F : value.getValue();
            case DISK_IO_WRITES_KB_PER_SEC:
                value = hardwareStats.getDiskIOWriteKBSec();
                return value == null ? 0.0F : value.getValue();
            case NETWORK_IO_READS_KB_PER_SEC:
                value = hardwareStats.getNetworkIOReadsKBSec();
                return value == null ? 0.0F : value.getValue();
            case NETWORK_IO_WRITES_KB_PER_SEC:
                value = hardwareStats.getNetworkIOWritesKBSec();
                return value == null ? 0.0F : value.getValue();
            default:
                return 0.0F;
        }
    }

    /**
     * Turns the raw start and end values into a TimeRangeSpecifier, then asks the health metrics
     * manager for stats of all given tiers in one batch. It uses the application component entity
     * type, so the ids are read as tier ids.
     */
    private Map<Long, HardwareStats> _fetchTiersHardwareStats(long timeRangeStart, long timeRangeEnd,
        long[] tierIds, HashSet<String> metricNamesToFetch) throws ServerException
    {
        TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd);
        return this.healthMetricsManager.getHardwareStatsInBatch(EntityType.APPLICATION_COMPONENT, tierIds, trs, metricNamesToFetch);
    }

    /**
     * Inner, non-static class, so it can reach the enclosing service's fetchMetadata and
     * sortHardwareStats through TiersHardwarePageService.this. Used when the page must be loaded
     * and sorted in one step.
     */
    class TierHardwareStatsFetchAndSortStrategy extends
        FetchAndSortStrategy<TierListRequestParam, TierHardwareStatsFields, TierListItem>
    {
        @Override
        public PaginatedResult<TierListItem> fetchAndSortKeys(
            PaginatedRequest<RequestFilter<TierListRequestParam, TierHardwareStatsFields>, TierHardwareStatsFields> request,
            PageContext<TierListItem> pageContext, SortStrategyContext<TierHardwareStatsFields> strategyContext)
            throws ServerException
        {
            // Both checks run before any data is loaded. A bad time range or sort column therefore
            // fails without a database or metrics call.
            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(strategyContext);
            // Only the first column in the sort context is used, even if the context holds more
            // than one.
            ColumnSort<TierHardwareStatsFields> columnSort = (ColumnSort) strategyContext.getContext().iterator().next();
            // The tier items come from the enclosing service's metadata fetch for this request.
            // The sort step below then adds one metrics batch over those items' ids.
            List<TierListItem> tierListItems = TiersHardwarePageService.this.fetchMetadata(request);
            return TiersHardwarePageService.this.sortHardwareStats(request.timeRangeStart, request.timeRangeEnd, columnSort,
                tierListItems);
        }
    }

    /**
     * Sorts tier items an earlier pipeline step has already placed in the page context, instead of
     * loading them again. Like the fetch-and-sort variant, it is an inner class bound to the
     * enclosing service instance.
     */
    class TierHardwareStatsSortStrategy extends SortStrategy<TierListRequestParam, TierHardwareStatsFields, TierListItem>
    {
        @Override
        public PaginatedResult<TierListItem> sortKeys(
            PaginatedRequest<RequestFilter<TierListRequestParam, TierHardwareStatsFields>, TierHardwareStatsFields> request,
            PageContext<TierListItem> pageContext, SortStrategyContext<TierHardwareStatsFields> strategyContext)
            throws ServerException
        {
            // Validation matches the fetch-and-sort strategy, so a hardware-column sort has the
            // same preconditions whichever path handles it.
            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(strategyContext);
            // As in the fetch-and-sort strategy, only the first sort column is honoured. The
            // processed data passed below may be null or empty, and sortHardwareStats then returns
            // a zero-count result.
            ColumnSort<TierHardwareStatsFields> columnSort = (ColumnSort) strategyContext.getContext().iterator().next();
            return TiersHardwarePageService.this.sortHardwareStats(request.timeRangeStart, request.timeRangeEnd, columnSort,
                pageContext.getProcessedData());
        }
    }
}
