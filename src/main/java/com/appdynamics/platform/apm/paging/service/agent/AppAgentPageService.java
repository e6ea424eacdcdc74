/*
 * Serves paginated lists of app server agents in two ways: converting node entities fetched by a
 * list of node ids into full agent DTOs, and an inner fetch-filter-and-sort strategy that asks the
 * application component manager for node id pairs ordered and filtered by mapped domain columns.
 * The constructor hands the registry provider to the base PaginationService, and
 * setupPageStrategies registers the inner strategy on a registry. The strategy reaches the
 * injected metadata and manager through the enclosing instance. In both paths totalCount is set to
 * the number of agents in the returned list.
 */
package com.appdynamics.platform.apm.paging.service.agent;

import com.appdynamics.platform.apm.paging.FetchFilterAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.page.AppAgentPageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.appdynamics.util.entity.dto.NodeEntityToAppServerAgentDtoConverter;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentFields;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AppAgentPageService extends PaginationService<AppAgentPaginationDetails, AppAgentFields, Long, AppServerAgent> {

    /**
     * Shared with the inner strategy, which logs how many agents it fetched.
     */
    private static final Logger log = LoggerFactory.getLogger(AppAgentPageService.class);

    /**
     * Maps page fields to the domain columns used by the manager for sorting and filtering.
     */
    private final AppAgentPageMetadata appAgentPageMetadata;
    private final IApplicationComponentManagerInternal appCompMgr;
    private final NodeEntityToAppServerAgentDtoConverter nodeEntityToAppServerAgentConverter;

    @Inject
    public AppAgentPageService(Provider<PageStrategyRegistry> strategyRegistryProvider,
                               AppAgentPageMetadata appAgentPageMetadata,
                               IApplicationComponentManagerInternal appCompMgr,
                               NodeEntityToAppServerAgentDtoConverter nodeEntityToAppServerAgentConverter) {
        super(strategyRegistryProvider);
        this.appAgentPageMetadata = appAgentPageMetadata;
        this.appCompMgr = appCompMgr;
        this.nodeEntityToAppServerAgentConverter = nodeEntityToAppServerAgentConverter;
    }

    @Override
    public AppAgentPageMetadata providePageMetadata() {
        return this.appAgentPageMetadata;
    }

    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        // The strategy is a non-static inner class, so each registered instance reads appCompMgr
        // and the page metadata of this service.
        pageStrategyRegistry.registerFetchFilterAndSort(new AppAgentFetchFilterAndSortStrategy());
    }

    @TransactionAttribute
    @Override
    public PaginatedResult<AppServerAgent> fetchDataByKeys(PaginatedRequest<List<Long>, AppAgentFields> request) throws ServerException {
        // Check that valid data has been provided
        if (request == null || request.requestFilter == null || request.requestFilter.size() == 0) {
            // A null request, a null key list or an empty key list all fail validation rather than
            // yielding an empty result.
            throw new ValidationException("Agent keys were not provided for fetchDataByKeys().");
        }

        // Fetch the child information
        List<AppServerAgent> appServerAgents = new ArrayList<>();
        List<Long> nodeIds = request.requestFilter;
        // Agents are built one per returned entity, so their order and count follow the manager's
        // result, not the order or length of nodeIds.
        List<ApplicationComponentNodeEntity> nodes = this.appCompMgr.getAllMonitoredApplicationComponentNodesById(nodeIds);

        for (ApplicationComponentNodeEntity node : nodes) {
            AppServerAgent appServerAgent = this.nodeEntityToAppServerAgentConverter.createAppServerAgentFromApplicationComponentNodeEntity(node);
            appServerAgents.add(appServerAgent);
        }

        // Set up the result set
        PaginatedResult<AppServerAgent> result = new PaginatedResult<>();
        result.data = appServerAgents;
        // Counts only the agents built here, so it matches the size of data.
        result.totalCount = appServerAgents.size();

        return result;
    }

    private class AppAgentFetchFilterAndSortStrategy extends FetchFilterAndSortStrategy<AppAgentPaginationDetails, AppAgentFields, AppServerAgent, String> {

        @Override
        public PaginatedResult<AppServerAgent> fetchFilterAndSortKeys(PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppAgentFields>, AppAgentFields> request,
                                                                      SortStrategyContext<AppAgentFields> sortStrategyContext,
                                                                      FilterStrategyContext<AppAgentFields, String> filterStrategyContext) throws ServerException {
            // The list holds agents, not ids, and each carries only a node id and a host name.
            List<AppServerAgent> nodeIds = process(sortStrategyContext, filterStrategyContext);

            PaginatedResult<AppServerAgent> result = new PaginatedResult<>();
            result.data = nodeIds;
            // Equals the length of the list from process, and the request parameter is not
            // consulted when building this result.
            result.totalCount = nodeIds.size();

            // The guard skips building the message string when debug logging is off.
            if (AppAgentPageService.log.isDebugEnabled()) {
                AppAgentPageService.log.debug("Fetched " + nodeIds.size() + " agent id(s)");
            }
            return result;
        }

        private List<AppServerAgent> process(SortStrategyContext<AppAgentFields> sortStrategyContext, FilterStrategyContext<AppAgentFields, String> filterStrategyContext)
                throws ServerException {
            // Set the default sorting field/direction if none is provided
            AppAgentFields sortField = AppAgentFields.NODE;
            // Without any sort column the list is ordered by NODE, ascending.
            SortDirection sortDirection = SortDirection.ASC;

            // Override sorting field/direction if specified
            if (sortStrategyContext.getContext() != null && !sortStrategyContext.getContext().isEmpty()) {
                // Only the first ColumnSort is honoured. If the context holds two columns, the
                // first sorted descending, the result is ordered by that first column descending
                // and the second entry is ignored.
                ColumnSort<AppAgentFields> sortColumnData = sortStrategyContext.getContext().get(0);
                sortField = sortColumnData.column;
                sortDirection = sortColumnData.direction;
            }

            List<AppAgentFields> filterFields = new ArrayList<>();
            List<String> filterQueries = new ArrayList<>();

            // Build out the search filters (can handle multiple)
            List<PageFilterCriteria<AppAgentFields, String>> searchFilters = filterStrategyContext.getContext();
            // Fields and queries go into two parallel lists, so index i of each comes from the
            // same criterion. The context list must not be null, as it is iterated directly.
            for (PageFilterCriteria<AppAgentFields, String> searchFilter : searchFilters) {
                filterFields.add(searchFilter.getField());
                filterQueries.add(searchFilter.getCriteria());
            }

            // The sort field must have a domain column mapping in the page metadata, since the
            // manager sorts on the mapped column.
            DomainColumn sortColumn = AppAgentPageService.this.providePageMetadata().getMappedDomainColumn(sortField);
            List<DomainColumn> filterColumns = new ArrayList<>(filterFields.size());

            // Convert the filter fields to domain filter columns
            for (AppAgentFields filterField : filterFields) {
                // Every filter field is mapped and passed on, even though only one query string is
                // sent with them.
                DomainColumn filterColumn = AppAgentPageService.this.providePageMetadata().getMappedDomainColumn(filterField);
                filterColumns.add(filterColumn);
            }

            // Get the filter query string (only process first registered filter, else use empty string to catch all)
            String filterQuery = AppAgentPageService.this.getFilterQueryStringIfDefined(filterQueries);

            // Fetch the node id(s)
            List<ApplicationComponentNodeIdPair> nodes = AppAgentPageService.this.appCompMgr.getAllMonitoredApplicationComponentNodeIdsWithExtraField(sortColumn, sortDirection, filterColumns, filterQuery);
            // Each id pair is turned into a partial agent through the package-visible helper
            // below.
            return nodes.stream().map(AppAgentPageService.this::createAppServerAgentWithApplicationComponentNodeIdPair).collect(Collectors.toList());
        }
    }

    /**
     * Picks the query for the manager. For ["abc", "xyz"] it returns "abc", and for null or [] it
     * returns "".
     */
    private String getFilterQueryStringIfDefined(List<String> filterQueries) {
        if (filterQueries != null && !filterQueries.isEmpty()) {
            return filterQueries.get(0);
        } else {
            return "";
        }
    }

    /**
     * Builds a sparse agent: the pair's id becomes the application component node id and its IP
     * address is stored as the host name. Every other field keeps the default of a new
     * AppServerAgent.
     */
    @VisibleForTesting
    AppServerAgent createAppServerAgentWithApplicationComponentNodeIdPair(ApplicationComponentNodeIdPair node) {
        AppServerAgent agent = new AppServerAgent();
        agent.setApplicationComponentNodeId(node.getId());
        agent.setHostName(node.getIpAddress());
        return agent;
    }
}
