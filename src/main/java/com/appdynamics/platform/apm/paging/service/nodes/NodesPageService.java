/*
 * Builds paged node lists for an application or for one of its tiers. Subclasses fill in the
 * strategy registry and the page metadata. Node data is loaded for a time range and liveness
 * filter and wrapped as AllAppInfraNodeItem. It then passes through inner strategy classes that
 * fetch only keys, fetch and then sort, fetch and then filter, or sort data already held in a
 * PageContext. Filter strategies pair a node-ID filtering function with a supplier that refetches
 * metadata and give both to the inherited getFilteredPageResult. Because the inner classes are
 * non-static, each must be created from a NodesPageService instance and shares its DAO, component
 * manager and metadata.
 */
package com.appdynamics.platform.apm.paging.service.nodes;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAllStrategy;
import com.appdynamics.platform.apm.paging.FetchAndFilterStrategy;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.NameSortedSet;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.service.AllNodesTiersCommonService;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.base.Throwables;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.FilterStrategyLogicalOperator;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Abstract over the page's column enum E and a result type R. Concrete subclasses supply the
 * registry setup and the metadata, and the inner strategies rely on both.
 */
@AS3CodeGen(exclude = true)
public abstract class NodesPageService<E extends Enum, R>
    extends AllNodesTiersCommonService<AllNodesRequestParam, E, R>
{
    /**
     * Used only by fetchAllKeys, which asks it for every node ID of an application.
     */
    protected final ApplicationComponentNodeDao applicationComponentNodeDao;

    /**
     * Registry provider, component manager and node service go to the shared base class; only the
     * DAO is kept here.
     */
    protected NodesPageService(
        Provider<PageStrategyRegistry> pageStrategyRegistryProvider,
        IApplicationComponentManagerInternal appCompManager,
        NodeService nodeService,
        ApplicationComponentNodeDao applicationComponentNodeDao)
    {
        super(pageStrategyRegistryProvider, appCompManager, nodeService);
        this.applicationComponentNodeDao = applicationComponentNodeDao;
    }

    /**
     * Subclasses choose which of the inner strategies below get registered for this page.
     */
    @Override
    public abstract void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry);

    /**
     * NodeNameFetchAndFilterStrategy calls this once per filter criterion to map a column enum to
     * its DomainColumn, so the metadata must map every filterable field.
     */
    @Override
    public abstract PageMetadata<E, ?> providePageMetadata();

    /**
     * Copies node IDs into a primitive array in array order. For example, nodes with IDs 7 and 3
     * give [7, 3]. Null or empty input gives an empty array rather than null, so callers need no
     * null check.
     */
    protected long[] getIdSet(ApplicationComponentNode[] componentNodes)
    {
        if (componentNodes == null || componentNodes.length == 0)
        {
            return new long[0];
        }

        int index = 0;
        long[] nodeIds = new long[componentNodes.length];
        for (ApplicationComponentNode node : componentNodes)
        {
            nodeIds[index] = node.getId();
            index++;
        }
        return nodeIds;
    }

    /**
     * Same ID extraction for any Collection. The result follows the collection's iteration order,
     * and a manual index is kept because a Collection has no positional access.
     */
    protected long[] getIdsArray(Collection<ApplicationComponentNode> componentNodes)
    {
        if (componentNodes == null || componentNodes.isEmpty()) {
            return new long[0];
        }

        int index = 0;
        long[] nodeIds = new long[componentNodes.size()];
        for (ApplicationComponentNode node : componentNodes) {
            nodeIds[index] = node.getId();
            index++;
        }
        return nodeIds;
    }

    /**
     * Overload for protobuf Node messages, with the same rules: order follows iteration, and null
     * or empty input gives an empty array.
     */
    protected long[] getIdSet(Collection<NodeProto.Node> nodesResult)
    {
        if (nodesResult == null || nodesResult.isEmpty()) {
            return new long[0];
        }

        int index = 0;
        long[] nodeIds = new long[nodesResult.size()];
        for (NodeProto.Node node : nodesResult) {
            nodeIds[index] = node.getId();
            index++;
        }
        return nodeIds;
    }

    /**
     * Builds an insertion-ordered map keyed by node ID so filtered IDs can be turned back into
     * items. If an ID repeats, the later item replaces the value but the key keeps its first
     * position. For example, [A(5), B(2), C(5)] becomes {5: C, 2: B}. A null list fails on size().
     */
    protected Map<Long, AllAppInfraNodeItem> listToOrderedMap(List<AllAppInfraNodeItem> nodeItemsInput) {
        Map<Long, AllAppInfraNodeItem> nodeIdVsNodeItems = new LinkedHashMap<>(nodeItemsInput.size());
        for (AllAppInfraNodeItem nodeItem : nodeItemsInput) {
            Long nodeId = nodeItem.getNodeId();
            nodeIdVsNodeItems.put(nodeId, nodeItem);
        }
        return nodeIdVsNodeItems;
    }

    /**
     * Returns every node ID of the application from the DAO. It ignores tier, time range and
     * liveness filter, so the count can differ from what fetchMetadata returns.
     */
    public List<Long> fetchAllKeys(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request) throws ServerException
    {
        // An applicationId of zero or less, or missing query params, is treated as invalid input.
        if (request.requestFilter.queryParams != null && request.requestFilter.queryParams.applicationId > 0)
        {
            long applicationId = request.requestFilter.queryParams.applicationId;
            return applicationComponentNodeDao.getAllApplicationComponentNodeIds(applicationId);
        }
        else
        {
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }

    /**
     * Loads full node rows for the request and wraps each one as an item. All fetch strategies
     * below route through here, so it is the single point where tier scoping and time filtering
     * happen.
     */
    public List<AllAppInfraNodeItem> fetchMetadata(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request) throws ServerException
    {
        // requestFilter, queryParams and a positive applicationId are all required; anything else
        // raises ValidationException.
        if (request.requestFilter != null &&
            request.requestFilter.queryParams != null &&
            request.requestFilter.queryParams.applicationId > 0)
        {
            long appId = request.requestFilter.queryParams.applicationId;
            long tierId = request.requestFilter.queryParams.componentId;
            // The request's start and end times are turned into the time range used by both node
            // lookups.
            TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.getTimeRangeSpecifier(
                    request.timeRangeStart, request.timeRangeEnd);

            LivenessStatus livenessStatusFilter = request.requestFilter.queryParams.performanceDataFilter;

            List<ApplicationComponentNode> nodesResult;

            // A positive componentId narrows the lookup to that single tier; zero or negative
            // means the whole application.
            if (tierId > 0)
                nodesResult = getNodesByTierIds(new long[]{tierId}, timeRangeSpecifier, livenessStatusFilter);
            else
                nodesResult = getNodesByAppId(appId, timeRangeSpecifier, livenessStatusFilter);

            // One item per node, kept in the order the lookup returned them.
            List<AllAppInfraNodeItem> nodeItems = new ArrayList<>(nodesResult.size());
            for (ApplicationComponentNode node : nodesResult)
            {
                nodeItems.add(new AllAppInfraNodeItem(node));
            }
            return nodeItems;
        }
        else
        {
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }

    /**
     * Key-only strategy: returns the application's node IDs with totalCount equal to how many were
     * found.
     */
    public class FetchAllNodesStrategy
        extends FetchAllStrategy<AllNodesRequestParam, E, Long>
    {

        @Override
        public PaginatedResult<Long> fetchAllKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext pageContext) throws ServerException
        {
            List<Long> keys = NodesPageService.this.fetchAllKeys(request);

            PaginatedResult<Long> result = new PaginatedResult<>();
            result.data = keys;
            result.totalCount = keys.size();
            return result;
        }
    }

    /**
     * Fetches node items and sorts them by node name in the requested direction, for the case
     * where no earlier step has produced data.
     */
    public class NodeNameFetchAndSortStrategy
        extends FetchAndSortStrategy<AllNodesRequestParam, E, AllAppInfraNodeItem>
    {

        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                SortStrategyContext<E> sortStrategyContext) throws ServerException
        {
            // Validates the request here too, so a bad request fails before any fetch starts.
            if (request.requestFilter == null ||
                request.requestFilter.queryParams == null ||
                request.requestFilter.queryParams.applicationId <= 0)
            {
                throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
            }

             List<AllAppInfraNodeItem> nodeItems = NodesPageService.this.fetchMetadata(request);

             // Lowercasing makes the order case-insensitive: "alpha" and "Beta" sort as alpha,
             // Beta, whereas a plain String compare would put Beta first. The direction is taken
             // from the first column sort only.
             Comparator<AllAppInfraNodeItem> comparator = adjustSortingOrder(request, Comparator.comparing(node -> node.getNodeName().toLowerCase()));
             // List.sort is stable, so nodes whose names differ only in case keep their fetch
             // order.
             nodeItems.sort(comparator);

            PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
            result.data = nodeItems;
            result.totalCount = nodeItems.size();
            return result;
        }
    }

    /**
     * Fetches node items and orders them by tier name through NameSortedSet instead of a
     * comparator.
     */
    public class TierNameFetchAndSortStrategy
        extends FetchAndSortStrategy<AllNodesRequestParam, E, AllAppInfraNodeItem>
    {

        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                SortStrategyContext<E> sortStrategyContext) throws ServerException
        {
            if (request.requestFilter == null ||
                request.requestFilter.queryParams == null ||
                request.requestFilter.queryParams.applicationId <= 0)
            {
                throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
            }

            // Sort column validation runs before the first ColumnSort is read from the context.
            PaginationService.validateSortColumn(sortStrategyContext);

            @SuppressWarnings("unchecked")
            ColumnSort<E> sortColumn = sortStrategyContext.getContext().iterator().next();
            Long appId = request.requestFilter.queryParams.applicationId;

            List<AllAppInfraNodeItem> nodeItems = NodesPageService.this.fetchMetadata(request);
            // The first ColumnSort's direction decides whether the set orders ascending.
            NameSortedSet<AllAppInfraNodeItem> sortedNodeItems = sortTierNames(sortColumn, nodeItems);

            PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
            result.data = sortedNodeItems.returnSortedEntities();
            // The total is read from the set's sorted list, not from the fetched item list.
            result.totalCount = sortedNodeItems.returnSortedList().size();
            return result;
        }
    }

    /**
     * Adds each item to a NameSortedSet keyed by node ID and tier name. Direction ASC gives an
     * ascending set; any other direction gives a descending one. Shared by the fetch-and-sort and
     * the plain sort tier strategies.
     */
    private NameSortedSet sortTierNames(ColumnSort sortColumn, List<AllAppInfraNodeItem> nodeItems) throws ServerException {
        NameSortedSet<AllAppInfraNodeItem> sortedNodeItems = new NameSortedSet<>(sortColumn.direction.equals(SortDirection.ASC));
        for (AllAppInfraNodeItem nodeItem : nodeItems) {
            Long nodeId = nodeItem.getNodeId();
            String tierName = nodeItem.getComponentName();
            sortedNodeItems.add(nodeId, tierName, nodeItem);
        }
        if (sortedNodeItems == null) {
            sortedNodeItems = new NameSortedSet(true);
        }
        return sortedNodeItems;
    }

    /**
     * Filters nodes on one or more mapped columns through the component manager.
     */
    public class NodeNameFetchAndFilterStrategy
            extends FetchAndFilterStrategy<AllNodesRequestParam, E, AllAppInfraNodeItem, String>
    {
        public NodeNameFetchAndFilterStrategy()
        {
            // OR is the default operator. The call further down passes the operator held by the
            // filter context.
            setLogicalOperator(FilterStrategyLogicalOperator.OR);
        }

        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndFilterKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                FilterStrategyContext<E, String> filterStrategyContext) throws ServerException
        {
            // Two parallel lists are built; position i in one matches position i in the other.
            // Criteria whose field has no mapped column or whose query is null are skipped from
            // both lists, which keeps them aligned.
            List<DomainColumn> filteringColumns = new ArrayList<>();
            List<String> filterQueries = new ArrayList<>();
            for (PageFilterCriteria<E, String> filterCriteria: filterStrategyContext.getContext())
            {
                E field = filterCriteria.getField();
                DomainColumn column = providePageMetadata().getMappedDomainColumn(field);
                String query = filterCriteria.getCriteria();

                if (column != null && query != null)
                {
                    filteringColumns.add(column);
                    filterQueries.add(query);
                }
            }

            // Keys items by ID, sends the IDs to the component manager, then rebuilds the item
            // list from the IDs it returns. The output order and size follow the manager's result,
            // not the input list.
            Function<List<AllAppInfraNodeItem>, List<AllAppInfraNodeItem>> filterNodes = (nodeItemsInput) -> {
                Map<Long, AllAppInfraNodeItem> nodeIdVsNodeItems = listToOrderedMap(nodeItemsInput);
                List<Long> nodeIds = new ArrayList(nodeIdVsNodeItems.keySet());
                List<Long> filteredNodeIds = applicationComponentManager.filterApplicationComponentNodes(nodeIds, filteringColumns, filterQueries);
                List<AllAppInfraNodeItem> nodeItemsOutput = new ArrayList<>(filteredNodeIds.size());
                for (Long filteredNodeId : filteredNodeIds) {
                    nodeItemsOutput.add(nodeIdVsNodeItems.get(filteredNodeId));
                }
                return nodeItemsOutput;
            };
            // Supplier cannot throw checked exceptions, so a ServerException from the fetch is
            // rethrown unchecked through Throwables.propagate.
            Supplier<List<AllAppInfraNodeItem>> fetchAllKeysSupplier = () -> {
                try {
                    return NodesPageService.this.fetchMetadata(request);
                } catch (ServerException e) {
                    throw Throwables.propagate(e);
                }
            };
            // The inherited helper receives the filter function, the lazy fetch, the page context
            // and the context's logical operator, and builds the page result.
            return getFilteredPageResult(filterNodes, fetchAllKeysSupplier, pageContext, filterStrategyContext.getLogicalOperator());
        }
    }

    /**
     * Filters nodes by a single tier name through the component manager.
     */
    public class NodesTierNameFetchAndFilterStrategy
        extends FetchAndFilterStrategy<AllNodesRequestParam, E, AllAppInfraNodeItem, String>
    {
        public NodesTierNameFetchAndFilterStrategy()
        {
            setLogicalOperator(FilterStrategyLogicalOperator.OR);
        }

        @Override
        public PaginatedResult<AllAppInfraNodeItem> fetchAndFilterKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                FilterStrategyContext<E, String> filterStrategyContext) throws ServerException
        {
            // A null or empty filter context is rejected. Only the first criterion is used, so any
            // extra tier-name criteria are ignored.
            if (filterStrategyContext != null && !filterStrategyContext.getContext().isEmpty())
            {
                @SuppressWarnings("unchecked")
                PageFilterCriteria<E, String> filterCriteria =
                    filterStrategyContext.getContext().iterator().next();
                String tierNameToFilter = filterCriteria.getCriteria();

                // Same ID round trip as the node-name filter, but it uses the manager's tier-name
                // filter with the single criterion string.
                Function<List<AllAppInfraNodeItem>, List<AllAppInfraNodeItem>> filterNodes = (nodeItemsInput) -> {
                    Map<Long, AllAppInfraNodeItem> nodeIdVsNodeItems = listToOrderedMap(nodeItemsInput);
                    List<Long> nodeIds = new ArrayList<>(nodeIdVsNodeItems.keySet());
                    List<Long> filteredNodeIds = applicationComponentManager.filterApplicationComponentNodesByTierName(nodeIds, tierNameToFilter);
                    List<AllAppInfraNodeItem> nodeItemsOutput = new ArrayList<>(filteredNodeIds.size());
                    for (Long filteredNodeId : filteredNodeIds) {
                        nodeItemsOutput.add(nodeIdVsNodeItems.get(filteredNodeId));
                    }
                    return nodeItemsOutput;
                };
                // Wraps the checked exception for the same reason as in the node-name filter.
                Supplier<List<AllAppInfraNodeItem>> fetchAllKeysSupplier = () -> {
                    try {
                        return NodesPageService.this.fetchMetadata(request);
                    } catch (ServerException e) {
                        throw Throwables.propagate(e);
                    }
                };
                return getFilteredPageResult(filterNodes, fetchAllKeysSupplier, pageContext, filterStrategyContext.getLogicalOperator());
            }
            else
            {
                throw new ValidationException("NodesTierNameFetchAndFilterStrategy filter is not expected to be null nor empty.");
            }
        }
    }

    /**
     * Adjusts the sorting comparator for normal descending/ascending order or reversing the desired order
     */
    protected Comparator<AllAppInfraNodeItem> adjustSortingOrder(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
            Comparator<AllAppInfraNodeItem> sortComparator)
    {
        // Only the first entry of columnSorts decides the direction, so that list must hold at
        // least one entry. ASC keeps the comparator; any other direction reverses it.
        boolean sortAscending = request.columnSorts.get(0).direction.equals(SortDirection.ASC);

        if (!sortAscending)
        {
            sortComparator = sortComparator.reversed();
        }

        return sortComparator;
    }

    /**
     * Sorts data that an earlier step already placed in the page context, rather than fetching.
     */
    public class NodeNameSortStrategy
        extends SortStrategy<AllNodesRequestParam, E, AllAppInfraNodeItem>
    {

        @Override
        public PaginatedResult<AllAppInfraNodeItem> sortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                SortStrategyContext<E> sortStrategyContext) throws ServerException
        {
            List<AllAppInfraNodeItem> nodeItems = pageContext.getProcessedData();
            Comparator<AllAppInfraNodeItem> comparator = adjustSortingOrder(request, Comparator.comparing(nodeItem -> nodeItem.getNodeName().toLowerCase()));
            // Sorts the context's list in place, so the PageContext sees the new order as well.
            nodeItems.sort(comparator);

            PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
            result.data = nodeItems;
            // The total comes from the context, so a count produced by an earlier filter step is
            // carried through unchanged.
            result.totalCount = pageContext.getTotalCount();
            return result;

        }
    }

    /**
     * Sorts the page context's processed data by tier name using the first column sort in the
     * context.
     */
    public class NodesTierNameSortStrategy
            extends SortStrategy<AllNodesRequestParam, E, AllAppInfraNodeItem>
    {

        @Override
        public PaginatedResult<AllAppInfraNodeItem> sortKeys(
                PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request,
                PageContext<AllAppInfraNodeItem> pageContext,
                SortStrategyContext<E> sortStrategyContext) throws ServerException
        {
            // An empty or null sort context raises ValidationException before the first entry is
            // read.
            if (sortStrategyContext.getContext() == null || sortStrategyContext.getContext().isEmpty()) {
                throw new ValidationException("Colunn sort is not set");
            }
            List<AllAppInfraNodeItem> nodeItems = pageContext.getProcessedData();

            @SuppressWarnings("unchecked")
            ColumnSort<E> sortColumn = sortStrategyContext.getContext().iterator().next();

            NameSortedSet<AllAppInfraNodeItem> sortedNodeItems = sortTierNames(sortColumn, nodeItems);

            PaginatedResult<AllAppInfraNodeItem> result = new PaginatedResult<>();
            result.data = sortedNodeItems.returnSortedEntities();
            // As with the node-name sort, the total is carried over from the page context.
            result.totalCount = pageContext.getTotalCount();
            return result;
        }
    }
}
