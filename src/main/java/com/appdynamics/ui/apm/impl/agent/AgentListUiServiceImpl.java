/*
 * Each public method maps a UI paged request onto the matching page service's column enum, fetches
 * a page and maps each returned row into a UI details object. The app server methods translate
 * columns through the fixed APP_AGENT_FIELDS table, while the machine and cluster methods look up
 * the controller constant with the same name. Requests by filter call fetchData with a converted
 * RequestFilter; requests by id list pass the id list through unchanged and call fetchDataByKeys.
 * The convert overloads and convertResult are shared by all six paths and hold no state.
 */
package com.appdynamics.ui.apm.impl.agent;

import com.appdynamics.platform.apm.paging.service.agent.AppAgentPageService;
import com.appdynamics.platform.apm.paging.service.agent.ClusterAgentPageService;
import com.appdynamics.platform.apm.paging.service.agent.MachineAgentsPageService;
import com.appdynamics.ui.api.apm.agent.AgentListUiService;
import com.appdynamics.ui.api.apm.agent.AppServerAgentDetails;
import com.appdynamics.ui.api.apm.agent.AppServerAgentsFields;
import com.appdynamics.ui.api.apm.agent.ClusterAgentDetails;
import com.appdynamics.ui.api.apm.agent.ClusterAgentFields;
import com.appdynamics.ui.api.apm.agent.MachineAgentDetails;
import com.appdynamics.ui.api.apm.agent.MachineServerAgentsFields;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.AppServerAgent;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentFields;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentDetailsController;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentFieldsController;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineAgentDetailsController;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineServerAgentsFieldsController;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SearchFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The agent lists (app server, machine and cluster agents), paged through the agent page
 * services. The requests name the UI's columns, which are turned into the page services' columns;
 * a UI column the page service has no column for is left out of sorting and filtering.
 */
public class AgentListUiServiceImpl extends AUiService implements AgentListUiService {

    /**
     * UI column to page-service column for app server agents. EnumMap.get returns null for any UI
     * column not put below, and the convert methods drop nulls, so an unlisted column is ignored
     * in result columns, searches, sorts and filters. The table is filled once in the static block
     * and only read afterwards.
     */
    static final Map<AppServerAgentsFields, AppAgentFields> APP_AGENT_FIELDS =
            new EnumMap<AppServerAgentsFields, AppAgentFields>(AppServerAgentsFields.class);

    static {
        // The UI and page column names differ here, so the pairs are listed one by one instead of
        // being matched by name as for machine and cluster agents.
        APP_AGENT_FIELDS.put(AppServerAgentsFields.HOST_NAME, AppAgentFields.HOST_ID);
        APP_AGENT_FIELDS.put(AppServerAgentsFields.AGENT_VERSION, AppAgentFields.VERSION);
        APP_AGENT_FIELDS.put(AppServerAgentsFields.NODE_NAME, AppAgentFields.NODE);
        APP_AGENT_FIELDS.put(AppServerAgentsFields.COMPONENT_NAME, AppAgentFields.TIER);
        APP_AGENT_FIELDS.put(AppServerAgentsFields.APPLICATION_NAME, AppAgentFields.APPLICATION);
        APP_AGENT_FIELDS.put(AppServerAgentsFields.DISABLED, AppAgentFields.DISABLED);
        APP_AGENT_FIELDS.put(AppServerAgentsFields.ALL_MONITORING_DISABLED, AppAgentFields.ALL_MONITORING_DISABLED);
    }

    @Override
    public PaginatedResult<AppServerAgentDetails> getAppServerAgents(
            PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields>, AppServerAgentsFields> request)
            throws ServerException {
        // The filter and the outer request use the same lookup, so filters, searches and sorts
        // agree on columns; a null request.requestFilter is passed on as null.
        PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppAgentFields>, AppAgentFields> pageRequest =
                convert(request, convert(request.requestFilter, APP_AGENT_FIELDS::get), APP_AGENT_FIELDS::get);
        // The page service is looked up from Guice on every call, and its AppServerAgent rows are
        // mapped one by one.
        return convertResult(AdInjector.getGuiceClass(AppAgentPageService.class).fetchData(pageRequest),
                AgentListUiServiceImpl::toAppServerAgentDetails);
    }

    @Override
    public PaginatedResult<AppServerAgentDetails> getAppServerAgentsForIds(
            PaginatedRequest<List<Long>, AppServerAgentsFields> request) throws ServerException {
        // The id list becomes the request filter as it is; only the column-bearing parts of the
        // request change.
        PaginatedRequest<List<Long>, AppAgentFields> pageRequest = convert(request, request.requestFilter, APP_AGENT_FIELDS::get);
        return convertResult(AdInjector.getGuiceClass(AppAgentPageService.class).fetchDataByKeys(pageRequest),
                AgentListUiServiceImpl::toAppServerAgentDetails);
    }

    @Override
    public PaginatedResult<MachineAgentDetails> getMachineAgents(
            PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFields>, MachineServerAgentsFields> request)
            throws ServerException {
        // Name-based mapping: valueOf throws IllegalArgumentException for a UI constant with no
        // same-named controller constant, so an unknown column fails the call instead of being
        // dropped as in the app server table.
        Function<MachineServerAgentsFields, MachineServerAgentsFieldsController> fields =
                field -> MachineServerAgentsFieldsController.valueOf(field.name());
        return convertResult(AdInjector.getGuiceClass(MachineAgentsPageService.class)
                .fetchData(convert(request, convert(request.requestFilter, fields), fields)), AgentListUiServiceImpl::toMachineAgentDetails);
    }

    @Override
    public PaginatedResult<MachineAgentDetails> getMachineAgentsForIds(
            PaginatedRequest<List<Long>, MachineServerAgentsFields> request) throws ServerException {
        Function<MachineServerAgentsFields, MachineServerAgentsFieldsController> fields =
                field -> MachineServerAgentsFieldsController.valueOf(field.name());
        return convertResult(AdInjector.getGuiceClass(MachineAgentsPageService.class)
                .fetchDataByKeys(convert(request, request.requestFilter, fields)), AgentListUiServiceImpl::toMachineAgentDetails);
    }

    @Override
    public PaginatedResult<ClusterAgentDetails> getClusterAgents(
            PaginatedRequest<RequestFilter<ClusterAgentPaginationDetails, ClusterAgentFields>, ClusterAgentFields> request)
            throws ServerException {
        // Same name-based lookup as for machine agents, with the same exception for a constant the
        // controller enum lacks.
        Function<ClusterAgentFields, ClusterAgentFieldsController> fields =
                field -> ClusterAgentFieldsController.valueOf(field.name());
        return convertResult(AdInjector.getGuiceClass(ClusterAgentPageService.class)
                .fetchData(convert(request, convert(request.requestFilter, fields), fields)), AgentListUiServiceImpl::toClusterAgentDetails);
    }

    @Override
    public PaginatedResult<ClusterAgentDetails> getClusterAgentsForIds(
            PaginatedRequest<List<Long>, ClusterAgentFields> request) throws ServerException {
        Function<ClusterAgentFields, ClusterAgentFieldsController> fields =
                field -> ClusterAgentFieldsController.valueOf(field.name());
        return convertResult(AdInjector.getGuiceClass(ClusterAgentPageService.class)
                .fetchDataByKeys(convert(request, request.requestFilter, fields)), AgentListUiServiceImpl::toClusterAgentDetails);
    }

    /**
     * The same request with its columns, searches and sorts named by the page service's columns.
     */
    static <F, U extends Enum, C extends Enum> PaginatedRequest<F, C> convert(PaginatedRequest<?, U> request,
                                                                            F requestFilter, Function<U, C> fields) {
        // Paging window and time range are copied field for field; only the enum-typed parts are
        // rebuilt.
        PaginatedRequest<F, C> converted = new PaginatedRequest<F, C>();
        converted.requestFilter = requestFilter;
        converted.offset = request.offset;
        converted.limit = request.limit;
        converted.timeRangeStart = request.timeRangeStart;
        converted.timeRangeEnd = request.timeRangeEnd;
        // A null resultColumns is left at the new request's default rather than turned into an
        // empty list.
        if (request.resultColumns != null) {
            converted.resultColumns = convert(request.resultColumns, fields);
        }
        // Each search filter is kept even when none of its columns maps, in which case its column
        // list is empty, not null; a null column list stays null.
        if (request.searchFilters != null) {
            for (SearchFilter<U> searchFilter : request.searchFilters) {
                SearchFilter<C> convertedFilter = new SearchFilter<C>();
                convertedFilter.query = searchFilter.query;
                convertedFilter.columns = searchFilter.columns == null ? null : convert(searchFilter.columns, fields);
                converted.searchFilters.add(convertedFilter);
            }
        }
        if (request.columnSorts != null) {
            for (ColumnSort<U> columnSort : request.columnSorts) {
                // Sorts keep their order, and a sort whose column is null or maps to null is
                // skipped: with sorts HOST_NAME ascending then an unmapped column descending, only
                // the host sort survives.
                C column = columnSort.column == null ? null : fields.apply(columnSort.column);
                if (column != null) {
                    ColumnSort<C> convertedSort = new ColumnSort<C>();
                    convertedSort.column = column;
                    convertedSort.direction = columnSort.direction;
                    converted.columnSorts.add(convertedSort);
                }
            }
        }
        return converted;
    }

    static <P, U extends Enum, C extends Enum> RequestFilter<P, C> convert(RequestFilter<P, U> requestFilter,
                                                                        Function<U, C> fields) {
        // A null filter converts to null, which is how requests without a filter pass through.
        if (requestFilter == null) {
            return null;
        }
        RequestFilter<P, C> converted = new RequestFilter<P, C>();
        // queryParams is assigned by reference, so both filters share the same object.
        converted.queryParams = requestFilter.queryParams;
        // filters is only built when the source has one; otherwise the new filter keeps its
        // constructor default.
        if (requestFilter.filters != null) {
            converted.filters = new ArrayList<PageFilterCriteria<C, ?>>();
            for (PageFilterCriteria<U, ?> filter : requestFilter.filters) {
                // Filters on fields that map to null are dropped; criteria and operator are
                // carried over unchanged.
                C field = filter.getField() == null ? null : fields.apply(filter.getField());
                if (field != null) {
                    converted.filters.add(new PageFilterCriteria<C, Object>(field, filter.getCriteria(), filter.getOperator()));
                }
            }
        }
        return converted;
    }

    /**
     * Maps a column list in order, skipping null entries and columns the lookup maps to null, so
     * the result may be shorter: A, null, B with B unmapped gives only A's mapped column.
     */
    private static <U extends Enum, C extends Enum> List<C> convert(List<U> columns, Function<U, C> fields) {
        List<C> converted = new ArrayList<C>();
        for (U column : columns) {
            C field = column == null ? null : fields.apply(column);
            if (field != null) {
                converted.add(field);
            }
        }
        return converted;
    }

    /**
     * totalCount passes through unchanged while data is mapped row by row in order; a null data
     * list leaves the result's data at its default.
     */
    private static <T, R> PaginatedResult<R> convertResult(PaginatedResult<T> result, Function<T, R> converter) {
        PaginatedResult<R> converted = new PaginatedResult<R>();
        converted.totalCount = result.totalCount;
        if (result.data != null) {
            converted.data = new ArrayList<R>(result.data.size());
            for (T item : result.data) {
                converted.data.add(converter.apply(item));
            }
        }
        return converted;
    }

    /**
     * When the agent has no details object, id, version, both disabled flags and type keep their
     * defaults; the application, tier, node, host and machine fields are copied in every case.
     */
    static AppServerAgentDetails toAppServerAgentDetails(AppServerAgent agent) {
        AppServerAgentDetails details = new AppServerAgentDetails();
        AAppDynamicsAgent agentDetails = agent.getAgentDetails();
        if (agentDetails != null) {
            details.agentId = agentDetails.getId();
            details.agentVersion = agentDetails.getAgentVersion();
            details.disabled = agentDetails.isDisable();
            details.allDisabled = agentDetails.isDisableMonitoring();
            details.type = agentDetails.getType();
        }
        details.applicationId = agent.getApplicationId();
        details.applicationComponentNodeId = agent.getApplicationComponentNodeId();
        details.hostName = agent.getHostName();
        details.nodeName = agent.getApplicationComponentNodeName();
        details.componentName = agent.getApplicationComponentName();
        details.applicationName = agent.getApplicationName();
        details.registeredNode = agent.isRegisteredNode();
        details.machineId = agent.getMachineId();
        return details;
    }

    static MachineAgentDetails toMachineAgentDetails(MachineAgentDetailsController agent) {
        MachineAgentDetails details = new MachineAgentDetails();
        details.hostName = agent.getHostName();
        details.machineId = agent.getMachineId();
        details.enabled = agent.isEnabled();
        details.agentVersion = agent.getAgentVersion();
        // The application map becomes two parallel arrays filled in its iteration order, so index
        // i of ids and names refers to the same application: a map iterating 5 to Shop then 9 to
        // Pay gives ids 5, 9 and names Shop, Pay. A null map leaves both arrays unset.
        Map<Long, String> applications = agent.getAppIdToName();
        if (applications != null) {
            details.applicationNames = new String[applications.size()];
            details.applicationIds = new int[applications.size()];
            int i = 0;
            for (Map.Entry<Long, String> application : applications.entrySet()) {
                // intValue narrows each long application id to int.
                details.applicationIds[i] = application.getKey().intValue();
                details.applicationNames[i] = application.getValue();
                i++;
            }
        }
        return details;
    }

    static ClusterAgentDetails toClusterAgentDetails(ClusterAgentDetailsController agent) {
        ClusterAgentDetails details = new ClusterAgentDetails();
        details.hostName = agent.getHostName();
        details.agentVersion = agent.getAgentVersion();
        details.k8sVersion = agent.getK8sVersion();
        details.status = agent.getStatus();
        details.machineId = agent.getMachineId();
        return details;
    }
}
