/*
 * Serves the tiers list page with a health column, wiring per-column paging strategies into a
 * PageStrategyRegistry. Sorting and filtering by tier name and node count, and filtering by
 * component type, use strategy classes defined elsewhere; health sorting is implemented here.
 * fetchDataByKeys turns a list of tier ids into TierListItems, each carrying its node children,
 * node count and health stats. Both inner health strategies hand off to sortByTierHealth, which
 * fetches health stats for the given items and orders them by PerformanceState. The inherited
 * applicationComponentManager and applicationComponentNodeDao fields supply the tier and node
 * data.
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
import com.appdynamics.platform.apm.paging.common.PageSortedSet;
import com.appdynamics.platform.apm.paging.common.PerformanceStateSortedSet;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.TiersHealthPageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHealthStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;

/**
 * Adds Health column to the tiers-page data.
 *
 */
@Singleton
@AS3CodeGen(exclude = true)
public class TiersHealthPageService extends TiersPageService<TierHealthStatsFields, TierListItem> {

	/**
	 * Supplies the page's column metadata, both to the framework through providePageMetadata and
	 * to fetchDataByKeys when it decides whether health data is needed.
	 */
	private final TiersHealthPageMetadata tiersHealthPageMetadata;

	@Inject
	public TiersHealthPageService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider,
			IApplicationComponentManagerInternal applicationComponentManagerInternal, NodeService nodeService,
			TiersHealthPageMetadata tiersHealthPageMetadata, ApplicationComponentDao applicationComponentDao,
			ApplicationComponentNodeDao applicationComponentNodeDao) {
		// The manager and DAOs passed up here are read later through the inherited
		// applicationComponentManager and applicationComponentNodeDao fields.
		super(pageStrategyRegistryProvider, applicationComponentManagerInternal, nodeService,
				applicationComponentDao, applicationComponentNodeDao);
		this.tiersHealthPageMetadata = tiersHealthPageMetadata;
	}

	/**
	 * Registers strategies keyed by TierHealthStatsFields. HEALTH gets fetch-and-sort and sort
	 * strategies but no filter, and COMPONENT_TYPE gets only a filter.
	 */
	@Override
	public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
		setupFetchAllStrategy(pageStrategyRegistry);
		setupFetchAndSortStrategy(pageStrategyRegistry);
		setupSortStrategy(pageStrategyRegistry);
		setupFilterStrategy(pageStrategyRegistry);
	}

	private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAllStrategy(new TiersFetchAllStrategy());
	}

	private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
		TierHealthFetchAndSortStrategy healthSort = new TierHealthFetchAndSortStrategy();

		pageStrategyRegistry.registerFetchAndSortStrategy(TierHealthStatsFields.TIER_NAME,
				new TierNameFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(TierHealthStatsFields.NODE_COUNT,
				new TierNodeCountFetchAndSortStrategy());
		// HEALTH's fetch-and-sort strategy first builds the item list from the request and then
		// sorts it. The HEALTH sort strategy registered below instead reuses items already in the
		// page context.
		pageStrategyRegistry.registerFetchAndSortStrategy(TierHealthStatsFields.HEALTH, healthSort);
	}

	private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
		TierHealthSortStrategy healthSort = new TierHealthSortStrategy();

		pageStrategyRegistry.registerSortStrategy(TierHealthStatsFields.TIER_NAME, new TierNameSortStrategy());
		pageStrategyRegistry.registerSortStrategy(TierHealthStatsFields.NODE_COUNT,
				new TierNodeCountSortStrategy());
		pageStrategyRegistry.registerSortStrategy(TierHealthStatsFields.HEALTH, healthSort);
	}

	/**
	 * Filtering is offered only on tier name and component type, so a filter on HEALTH or
	 * NODE_COUNT has no strategy here.
	 */
	private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAndFilterStrategy(TierHealthStatsFields.TIER_NAME,
				new TierNameFetchAndFilterStrategy());
		pageStrategyRegistry.registerFetchAndFilterStrategy(TierHealthStatsFields.COMPONENT_TYPE,
				new TierTypeFetchAndFilterStrategy());
	}

	@Override
	public PageMetadata<TierHealthStatsFields, String> providePageMetadata() {
		return tiersHealthPageMetadata;
	}

	/**
	 * The request filter holds tier ids. The key and time range are validated before any lookup,
	 * because the health fetch below uses timeRangeStart and timeRangeEnd.
	 */
	@Override
	@TransactionAttribute
	public PaginatedResult<TierListItem> fetchDataByKeys(PaginatedRequest<List<Long>, TierHealthStatsFields> request)
			throws ServerException {
		validateRequestKey(request);
		validateTimeRange(request);

		// The same ids are used twice: as an array for the tier lookup and as a set for the single
		// batched node query.
		long[] tierIds = ArrayUtils.listToPrimitiveArray(request.requestFilter);
		ApplicationComponent[] tiers = applicationComponentManager.getApplicationComponentsById(tierIds);
		Map<Long, Set<ApplicationComponentNode>> nodesByTierIds = applicationComponentNodeDao
				.getApplicationComponentNodeIdAndNameByTierIds(ArrayUtils.primitiveArrayToSet(tierIds));

		// HEALTH is the only column that needs metric data. If the metadata finds no need to fetch
		// it, the map stays empty and every tier falls back to an empty HealthMetricStats below.
		Set<TierHealthStatsFields> columnsToBeFetched = new HashSet<TierHealthStatsFields>(Arrays.asList(TierHealthStatsFields.HEALTH));
		boolean shouldFetchContinue = tiersHealthPageMetadata.shouldFetchResultColumns(request.resultColumns,
				columnsToBeFetched);
		Map<Long, HealthMetricStats> healthMetricsStatsForTierId = new HashMap<Long, HealthMetricStats>();
		if (shouldFetchContinue) {
			// Machine and app availability are never requested on this page. Only the health flag
			// can be turned on, and only when resultColumns is non-null and names HEALTH
			// explicitly.
			boolean fetchMachineAvailabilityMetric = false;
			boolean fetchAppAvailabilityMetric = false;
			boolean fetchHealthStats = false;
			if (request.resultColumns != null && request.resultColumns.contains(TierHealthStatsFields.HEALTH)) {
				fetchHealthStats = true;
			}
			healthMetricsStatsForTierId = _fetchHealthStats(request.timeRangeStart, request.timeRangeEnd, tierIds,
					fetchMachineAvailabilityMetric, fetchAppAvailabilityMetric, fetchHealthStats,
					EntityType.APPLICATION_COMPONENT);
		}

		List<TierListItem> tierListItems = new ArrayList<TierListItem>();
		for (ApplicationComponent tier : tiers) {
			TierListItem tierEntry = new TierListItem(tier);

			// A tier with no fetched stats gets an empty HealthMetricStats, so no item carries a
			// null health value.
			HealthMetricStats healthMetricStats = healthMetricsStatsForTierId.get(tier.getId());
			if (healthMetricStats == null) {
				healthMetricStats = new HealthMetricStats();
			}

			tierEntry.setHealthMetricStats(healthMetricStats);

			// nodeCount is taken from the size of the children array, so the count column always
			// matches the listed nodes.
			List<AllAppInfraNodeItem> nodeItems = _getNodeItemsForTier(tier, nodesByTierIds);

			tierEntry.setChildren(nodeItems.toArray(new AllAppInfraNodeItem[nodeItems.size()]));
			tierEntry.setNodeCount(nodeItems.size());

			tierListItems.add(tierEntry);
		}

		PaginatedResult<TierListItem> result = new PaginatedResult<TierListItem>();
		result.data = tierListItems;
		// totalCount is the number of tiers returned, not a wider page total. For example, ids [5,
		// 7, 9] that resolve to three tiers give totalCount 3.
		result.totalCount = tierListItems.size();

		return result;
	}

	// //////////// Health Column Sort Implementations ////////////

	private PaginatedResult<TierListItem> sortByTierHealth(long timeRangeStart, long timeRangeEnd,
			ColumnSort<TierHealthStatsFields> sortColumn, List<TierListItem> tierListItems)
			throws ServerException {
		// Null or empty input returns a zero-count result without calling the health fetch. This
		// also guarantees that _sortHealthStatsByField receives a non-empty map and returns a
		// non-null set.
		if (tierListItems == null || tierListItems.isEmpty()) {
			return new PaginatedResult<TierListItem>(0L);
		}

		// decide which metrics to fetch for the sort column
		boolean fetchHealthMetric = false;
		boolean fetchMachineAvailabilityMetric = false;
		boolean fetchAppAvailabilityMetric = false;
		// For any column other than HEALTH, all three fetch flags stay false, and
		// _sortHealthStatsByField then throws ValidationException for that column.
		if (sortColumn.column.equals(TierHealthStatsFields.HEALTH)) {
			fetchHealthMetric = true;
		}

		// Items are keyed by tier id. The key set supplies the ids for the health fetch, and the
		// map supplies the items that are added to the sorted set.
		Map<Long, TierListItem> tierIdVsTierItem = listToOrderedMap(tierListItems);
		Map<Long, HealthMetricStats> healthMetricStatsMap = _fetchHealthStats(timeRangeStart, timeRangeEnd,
				ArrayUtils.setToPrimitiveArray(tierIdVsTierItem.keySet()), fetchMachineAvailabilityMetric,
				fetchAppAvailabilityMetric, fetchHealthMetric, EntityType.APPLICATION_COMPONENT);

		PageSortedSet<PerformanceState, TierListItem> resultSortedSet = _sortHealthStatsByField(sortColumn,
				healthMetricStatsMap, tierIdVsTierItem);

		PaginatedResult<TierListItem> result = new PaginatedResult<TierListItem>();
		// The sorted set decides the order of the result. totalCount counts the sorted entities,
		// so it matches the data list.
		result.data = resultSortedSet.returnSortedEntities();
		result.totalCount = resultSortedSet.returnSortedEntities().size();

		return result;
	}

	private PageSortedSet<PerformanceState, TierListItem>
			_sortHealthStatsByField(ColumnSort<TierHealthStatsFields> sortColumn,
					Map<Long, HealthMetricStats> healthMetricStatsMap, Map<Long, TierListItem> tierIdVsTierItem)
					throws ValidationException {
		// The set is created lazily on the first entry, where the sort direction is known. An ASC
		// direction is passed as true to the PerformanceStateSortedSet constructor.
		PageSortedSet<PerformanceState, TierListItem> pageSortedSet = null;

		// Every tier is added to the sorted set. Tiers the health fetch returned nothing for are
		// sorted with an empty HealthMetricStats.
		for (Map.Entry<Long, TierListItem> entry : tierIdVsTierItem.entrySet()) {
			Long tierId = entry.getKey();
			// Tiers missing from the fetched map still get sorted, using the state of an empty
			// HealthMetricStats.
			HealthMetricStats healthStats = healthMetricStatsMap.get(tierId);
			if (healthStats == null) {
				healthStats = new HealthMetricStats();
			}
			TierHealthStatsFields sortField = sortColumn.column;
			switch (sortField) {
			case HEALTH: {
				if (pageSortedSet == null) {
					pageSortedSet = new PerformanceStateSortedSet<TierListItem>(
							sortColumn.direction.equals(SortDirection.ASC));
				}
				PerformanceState state = healthStats.getState();
				TierListItem tierItem = tierIdVsTierItem.get(tierId);
				// Each tier is added under its id, with its PerformanceState as the sort key.
				pageSortedSet.add(tierId.longValue(), state, tierItem);
				break;
			}
			default:
				// Any non-HEALTH sort column is rejected on the first entry, before any tier is
				// added.
				throw new ValidationException("Unexpected sort field type: " + sortField.name());
			}

		}
		return pageSortedSet;
	}

	/**
	 * Used when items have not yet been fetched for the page: it loads them with the inherited
	 * fetchMetadata and then sorts them by health.
	 */
	class TierHealthFetchAndSortStrategy extends FetchAndSortStrategy<TierListRequestParam, TierHealthStatsFields, TierListItem> {

		@Override
		public PaginatedResult<TierListItem> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<TierListRequestParam, TierHealthStatsFields>, TierHealthStatsFields> request,
				PageContext<TierListItem> pageContext, SortStrategyContext<TierHealthStatsFields> strategyContext)
				throws ServerException {
			PaginationService.validateTimeRange(request);
			PaginationService.validateSortColumn(strategyContext);

			// This runs after validateSortColumn. Only the first ColumnSort is used, and any
			// further sort columns are ignored.
			ColumnSort<TierHealthStatsFields> columnSort = strategyContext.getContext()
					.iterator().next();
			List<TierListItem> tierListItems = fetchMetadata(request);

			return sortByTierHealth(request.timeRangeStart, request.timeRangeEnd, columnSort, tierListItems);
		}

	}

	/**
	 * Used when the page context already holds processed items: only health stats are fetched, and
	 * those items are re-sorted.
	 */
	class TierHealthSortStrategy extends SortStrategy<TierListRequestParam, TierHealthStatsFields, TierListItem> {

		@Override
		public PaginatedResult<TierListItem> sortKeys(
				PaginatedRequest<RequestFilter<TierListRequestParam, TierHealthStatsFields>, TierHealthStatsFields> request,
				PageContext<TierListItem> pageContext, SortStrategyContext<TierHealthStatsFields> strategyContext)
				throws ServerException {
			// The time range is validated here as well, because sortByTierHealth fetches health
			// stats over that range.
			PaginationService.validateTimeRange(request);
			PaginationService.validateSortColumn(strategyContext);

			ColumnSort<TierHealthStatsFields> columnSort = strategyContext.getContext()
					.iterator().next();

			return sortByTierHealth(request.timeRangeStart, request.timeRangeEnd, columnSort,
					pageContext.getProcessedData());
		}

	}
}
