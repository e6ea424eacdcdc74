/*
 * Serves a paged table of app-agent nodes showing JVM heap, CPU and garbage-collection figures.
 * The constructor passes APP_AGENT to the base class, which uses it to choose which nodes of an
 * application are listed. setupPageStrategies registers strategies per column on the registry:
 * some fetch and sort, some sort rows already fetched, and some filter. fetchDataByKeys then fills
 * in stats for one page of node ids. Sorting by a stat column goes through sortByJVMMemory. It
 * fetches only that column's stats for every candidate node, turns each into a float with
 * _getJVMStatsByField and orders the nodes in a KeyPerformanceStatSortedSet.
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
import com.appdynamics.platform.apm.paging.metadata.page.NodesJVMMemoryPageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesJVMMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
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

@AS3CodeGen(exclude=true)
@Singleton
public class NodesJVMMemoryPageService extends NodesMemoryPageService<AllNodesJVMMemoryStatsFields> {
	/**
	 * Returned by providePageMetadata, and also asked by fetchDataByKeys whether any stat column
	 * was requested before stats are queried.
	 */
	final private NodesJVMMemoryPageMetadata nodesJVMMemoryPageMetadata;

	@Inject
	public NodesJVMMemoryPageService(Provider<PageStrategyRegistry> pageStrategyRegistry,
	                                 IApplicationComponentManagerInternal applicationComponentManager,
	                                 NodeService nodeService,
									 ApplicationComponentNodeDao applicationComponentNodeDao,
	                                 NodesJVMMemoryPageMetadata nodesJVMMemoryPageMetadata) {
		// APP_AGENT becomes the base class's agent type, so the base class's node lookups by agent
		// type return only app-agent nodes.
		super(pageStrategyRegistry, applicationComponentManager, nodeService, applicationComponentNodeDao, AgentType.APP_AGENT);
		this.nodesJVMMemoryPageMetadata = nodesJVMMemoryPageMetadata;
	}

	/**
	 * Registers four kinds of strategy, each keyed by column except fetch-all. Only node name and
	 * tier get a filter strategy.
	 */
	@Override
	public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
		setupFetchAllStrategy(pageStrategyRegistry);
		setupFetchAndSortStrategy(pageStrategyRegistry);
		setupFilterStrategy(pageStrategyRegistry);
		setupSortStrategy(pageStrategyRegistry);
	}

	private void setupFetchAllStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAllStrategy(new FetchAllNodesStrategy());
	}

	private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
		// One instance serves all eight stat columns. It keeps no per-column state and reads the
		// column from the sort context on each call.
		NodeJVMStatsFetchAndSortStrategy jvmStatsSort = new NodeJVMStatsFetchAndSortStrategy();
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.NODE_NAME, new NodeNameFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.TIER, new TierNameFetchAndSortStrategy());
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.JVM_HEAP_PERCENT, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.MAX_HEAP_MB, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.JVM_CPU_BURNT, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.GC_TIME_SPENT, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
		pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT, jvmStatsSort);
	}

	private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
		// Shared across the stat columns in the same way as the fetch-and-sort instance above; the
		// column comes from the sort context.
		NodeJvmMemorySortStrategy jvmStatsSort = new NodeJvmMemorySortStrategy();
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.NODE_NAME, new NodeNameSortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.TIER, new NodesTierNameSortStrategy());
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.JVM_HEAP_PERCENT, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.MAX_HEAP_MB, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.JVM_CPU_BURNT, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.GC_TIME_SPENT, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT, jvmStatsSort);
		pageStrategyRegistry.registerSortStrategy(AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT, jvmStatsSort);
	}

	/**
	 * Filtering reuses the node-name and tier strategies nested in NodesPageService; no filter is
	 * registered for any stat column.
	 */
	private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
		pageStrategyRegistry.registerFetchAndFilterStrategy(AllNodesJVMMemoryStatsFields.NODE_NAME, new NodesPageService.NodeNameFetchAndFilterStrategy());
		pageStrategyRegistry.registerFetchAndFilterStrategy(AllNodesJVMMemoryStatsFields.TIER, new NodesPageService.NodesTierNameFetchAndFilterStrategy());
	}

	@Override
	public PageMetadata<AllNodesJVMMemoryStatsFields, String> providePageMetadata() {
		return nodesJVMMemoryPageMetadata;
	}

	@Override
	@TransactionAttribute
	public PaginatedResult<AllAppInfraNodeItem> fetchDataByKeys(PaginatedRequest<List<Long>, AllNodesJVMMemoryStatsFields> request)
			throws ServerException {
		// Rejects a bad request key or time range before any node or stats lookup runs.
		validateRequestKey(request);
		validateTimeRange(request.timeRangeStart, request.timeRangeEnd);

		List<Long> keys = request.requestFilter;
		// The loop below builds items in the order of this collection, so the page keeps the order
		// in which the nodes are returned here.
		Collection<ApplicationComponentNode> nodes = nodeService.getNodesByIdsInParameterSequence(keys);

		// These are the eight stat columns. When the request asks for none of them, for example
		// only name and tier, the stats query below is skipped.
		Set<AllNodesJVMMemoryStatsFields> columnsToBeFetched = new HashSet<>(
				Arrays.asList(AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_COUNT,
						AllNodesJVMMemoryStatsFields.GC_MAJOR_COLLECTIONS_TIME_SPENT,
						AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_COUNT,
						AllNodesJVMMemoryStatsFields.GC_MINOR_COLLECTIONS_TIME_SPENT,
						AllNodesJVMMemoryStatsFields.GC_TIME_SPENT,
						AllNodesJVMMemoryStatsFields.JVM_CPU_BURNT,
						AllNodesJVMMemoryStatsFields.JVM_HEAP_PERCENT,
						AllNodesJVMMemoryStatsFields.MAX_HEAP_MB));
		boolean shouldFetchContinue = nodesJVMMemoryPageMetadata.shouldFetchResultColumns(request.resultColumns, columnsToBeFetched);

		// Starts empty so that, when the fetch is skipped, every lookup below returns null and
		// each item gets empty stats instead of failing.
		Map<Long, JVMMemoryStats> jvmStatsForNodeId = new HashMap<>();
		if (shouldFetchContinue) {
			long[] nodeIds = getIdsArray(nodes);
			// The nodes' ids and the requested result columns go to a single stats fetch for the
			// whole page.
			jvmStatsForNodeId = _fetchJVMStats(request.timeRangeStart, request.timeRangeEnd, nodeIds, request.resultColumns, EntityType.APPLICATION_COMPONENT_NODE);
		}

		List<AllAppInfraNodeItem> nodeItems = new ArrayList<>();
		for (ApplicationComponentNode node: nodes) {
			AllAppInfraNodeItem nodeEntry = new AllAppInfraNodeItem(node);
			JVMMemoryStats jvmStats = jvmStatsForNodeId.get(node.getId());
			
			// A node with no entry in the stats map still appears, with an empty JVMMemoryStats
			// rather than null.
			if (jvmStats == null) {
				jvmStats = new JVMMemoryStats();
			}
			nodeEntry.setJvmMemoryStats(jvmStats);
			nodeItems.add(nodeEntry);
		}

		PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
		result.data = nodeItems;
		// totalCount is the number of nodes on this page, not the size of the whole node list. For
		// example, 25 ids that all resolve to nodes give 25.
		result.totalCount = nodeItems.size();

		return result;
	}

	/**
	 * Used to sort by a stat column when no processed rows exist yet. It loads every node of the
	 * application, or of its component, through fetchMetadata and sorts all of them. As an inner
	 * class it calls the outer fetchMetadata and sortByJVMMemory directly.
	 */
	class NodeJVMStatsFetchAndSortStrategy extends FetchAndSortStrategy<AllNodesRequestParam, AllNodesJVMMemoryStatsFields, AllAppInfraNodeItem> {

		@Override
		public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesJVMMemoryStatsFields>, AllNodesJVMMemoryStatsFields> request,
		                                                             PageContext<AllAppInfraNodeItem> pageContext,
		                                                             SortStrategyContext<AllNodesJVMMemoryStatsFields> strategyContext)
				throws ServerException {
			PaginationService.validateSortColumn(strategyContext);
			// Only the first ColumnSort is used; any further sort columns have no effect on the
			// order.
			ColumnSort<AllNodesJVMMemoryStatsFields> columnSort = strategyContext.getContext().iterator().next();
			
			List<AllAppInfraNodeItem> nodeItem = fetchMetadata(request);
			return sortByJVMMemory(request.timeRangeStart,request.timeRangeEnd,nodeItem,columnSort);
		}
	}
	
	/**
	 * Sorts the rows already held in pageContext, for example after a filter, instead of loading
	 * nodes again. Stats are still fetched afresh for those rows.
	 */
	class NodeJvmMemorySortStrategy extends SortStrategy<AllNodesRequestParam, AllNodesJVMMemoryStatsFields, AllAppInfraNodeItem> {

		@Override
		public PaginatedResult<AllAppInfraNodeItem> sortKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesJVMMemoryStatsFields>, AllNodesJVMMemoryStatsFields> request,
		                                                     PageContext<AllAppInfraNodeItem> pageContext,
		                                                     SortStrategyContext<AllNodesJVMMemoryStatsFields> strategyContext)
				throws ServerException {
			PaginationService.validateSortColumn(strategyContext);
			ColumnSort<AllNodesJVMMemoryStatsFields> sortColumn = strategyContext.getContext().iterator().next();
			
			return sortByJVMMemory(request.timeRangeStart,request.timeRangeEnd,pageContext.getProcessedData(),sortColumn);
		} 
	}
	/**
	 * A null or empty list returns an empty PaginatedResult without querying stats. Otherwise it
	 * returns every given node, ordered by the stat in sortColumn, with totalCount set to the
	 * number sorted.
	 */
	private PaginatedResult<AllAppInfraNodeItem> sortByJVMMemory(Long timeRangeStart,
																 Long timeRangeEnd,
																 List<AllAppInfraNodeItem> nodeItems,
																 ColumnSort<AllNodesJVMMemoryStatsFields> sortColumn) throws ServerException {

		if (nodeItems == null || nodeItems.isEmpty()) {
			return new PaginatedResult<>();
		}

		// Keys the items by node id, so that one batch stats fetch can cover all of them and each
		// stat can be matched back to its item.
		Map<Long, AllAppInfraNodeItem> nodeItemMap = listToOrderedMap(nodeItems);

		long[] nodeIds = ArrayUtils.setToPrimitiveArray(nodeItemMap.keySet());

		// Only the sort column's stat is requested, not every stat, because nothing else is needed
		// to order the nodes.
		Map<Long, JVMMemoryStats> jvmRuntimeMemoryStats = _fetchJVMStats(timeRangeStart, timeRangeEnd, nodeIds,
				Arrays.asList(sortColumn.column), EntityType.APPLICATION_COMPONENT_NODE);

		// The flag is true only for SortDirection.ASC; every other direction passes false.
		KeyPerformanceStatSortedSet<AllAppInfraNodeItem> keyPerformanceStatSortedSet = new KeyPerformanceStatSortedSet<>(
				sortColumn.direction.equals(SortDirection.ASC));

		// Every node is added. A node with no stats in the batch result is sorted with an empty
		// JVMMemoryStats.
		for (Map.Entry<Long, AllAppInfraNodeItem> entry : nodeItemMap.entrySet()) {
			Long nodeId = entry.getKey();
			JVMMemoryStats jvmStats = jvmRuntimeMemoryStats.get(nodeId);
			if (jvmStats == null) {
				jvmStats = new JVMMemoryStats();
			}
			// A missing stat becomes 0 through _getJVMStatsByField. A node lacking a max heap
			// value therefore ranks exactly like a node whose max heap is 0.
			float value = _getJVMStatsByField(sortColumn.column, jvmStats);
			keyPerformanceStatSortedSet.add(nodeId, value, nodeItemMap.get(nodeId));
		}

		PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
		// The sorted entities are the same item objects that were passed in; no stats are attached
		// to them here.
		result.data = keyPerformanceStatSortedSet.returnSortedEntities();
		result.totalCount = keyPerformanceStatSortedSet.size();
		return result;

	
	}
	

	/**
	 * Reduces one column of a JVMMemoryStats to a float used only for ordering. Every missing
	 * PerformanceValue, and every column without a case, yields 0.
	 */
	private float _getJVMStatsByField(AllNodesJVMMemoryStatsFields jvmStatsField, JVMMemoryStats jvmMemoryStats) {
		switch (jvmStatsField) {
			case JVM_HEAP_PERCENT:
				// Heap percent is average heap utilization divided by max heap. A missing value,
				// or a max heap of 0, returns 0 so that no division by zero takes place.
				if (jvmMemoryStats.getAverageHeapUtilization() == null ||
						jvmMemoryStats.getMaxHeap() == null ||
						jvmMemoryStats.getMaxHeap().getValue() == 0) {
					return 0;
				}
				return jvmMemoryStats.getAverageHeapUtilization().getValue() / jvmMemoryStats.getMaxHeap().getValue();
			case MAX_HEAP_MB:
				// value is declared once and reused by the later cases, since all cases of the
				// switch share one scope.
				PerformanceValue value = jvmMemoryStats.getMaxHeap();
				return value == null ? 0 : value.getValue();
			case JVM_CPU_BURNT:
				value = jvmMemoryStats.getJvmCPUBurnt();
				return value == null ? 0 : value.getValue();
			case GC_TIME_SPENT:
				value = jvmMemoryStats.getGarbageCollectionCPUBurnt();
				return value == null ? 0 : value.getValue();
			case GC_MAJOR_COLLECTIONS_COUNT:
				value = jvmMemoryStats.getNumberOfMajorCollections();
				return value == null ? 0 : value.getValue();
			case GC_MAJOR_COLLECTIONS_TIME_SPENT:
				value = jvmMemoryStats.getTimeSpentOnMajorCollections();
				return value == null ? 0 : value.getValue();
			case GC_MINOR_COLLECTIONS_COUNT:
				value = jvmMemoryStats.getNumberOfMinorCollections();
				return value == null ? 0 : value.getValue();
			case GC_MINOR_COLLECTIONS_TIME_SPENT:
				value = jvmMemoryStats.getTimeSpentOnMinorCollections();
				return value == null ? 0 : value.getValue();
			// Columns with no case here, such as NODE_NAME and TIER, all sort as 0.
			default:
				return 0;
		}
	}
}
