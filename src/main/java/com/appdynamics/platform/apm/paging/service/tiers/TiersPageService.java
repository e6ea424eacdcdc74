/*
 * Builds the tier list page for one application. Tiers and their nodes are fetched for the
 * request's time range and liveness filter, then turned into TierListItem rows whose children are
 * the tier's node items. Paging strategies fetch the rows, sort them by name or node count, and
 * filter them by name or component type. Subclasses register these strategies in
 * setupPageStrategies and supply the page metadata that maps each E field to a domain column. Each
 * path that reads tiers first requires a positive applicationId in the query params and throws
 * ValidationException otherwise. Filter strategies share state through the PageContext: processed
 * data is the current working list, and unprocessed data is the wider set fetched for the
 * application.
 */
package com.appdynamics.platform.apm.paging.service.tiers;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAllStrategy;
import com.appdynamics.platform.apm.paging.FetchAndFilterStrategy;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.SortStrategy;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.NameSortedSet;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.service.AllNodesTiersCommonService;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The abstract class for Tiers page services which are based on ApplicationalComponents
 * as well as application Infrastructure Live Nodes which are based on ApplicationalComponentNodes, E is an enum maps
 * to the filtering or sorting fields and R represents the expected returned result class
 *
 */
@AS3CodeGen(exclude = true)
public abstract class TiersPageService<E extends Enum, R> extends AllNodesTiersCommonService<TierListRequestParam, E,
        R>
{
    /**
     * Enum constant name matched by TierTypeFetchAndFilterStrategy through field.name(). An E enum
     * must use exactly this constant name, or no component-type criterion is ever applied.
     */
    protected static final String COMPONENT_TYPE = "COMPONENT_TYPE";

    /**
     * Read by fetchAllKeys to list every tier id of an application.
     */
    protected final ApplicationComponentDao        applicationComponentDao;
    protected final ApplicationComponentNodeDao    applicationComponentNodeDao;

    /**
     * The registry provider, component manager and node service go to the common base class. The
     * sort and filter strategies below read applicationComponentManager from there.
     */
    protected TiersPageService(Provider<PageStrategyRegistry> registry, IApplicationComponentManagerInternal applicationComponentManager,
            NodeService nodeService, ApplicationComponentDao applicationComponentDao, ApplicationComponentNodeDao applicationComponentNodeDao)
    {
        super(registry, applicationComponentManager, nodeService);
        this.applicationComponentDao = applicationComponentDao;
        this.applicationComponentNodeDao = applicationComponentNodeDao;
    }

    /**
     * Setup FetchAllStrategy, FetchAndSortStrategy and FetchAndFilterStrategy
     *
     * @param registry
     *        page strategy registry for the provides above
     */
    @Override
    public abstract void setupPageStrategies(
            PageStrategyRegistry registry);

    /**
     * Provide implementation of PageMetadata
     *
     * @return page metadata
     */
    @Override
    public abstract PageMetadata<E, String> providePageMetadata();

    /**
     * Returns the ids of all tiers of the application. It passes only the applicationId, so unlike
     * fetchMetadata it ignores the time range and the liveness filter.
     */
    public List<Long> fetchAllKeys(
            PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request)
            throws ServerException
    {
        // An applicationId of zero or less counts as unset and falls through to the
        // ValidationException below.
        if (request.requestFilter.queryParams != null &&
                request.requestFilter.queryParams.applicationId > 0)
        {
            long applicationId = request.requestFilter.queryParams.applicationId;

            return this.applicationComponentDao.findApplicationComponentIdsForAppId(applicationId);
        }

        //getting here when request doesn't set the applicationId in its query param - means it's an error
        throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
    }

    /**
     * Builds the full row list. It validates the request, fetches tiers and nodes with the same
     * time range and liveness filter, groups the nodes by tier id, and attaches each group to its
     * tier. Rows keep the order returned by getTiersByAppId. Example: tiers 1 and 2 with nodes n1
     * and n2 in tier 1 give tier 1 children {n1, n2} and nodeCount 2. Tier 2 is left as its
     * constructor made it.
     */
    public List<TierListItem> fetchMetadata(
            PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request)
            throws ServerException
    {
        this.validateRequestParam(request);

        long applicationId = request.requestFilter.queryParams.applicationId;

        // The time range is derived once so that the tier query and the node query cover the same
        // window.
        TimeRangeSpecifier tr = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
        LivenessStatus performanceDataFilter = request.requestFilter.queryParams.performanceDataFilter;

        List<ApplicationComponent> tiers = this.getTiersByAppId(applicationId, tr, performanceDataFilter);
        List<ApplicationComponentNode> nodes = this.getNodesByAppId(applicationId, tr, performanceDataFilter);
        // Nodes whose tier id is not among the fetched tiers stay in the map but are never read by
        // the loop below.
        Map<Long, Set<AllAppInfraNodeItem>> tierIdVsNodeItemSet = this.getTierIdVsNodeItemMap(nodes);
        List<TierListItem> tierListItems = new ArrayList(tiers.size());

        for (ApplicationComponent tier : tiers)
        {
            TierListItem tierListItem = new TierListItem(tier);
            Set<AllAppInfraNodeItem> nodeItemSet = tierIdVsNodeItemSet.get(tier.getId());

            if (nodeItemSet != null)
            {
                // Child order follows HashSet iteration, so it is not guaranteed to be the same
                // across calls.
                tierListItem.setChildren(nodeItemSet.toArray(new AllAppInfraNodeItem[nodeItemSet.size()]));
                tierListItem.setNodeCount(nodeItemSet.size());
            }
            tierListItems.add(tierListItem);
        }

        return tierListItems;
    }

    /**
     * Groups node items by their component id, creating one set per tier the first time its id is
     * seen. An empty node list yields an empty map. Whether two nodes collapse into one entry
     * depends on AllAppInfraNodeItem's equals and hashCode.
     */
    protected Map<Long, Set<AllAppInfraNodeItem>> getTierIdVsNodeItemMap(
            List<ApplicationComponentNode> nodes)
            throws ServerException
    {
        Map<Long, Set<AllAppInfraNodeItem>> tierIdVsNodeItemSet = new HashMap<>();

        for (ApplicationComponentNode node : nodes)
        {
            long tierId = node.getComponentId();
            Set<AllAppInfraNodeItem> nodeItemSet = tierIdVsNodeItemSet.get(tierId);

            if (nodeItemSet == null)
            {
                nodeItemSet = new HashSet<>();
                tierIdVsNodeItemSet.put(tierId, nodeItemSet);
            }

            AllAppInfraNodeItem nodeItem = new AllAppInfraNodeItem(node);

            nodeItemSet.add(nodeItem);
        }

        return tierIdVsNodeItemSet;
    }

    /**
     * Indexes rows by id in a LinkedHashMap, so keySet() iterates in the input list's order. If an
     * id repeats, the later item replaces the value but the key keeps its first position.
     */
    protected Map<Long, TierListItem> listToOrderedMap(
            List<TierListItem> tierListItems)
    {
        Map<Long, TierListItem> map = new LinkedHashMap<>(tierListItems.size());
        for (TierListItem tierItem : tierListItems)
        {
            map.put(tierItem.getId(), tierItem);
        }

        return map;
    }

    /**
     * Converts the pre-grouped raw nodes of one tier into node items. Returns an empty list, not
     * null, when the tier has no entry. The order follows the set's iteration.
     */
    protected List<AllAppInfraNodeItem> _getNodeItemsForTier(
            ApplicationComponent tier,
            Map<Long, Set<ApplicationComponentNode>> nodesByTierIds)
    {
        List<AllAppInfraNodeItem> nodeItems = new ArrayList<>();
        Set<ApplicationComponentNode> nodes = nodesByTierIds.get(tier.getId());

        if (nodes != null)
        {
            for (ApplicationComponentNode node : nodes)
            {
                AllAppInfraNodeItem nodeItem = new AllAppInfraNodeItem(node);
                nodeItems.add(nodeItem);
            }
        }
        return nodeItems;
    }

    /**
     * Builds lightweight rows that carry only name, id and component type; children and node count
     * are not set. An entity without a component type still gets a non-null ComponentType whose
     * agent type and name stay unset.
     */
    protected List<TierListItem> listEntitiesToListTierItems(
            List<ApplicationComponentEntity> components)
    {
        List<TierListItem> tierListItems = new ArrayList<>(components.size());
        for (ApplicationComponentEntity applicationComponentEntity : components)
        {
            ComponentType type = new ComponentType();

            if (applicationComponentEntity.getComponentType() != null)
            {
                type.setAgentType(applicationComponentEntity.getComponentType().getAgentType());
                type.setName(applicationComponentEntity.getComponentType().getName());
            }

            TierListItem tierItem = new TierListItem();
            tierItem.setName(applicationComponentEntity.getName());
            tierItem.setId(applicationComponentEntity.getId());
            tierItem.setComponentType(type);
            tierListItems.add(tierItem);
        }

        return tierListItems;
    }

    /**
     * Rejects a null filter, null query params or a non-positive applicationId. This is the same
     * rule the strategies below check inline.
     */
    protected void validateRequestParam(PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request)
            throws ValidationException
    {
        if (request.requestFilter == null || request.requestFilter.queryParams == null ||
                request.requestFilter.queryParams.applicationId <= 0)
        {
            //getting here when request doesn't set the applicationId in its query param - means it's an error
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }


    //  ------------------------------------------------  PageStrategies  ------------------------------------------------

    /*
 * Base Tiers FetchAllStrategy implementation
 */
    class TiersFetchAllStrategy extends FetchAllStrategy<TierListRequestParam, E, Long>
    {
        /**
         * Returns every tier id unpaged, so totalCount is simply the size of the id list.
         */
        @Override
        public PaginatedResult<Long> fetchAllKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext context)
                throws ServerException
        {
            PaginatedResult<Long> result = new PaginatedResult<>();
            result.data = TiersPageService.this.fetchAllKeys(request);
            result.totalCount = result.data.size();

            return result;
        }
    }


    /*
    * Base Tiers FetchAndSortStrategy implementation
    */
    class TierNameFetchAndSortStrategy extends FetchAndSortStrategy<TierListRequestParam, E, TierListItem>
    {
        /**
         * Builds the same rows as fetchMetadata but inserts them into a NameSortedSet keyed by
         * tier id and tier name. The result comes out ordered by name in the requested direction.
         */
        @Override
        public PaginatedResult<TierListItem> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext<TierListItem> pageContext,
                SortStrategyContext<E> strategyContext)
                throws ServerException
        {
            if((request.requestFilter != null) && (request.requestFilter.queryParams != null) &&
                    (request.requestFilter.queryParams.applicationId > 0))
            {
                long appId = request.requestFilter.queryParams.applicationId;
                TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);
                LivenessStatus performanceDataFilter = request.requestFilter.queryParams.performanceDataFilter;

                List<ApplicationComponent> tiers = TiersPageService.this.getTiersByAppId(appId, timeRangeSpecifier, performanceDataFilter);

                // Only the first column sort is read, so columnSorts must hold at least one entry.
                // The flag passed to NameSortedSet is true only for ASC.
                ColumnSort sortColumn = request.columnSorts.get(0);
                NameSortedSet<TierListItem> nameSortedSet = new NameSortedSet<>(sortColumn.direction.equals(SortDirection.ASC));
                List<ApplicationComponentNode> nodes = TiersPageService.this.getNodesByAppId(appId, timeRangeSpecifier, performanceDataFilter);
                Map<Long, Set<AllAppInfraNodeItem>> tierIdVsNodeItemSet = TiersPageService.this.getTierIdVsNodeItemMap(nodes);

                for(ApplicationComponent tier : tiers)
                {
                    TierListItem tierItem = new TierListItem(tier);
                    Set<AllAppInfraNodeItem> nodeItems = tierIdVsNodeItemSet.get(tier.getId());

                    if (nodeItems != null)
                    {
                        tierItem.setChildren(nodeItems.toArray(new AllAppInfraNodeItem[nodeItems.size()]));
                        tierItem.setNodeCount(nodeItems.size());
                    }
                    // The sort key is the name from the fetched ApplicationComponent, not from the
                    // row.
                    nameSortedSet.add(tier.getId(), tier.getName(), tierItem);
                }

                PaginatedResult<TierListItem> result = new PaginatedResult<>();
                result.data = nameSortedSet.returnSortedEntities();
                result.totalCount = nameSortedSet.returnSortedEntities().size();

                return result;
            }

            //getting here when request doesn't set the applicationId in its query param - means it's an error
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }

    /*
* Base Tiers FetchAndSortStrategy implementation for node count
*/
    class TierNodeCountFetchAndSortStrategy extends FetchAndSortStrategy<TierListRequestParam, E, TierListItem>
    {
        /**
         * Reuses fetchMetadata and orders the rows by node count. List.sort is stable, so tiers
         * with equal counts keep their fetch order in both directions. Example: counts [2, 0, 5]
         * become [0, 2, 5] for ASC and [5, 2, 0] otherwise.
         */
        @Override
        public PaginatedResult<TierListItem> fetchAndSortKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext<TierListItem> pageContext,
                SortStrategyContext<E> strategyContext)
                throws ServerException
        {
            if((request.requestFilter != null) && (request.requestFilter.queryParams != null) &&
                    (request.requestFilter.queryParams.applicationId > 0))
            {
                List<TierListItem> tiers = TiersPageService.this.fetchMetadata(request);
                tiers.sort(TiersPageService.this.adjustSortingOrder(request, Comparator.comparing(tierItem -> tierItem.getNodeCount())));

                PaginatedResult<TierListItem> result = new PaginatedResult<>();
                result.data = tiers;
                result.totalCount = tiers.size();

                return result;
            }

            //getting here when request doesn't set the applicationId in its query param - means it's an error
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }

    /*
     * Base extendable Tiers SortStrategy implementation (page sorting only)
     */
    class TierNameSortStrategy extends SortStrategy<TierListRequestParam, E, TierListItem>
    {
        /**
         * Re-sorts rows already in the page context by name. It does not use the names on the
         * rows; it looks up each tier's name in the component manager's cache, using the rows' ids
         * in list order.
         */
        @Override
        public PaginatedResult<TierListItem> sortKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext<TierListItem> pageContext,
                SortStrategyContext<E> strategyContext)
                throws ServerException
        {
            List<TierListItem> tierListItems = pageContext.getProcessedData();
            Map<Long, TierListItem> tierIdVsTierItem = listToOrderedMap(tierListItems);
            // Only tiers returned by the cache lookup reach the sorted set. Each cached tier is
            // matched back to its row through tierIdVsTierItem.
            List<ApplicationComponent> tiers = applicationComponentManager.getTiersMetadataFromCache(tierIdVsTierItem.keySet());
            ColumnSort sortColumn = request.columnSorts.get(0);
            NameSortedSet<TierListItem> nameSortedSet = new NameSortedSet<>(sortColumn.direction.equals(SortDirection.ASC));

            for (ApplicationComponent tier : tiers)
            {
                // The row stored for each tier is the one already in the page context, found by
                // id, so its children and node count are carried over unchanged.
                nameSortedSet.add(tier.getId(), tier.getName(), tierIdVsTierItem.get(tier.getId()));
            }

            PaginatedResult<TierListItem> result = new PaginatedResult<>();
            result.data = nameSortedSet.returnSortedEntities();
            result.totalCount = result.data.size();

            return result;
        }
    }

    /*
* Base sort strategy for node count
*/
    class TierNodeCountSortStrategy extends SortStrategy<TierListRequestParam, E, TierListItem>
    {
        /**
         * Sorts the processed list from the page context in place. The same list object is then
         * returned as the result data.
         */
        @Override
        public PaginatedResult<TierListItem> sortKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext<TierListItem> pageContext,
                SortStrategyContext<E> strategyContext)
                throws ServerException
        {
            List<TierListItem> tiers = pageContext.getProcessedData();

            // The comparator uses node count only; the direction comes from the first column sort
            // through adjustSortingOrder.
            tiers.sort(adjustSortingOrder(request, Comparator.comparing(tierItem -> tierItem.getNodeCount())));

            PaginatedResult<TierListItem> result = new PaginatedResult<>();
            result.data = tiers;
            result.totalCount = tiers.size();

            return result;
        }
    }

    /*
    * Base Tiers FetchAndFilterStrategy implementation for name
    */
    class TierNameFetchAndFilterStrategy extends FetchAndFilterStrategy<TierListRequestParam, E, TierListItem, String>
    {
        /**
         * Filters rows by the mapped domain columns. When the context has no processed rows, it
         * fetches all rows and records them as unprocessed data. Each criterion's field is mapped
         * to a domain column, and the component manager returns the ids that match. The result
         * lists the matching rows in the order of those returned ids.
         */
        @Override
        public PaginatedResult<TierListItem> fetchAndFilterKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext<TierListItem> pageContext,
                FilterStrategyContext<E, String> strategyContext)
                throws ServerException
        {
            // get the processed data, fetching all tiers when there is none yet
            List<TierListItem> tierListItems = pageContext.getProcessedData();

            // An empty processed list is treated the same as none, which triggers a full fetch.
            if (tierListItems == null || tierListItems.isEmpty())
            {
                tierListItems = new ArrayList<>(TiersPageService.this.fetchMetadata(request));
                pageContext.setUnprocessedData(tierListItems);
            }

            List<DomainColumn> filteringColumns = new ArrayList<>();
            List<String> filterQueries = new ArrayList<>();

            for (PageFilterCriteria<E, String> filterCriteria : strategyContext.getContext())
            {
                // convert to db level column
                E field = filterCriteria.getField();

                // Criteria whose field has no mapped column, or whose query is null, are dropped.
                // The two lists therefore stay index-aligned: column i always pairs with query i.
                DomainColumn column =
                     TiersPageService.this.providePageMetadata().getMappedDomainColumn(field);
                String query = filterCriteria.getCriteria();

                if (column != null && query != null)
                {
                    filteringColumns.add(column);
                    filterQueries.add(query);
                }
            }

            Map<Long, TierListItem> tierIdVsTierItem = listToOrderedMap(tierListItems);


            // Candidate ids are passed in the order of the processed rows, because
            // listToOrderedMap preserves that order.
            List<Long> filteredTierIds = applicationComponentManager.filterApplicationComponentIdsBy(new ArrayList(tierIdVsTierItem.keySet()),
                    filteringColumns,
                    filterQueries);
            PaginatedResult<TierListItem> paginatedResult = new PaginatedResult<>();
            paginatedResult.data = new ArrayList<TierListItem>();

            for (Long tierId : filteredTierIds)
            {
                // Each returned id is looked up in the map built from the processed rows.
                paginatedResult.data.add(tierIdVsTierItem.get(tierId));
            }

            return paginatedResult;
        }
    }

    /*
* Base Tiers FetchAndFilterStrategy implementation for component type
*/
    class TierTypeFetchAndFilterStrategy extends FetchAndFilterStrategy<TierListRequestParam, E, TierListItem, String>
    {
        /**
         * Narrows two lists by component type name. The full list comes from the unprocessed data,
         * or from fetchMetadata when that is empty. The working list comes from the processed
         * data, or is the full list when that is empty. Several COMPONENT_TYPE criteria are
         * applied one after another, so a row must match all of them. Example: full [X, Y] with
         * types T and U, processed [X], criterion T gives a working list of [X] and a stored full
         * list of [X].
         */
        @Override
        public PaginatedResult<TierListItem> fetchAndFilterKeys(
                PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                PageContext<TierListItem> pageContext,
                FilterStrategyContext<E, String> strategyContext)
                throws ServerException
        {
            // get the unprocessed data
            List<TierListItem> allTierListItems = pageContext.getUnprocessedData();

            if (allTierListItems == null || allTierListItems.isEmpty())
            {
                allTierListItems = new ArrayList<>(TiersPageService.this.fetchMetadata(request));
            }

            List<TierListItem> tierListItems = pageContext.getProcessedData();

            if (tierListItems == null || tierListItems.isEmpty())
            {
                tierListItems = allTierListItems;
            }

            for (PageFilterCriteria<E, String> filterCriteria : strategyContext.getContext())
            {
                E field = filterCriteria.getField();

                // Criteria for any other field are ignored by this strategy.
                if (!field.name().equals(COMPONENT_TYPE))
                {
                    continue;
                }

                String componentTypeFilter = filterCriteria.getCriteria();

                // A null criterion leaves both lists unchanged.
                if (componentTypeFilter == null)
                {
                    continue;
                }

                // The match is an exact, case-sensitive String.equals on the component type name.
                // Each pass builds new lists rather than changing the lists in the context.
                tierListItems = tierListItems.stream().filter(tierListItem -> tierListItem.getComponentType().getName().equals(componentTypeFilter)).collect(Collectors.toList());
                allTierListItems = allTierListItems.stream().filter(tierListItem -> tierListItem.getComponentType().getName().equals(componentTypeFilter)).collect(Collectors.toList());
            }

            // The narrowed full list is written back, so later steps reading unprocessed data see
            // only rows of the requested type.
            pageContext.setUnprocessedData(allTierListItems);

            PaginatedResult<TierListItem> paginatedResult = new PaginatedResult<>();
            paginatedResult.data = tierListItems;

            return paginatedResult;
        }
    }

    /**
     * Returns the given comparator unchanged for an ASC first column sort, and the reversed
     * comparator for any other direction. Only columnSorts.get(0) is read, so the list must not be
     * empty.
     */
    protected Comparator<TierListItem> adjustSortingOrder(PaginatedRequest<RequestFilter<TierListRequestParam, E>,
            E> request, Comparator<TierListItem> sortComparator)
    {
        boolean sortAscending = request.columnSorts.get(0).direction.equals(SortDirection.ASC);

        if (!sortAscending)
        {
            sortComparator = sortComparator.reversed();
        }

        return sortComparator;
    }
}
