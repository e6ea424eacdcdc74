/*
 * Builds tier lists for one application in memory, limited to components of the configured agent
 * type. Both fetchMetadata and the name-sorting strategy validate the request, load the
 * components, turn the request's start and end into a time range, and pass them to
 * _setChildrenForTiers. That method attaches each tier's nodes and node count. The strategy first
 * orders the components by name in the requested direction and wraps the full list in a
 * PaginatedResult.
 */
package com.appdynamics.platform.apm.paging.service.tiers;

import com.appdynamics.controller.api.util.TimeRangeUtil;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.FetchAndSortStrategy;
import com.appdynamics.platform.apm.paging.PageContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.common.NameSortedSet;
import com.appdynamics.topology.api.NodeService;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TiersMemoryPageService<E extends Enum> extends TiersPageService<E, TierListItem>
{
    /**
     * Chooses which application components both fetch paths load from the DAO, so one subclass per
     * agent type can reuse this logic.
     */
    private AgentType agentType;

    public TiersMemoryPageService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider,
                                  IApplicationComponentManagerInternal applicationComponentManager,
                                  NodeService nodeService,
                                  ApplicationComponentDao applicationComponentDao,
                                  ApplicationComponentNodeDao applicationComponentNodeDao,
                                  AgentType agentType)
    {
        super(pageStrategyRegistryProvider, applicationComponentManager, nodeService, applicationComponentDao, applicationComponentNodeDao);
        // Stored through the setter; it can be changed later with setAgentType, which affects
        // every fetch made after the change.
        this.setAgentType(agentType);
    }

    /**
     * Returns tiers in the order the DAO gives them, with no sorting applied.
     */
    @Override
    public List<TierListItem> fetchMetadata(PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request) throws ServerException {
        validateRequestParam(request);
        long applicationId = request.requestFilter.queryParams.applicationId;

        List<ApplicationComponentEntity> components = applicationComponentDao.findComponentsForAppByAgentType(applicationId, getAgentType());

        TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);

        return _setChildrenForTiers(applicationId, components, request.requestFilter.queryParams.performanceDataFilter, timeRangeSpecifier);
    }

    /**
     * Nodes are loaded once for the whole application, filtered by time range and liveness, then
     * grouped by tier id. Each tier then needs only a map lookup, not a query of its own. The
     * order of the components list is kept in the returned items, which the name strategy relies
     * on.
     */
    protected List<TierListItem> _setChildrenForTiers(long applicationId, List<ApplicationComponentEntity> components, LivenessStatus performanceDataFilter, TimeRangeSpecifier timeRangeSpecifier)
            throws ServerException {
        List<ApplicationComponentNode> nodes = getNodesByAppId(applicationId, timeRangeSpecifier, performanceDataFilter);
        Map<Long, Set<AllAppInfraNodeItem>> tierIdVsNodeItemSet = getTierIdVsNodeItemMap(nodes);

        List<TierListItem> tierListItems = listEntitiesToListTierItems(components);

        for (TierListItem tierItem : tierListItems) {
            Set<AllAppInfraNodeItem> nodeItemSet = tierIdVsNodeItemSet.get(tierItem.getId());
            // A tier with no matching nodes is left with its default children and node count, not
            // an empty array and zero.
            if (nodeItemSet != null) {
                // The array is sized to the set, so it holds exactly the set's elements; the count
                // below equals its length.
                tierItem.setChildren(nodeItemSet.toArray(new AllAppInfraNodeItem[nodeItemSet.size()]));
                tierItem.setNodeCount(nodeItemSet.size());
            }
        }

        return tierListItems;
    }

    /**
     * A non-static inner class, so it can call the enclosing service's DAO, agent type and helpers
     * directly.
     */
    class TierNameFetchAndSortStrategy extends FetchAndSortStrategy<TierListRequestParam, E, TierListItem> {

        @Override
        public PaginatedResult<TierListItem> fetchAndSortKeys(PaginatedRequest<RequestFilter<TierListRequestParam, E>, E> request,
                                                              PageContext<TierListItem> pageContext,
                                                              SortStrategyContext<E> strategyContext) throws ServerException {
            validateRequestParam(request);
            PaginationService.validateSortColumn(strategyContext);

            // Only the first ColumnSort in the context is used; any further sort columns are
            // ignored.
            ColumnSort<E> columnSort = strategyContext.getContext().iterator().next();

            long appId = request.requestFilter.queryParams.applicationId;

            List<ApplicationComponentEntity> components = applicationComponentDao.findComponentsForAppByAgentType(appId, getAgentType());

            // Components are re-ordered by name before children are attached, so the returned
            // items follow the sorted order.
            NameSortedSet<ApplicationComponentEntity> nameSortedSet = sortTierNames(columnSort, components);
            components = nameSortedSet.returnSortedEntities();

            TimeRangeSpecifier timeRangeSpecifier = TimeRangeUtil.getTimeRangeSpecifier(request.timeRangeStart, request.timeRangeEnd);

            List<TierListItem> tierListItems = _setChildrenForTiers(appId, components, request.requestFilter.queryParams.performanceDataFilter, timeRangeSpecifier);

            PaginatedResult<TierListItem> result = new PaginatedResult<>();
            result.data = tierListItems;
            // totalCount is the size of the whole tier list, since every tier is returned in one
            // result rather than a slice.
            result.totalCount = tierListItems.size();

            return result;
        }
    }

    /**
     * The set is built with true for ascending and false for any other direction. Each component
     * is added under its id and name. For example, tiers "web" and "api" with ASC come back as
     * "api" then "web".
     */
    private NameSortedSet<ApplicationComponentEntity> sortTierNames(ColumnSort sortColumn, List<ApplicationComponentEntity> components) throws ServerException {
        NameSortedSet<ApplicationComponentEntity> nameSortedSet = new NameSortedSet<>(sortColumn.direction.equals(SortDirection.ASC));
        for (ApplicationComponentEntity component : components) {
            Long componentId = component.getId();
            String tierName = component.getName();
            nameSortedSet.add(componentId.longValue(), tierName, component);
        }

        if (nameSortedSet == null) {
            nameSortedSet = new NameSortedSet<>(true);
        }
        return nameSortedSet;
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

}
