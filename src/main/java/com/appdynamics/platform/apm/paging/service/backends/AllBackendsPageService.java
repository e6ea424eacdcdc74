/*
 * Serves a paginated list of backends in two phases: strategies registered with the page strategy
 * registry first produce an ordered or filtered list of backend ids, then fetchDataByKeys turns a
 * page of those ids into list items with name, type and performance stats. Subclasses supply only
 * fetchAllData, the full id list. The fetch-all strategy and every fetch-and-filter or
 * fetch-and-sort strategy fall back to fetchAllData when the page context holds no processed ids,
 * while the plain sort strategies reorder the processed ids as given. Sorting by a performance
 * column reads stats for the request's time range, so both time range bounds must be positive.
 */
package com.appdynamics.platform.apm.paging.service.backends;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.paging.FetchAllStrategy;
import com.appdynamics.platform.apm.paging.FetchAndFilterStrategy;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.KeyPerformanceStatSortedSet;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.BackendPageMetaData;
import com.appdynamics.platform.apm.service.backend.BackendPerformanceRequestStatsService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.BackendPerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendListItem;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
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

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Abstract, with fetchAllData left to subclasses; the type arguments are the request parameter,
 * the field enum, the key type Long and the row item returned for each key.
 */
@AS3CodeGen(exclude = true)
public abstract class AllBackendsPageService extends
		PaginationService<AllBackendsRequestParam, AllBackendsFields, Long, AllBackendListItem> {

	/**
	 * These three names are what isDatabaseBackend compares the exit point subtype and exit point
	 * type against; matching uses equals, so it is exact and case-sensitive.
	 */
	private static final String JDBC = "JDBC";
	private static final String ADODOTNET = "ADODOTNET";
	private static final String DB = "DB";
	/**
	 * Name of the meta info pair whose value getBackendType prefers over the resolution info's
	 * exit point subtype.
	 */
	private static final String EXIT_POINT_TYPE = "exit-point-type";

	/**
	 * Protected and not final, so subclasses can reach it; in this class it is read only in
	 * getUnresovedBackendInfoMap, to load call info by id.
	 */
	protected IApplicationComponentManagerInternal applicationComponentManager;
	private final BackendPerformanceRequestStatsService backendPerformanceRequestStatsService;
	private final BackendService backendService;
	/**
	 * Returned as the page metadata and also consulted to decide which result columns are
	 * requested and to map filter fields to domain columns.
	 */
	private final BackendPageMetaData backendPageMetaData;

	@Inject
	public AllBackendsPageService(Provider<PageStrategyRegistry> pageStrategyRegistry,
			IApplicationComponentManagerInternal applicationComponentManager,
			BackendPerformanceRequestStatsService backendPerformanceRequestStatsService,
			BackendPageMetaData backendPageMetaData, BackendService backendService) {
		// The registry is passed to the base class as a Provider; setupPageStrategies below is
		// handed a registry to fill with this page's strategies.
		super(pageStrategyRegistry);

		this.applicationComponentManager = applicationComponentManager;
		this.backendPerformanceRequestStatsService = backendPerformanceRequestStatsService;
		this.backendPageMetaData = backendPageMetaData;
		this.backendService = backendService;
	}

	/**
	 * Registers one fetch-all strategy, a filter strategy for NAME only, and both a fetch-and-sort
	 * and a plain sort strategy for each of NAME, TYPE, RESPONSE_TIME, CALLS, CALLS_PER_MIN,
	 * ERRORS and ERRORS_PER_MIN.
	 */
	@Override
	public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
		setupFetchAllStrategy(pageStrategyRegistry);
		setupFilterStrategy(pageStrategyRegistry);
		setupFetchAndSortStrategy(pageStrategyRegistry);
		setupSortStrategy(pageStrategyRegistry);
	}

	/**
	 * The full id list the fetch strategies start from when the page context has none; with
	 * SUPPORTS it joins a caller's transaction if one exists and otherwise runs without one.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public abstract List<Long> fetchAllData(
			PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request)
			throws ServerException;

	@Override
	public BackendPageMetaData providePageMetadata() {
		return backendPageMetaData;
	}

	/**
	 * Ordering is done by the backend service; ASC is passed as true and any other direction as
	 * false.
	 */
	private List<Long> _sortBackendsByName(List<Long> backendIds, SortDirection sortDirection) {
		List<Long> sortedBackendIds = backendService.sortUnresolvedBackendCallInfoEntitiesByName(backendIds,
				sortDirection.equals(SortDirection.ASC));

		return sortedBackendIds;
	}

	/**
	 * Same as the name sort but ordered by type in the backend service; ASC becomes true, anything
	 * else false.
	 */
	private List<Long> _sortBackendsByType(List<Long> backendIds, SortDirection sortDirection) {
		List<Long> sortedBackendIds = backendService.sortUnresolvedBackendCallInfoEntitiesByType(backendIds,
				sortDirection.equals(SortDirection.ASC));

		return sortedBackendIds;
	}

	/**
	 * Loads stats for every given id but only for the sort column, turns each into one float, and
	 * lets KeyPerformanceStatSortedSet order the ids by that value. Null entries in the stats
	 * array are skipped, so an id with no stats is not in the result and totalCount counts only
	 * the ids that were added.
	 */
	private PaginatedResult<Long> _sortBackendsByPerformanceSummaries(long timeRangeStart, long timeRangeEnd,
			List<Long> backendIds, ColumnSort<AllBackendsFields> columnSort) throws ServerException {
		// Both bounds must be above zero; for example start 0 and end 1000 raises
		// ValidationException instead of sorting. The order of start and end is not checked here.
		if (timeRangeStart > 0 && timeRangeEnd > 0) {
			TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(timeRangeStart, timeRangeEnd);
			BackendPerformanceRequestStats[] backendPerformanceRequestStats = backendPerformanceRequestStatsService
					.getPerformanceRequestStatsForBackendIds(ArrayUtils.listToPrimitiveArray(backendIds), trs,
							Arrays.asList(columnSort.column));
			KeyPerformanceStatSortedSet keyPerformanceStatSortedSet = new KeyPerformanceStatSortedSet(
					columnSort.direction.equals(SortDirection.ASC));

			for (BackendPerformanceRequestStats requestStats : backendPerformanceRequestStats) {
				if (requestStats != null) {
					// A missing value for the column is read as 0, so such a backend sorts
					// alongside one whose value really is 0.
					float value = getPerformanceStatsByField(columnSort.column, requestStats.getStats()
							.getPerformanceStats());
					keyPerformanceStatSortedSet.add(requestStats.getIdentifier().getUnresolvedBackendCallId(),
							Float.valueOf(value));
				}
			}

			PaginatedResult<Long> result = new PaginatedResult<Long>();
			result.data = keyPerformanceStatSortedSet.returnSortedList();
			result.totalCount = keyPerformanceStatSortedSet.returnSortedList().size();

			return result;
		} else {
			throw new ValidationException("sortBackendsByPerformanceSummaries time range is invalid - start:"
					+ timeRangeStart + " end: " + timeRangeEnd);
		}
	}

	/**
	 * Builds the row items for one page of ids, keeping the order in which the ids arrive. The
	 * time range is validated first, then a null or empty id list is rejected before any lookup.
	 * Call info is loaded for every id, while performance stats are loaded only when a performance
	 * column is among the result columns. With no value, the annotation means the EJB default,
	 * REQUIRED.
	 */
	@TransactionAttribute
	@Override
	public PaginatedResult<AllBackendListItem> fetchDataByKeys(
			PaginatedRequest<List<Long>, AllBackendsFields> request) throws ServerException {
		PaginationService.validateTimeRange(request);

		if (request.requestFilter == null || request.requestFilter.size() == 0) {
			throw new ValidationException(
					"All Backends Pagination Service: backend ids are empty for fetchDataByKeys()");
		}
		// Both the call info lookup and the stats service take a primitive array, so the list is
		// converted once and shared.
		long[] backendIds = ArrayUtils.listToPrimitiveArray(request.requestFilter);

		Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap = getUnresovedBackendInfoMap(backendIds);

		List<AllBackendsFields> resultColumns = request.resultColumns;

		// The same time range drives the stats lookup for every id on the page.
		TimeRangeSpecifier trs = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
		Map<Long, BackendPerformanceRequestStats> backendPerformanceRequestStatsMap = this
				.getBackendPerformanceRequestStatsMap(resultColumns, trs, backendIds);

		List<AllBackendListItem> backendListItems = getBackendListItems(backendIds, resultColumns,
				unresolvedBackendCallInfoMap, backendPerformanceRequestStatsMap);

		PaginatedResult<AllBackendListItem> result = new PaginatedResult<AllBackendListItem>();
		result.data = backendListItems;
		result.totalCount = backendListItems.size();
		return result;
	}

	/**
	 * Produces one item per id in the order of backendIds; it expects every id to have an entry in
	 * the call info map, since the display name is read from it directly. Type and stats are set
	 * only when their conditions below hold and are otherwise left unset on the item.
	 */
	private List<AllBackendListItem> getBackendListItems(long[] backendIds, List<AllBackendsFields> resultColumns,
			Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap,
			Map<Long, BackendPerformanceRequestStats> backendPerformanceRequestStatsMap) {
		List<AllBackendListItem> backendListItems = new ArrayList<AllBackendListItem>();
		for (long backendId : backendIds) {
			UnresolvedBackendCallInfo backendCallInfo = unresolvedBackendCallInfoMap.get(backendId);
			AllBackendListItem backendListItem = new AllBackendListItem();
			backendListItem.setId(backendId);
			backendListItem.setName(backendCallInfo.getDisplayName());

			/*
			 * The type is only filled in for a resolved backend call, which has
			 * non null resolution info. It is taken from the exit-point-type
			 * meta info, or else from the resolution info's exit point subtype.
			 */
			if ((backendCallInfo.getResolutionInfo() != null && backendPageMetaData.shouldFetchResultColumns(
					resultColumns, AllBackendsFields.TYPE))) {
				backendListItem.setExitPointSubtype(getBackendType(backendCallInfo));

			}

			// The map is empty when no performance column was requested, and then performance
			// stats are left unset. An id with no entry in the map is also left without
			// performance stats.
			if (backendPerformanceRequestStatsMap != null && backendPerformanceRequestStatsMap.size() > 0
					&& backendPerformanceRequestStatsMap.get(backendId) != null) {
				backendListItem.setPerformanceStats(backendPerformanceRequestStatsMap.get(backendId).getStats()
						.getPerformanceStats());
			}
			backendListItems.add(backendListItem);
		}
		return backendListItems;
	}

	/**
	 * One fetch-all strategy serves the page, with no per-column registration.
	 */
	private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAllStrategy(new BackendFetchAllStrategy());
	}

	/**
	 * NAME is the only field registered for filtering, but the strategy itself applies every
	 * criterion in its context that maps to a domain column.
	 */
	private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAndFilterStrategy(AllBackendsFields.NAME,
				new BackendFetchAndFilterStategy());
	}

	/**
	 * The five performance columns each get their own instance of the same strategy class; which
	 * column to sort by is read from the sort context at call time, not from this registration.
	 */
	private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.NAME,
				new BackendNameFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.TYPE,
				new BackendTypeFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.RESPONSE_TIME,
				new BackendKPIFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.CALLS, new BackendKPIFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.CALLS_PER_MIN,
				new BackendKPIFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.ERRORS,
				new BackendKPIFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllBackendsFields.ERRORS_PER_MIN,
				new BackendKPIFetchAndSortStrategy());
	}

	/**
	 * These strategies reorder ids already in the page context and never call fetchAllData.
	 */
	private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerSortStrategy(AllBackendsFields.NAME, new BackendNameSortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllBackendsFields.TYPE, new BackendTypeSortStrategy());
		pageStrategyRegistry
				.registerSortStrategy(AllBackendsFields.RESPONSE_TIME, new BackendKPISortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllBackendsFields.CALLS, new BackendKPISortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllBackendsFields.CALLS_PER_MIN, new BackendKPISortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllBackendsFields.ERRORS, new BackendKPISortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllBackendsFields.ERRORS_PER_MIN, new BackendKPISortStrategy());
	}

	/**
	 * Declared as an inner, non-static class so it can call the enclosing service's fetchAllData;
	 * totalCount is the size of the whole id list, and the page context is not read.
	 */
	class BackendFetchAllStrategy extends FetchAllStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> fetchAllKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext context) throws ServerException {
			PaginatedResult<Long> result = new PaginatedResult<Long>();

			result.data = AllBackendsPageService.this.fetchAllData(request);
			result.totalCount = result.data.size();

			return result;
		}
	}

	/**
	 * Filters the ids already in the page context, or the full id set when there are none, by
	 * passing parallel lists of domain columns and query strings to the backend service.
	 */
	class BackendFetchAndFilterStategy extends
			FetchAndFilterStrategy<AllBackendsRequestParam, AllBackendsFields, Long, String> {

		@Override
		public PaginatedResult<Long> fetchAndFilterKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, FilterStrategyContext<AllBackendsFields, String> strategyContext)
				throws ServerException {
			PaginationService.validateFilterCriteria(strategyContext);

			// A null processed list and an empty one are handled alike: both mean starting again
			// from fetchAllData.
			List<Long> keys = pageContext.getProcessedData();

			if (keys == null || keys.isEmpty()) {
				keys = AllBackendsPageService.this.fetchAllData(request);
			}

			List<DomainColumn> filteringColumns = new ArrayList<DomainColumn>();
			List<String> filterQueries = new ArrayList<String>();

			List<PageFilterCriteria<AllBackendsFields, String>> pageFilterCriteriaList = strategyContext
					.getContext();
			// Criteria whose field has no mapped domain column, or whose query is null, are
			// dropped; column and query are added together, so position i in both lists describes
			// one criterion. For example, criteria (NAME, "db") and (TYPE, null) yield one column
			// and one query.
			for (PageFilterCriteria<AllBackendsFields, String> filterCriteria : pageFilterCriteriaList) {
				AllBackendsFields field = filterCriteria.getField();
				DomainColumn column = providePageMetadata().getMappedDomainColumn(field);

				String query = filterCriteria.getCriteria();
				if (column != null && query != null) {
					filteringColumns.add(column);
					filterQueries.add(query);
				}
			}

			List<Long> filteredBackendIds = backendService.filterUnresolvedBackendCallInfoEntities(keys,
					filteringColumns, filterQueries);

			PaginatedResult<Long> result = new PaginatedResult<Long>();
			result.data = filteredBackendIds;
			result.totalCount = filteredBackendIds.size();

			return result;
		}
	}

	/**
	 * Sorts by name, starting from the processed ids or, when they are null or empty, from
	 * fetchAllData.
	 */
	class BackendNameFetchAndSortStrategy extends
			FetchAndSortStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, SortStrategyContext<AllBackendsFields> strategyContext)
				throws ServerException {
			PaginationService.validateSortColumn(strategyContext);

			List<Long> keys = pageContext.getProcessedData();
			if (keys == null || keys.isEmpty()) {
				keys = AllBackendsPageService.this.fetchAllData(request);
			}

			// Only the first ColumnSort in the context is read; any further sorts are not applied.
			List<Long> sortedIds = _sortBackendsByName(keys, strategyContext.getContext().iterator().next().direction);

			PaginatedResult<Long> result = new PaginatedResult<Long>();
			result.data = sortedIds;
			result.totalCount = sortedIds.size();

			return result;
		}

	}

	/**
	 * Same flow as the name strategy, but the ids are ordered by type in the backend service.
	 */
	class BackendTypeFetchAndSortStrategy extends
			FetchAndSortStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, SortStrategyContext<AllBackendsFields> strategyContext)
				throws ServerException {
			PaginationService.validateSortColumn(strategyContext);

			List<Long> keys = pageContext.getProcessedData();
			if (keys == null || keys.isEmpty()) {
				keys = AllBackendsPageService.this.fetchAllData(request);
			}

			List<Long> sortedIds = _sortBackendsByType(keys, strategyContext.getContext().iterator().next().direction);

			PaginatedResult<Long> result = new PaginatedResult<Long>();
			result.data = sortedIds;
			result.totalCount = sortedIds.size();

			return result;
		}

	}

	/**
	 * Sorts by one performance column; the time range is validated here as well, because the stats
	 * it sorts by are read for that range.
	 */
	class BackendKPIFetchAndSortStrategy extends
			FetchAndSortStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> fetchAndSortKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, SortStrategyContext<AllBackendsFields> strategyContext)
				throws ServerException {
			PaginationService.validateSortColumn(strategyContext);
			PaginationService.validateTimeRange(request);

			List<Long> keys = pageContext.getProcessedData();
			if (keys == null || keys.isEmpty()) {
				keys = AllBackendsPageService.this.fetchAllData(request);
			}
			ColumnSort<AllBackendsFields> columnSort = strategyContext.getContext().iterator().next();

			// The result can hold fewer ids than keys, since ids without stats are left out of the
			// sorted set.
			return _sortBackendsByPerformanceSummaries(request.timeRangeStart, request.timeRangeEnd, keys, columnSort);
		}
	}

	/**
	 * Reorders the processed ids by name; unlike the fetch-and-sort variant it does not fall back
	 * to fetchAllData.
	 */
	class BackendNameSortStrategy extends SortStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> sortKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, SortStrategyContext<AllBackendsFields> strategyContext)
				throws ServerException {
			PaginationService.validateSortColumn(strategyContext);

			List<Long> keys = pageContext.getProcessedData();

			ColumnSort<AllBackendsFields> columnSort = strategyContext.getContext().iterator().next();

			List<Long> sortedIds = _sortBackendsByName(keys, columnSort.direction);

			PaginatedResult<Long> result = new PaginatedResult<Long>();
			result.data = sortedIds;
			result.totalCount = sortedIds.size();

			return result;
		}
	}

	/**
	 * Reorders the processed ids by type, after validating the time range and the sort column.
	 */
	class BackendTypeSortStrategy extends SortStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> sortKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, SortStrategyContext<AllBackendsFields> strategyContext)
				throws ServerException {
			PaginationService.validateTimeRange(request);
			PaginationService.validateSortColumn(strategyContext);

			List<Long> keys = pageContext.getProcessedData();

			ColumnSort<AllBackendsFields> columnSort = strategyContext.getContext().iterator().next();

			List<Long> sortedIds = _sortBackendsByType(keys, columnSort.direction);

			PaginatedResult<Long> result = new PaginatedResult<Long>();
			result.data = sortedIds;
			result.totalCount = sortedIds.size();

			return result;
		}
	}

	/**
	 * Reorders the processed ids by the first sort column's performance value, using the time
	 * range from the request.
	 */
	class BackendKPISortStrategy extends SortStrategy<AllBackendsRequestParam, AllBackendsFields, Long> {

		@Override
		public PaginatedResult<Long> sortKeys(
				PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request,
				PageContext<Long> pageContext, SortStrategyContext<AllBackendsFields> strategyContext)
				throws ServerException {
			PaginationService.validateTimeRange(request);
			PaginationService.validateSortColumn(strategyContext);

			List<Long> keys = pageContext.getProcessedData();

			ColumnSort<AllBackendsFields> columnSort = strategyContext.getContext().iterator().next();

			return _sortBackendsByPerformanceSummaries(request.timeRangeStart, request.timeRangeEnd, keys, columnSort);
		}
	}

	/**
	 * Returns true when the resolution info's exit point subtype, or else the string form of its
	 * exit point type, equals one of the three database names. For example, subtype "HTTP" with an
	 * exit point type whose string is JDBC still returns true; a null call info or null resolution
	 * info gives false.
	 */
	protected static boolean isDatabaseBackend(UnresolvedBackendCallInfo unresolvedBackendCallInfo) {
		if (unresolvedBackendCallInfo != null && unresolvedBackendCallInfo.getResolutionInfo() != null) {
			String exitPointSubType = unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype();
			if (exitPointSubType != null
					&& (exitPointSubType.equals(JDBC) || exitPointSubType.equals(ADODOTNET) || exitPointSubType
							.equals(DB))) {
				return true;
			}

			TransactionExitPointType transactionExitPointType = unresolvedBackendCallInfo.getResolutionInfo()
					.getExitPointType();
			if (transactionExitPointType != null
					&& (transactionExitPointType.toString().equals(JDBC)
							|| transactionExitPointType.toString().equals(ADODOTNET) || transactionExitPointType
							.toString().equals(DB))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Maps each of the five performance columns to its value in the stats; a null value gives 0,
	 * and any other field, such as NAME or TYPE, matches no case and also gives 0.
	 */
	private float getPerformanceStatsByField(AllBackendsFields backendsField, PerformanceStats performanceStats) {
		switch (backendsField) {
		case RESPONSE_TIME:
			PerformanceValue value = performanceStats.getAverageResponseTime();
			return value == null ? 0f : value.getValue();

		case CALLS:
			value = performanceStats.getNumberOfCalls();
			return value == null ? 0f : value.getValue();

		case CALLS_PER_MIN:
			value = performanceStats.getCallsPerMinute();
			return value == null ? 0f : value.getValue();

		case ERRORS:
			value = performanceStats.getNumberOfErrors();
			return value == null ? 0f : value.getValue();

		case ERRORS_PER_MIN:
			value = performanceStats.getErrorsPerMinute();
			return value == null ? 0f : value.getValue();
		}

		return 0f;
	}

	/**
	 * Keys the call info by its own id and skips null entries; if two entries share an id, the
	 * later one replaces the earlier in the map.
	 */
	private Map<Long, UnresolvedBackendCallInfo> getUnresovedBackendInfoMap(long[] backendIds)
			throws ServerException {
		UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = applicationComponentManager
				.getUnresolvedBackendCallInfosById(backendIds);

		Map<Long, UnresolvedBackendCallInfo> unresolvedBackendCallInfoMap = new HashMap<Long, UnresolvedBackendCallInfo>();
		for (UnresolvedBackendCallInfo info : unresolvedBackendCallInfos) {
			if (info != null) {
				long backendId = info.getId();
				unresolvedBackendCallInfoMap.put(backendId, info);
			}
		}
		return unresolvedBackendCallInfoMap;
	}

	/**
	 * Returns an empty map without calling the stats service when shouldFetchResultColumns reports
	 * that none of the five performance columns is needed. Otherwise stats for all result columns
	 * are requested and keyed by unresolved backend call id, skipping null entries.
	 */
	private Map<Long, BackendPerformanceRequestStats> getBackendPerformanceRequestStatsMap(
			List<AllBackendsFields> resultColumns, TimeRangeSpecifier trs, long[] backendIds)
			throws ServerException {
		if (!backendPageMetaData.shouldFetchResultColumns(resultColumns, new HashSet<AllBackendsFields>(Arrays.asList(
				AllBackendsFields.RESPONSE_TIME, AllBackendsFields.CALLS, AllBackendsFields.CALLS_PER_MIN,
				AllBackendsFields.ERRORS, AllBackendsFields.ERRORS_PER_MIN)))) {
			return new HashMap<Long, BackendPerformanceRequestStats>();
		}

		BackendPerformanceRequestStats[] backendPerformanceRequestStats = backendPerformanceRequestStatsService
				.getPerformanceRequestStatsForBackendIds(backendIds, trs, resultColumns);

		Map<Long, BackendPerformanceRequestStats> backendPerformanceRequestStatsMap = new HashMap<Long, BackendPerformanceRequestStats>();
		for (BackendPerformanceRequestStats stats : backendPerformanceRequestStats) {
			if (stats != null) {
				long backendId = stats.getIdentifier().getUnresolvedBackendCallId();
				backendPerformanceRequestStatsMap.put(backendId, stats);
			}
		}
		return backendPerformanceRequestStatsMap;
	}

	/**
	 * The exit-point-type meta value wins whenever it is present, even over the resolution info;
	 * when the pair is missing or its value is null, the resolution info's exit point subtype is
	 * used, or null when there is no resolution info.
	 */
	private String getBackendType(UnresolvedBackendCallInfo backendCallInfo) {
		String backendType = getValueFromNameValuePairs(EXIT_POINT_TYPE, backendCallInfo.getMetaInfo());
		if (backendType != null) {
			return backendType;
		}
		return backendCallInfo.getResolutionInfo() != null ? backendCallInfo.getResolutionInfo()
				.getExitPointSubtype() : null;
	}

	/**
	 * Gives null both when no pair has the name and when the matching pair's value is null.
	 */
	private String getValueFromNameValuePairs(String propName, NameValuePair[] nameValueProps) {
		NameValuePair nvp = getNameValuePairByName(propName, nameValueProps);
		return nvp != null ? nvp.getValue() : null;
	}

	/**
	 * The first pair whose name equals propName exactly wins; pairs with a null name are skipped,
	 * and a null name or null array gives null.
	 */
	private NameValuePair getNameValuePairByName(String propName, NameValuePair[] nameValueProps) {
		if (propName == null || nameValueProps == null) {
			return null;
		}

		for (NameValuePair nameValuePair : nameValueProps) {
			if (nameValuePair.getName() != null && nameValuePair.getName().equals(propName)) {
				return nameValuePair;
			}
		}
		return null;
	}
}
