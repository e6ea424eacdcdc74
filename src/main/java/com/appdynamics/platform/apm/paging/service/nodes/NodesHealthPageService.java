/*
 * Serves the node health stats page: it registers per-column strategies for fetching, filtering
 * and sorting nodes, and answers direct lookups by node id. The HEALTH, APP_AGENT_STATUS and
 * MACHINE_AGENT_STATUS columns are sorted by querying health metric stats over the request's time
 * range and feeding them into a sorted set. The agent version, VM runtime and restart time columns
 * are sorted in memory with a comparator over each node's app agent data. Fetch-and-sort
 * strategies load the nodes themselves, while sort strategies reorder the items already in the
 * page context. The inner strategy classes are non-static, so they reach the base class's node
 * service, component manager and helpers through the enclosing service instance.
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
import com.appdynamics.platform.apm.paging.common.PageSortedSet;
import com.appdynamics.platform.apm.paging.common.PerformanceStateSortedSet;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.NodesHealthPageMetadata;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHealthStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttribute;

/**
 * Pagination service implementation for node health stats page.
 */
@Singleton
@AS3CodeGen(exclude = true)
public class NodesHealthPageService extends NodesPageService<AllNodesHealthStatsFields, AllAppInfraNodeItem> {

    /**
     * Returned by providePageMetadata and also asked by fetchDataByKeys whether any metric-backed
     * column was requested.
     */
    private final NodesHealthPageMetadata nodesHealthPageMetadata;

    /**
     * Guice injects every dependency; the first four go to the base class, which exposes the
     * component manager and node service used by the strategies below.
     */
    @Inject
    public NodesHealthPageService(Provider<PageStrategyRegistry> pageStrategyRegistry,
                                  IApplicationComponentManagerInternal applicationComponentManager,
                                  NodeService nodeService,
                                  ApplicationComponentNodeDao applicationComponentNodeDao,
                                  NodesHealthPageMetadata nodesHealthPageMetadata) {
        super(pageStrategyRegistry, applicationComponentManager, nodeService, applicationComponentNodeDao);
        this.nodesHealthPageMetadata = nodesHealthPageMetadata;
    }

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

    /**
     * The shared instances hold no per-column state, so mapping HEALTH, APP_AGENT_STATUS and
     * MACHINE_AGENT_STATUS to one object is enough; the column to sort by is read from the
     * strategy context on each call.
     */
    private void setupFetchAndSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        NodeHealthFetchAndSortStrategy healthSort = new NodeHealthFetchAndSortStrategy();
        NodeAppAgentFetchAndSortStrategy agentVersionSort = new NodeAppAgentFetchAndSortStrategy();
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.NODE_NAME, new NodeNameFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.TIER, new TierNameFetchAndSortStrategy());
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.HEALTH, healthSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.APP_AGENT_STATUS, healthSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.MACHINE_AGENT_STATUS, healthSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.APP_AGENT_VERSION, agentVersionSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.VM_RUNTIME_VERSION, agentVersionSort);
        pageStrategyRegistry.registerFetchAndSortStrategy(AllNodesHealthStatsFields.LAST_APP_SERVER_RESTART_TIME, agentVersionSort);
    }

    /**
     * Only node name and tier get filter strategies, so filtering on any other column finds no
     * strategy registered by this service.
     */
    private void setupFilterStrategy(PageStrategyRegistry pageStrategyRegistry) {
        pageStrategyRegistry.registerFetchAndFilterStrategy(AllNodesHealthStatsFields.NODE_NAME, new NodeNameFetchAndFilterStrategy());
        pageStrategyRegistry.registerFetchAndFilterStrategy(AllNodesHealthStatsFields.TIER, new NodesTierNameFetchAndFilterStrategy());
    }

    /**
     * Registers the same columns as the fetch-and-sort setup, but these strategies reorder data
     * already held in the page context instead of loading nodes.
     */
    private void setupSortStrategy(PageStrategyRegistry pageStrategyRegistry) {
        NodeHealthSortStrategy healthSort = new NodeHealthSortStrategy();
        NodeAppAgentVersionSortStrategy agentVersionSort = new NodeAppAgentVersionSortStrategy();
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.NODE_NAME, new NodeNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.TIER, new NodesTierNameSortStrategy());
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.HEALTH, healthSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.MACHINE_AGENT_STATUS, healthSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.APP_AGENT_STATUS, healthSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.APP_AGENT_VERSION, agentVersionSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.VM_RUNTIME_VERSION, agentVersionSort);
        pageStrategyRegistry.registerSortStrategy(AllNodesHealthStatsFields.LAST_APP_SERVER_RESTART_TIME, agentVersionSort);
    }

    @Override
    public PageMetadata<AllNodesHealthStatsFields, String> providePageMetadata() {
        return nodesHealthPageMetadata;
    }

    /**
     * The request filter is the list of node ids to return. Metric stats are queried only when the
     * metadata reports that a metric-backed column was requested; otherwise every item gets an
     * empty HealthMetricStats. The result keeps the order of the collection returned by the node
     * service.
     */
    @Override
    @TransactionAttribute
    public PaginatedResult<AllAppInfraNodeItem> fetchDataByKeys(PaginatedRequest<List<Long>, AllNodesHealthStatsFields> request) throws ServerException {
        validateRequestKey(request);
        validateTimeRange(request);

        List<Long> nodeIds = request.requestFilter;
        // Columns outside this set are filled from the node itself and need no metric query.
        Collection<ApplicationComponentNode> nodes = nodeService.getNodesByIdsInParameterSequence(nodeIds);
        // columns whose values come from health metrics
        Set<AllNodesHealthStatsFields> columnsToBeFetched = new HashSet<>(Arrays.asList(AllNodesHealthStatsFields.HEALTH, AllNodesHealthStatsFields.APP_AGENT_STATUS, AllNodesHealthStatsFields.MACHINE_AGENT_STATUS));

        // When this is false the map below stays empty, no metric query runs, and the loop gives
        // every node an empty stats object.
        boolean shouldFetchContinue = nodesHealthPageMetadata.shouldFetchResultColumns(request.resultColumns, columnsToBeFetched);
        Map<Long, HealthMetricStats> healthMetricsStatsForNodeId = new HashMap<>();
        if (shouldFetchContinue) {
            // only fetch those metrics required
            boolean fetchMachineAvailabilityMetric = false;
            boolean fetchAppAvailabilityMetric = false;
            boolean fetchHealthStats = false;

            // Each flag enables one metric family, so only requested columns cost a query; for
            // example, result columns {HEALTH, TIER} set only fetchHealthStats. The null checks
            // keep a request without result columns from throwing here.
            if (request.resultColumns != null && request.resultColumns.contains(AllNodesHealthStatsFields.MACHINE_AGENT_STATUS)) {
                fetchMachineAvailabilityMetric = true;
            }

            if (request.resultColumns != null && request.resultColumns.contains(AllNodesHealthStatsFields.APP_AGENT_STATUS)) {
                fetchAppAvailabilityMetric = true;
            }

            if (request.resultColumns != null && request.resultColumns.contains(AllNodesHealthStatsFields.HEALTH)) {
                fetchHealthStats = true;
            }

            // The stats helper takes a primitive id array, so the list is converted once for the
            // whole batch.
            long[] nodeIdsToFetchFor = ArrayUtils.listToPrimitiveArray(nodeIds);
            healthMetricsStatsForNodeId = _fetchHealthStats(request.timeRangeStart, request.timeRangeEnd, nodeIdsToFetchFor,
                    fetchMachineAvailabilityMetric, fetchAppAvailabilityMetric, fetchHealthStats, EntityType.APPLICATION_COMPONENT_NODE);
        }

        List<AllAppInfraNodeItem> nodeItems = new ArrayList<>();
        for (ApplicationComponentNode node : nodes) {
            AllAppInfraNodeItem nodeEntry = new AllAppInfraNodeItem(node);
            // Nodes with no stats in the map still get an empty stats object, so no item is
            // returned with null stats.
            HealthMetricStats healthMetricStats = healthMetricsStatsForNodeId.get(node.getId());
            if (healthMetricStats == null) {
                healthMetricStats = new HealthMetricStats();
            }
            nodeEntry.setHealthMetricStats(healthMetricStats);

            nodeItems.add(nodeEntry);
        }

        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
        result.data = nodeItems;
        // The total is the size of this batch only, since the caller already chose which ids to
        // ask for.
        result.totalCount = nodeItems.size();

        return result;
    }

    /**
     * Validates the time range and sort column, loads the page's nodes through the base class's
     * fetchMetadata, then orders them by the metric that matches the sort column.
     */
    class NodeHealthFetchAndSortStrategy extends FetchAndSortStrategy<AllNodesRequestParam, AllNodesHealthStatsFields, AllAppInfraNodeItem> {
        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHealthStatsFields>, AllNodesHealthStatsFields> request,
                                                       PageContext<AllAppInfraNodeItem> pageContext, SortStrategyContext<AllNodesHealthStatsFields> strategyContext) throws ServerException {

            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(strategyContext);

            // Only the first entry of the sort context is used; any further sort columns are
            // ignored.
            @SuppressWarnings({"rawtypes", "unchecked"})
            ColumnSort<AllNodesHealthStatsFields> columnSort = (ColumnSort)strategyContext.getContext().iterator().next();

            List<AllAppInfraNodeItem> nodeItems = fetchMetadata(request);

            return sortByNodeHealth(request.timeRangeStart, request.timeRangeEnd, columnSort, nodeItems);
        }
    }

    /**
     * Sorts the given items by health state or by agent availability over the time range. A null
     * or empty list returns an empty result without querying metrics. A sort column outside the
     * three health columns leaves every flag false, and the sort step then raises a
     * ValidationException.
     */
    private PaginatedResult<AllAppInfraNodeItem> sortByNodeHealth(long timeRangeStart, long timeRangeEnd, ColumnSort<AllNodesHealthStatsFields> sortColumn, List<AllAppInfraNodeItem> nodeItems) throws ServerException {
        if (nodeItems == null || nodeItems.isEmpty()) {
            return new PaginatedResult<>();
        }

        boolean fetchMachineAvailabilityMetric = false;
        boolean fetchAppAvailabilityMetric = false;
        boolean fetchHealthMetric = false;

        // At most one flag is set, so the metric query fetches only the family needed to sort; for
        // example, sorting by APP_AGENT_STATUS sets only fetchAppAvailabilityMetric.
        if (sortColumn.column.equals(AllNodesHealthStatsFields.MACHINE_AGENT_STATUS)) {
            fetchMachineAvailabilityMetric = true;
        } else if (sortColumn.column.equals(AllNodesHealthStatsFields.APP_AGENT_STATUS)) {
            fetchAppAvailabilityMetric = true;
        } else if (sortColumn.column.equals(AllNodesHealthStatsFields.HEALTH)) {
            fetchHealthMetric = true;
        }

        // The map is keyed by node id; its key set supplies the ids for the metric query and its
        // values are the items placed in the sorted set.
        Map<Long, AllAppInfraNodeItem> nodeItemMap = listToOrderedMap(nodeItems);

        long[] nodeIds = ArrayUtils.setToPrimitiveArray(nodeItemMap.keySet());
        Map<Long, HealthMetricStats> healthMetricStatsMap =
                _fetchHealthStats(timeRangeStart, timeRangeEnd, nodeIds, fetchMachineAvailabilityMetric,
                        fetchAppAvailabilityMetric, fetchHealthMetric, EntityType.APPLICATION_COMPONENT_NODE);

        // Every node in the map is added to the set, including nodes for which the query returned
        // no stats.
        PageSortedSet<?, AllAppInfraNodeItem> resultSortedSet = _sortHealthStatsByField(sortColumn,
                healthMetricStatsMap, nodeItemMap);

        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
        // The entities come back in the order the sorted set decided from the sort direction.
        result.data = resultSortedSet.returnSortedEntities();
        // The total counts the nodes in the sorted set, one per node passed in.
        result.totalCount = resultSortedSet.returnSortedList().size();

        return result;
    }

    /**
     * Builds the sorted set lazily from the first stats entry, choosing its type from the sort
     * column. Every node is added; a node without stats is sorted with an empty HealthMetricStats.
     */
    private PageSortedSet<?, AllAppInfraNodeItem> _sortHealthStatsByField(ColumnSort<AllNodesHealthStatsFields> sortColumn, Map<Long, HealthMetricStats> healthMetricStatsMap, Map<Long, AllAppInfraNodeItem> nodeItemMap) throws ValidationException {
        // The raw type is needed because the key added to the set differs by column: a
        // PerformanceState for HEALTH and a float percentage for the agent status columns.
        @SuppressWarnings("rawtypes")
        PageSortedSet pageSortedSet = null;
        for (Map.Entry<Long, AllAppInfraNodeItem> entry : nodeItemMap.entrySet()) {
            Long nodeId = entry.getKey();
            HealthMetricStats healthStats = healthMetricStatsMap.get(nodeId);
            if (healthStats == null) {
                healthStats = new HealthMetricStats();
            }

            // The column is the same on every pass, so the set is created on the first node and
            // reused. With an empty map nothing creates the set and null is returned;
            // sortByNodeHealth avoids this by returning early for an empty list.
            AllNodesHealthStatsFields sortField = sortColumn.column;
            switch (sortField) {
                case HEALTH:
                    if (pageSortedSet == null) {
                        // The set receives only the ascending flag; how states compare is up to
                        // PerformanceStateSortedSet.
                        pageSortedSet = new PerformanceStateSortedSet(sortColumn.direction.equals(SortDirection.ASC));
                    }

                    PerformanceState state = healthStats.getState();
                    pageSortedSet.add(nodeId, state, nodeItemMap.get(nodeId));
                    break;
                case APP_AGENT_STATUS:
                    if (pageSortedSet == null) {
                        pageSortedSet = new KeyPerformanceStatSortedSet(sortColumn.direction.equals(SortDirection.ASC));
                    }

                    // A node with no app agent availability data sorts as 0 percent, the same as a
                    // node reporting 0 percent.
                    float agentAvailabilityPercentage = healthStats.getAppServerAgentAvailability() != null ?
                            healthStats.getAppServerAgentAvailability().getPercentage() : 0;
                    pageSortedSet.add(nodeId, agentAvailabilityPercentage, nodeItemMap.get(nodeId));
                    break;
                case MACHINE_AGENT_STATUS:
                    if (pageSortedSet == null) {
                        pageSortedSet = new KeyPerformanceStatSortedSet(sortColumn.direction.equals(SortDirection.ASC));
                    }

                    // Missing machine agent availability likewise sorts as 0 percent.
                    float machineAgentAvailabilityPercentage = healthStats.getMachineAgentAvailability() != null ?
                                healthStats.getMachineAgentAvailability().getPercentage() : 0;;
                    pageSortedSet.add(nodeId, machineAgentAvailabilityPercentage, nodeItemMap.get(nodeId));
                    break;
                default:
                    // Any other column is rejected on the first node, before the set is created.
                    throw new ValidationException("Unexpected sort field type: " + sortField.name());
            }
        }
        return pageSortedSet;
    }

    /**
     * Loads every node of an application, or of one component when a component id is given, and
     * sorts them by an app agent field. No time range is validated here because these fields are
     * read from the node, not from metrics.
     */
    class NodeAppAgentFetchAndSortStrategy extends FetchAndSortStrategy<AllNodesRequestParam, AllNodesHealthStatsFields, AllAppInfraNodeItem> {
        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHealthStatsFields>, AllNodesHealthStatsFields> request,
                                                                     PageContext<AllAppInfraNodeItem> pageContext, SortStrategyContext<AllNodesHealthStatsFields> strategyContext) throws ServerException {
            ApplicationComponentNode[] nodes;
            // An application id is required; a missing query or an id of 0 or below raises a
            // ValidationException with an empty message.
            if (request.requestFilter.queryParams == null
                    || request.requestFilter.queryParams.applicationId <= 0) {
                throw new ValidationException("");
            }

            PaginationService.validateSortColumn(strategyContext);
            long appId = request.requestFilter.queryParams.applicationId;
            long componentId = request.requestFilter.queryParams.componentId;
            @SuppressWarnings({"rawtypes", "unchecked"})
            ColumnSort<AllNodesHealthStatsFields> columnSort = (ColumnSort)strategyContext.getContext().iterator().next();
            // A component id above zero narrows the nodes to that component; for example,
            // applicationId 5 with componentId 0 sorts every node of application 5.
            if (componentId > 0) {
                nodes = applicationComponentManager.getApplicationComponentNodesByComponentId(componentId);
            } else {
                nodes = applicationComponentManager.getNodesByApplicationId(appId);
            }

            return _sortAppAgentInfo(columnSort, nodes);
        }
    }

    /**
     * Builds a comparator on the chosen agent field, reverses it for descending order, sorts the
     * array in place and wraps each node in a page item. The array passed in is reordered by this
     * call. Any other column raises a ValidationException before sorting.
     */
    private PaginatedResult<AllAppInfraNodeItem> _sortAppAgentInfo(ColumnSort<AllNodesHealthStatsFields> sortColumn, ApplicationComponentNode[] nodes) throws ValidationException {
        boolean sortAscending = sortColumn.direction.equals(SortDirection.ASC);
        PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();

        Comparator<ApplicationComponentNode> appAgentComparator;
        switch (sortColumn.column) {
            case APP_AGENT_VERSION:
                // Nodes without an agent or version sort with the empty string, which comes before
                // any non-empty version. Versions compare as strings character by character, so
                // "10.1" comes before "9.0".
                appAgentComparator = Comparator.comparing(p->{
                    return isAgentVersionValid(p) ? p.getAppAgent().getAgentVersion() : "";
                });
                break;
            case VM_RUNTIME_VERSION:
                appAgentComparator = Comparator.comparing(p->{
                    // Runtime versions use the same string ordering, with the empty string
                    // standing in for nodes without one.
                    return  isLatestAgentRuntimeValid(p) ? p.getAppAgent().getLatestAgentRuntime() : "";
                });
                break;
            case LAST_APP_SERVER_RESTART_TIME:
                appAgentComparator = Comparator.comparing(p->{
                    // A node without a start time sorts as Date(0), which comes before any later
                    // start time.
                    return  isLastStartTimeValid(p) ? p.getAppAgent().getLastStartTime() : new Date(0);
                });
                break;
            default:
                throw new ValidationException("Unexpected sort field type: " + sortColumn.column.name());
        }
        if(!sortAscending) {
            // Reversing the whole comparator also moves nodes that have no value from the front to
            // the end.
            appAgentComparator = appAgentComparator.reversed();
        }
        // Arrays.sort on objects is stable, so nodes with equal keys keep the order the node
        // lookup returned.
        Arrays.sort(nodes, appAgentComparator);

        List<AllAppInfraNodeItem> nodeItemList = new ArrayList<>();
        for (ApplicationComponentNode node : nodes) {
            nodeItemList.add(new AllAppInfraNodeItem(node));
        }
        result.data = nodeItemList;

        return result;
    }

    /**
     * Every agent field check below first calls this, so the key extractors never dereference a
     * null node or agent.
     */
    private boolean isAppAgentValid(ApplicationComponentNode node) {
        return node != null && node.getAppAgent() != null;
    }

    /**
     * These checks keep the comparator keys non-null; Comparator.comparing would throw on a null
     * key.
     */
    private boolean isAgentVersionValid(ApplicationComponentNode node) {
        return isAppAgentValid(node) && node.getAppAgent().getAgentVersion() != null;
    }

    private boolean isLatestAgentRuntimeValid(ApplicationComponentNode node) {
        return isAppAgentValid(node) && node.getAppAgent().getLatestAgentRuntime()!= null;
    }

    private boolean isLastStartTimeValid(ApplicationComponentNode node) {
        return isAppAgentValid(node) && node.getAppAgent().getLastStartTime() != null;
    }

    /**
     * Sorts the items already processed into the page context, for example after a filter step, so
     * metrics are queried only for those nodes.
     */
    class NodeHealthSortStrategy extends SortStrategy<AllNodesRequestParam, AllNodesHealthStatsFields, AllAppInfraNodeItem> {
        @Override
        public PaginatedResult<AllAppInfraNodeItem> sortKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHealthStatsFields>, AllNodesHealthStatsFields> request,
                                                               PageContext<AllAppInfraNodeItem> pageContext, SortStrategyContext<AllNodesHealthStatsFields> strategyContext) throws ServerException {

            PaginationService.validateTimeRange(request);
            PaginationService.validateSortColumn(strategyContext);

            @SuppressWarnings({"rawtypes", "unchecked"})
            ColumnSort<AllNodesHealthStatsFields> columnSort = (ColumnSort)strategyContext.getContext().iterator().next();

            // Uses the same path as the fetch-and-sort variant, so an empty processed list gives
            // an empty result.
            return sortByNodeHealth(request.timeRangeStart, request.timeRangeEnd, columnSort, pageContext.getProcessedData());
        }
    }

    /**
     * Reorders the page context's items by an app agent field. The nodes are loaded again by id so
     * the comparator can read their app agent data.
     */
    class NodeAppAgentVersionSortStrategy extends SortStrategy<AllNodesRequestParam, AllNodesHealthStatsFields, AllAppInfraNodeItem> {
        @Override
        public PaginatedResult<AllAppInfraNodeItem> sortKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHealthStatsFields>, AllNodesHealthStatsFields> request,
                                                               PageContext<AllAppInfraNodeItem> pageContext, SortStrategyContext<AllNodesHealthStatsFields> strategyContext) throws ServerException {

            PaginationService.validateSortColumn(strategyContext);

            @SuppressWarnings({"rawtypes", "unchecked"})
            ColumnSort<AllNodesHealthStatsFields> columnSort = (ColumnSort)strategyContext.getContext().iterator().next();
            // The ordered map supplies the ids of the processed items; the sort that follows sets
            // the final order regardless of the order in which nodes are loaded.
            Map<Long, AllAppInfraNodeItem> nodeItemMap = listToOrderedMap(pageContext.getProcessedData());
            List<Long> nodeIds = new ArrayList<>(nodeItemMap.keySet());
            ApplicationComponentNode[] nodes = nodeService.getApplicationComponentNodesByIds(nodeIds);
            return _sortAppAgentInfo(columnSort, nodes);
        }
    }
}
